/*
 * Launches the login screen against the server named by the app.server system property and saves a
 * picture of the first screen; with the property unset or empty, the test returns at once and
 * passes. The static server URLs in AppConfig are set before the activity is built.
 */
package com.telverio.renraria.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telverio.renraria.app.activity.LoginActivity;
import com.telverio.renraria.app.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (see README): with -Dapp.server=URL, points AppConfig at that server, starts the
 * launcher activity and draws its window to target/start.png. Without the property it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("app.server");
        if (server == null || server.isEmpty()) {
            return;
        }
        // Trailing slashes are stripped first so that appending "/samweb/rest" and "/samweb" never
        // yields a double slash.
        AppConfig.serviceUrl = server.replaceAll("/+$", "");
        AppConfig.SERVICE_URL = AppConfig.serviceUrl + "/samweb/rest";
        AppConfig.SERVICE_URL1 = AppConfig.serviceUrl + "/samweb";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs posted work on the main looper so the window is drawn in its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view, which takes its size from the Config qualifiers: 411 x 891 dp
        // at xxhdpi.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target if it is
        // absent.
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App started against " + AppConfig.serviceUrl + "; first screen drawn to " + png.getAbsolutePath());
    }
}
