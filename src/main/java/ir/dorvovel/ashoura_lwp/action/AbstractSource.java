/*
 * Base for drawable resources that keeps the Context and SizeInfo, forwards scale and skyScaleX to
 * SizeInfo, and leaves load and unload to subclasses.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;

abstract class AbstractSource {
    final SizeInfo sizeInfo;
    final Context context;

    public AbstractSource(Context ctx, SizeInfo sizeInfo) {
        context = ctx;
        this.sizeInfo = sizeInfo;
    }

    public float scale(float n) {
        return sizeInfo.scale(n);
    }

    public float skyScaleX(float n) {
        return sizeInfo.skyScaleX(n);
    }

    public abstract void load();
    public abstract void unload();
}
