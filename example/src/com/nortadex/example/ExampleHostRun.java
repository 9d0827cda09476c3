package com.nortadex.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nortadex.lib.pacifysdk.sdk.ui.SdkMainActivity;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.nortadex.pacify.framework.core.ui.screen.EmptyScreen;
import com.nortadex.stubs.backend.BackendStub;
import com.wealthfront.magellan.Screen;
import com.wealthfront.magellan.ScreenLifecycleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example host under Robolectric, which plays the device: starts the backend stand-in,
 * points the SDK's API at it, starts ExampleHostActivity for the user of -Dexample.token, starts
 * the SDK activity the host asks for, prints each screen the SDK shows, saves the settled screen
 * as target/example-screen.png, then presses back and prints the delegate's result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ExampleHostRun {

    @Test
    public void run() throws Exception {
        BackendStub backend = BackendStub.start(0);
        System.setProperty("pacify.api.url", backend.getUrl());
        final List<String> shown = new ArrayList<>();
        UIRouter.Instance.getNavigator().addLifecycleListener(new ScreenLifecycleListener() {
            @Override
            public void onShow(Screen screen) {
                if (!(screen instanceof EmptyScreen)) {
                    shown.add(screen.getClass().getSimpleName());
                    System.out.println("SDK shows " + screen.getClass().getSimpleName());
                }
            }

            @Override
            public void onHide(Screen screen) {
            }
        });

        // The host's user has granted the camera and microphone before, so the host starts the SDK at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
                .putExtra(ExampleHostActivity.EXTRA_ORGANIZATION_API_KEY,
                        System.getProperty("example.orgKey", "org-api-key-0001"))
                .putExtra(ExampleHostActivity.EXTRA_USER_SESSION_TOKEN,
                        System.getProperty("example.token", "session-token-active"));
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, launch).setup().get();
        Activity sdk = Robolectric.buildActivity(SdkMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // Settled: no new screen for two seconds while the stand-in's answers come in.
        int seen = -1;
        long settledSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - settledSince < 2000) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shown.size() != seen) {
                seen = shown.size();
                settledSince = System.currentTimeMillis();
            }
        }

        View root = sdk.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/example-screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        // The user leaves the SDK with back, which ends the session.
        if (host.resultView.length() == 0) {
            sdk.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Delegate result: " + host.resultView.getText());
        backend.stop();
    }
}
