package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

import ir.dorvovel.ashoura_lwp.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Contains global settings and resources of associated background.
 * Shared between renderer instances of the same size
 * @see Renderer
 */
public final class Source {
	
	////////////////////////////////
	// source instance factory
	
	private static final HashMap<SizeInfo, Source> caches = new HashMap<SizeInfo, Source>();
	
	/**
	 * One Source per size: the same width and height return the same instance, looked up with
	 * SizeInfo's equals and hashCode. Creation happens under the caches lock, so two renderers of
	 * one size never get separate instances.
	 */
	public static final Source getInstance(int width, int height, Context context) {
		synchronized (caches) {
			// get the source associated with given size
			SizeInfo key = new SizeInfo(width, height);
			Source src = caches.get(key);
			if (src == null) {
				// none exist, so create one for new size
				src = new Source(key, context);
				// save it in cache
				caches.put(key, src);
			}
			
			return src;
		}
	}
	
	private static final void removeCache(Source source) {
		synchronized (caches) {
			SizeInfo key = source.sizeInfo;
			caches.remove(key);
		}
	}
	
	/**
	 * Only sources with no active renderer drop their heavy resources; active ones keep theirs.
	 */
	public static final void free() {
		// Let go of the cache lock before taking a source lock; destroy() takes them the other way.
		Collection<Source> roots;
		synchronized (caches) {
			roots = new ArrayList<Source>(caches.values());
		}
		// unload heavy obejcts of inactive roots
		for (Source root: roots)
			if (!root.isActive())
				root.unloadHeavy();
		
		// suggest gc to be run
		System.gc();
	}
	
	/////////////////////////////////
	// instances
	
	final SizeInfo sizeInfo;
	final ArrayList<Renderer> clients = new ArrayList<Renderer>();
	final Res res;
	final Settings settings;
	int activeCount;
	private boolean heavyLoaded;
	
	
	public Source(SizeInfo sizeInfo, Context context) {
		this.sizeInfo = sizeInfo;
		this.settings = new Settings(context);
		this.res = new Res(context, sizeInfo);
	}
	
	synchronized void registerClient(Renderer client) {
		if (!clients.contains(client))
			clients.add(client);
	}
	
	/**
	 * When the last client leaves, the source destroys itself and leaves the cache, so the next
	 * getInstance for that size builds a new one.
	 */
	synchronized void unregisterClient(Renderer client) {
		if (client.getSource() == this) {
			if (clients.contains(client))
				clients.remove(client);
			
			// if no client, auto-destroy
			if (clients.isEmpty())
				destroy();
		}
	}

	/**
	 * Only registered clients bound to this source are counted; others are ignored.
	 */
	synchronized void clientActivated(Renderer client) {
		if (client.getSource() == this && clients.contains(client)) {
			// increment active count
			activeCount++;

			// load heavy objects
			loadHeavy();
		}
	}
	
	synchronized void clientDeactivated(Renderer client) {
		if (client.getSource() == this && clients.contains(client)) {
			// decrement active count
			activeCount--;
			// Floored at zero so an extra deactivation cannot leave a negative count.
			if (activeCount < 0)
				activeCount = 0;
		}
	}
	
	synchronized boolean isActive() {
		return activeCount > 0;
	}
	
	/**
	 * Makes at most 3 load attempts, sleeping 1 second after each OutOfMemoryError. If all fail,
	 * the resources stay unloaded and the next call tries again.
	 */
	public synchronized void loadHeavy() {
		if (!heavyLoaded) {
			// load resources which consume a lot of memory and
			// are active when at least one renderer is active for the bg
			int trial = 3;
			boolean retrial;
			do {
				retrial = false;
				trial--;
				try {
					res.load();
					heavyLoaded = true;
				} catch (OutOfMemoryError e) {
					Log.v("outofmem - retrying");
					
					// retry if max trial count is not reached
					retrial = trial > 0; 
					
					// give time for the system to recover
					try {
						Thread.sleep(1000);
					} catch (Exception e1) {
					}
				}
			} while (retrial);
		}
	}
	
	public synchronized void unloadHeavy() {
		if (heavyLoaded) {
			// unload heavy objects
			res.unload();
			heavyLoaded = false;
		}
	}
	
	/**
	 * Call when background is destroyed ultimately
	 */
	public synchronized void destroy() {
		// destroy settings
		settings.destroy();
		
		// unload heavy objects
		unloadHeavy();
		
		// remove itself from cache
		removeCache(this);
	}

}
