package com.draroren.xqjyp;

import android.content.Context;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toasts: like Robolectric's, but a toast made with no text yet (BaseActivity makes its
 * one toast with null and sets the text before each show, as Android allows) is accepted, and the
 * text of every show is kept in order, since the app shows the same Toast object again and again.
 */
@Implements(Toast.class)
public class ShownToasts extends ShadowToast {
    public static final List<String> TEXTS = new CopyOnWriteArrayList<>();

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }

    @Implementation
    @Override
    protected void show() {
        super.show();
        TEXTS.add(getTextOfLatestToast());
    }
}
