package com.obladex.prometheus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlaria.ble.SimulatedTrackerInstaller;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.evlaria.cloud.algorithm.NativeLibrary;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the start command (not a test): Robolectric boots the app as Android would,
 * PrometheusApplication from the manifest, then the launcher activity, with the stand-in API
 * server up, the native algorithm stand-in loaded and a simulated Swarovski Shine lying next to
 * the phone, behind Bluetooth LE. It follows the activities that each screen
 * starts, prints the visible texts of the screen it reaches and saves a picture of it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) throws Exception {
        CloudApiServer server = new CloudApiServer();
        server.start();
        boolean ok = JUnitCore.runClasses(StartApp.class).wasSuccessful();
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        NativeLibrary.load();
        SimulatedTrackerInstaller.install(new SimulatedTracker("SC0AZ00001", "Shine", "FW1.0"), "F0:00:00:00:00:01");
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + next.getComponent().getClassName());
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
