/*
 * Takes each module from its package as React Native would and checks what it does. The settings
 * module answers its callback with false when no activity is current. It answers true and starts
 * the Wi-Fi settings from the current activity when one is set, and answers a String when nothing
 * can handle the request. The camera module shows the model name as a toast and starts that
 * model's screen in a new task, starting nothing for an unknown name. Setup runs the package-size
 * check first, so every test begins with the process still running.
 */
package com.talteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.talteno.RTSPCamera.Arduino6WDActivity;
import com.talteno.RTSPCamera.CamerabitActivity;
import com.talteno.RTSPCamera.OmniduinoActivity;
import com.talteno.RTSPCamera.RTSPModules;
import com.talteno.RTSPCamera.RTSPPackage;
import com.talteno.RTSPCamera.RoboduinoActivity;
import com.talteno.opensettings.OpenSettingsModule;
import com.talteno.opensettings.OpenSettingsPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/** The two React Native modules, taken from their packages and called as the app's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private Application app;
    private ReactApplicationContext reactContext;
    private RTSPModules rtsp;

    @Before
    public void passPiracyCheck() {
        app = RuntimeEnvironment.getApplication();
        reactContext = new ReactApplicationContext(app);
        rtsp = (RTSPModules) new RTSPPackage().createNativeModules(reactContext).get(0);
        // The genuine app keeps running; a listed size or another package would end the JVM here.
        rtsp.RNGetPackageSize("checking");
        // The check shows its argument as a toast; seeing it proves the call came back normally.
        assertEquals("checking", ShadowToast.getTextOfLatestToast());
    }

    private List<Object> openNetworkSettings() {
        List<Object> answers = new ArrayList<>();
        OpenSettingsModule module = (OpenSettingsModule) new OpenSettingsPackage().createNativeModules(reactContext).get(0);
        // The callback keeps only its first argument, so each call adds one Boolean or one error
        // String.
        module.openNetworkSettings(args -> answers.add(args[0]));
        return answers;
    }

    @Test
    public void openNetworkSettingsOpensWifiSettingsFromTheCurrentActivity() {
        // No activity has been resumed on the context yet, so the module answers false and starts
        // nothing.
        assertEquals(List.of(false), openNetworkSettings());
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes this activity the context's current one; the settings screen is then
        // started from it, not from the application.
        reactContext.onHostResume(activity);
        assertEquals(List.of(true), openNetworkSettings());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openNetworkSettingsAnswersTheErrorWhenNothingOpensIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(activity);
        // With checkActivities(true), starting an intent that no activity resolves throws, and the
        // module turns that into a String answer.
        shadowOf(app).checkActivities(true);
        List<Object> answers = openNetworkSettings();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof String);
    }

    @Test
    public void openCameraStartsEachModelsScreen() {
        // models and names are parallel arrays: names[i] must open models[i].
        Class<?>[] models = {RoboduinoActivity.class, OmniduinoActivity.class, Arduino6WDActivity.class, CamerabitActivity.class};
        String[] names = {"Roboduino", "Omniduino", "Arduino6WD", "Camerabit"};
        for (int i = 0; i < names.length; i++) {
            rtsp.RNOpenRTSPCameraVC(names[i]);
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(models[i].getName(), intent.getComponent().getClassName());
            // The screen is started from the application context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        rtsp.RNOpenRTSPCameraVC("Unknown");
        assertEquals("Unknown", ShadowToast.getTextOfLatestToast());
        // An unknown model still gets its toast, but no screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Android starts the Roboduino screen, which drives like the Arduino6WD one.
        rtsp.RNOpenRTSPCameraVC("Roboduino");
        // Builds the screen from the very intent the module started, as Android would.
        Activity screen = Robolectric.buildActivity(RoboduinoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.button_up).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The first frame logged after pressing up is the Arduino6WD forward frame: 1 in the first
        // field and zeros in the other eight.
        assertEquals("$1,0,0,0,0,0,0,0,0#", ShadowLog.getLogsForTag(IjkVideoView.TAG).get(0).msg);
    }
}
