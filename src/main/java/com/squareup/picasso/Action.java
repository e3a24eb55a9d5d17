/*
 * Base class for one image load bound to a target. It holds the request, the cache and network
 * policies, the error placeholder, the key and the tag, and subclasses deliver the bitmap or the
 * failure through complete and error. The target is held only weakly, so a pending load does not
 * keep it alive.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class Action<T> {

    /**
     * Weak reference to an action's target, enqueued on the given reference queue once the
     * target is collected.
     */
    static class RequestWeakReference<M> extends WeakReference<M> {

        /**
         * Link back to the owning action, so code draining the reference queue can tell which
         * action lost its target.
         */
        final Action action;

        public RequestWeakReference(Action action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }
    }


    final Picasso picasso;
    final Request request;
    final WeakReference<T> target;
    final boolean noFade;
    final int memoryPolicy;
    final int networkPolicy;
    final int errorResId;
    final Drawable errorDrawable;
    final String key;
    final Object tag;

    /**
     * Mutable, unlike the final fields above; cancel only sets this flag.
     */
    boolean cancelled;
    boolean willReplay;

    Action(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy,
           int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
        this.picasso = picasso;
        this.request = request;
        // A null target stays null rather than being wrapped; a non-null one is registered on
        // Picasso's reference queue.
        this.target = target == null ? null : new RequestWeakReference<T>(this, target, picasso.referenceQueue);
        this.memoryPolicy = memoryPolicy;
        this.networkPolicy = networkPolicy;
        this.noFade = noFade;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.key = key;
        // Without a tag the action tags itself, so getTag never returns null.
        this.tag = (tag != null ? tag : this);
    }

    abstract void complete(Bitmap result, Picasso.LoadedFrom from);

    abstract void error();

    void cancel() {
        cancelled = true;
    }

    Request getRequest() {
        return request;
    }

    T getTarget() {
        // Returns null once the target has been collected, and also when none was given.
        return target == null ? null : target.get();
    }

    String getKey() {
        return key;
    }

    boolean isCancelled() {
        return cancelled;
    }

    boolean willReplay() {
        return willReplay;
    }

    int getMemoryPolicy() {
        return memoryPolicy;
    }

    int getNetworkPolicy() {
        return networkPolicy;
    }

    Picasso getPicasso() {
        return picasso;
    }

    Picasso.Priority getPriority() {
        return request.priority;
    }

    Object getTag() {
        return tag;
    }
}
