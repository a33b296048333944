/*
 * Owns one instance of each scene resource, built for a given SizeInfo, and loads or releases them
 * together. The constructor creates every source and lists all seven in heavy. load and unload
 * walk that list in the listed order, so a new source must also be added to heavy to take part.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

final class Res {
    /** Resources that needs large amount of RAM */
    private final AbstractSource[] heavy;

    final SkySource       sky;
    final action02Source    action02;
    final action01Source action01;
    final ForegroundSource   foreground;
    final action03Source     action03;
    final action03TextSource   textaction03;

    final CloudSource cloud;

    public Res(Context ctx, SizeInfo sizeInfo) {

        sky        = new SkySource       (ctx, sizeInfo);
        action02     = new action02Source    (ctx, sizeInfo);
        action01  = new action01Source (ctx, sizeInfo);
        foreground = new ForegroundSource   (ctx, sizeInfo);
        action03       = new action03Source     (ctx, sizeInfo);
        textaction03   = new action03TextSource   (ctx, sizeInfo);
        cloud      = new CloudSource     (ctx, sizeInfo);

        // The renderers reach the sources through the named fields, while this array serves only
        // the bulk load and unload.
        heavy = new AbstractSource[] {
            sky,
            action02,
            action01,
            foreground,
            action03,
            textaction03,
            cloud
        };
    }

    public void load() {
        for (AbstractSource s : heavy) {
            s.load();
        }
    }

    public void unload() {
        for (AbstractSource s : heavy) {
            s.unload();
        }
    }
}
