/*
 * Bridge module, registered as "OpenSettings", that opens the system Wi‑Fi settings screen from
 * the current activity. It reports through the JS callback: false when no activity is attached,
 * true after a successful launch, or the exception message if the launch throws.
 */
package com.talteno.opensettings;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class OpenSettingsModule extends ReactContextBaseJavaModule {
    @ReactMethod
    public void openNetworkSettings(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(false);
            return;
        }

        try {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            callback.invoke(true);
        } catch (Exception ex) {
            callback.invoke(ex.getMessage());
        }
    }

    public OpenSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
      return "OpenSettings";
    }
}
