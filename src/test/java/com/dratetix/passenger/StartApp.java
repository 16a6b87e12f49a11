package com.dratetix.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README): with the stand-in server started on the addresses of the app's
 * settings (AppTestBase), launches the manifest's launcher activity as Android would, starts the
 * services and follows each activity that the app starts, and saves a screenshot of each screen
 * shown. The host's part and no more.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows location when Android asks
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        Intent next = launch.setClassName(app, launchers.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int shown = 1; next != null && shown <= 10; shown++) {
            Activity activity = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            startServices(activity);
            settle();
            next = shadowOf(activity).getNextStartedActivity();
            if (activity.isFinishing()) {
                System.out.println("started and finished: " + activity.getClass().getName());
                continue;
            }
            File picture = new File(dir, shown + "-" + activity.getClass().getSimpleName() + ".png");
            screenshot(activity, picture);
            System.out.println("screen: " + activity.getClass().getName() + " -> " + picture.getAbsolutePath());
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
