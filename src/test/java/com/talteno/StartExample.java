/*
 * Runs the modules once from end to end and prints what each call did instead of asserting. A host
 * activity is resumed on the React context so the settings module has a screen to start from. The
 * package-size check runs first, then the Wi-Fi settings are requested, then the model named by
 * the model system property is opened (Omniduino when unset). When a screen is started, its intent
 * is mapped back to the activity class and built as Android would, so the screen's own start-up
 * code runs too.
 */
package com.talteno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.talteno.RTSPCamera.RTSPModules;
import com.talteno.RTSPCamera.RTSPPackage;
import com.talteno.opensettings.OpenSettingsModule;
import com.talteno.opensettings.OpenSettingsPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * README's start example: plays the React Native host under Robolectric and calls the modules as
 * the app's scripts do. Run it with: mvn test -Dtest=StartExample -Dmodel=Omniduino
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without a current activity, no settings intent is started and the printed action below
        // would fail on a null intent.
        reactContext.onHostResume(hostActivity);
        RTSPModules rtsp = (RTSPModules) new RTSPPackage().createNativeModules(reactContext).get(0);
        OpenSettingsModule settings = (OpenSettingsModule) new OpenSettingsPackage().createNativeModules(reactContext).get(0);
        System.out.println("modules: " + rtsp.getName() + ", " + settings.getName());

        // Called first; the toast shows its argument when the check lets the app continue.
        rtsp.RNGetPackageSize("Welcome");
        System.out.println("RNGetPackageSize: toast \"" + ShadowToast.getTextOfLatestToast() + "\", the app runs on");

        settings.openNetworkSettings(args -> System.out.println("openNetworkSettings answered: " + args[0]));
        System.out.println("settings screen asked for: " + shadowOf(hostActivity).getNextStartedActivity().getAction());

        String model = System.getProperty("model", "Omniduino");
        rtsp.RNOpenRTSPCameraVC(model);
        System.out.println("RNOpenRTSPCameraVC: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        Intent started = shadowOf(app).getNextStartedActivity();
        // An unknown model starts nothing, so there is no intent to follow.
        if (started == null) {
            System.out.println("RNOpenRTSPCameraVC(" + model + "): no screen opened");
        } else {
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(screen, started).setup().get();
            System.out.println("RNOpenRTSPCameraVC(" + model + "): showing " + shown.getClass().getSimpleName());
        }
    }
}
