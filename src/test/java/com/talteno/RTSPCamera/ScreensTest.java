/*
 * Starts each camera screen as Android does and checks what the player view logs. Frames the
 * screen sends are read back from the log under IjkVideoView.TAG. Car messages, player reports and
 * errors are injected by reading the screens' private listener fields by name. The helpers clear
 * the log before each action, so every assertion sees only that action's frames. The main looper
 * is idled wherever the screen or player posts or delays work.
 */
package com.talteno.RTSPCamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.talteno.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/** The camera screens as Android starts them, with the frames they send to the car. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Each shared test loops over these three, so a screen added here must pass all of them.
     */
    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(Arduino6WDActivity.class, CamerabitActivity.class, OmniduinoActivity.class);

    @Before
    public void passPiracyCheck() {
        // Passes the package-size check before each test, as ModulesTest does; a fresh context is
        // enough, since only the check matters here.
        new RTSPModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).RNGetPackageSize("checking");
    }

    /** Starts the screen and lets the player's first reports arrive. */
    private static Activity open(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Idling runs the prepared report the player view posts when started, so the spinner is
        // already hidden when open returns.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static List<String> sent() {
        List<String> frames = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(IjkVideoView.TAG)) {
            frames.add(item.msg);
        }
        // Clearing makes each call return only the frames logged since the previous call, so
        // calling it and ignoring the result just resets.
        ShadowLog.clear();
        return frames;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position matter to
        // the views tested.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Presses and lets go of each button in turn. */
    private static List<String> press(Activity screen, int... ids) {
        // Drops the frames sent while opening, so the result holds only the presses.
        sent();
        for (int id : ids) {
            touch(screen.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
            touch(screen.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
        }
        return sent();
    }

    private static void fromCar(Activity screen, String command) {
        // The field is read by its name, so renaming mReceivedDataListener in the screens breaks
        // these tests at run time, not at compile time.
        IjkVideoView.IVideoView.OnReceivedDataListener listener = ReflectionHelpers.getField(screen, "mReceivedDataListener");
        listener.onReceivedData(screen.findViewById(R.id.video_view), command.getBytes());
        // The screen may act on a car message through the main thread's queue, so the looper is
        // idled before asserting.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        // Resolves a string resource, so the assertions follow the app's wording instead of fixed
        // text.
        return screen.getString(id);
    }

    @Test
    public void feedShowsSpinnerUntilPreparedAndRestartsAfterAnError() {
        for (Class<? extends Activity> screenClass : SCREENS) {
            // The controller stops short of visible(), so the spinner can be checked before the
            // player has reported prepared.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass).create().start().resume();
            Activity screen = controller.get();
            View spinner = screen.findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            // A view's post waits until the view is attached, so the prepared report only runs
            // after visible() and idling; it hides the spinner and sets keep-screen-on.
            controller.visible();
            shadowOf(getMainLooper()).idle();
            int flags = screen.getWindow().getAttributes().flags;
            assertEquals(View.INVISIBLE, spinner.getVisibility());
            assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener report = ReflectionHelpers.getField(screen, "mReceivedRtcpSrDataListener");
            // Feeds a sender report to the screen; the test only needs this not to throw.
            report.onReceivedRtcpSrData(screen.findViewById(R.id.video_view), "$CSB#".getBytes());

            IjkVideoView.IVideoView.OnErrorListener onError = ReflectionHelpers.getField(screen, "mPlayerErrorListener");
            // The screen takes the error itself (true), shows the spinner and restarts playback
            // after a delay: at 499 ms the spinner still shows, and one more millisecond lets the
            // restart run and its prepared report hide it.
            assertTrue(onError.onError(screen.findViewById(R.id.video_view), -1, 0));
            assertEquals(View.VISIBLE, spinner.getVisibility());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
            assertEquals(View.VISIBLE, spinner.getVisibility());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(View.INVISIBLE, spinner.getVisibility());

            // Pausing and stopping shows the spinner again and clears keep-screen-on; restarting
            // plays again and the prepared report hides it.
            controller.pause().stop();
            flags = screen.getWindow().getAttributes().flags;
            assertEquals(View.VISIBLE, spinner.getVisibility());
            assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            controller.restart().resume();
            shadowOf(getMainLooper()).idle();
            assertEquals(View.INVISIBLE, spinner.getVisibility());
        }
    }

    @Test
    public void takePhotoSavesUnderMediaStreamImage() {
        for (Class<? extends Activity> screenClass : SCREENS) {
            Activity screen = open(screenClass);
            screen.findViewById(R.id.take_picture_button).performClick();
            assertTrue(ShadowToast.showedToast(text(screen, R.string.photofinish)));
            // The save toast is the saveok text followed by the file path, so cutting that prefix
            // off leaves the path.
            String path = ShadowToast.getTextOfLatestToast().substring(text(screen, R.string.saveok).length());
            assertTrue(path, path.contains("/MediaStream/Image/"));
            // A non-empty file shows the picture was really written, not just reported.
            assertTrue(new File(path).length() > 0);

            ShadowToast.reset();
            // The exact car message TAKE PHOTO takes a picture too; with a trailing space it is
            // not matched and no toast appears.
            fromCar(screen, "TAKE PHOTO");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text(screen, R.string.saveok)));
            ShadowToast.reset();
            fromCar(screen, "TAKE PHOTO ");
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void recordVideoFollowsThePlayersReport() {
        for (Class<? extends Activity> screenClass : SCREENS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screenClass).setup();
            Activity screen = controller.get();
            Button record = screen.findViewById(R.id.record_video_button);
            record.performClick();
            shadowOf(getMainLooper()).idle();
            // The button text follows the player's record reports rather than the click: after
            // idling, the start report has turned it into the stop text.
            assertEquals(text(screen, R.string.stoprecord), record.getText().toString());
            assertEquals(text(screen, R.string.startrecordinfo), ShadowToast.getTextOfLatestToast());
            // Starting the recording created exactly one file in MediaStream/Movie under external
            // storage.
            File[] movies = new File(Environment.getExternalStorageDirectory(), "MediaStream/Movie").listFiles();
            assertEquals(1, movies.length);

            record.performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(text(screen, R.string.startrecord), record.getText().toString());
            assertEquals(text(screen, R.string.saverecordok), ShadowToast.getTextOfLatestToast());

            // From the car, then leaving the screen stops it.
            fromCar(screen, "RECORD VIDEO");
            assertEquals(text(screen, R.string.stoprecord), record.getText().toString());
            // Leaving the screen ends a running recording; the stop report restores the start text
            // and shows the saved toast.
            controller.pause();
            shadowOf(getMainLooper()).idle();
            assertEquals(text(screen, R.string.startrecord), record.getText().toString());
            assertEquals(text(screen, R.string.saverecordok), ShadowToast.getTextOfLatestToast());
            // Deleting the file keeps the next screen's check at exactly one movie.
            movies[0].delete();
        }
    }

    @Test
    public void photoAndRecordingFailWhenTheFoldersCannotBeMade() throws Exception {
        // A plain file named MediaStream stops the screens from making their folders beneath it,
        // so the photo fails, the recording fails and the button keeps its start text.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "MediaStream").createNewFile());
        for (Class<? extends Activity> screenClass : SCREENS) {
            Activity screen = open(screenClass);
            screen.findViewById(R.id.take_picture_button).performClick();
            assertEquals(text(screen, R.string.savefail), ShadowToast.getTextOfLatestToast());
            Button record = screen.findViewById(R.id.record_video_button);
            record.performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(text(screen, R.string.recordfail), ShadowToast.getTextOfLatestToast());
            assertEquals(text(screen, R.string.startrecord), record.getText().toString());
        }
    }

    @Test
    public void rotateStepsAQuarterTurn() {
        for (Class<? extends Activity> screenClass : SCREENS) {
            Activity screen = open(screenClass);
            View video = screen.findViewById(R.id.video_view);
            List<Integer> angles = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                screen.findViewById(R.id.set_video_rotation_button).performClick();
                // Each click adds 90 degrees to the view's rotation, wrapping at 360.
                angles.add((int) video.getRotation());
            }
            // The angle is kept across screens, so the cycle may start anywhere.
            for (int i = 1; i < 4; i++) {
                // For example, 270 must be followed by (270 + 90) % 360 = 0.
                assertEquals((angles.get(i - 1) + 90) % 360, (int) angles.get(i));
            }
            // Containing 0 shows the angles stay on the four quarter turns.
            assertTrue(angles.contains(0));
        }
    }

    @Test
    public void storageAndLocationAreAskedForUnlessStorageIsGranted() {
        for (Class<? extends Activity> screenClass : SCREENS) {
            ShadowActivity.PermissionsRequest request = shadowOf(open(screenClass)).getLastRequestedPermission();
            assertEquals(102, request.requestCode);
            // Location comes first, then storage, in exactly this order.
            assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Arrays.asList(request.requestedPermissions));
        }
        // Granting only the storage pair stops all requests, so location is asked for only
        // together with missing storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<? extends Activity> screenClass : SCREENS) {
            assertNull(shadowOf(open(screenClass)).getLastRequestedPermission());
        }
    }

    @Test
    public void backClosesWithASlide() {
        for (Class<? extends Activity> screenClass : SCREENS) {
            Activity screen = open(screenClass);
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            // Closing slides this screen out to the right while the one below slides in from the
            // left.
            assertEquals(android.R.anim.slide_in_left, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
            assertEquals(android.R.anim.slide_out_right, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
        }
    }

    @Test
    public void arduino6wdDrivesWhileHeldAndStepsSpeed() {
        Activity screen = open(Arduino6WDActivity.class);
        // Arduino6WD frames have nine fields: a direction button sends 1 to 4 in the first field
        // on press and all zeros on release; speed up and speed down send 1 or 2 in the fourth
        // field once, with no zero frame after.
        assertEquals(Arrays.asList(
                "$1,0,0,0,0,0,0,0,0#", "$0,0,0,0,0,0,0,0,0#", "$2,0,0,0,0,0,0,0,0#", "$0,0,0,0,0,0,0,0,0#",
                "$3,0,0,0,0,0,0,0,0#", "$0,0,0,0,0,0,0,0,0#", "$4,0,0,0,0,0,0,0,0#", "$0,0,0,0,0,0,0,0,0#",
                "$0,0,0,1,0,0,0,0,0#", "$0,0,0,2,0,0,0,0,0#"),
                press(screen, R.id.button_up, R.id.button_back, R.id.button_left, R.id.button_right, R.id.speed_up, R.id.speed_down));
        // Cancel stops the car just as a release does.
        touch(screen.findViewById(R.id.button_up), MotionEvent.ACTION_CANCEL, 1, 1);
        assertEquals(Arrays.asList("$0,0,0,0,0,0,0,0,0#"), sent());
    }

    @Test
    public void camerabitDrivesAndPansWhileHeld() {
        Activity screen = open(CamerabitActivity.class);
        // Camerabit frames have four fields; its servo buttons pan with L or R on press and S on
        // release.
        assertEquals(Arrays.asList(
                "$1,0,0,0#", "$0,0,0,0#", "$2,0,0,0#", "$0,0,0,0#", "$3,0,0,0#", "$0,0,0,0#", "$4,0,0,0#", "$0,0,0,0#",
                "$Servo,LRL#", "$Servo,LRS#", "$Servo,LRR#", "$Servo,LRS#"),
                press(screen, R.id.button_up, R.id.button_back, R.id.button_left, R.id.button_right, R.id.Left_servor, R.id.right_servor));
    }

    @Test
    public void omniduinoBeepsStepsSpeedAndSpinsWhileHeld() {
        Activity screen = open(OmniduinoActivity.class);
        // Beep and speed send one frame on press only, while each spin button sends 11 or 21 on
        // press and a 00 frame on release.
        assertEquals(Arrays.asList(
                "$Buzzer,11#", "$Speed,11#", "$Speed,21#", "$Spin,11#", "$Spin,00#", "$Spin,21#", "$Spin,00#"),
                press(screen, R.id.button_Omnibeep, R.id.speed_up, R.id.speed_down, R.id.Left_servor, R.id.right_servor));
    }

    @Test
    public void tiltBarSendsTheCameraAngle() {
        // expected[i] belongs to SCREENS.get(i): each screen words the tilt frame its own way,
        // always with the angle as three digits.
        String[] expected = {"$4WD,PTZ090#", "$Servo,UD090#", "$Servo,090#"};
        for (int i = 0; i < SCREENS.size(); i++) {
            Activity screen = open(SCREENS.get(i));
            View bar = screen.findViewById(R.id.verticalSeekBar);
            sent();
            // Pressing at half the height sets progress 90 through VerticalSeekBar's mapping; the
            // press and release together send one frame.
            touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f);
            touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f);
            assertEquals(Arrays.asList(expected[i]), sent());
            assertEquals(90, ((VerticalSeekBar) bar).getProgress());
        }
        Activity screen = open(Arduino6WDActivity.class);
        View bar = screen.findViewById(R.id.verticalSeekBar);
        // Dragging from the top to the bottom and cancelling leaves progress 0, which the tv_pos
        // label shows.
        touch(bar, MotionEvent.ACTION_DOWN, 5, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 5, bar.getHeight());
        touch(bar, MotionEvent.ACTION_CANCEL, 5, bar.getHeight());
        assertEquals("0", ((TextView) screen.findViewById(R.id.tv_pos)).getText().toString());
        sent();
        // Pressing at the very top gives the max, 180, sent as PTZ180.
        touch(bar, MotionEvent.ACTION_DOWN, 5, 0);
        touch(bar, MotionEvent.ACTION_UP, 5, 0);
        assertEquals(Arrays.asList("$4WD,PTZ180#"), sent());
    }

    @Test
    public void omniduinoJoystickSendsThroughTheQueue() {
        Activity screen = open(OmniduinoActivity.class);
        View rocker = screen.findViewById(R.id.rocker);
        // cx and cy are the rocker's centre; the offsets below are 30 px across and 40 px up or
        // down from it.
        float cx = rocker.getWidth() / 2f;
        float cy = rocker.getHeight() / 2f;
        sent();
        touch(rocker, MotionEvent.ACTION_DOWN, cx + 30, cy - 40);
        touch(rocker, MotionEvent.ACTION_MOVE, cx - 30, cy - 40);
        touch(rocker, MotionEvent.ACTION_MOVE, cx - 30, cy + 40);
        touch(rocker, MotionEvent.ACTION_MOVE, cx + 30, cy + 40);
        touch(rocker, MotionEvent.ACTION_MOVE, cx + 500, cy);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(99));
        // Frames go out through a delayed queue, so after 99 ms only the first has gone out: 30 px
        // right and 40 px up give X 128 + 30 = 158 and Y 128 + 40 = 168, each axis being centred
        // on 128.
        assertEquals(Arrays.asList("$X158,Y168#"), sent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(rocker, MotionEvent.ACTION_UP, cx, cy);
        // The queue then drains in order; the far-right drag is clamped to the base radius, which
        // the expected X takes as cx, so the rocker must be no wider than it is tall. The release
        // sends the centre, 128,128, at once.
        assertEquals(Arrays.asList("$X098,Y168#", "$X098,Y088#", "$X158,Y088#",
                String.format("$X%03.0f,Y128#", 128 + cx), "$X128,Y128#"), sent());
    }

    @Test
    public void omniduinoDialogsSendTheChosenModeTuneAndLight() {
        Activity screen = open(OmniduinoActivity.class);
        // Each row is a button id followed by two list positions clicked in turn before OK.
        int[][] choices = {{R.id.mode_button, 0, 3}, {R.id.music_button, 1, 5}, {R.id.rgb_button, 0, 4}};
        sent();
        for (int[] choice : choices) {
            screen.findViewById(choice[0]).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, choice[1], choice[1]);
            dialog.getListView().performItemClick(null, choice[2], choice[2]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            // Each confirmed choice sends one frame and then a 00 frame, and OK closes the dialog.
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("$Mode,11#", "$Mode,00#", "$Music,21#", "$Music,00#", "$RGB,11#", "$RGB,00#"), sent());
    }
}
