package com.mitatix.stickfighter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does, under Robolectric: makes the app's data folder, starts the
 * activity of the manifest's MAIN/LAUNCHER filter (with -Dsfa=FILE, a VIEW intent of that file
 * instead) and saves what the screen shows to target/start.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The intent Android's launcher sends: the activity of the MAIN/LAUNCHER filter. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(StickFighterApplication.getAppContext().getPackageName());
        ResolveInfo launcher = StickFighterApplication.getAppContext().getPackageManager().queryIntentActivities(intent, 0).get(0);
        return intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        new File("/data/data/com.mitatix.stickfighter.activities").mkdirs();
        Intent intent = launcherIntent();
        String sfa = System.getProperty("sfa");
        if (sfa != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(sfa)));
        }
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        savePng(activity, new File("target/start.png"));
    }
}
