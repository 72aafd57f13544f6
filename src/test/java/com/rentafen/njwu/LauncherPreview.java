/*
 * Starts the app's launcher activity under Robolectric and records its first screen twice, as an
 * indented text tree and as a PNG, both under target/preview. preview() finds the activity the
 * manifest registers for MAIN/LAUNCHER, drives it to the resumed state and drains the main looper.
 * It then hands the window's decor view to dump(), which walks it depth first. The tree text is
 * built once in memory, so stdout and view-tree.txt carry the same text, and the PNG is drawn from
 * the same root after the dump.
 */
package com.rentafen.njwu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Not part of `mvn test` (name doesn't match Surefire's includes). Run by hand:
 *   mvn test -Dtest=LauncherPreview
 * Starts the app as Android would, through the manifest's MAIN/LAUNCHER intent, prints the first
 * screen's view tree and writes it to target/preview/view-tree.txt, with target/preview/launcher.png
 * (real pixels: Robolectric native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LauncherPreview {

    @Test
    public void preview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so a launcher entry from another package on
        // the Robolectric device can't be picked.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no launcher activity in the manifest", info);
        // The class name comes from the manifest, so a renamed launcher activity needs no change
        // here; asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs the work that startup posted to the main looper, so the dump also sees views that
        // posted callbacks added or changed.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();

        File dir = new File("target/preview");
        dir.mkdirs();
        StringWriter tree = new StringWriter();
        try (PrintWriter out = new PrintWriter(tree)) {
            out.println("launcher: " + info.activityInfo.name);
            dump(root, "", out);
        }
        System.out.print(tree);
        try (PrintWriter out = new PrintWriter(new File(dir, "view-tree.txt"), "UTF-8")) {
            out.print(tree);
        }
        // The size is the laid-out size of the decor view; createBitmap throws on a zero width or
        // height, so this relies on setup() having measured and laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "launcher.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("wrote " + new File(dir, "launcher.png").getAbsolutePath()
                + " (" + root.getWidth() + "x" + root.getHeight() + ") and view-tree.txt");
    }

    private static void dump(View v, String indent, PrintWriter out) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " @" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " #" + Integer.toHexString(v.getId());
            }
        }
        // Only TextView and its subclasses, such as Button and EditText, print their text; other
        // views print none.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // " (hidden)" marks both INVISIBLE and GONE views; hidden views are still walked, so their
        // children are listed too.
        out.printf("%s%s%s [%d,%d %dx%d]%s%s%n", indent, v.getClass().getName(), id,
                v.getLeft(), v.getTop(), v.getWidth(), v.getHeight(),
                v.getVisibility() == View.VISIBLE ? "" : " (hidden)", text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }
}
