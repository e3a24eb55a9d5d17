/*
 * Gives tests two views of a screen: the non-empty texts of every shown TextView under a root,
 * gathered depth-first in child order, and a PNG drawn from an activity's whole decor view.
 */
package com.draroren.xqjyp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the texts a person would see, and a PNG of the window (needs GraphicsMode NATIVE). */
public final class Screens {
    private Screens() {}

    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole, children included.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; Bitmap.createBitmap throws when width or height is
        // still zero, so the window must have been laid out first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshots.dir system property picks the folder; a PNG of the same name is
        // overwritten.
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }
}
