package com.talteno.RTSPCamera;

/**
 * The Roboduino model's screen: the same feed, buttons and commands as the Arduino6WD screen.
 */
public class RoboduinoActivity extends Arduino6WDActivity {
}
