package com.zenrelor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The start command (README): not a test, surefire does not pick it up. It does only the host's part: starts the
 *  backend stand-in, then MainActivity in Robolectric as a phone would, runs the main looper for a set time
 *  (-Dlaunch.seconds, default 60), prints each destination reached and the texts the screen shows, and writes
 *  target/screen.png where native graphics load (x86). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher
{
    public static void main(String[] args)
    {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("os.arch").matches("amd64|x86_64")) System.setProperty("robolectric.graphicsMode", "NATIVE");
        org.junit.runner.Result result = new JUnitCore().run(Request.method(AppLauncher.class, "run"));
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        System.out.println("backend stand-in: " + AppRun.startServer());
        AppRun app = AppRun.launch();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 60);
        String shown = "";
        while (System.currentTimeMillis() < end)
        {
            app.pump(500);
            List<String> texts = app.texts();
            String now = app.destination() + " " + texts;
            if (!now.equals(shown)) System.out.println("[" + app.destination() + "] " + String.join(" | ", texts));
            shown = now;
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")))
        {
            View root = app.activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File("target/screen.png")))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
        }
    }
}
