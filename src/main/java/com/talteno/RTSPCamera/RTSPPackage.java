/*
 * Registers RTSPModules with React Native: each call builds one module bound to the given context,
 * and no view managers are offered.
 */
package com.talteno.RTSPCamera;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands RTSPModules to React Native.
 */
public class RTSPPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Callers take element 0 of this one-item list and cast it to RTSPModules.
        return Collections.<NativeModule>singletonList(new RTSPModules(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
