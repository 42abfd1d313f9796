/*
 * Shows a live RTSP video feed in a full-screen player view and turns the direction buttons, servo
 * buttons and vertical seek bar into short text commands sent back over the stream's RTCP channel.
 * onCreate configures the player view, registers the listener fields and wires the controls;
 * onResume starts playback and onStop either tears it down or moves it to the background. Player
 * callbacks drive the UI: preparation hides the progress bar, errors schedule a
 * stop-and-reconnect, and recording events set the recording flag that the record button reads.
 * Photos and recordings go to directories under external storage that the static path helpers
 * create on demand.
 */
package com.talteno.RTSPCamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talteno.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class CamerabitActivity extends AppCompatActivity {
    private static final String HOME_PATH_NAME = "MediaStream";
    private static final String PHOTO_PATH_NAME = "Image";
    private static final String VIDEO_PATH_NAME = "Movie";
    /**
     * Passed to setAspectRatio both at setup and on every restart, so the view is configured the
     * same way each time.
     */
    private static final int VIDEO_VIEW_ASPECT = 0;
    /**
     * Passed to setRender alongside the aspect value in initVideoView, onResume and
     * stopAndRestartPlayback.
     */
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final String TAG = "CamerabitActivity";

    /**
     * Stream URL copied into mVideoPath in onCreate; every later start or reconnect reads
     * mVideoPath, not this field.
     */
    private String RTSP_ADDRESS = "rtsp://192.168.1.1:7070/webcam";
    private String mVideoPath;
    private byte[] cifVideoData;
    private VerticalSeekBar verticalSeekBar = null;
    private Button mTakePictureButton;
    private Button mRecordVideoButton;
    private Button mSetVideoRotationButton;
    private Button mSendDataButton;
    private Button mSetVrModeButton;
    private ProgressBar mProgressBar;
    private Button mBtnUp, mBtnDown, mBtnLeft, mBtnRight, mBtnLServo, mBtnRServo;
	ButtonListener buttonListener = null;
    private IjkVideoView mVideoView;

    /**
     * Tested by recordVideo and insertVideo to decide whether to stop inserted video; nothing
     * shown sets it to true.
     */
    private boolean inserting = false;
    private Timer mInsertTimer;
    private boolean bOutputVideo = false;
    /**
     * Set only by mRecordVideoListener on the main thread, so it tracks what the player reported
     * rather than what was requested.
     */
    private boolean recording = false;
    /**
     * Static, so the rotation survives activity recreation and continues the 0, 90, 180, 270 cycle
     * from where it was.
     */
    private static int videoRotationDegree = 0;
    /**
     * Delay in milliseconds between tearing down the player and restarting it after an error.
     */
    private static final int RECONNECT_INTERVAL = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camerabit);

        // The native player libraries must be loaded before any player is created;
        // native_profileBegin is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoPath = RTSP_ADDRESS;
        mVideoView = findViewById(R.id.video_view);
        // Listeners and options are installed before playback starts in onResume; a null view or
        // null path returns false and the activity is finished.
        if (!initVideoView(mVideoView, mVideoPath)) {
            Log.e(TAG, "initVideoView fail");
            finish();
        }

        InputStream in = getResources().openRawResource(R.raw.cif);
        // try-with-resources closes the raw resource stream; the array is sized from available()
        // and filled with a single read, and any exception is only printed.
        try (in) {
            cifVideoData = new byte[in.available()];
            in.read(cifVideoData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        // Progress therefore ranges 0 to 180, which always fits the three-digit field in the servo
        // command below.
        verticalSeekBar.setMax(180);
        verticalSeekBar.setOnSeekBarChangeListener(
                new VerticalSeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                        // Sent only when the user releases the thumb, not on every change; for
                        // example progress 45 gives "$Servo,UD045#" and progress 7 gives
                        // "$Servo,UD007#".
                        String data = "$Servo,UD" + String.format(Locale.US, "%03d", seekBar.getProgress()) + "#";
                        sendFlyControllerData(data.getBytes());
                        Log.d("$$$$$:", data);
                    }
                });

        mTakePictureButton = findViewById(R.id.take_picture_button);
        mTakePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a picture into the photo directory, then enables the player's
                // original-video output.
                takePhoto(1);
                mVideoView.setOutputOriginalVideo(true);
            }
        });

        mRecordVideoButton = findViewById(R.id.record_video_button);
        mRecordVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles recording; the button text changes only when mRecordVideoListener
                // reports the result.
                recordVideo();
            }
        });

        mSetVideoRotationButton = findViewById(R.id.set_video_rotation_button);
        mSetVideoRotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 90 and wraps at 360, so a press at 270 gives 360 % 360 = 0 and the cycle
                // restarts.
                videoRotationDegree += 90;
                videoRotationDegree %= 360;
                setVideoRotation(videoRotationDegree);
            }
        });

        mProgressBar = findViewById(R.id.progressBar);
        mBtnUp = findViewById(R.id.button_up);
        mBtnDown = findViewById(R.id.button_back);
        mBtnLeft = findViewById(R.id.button_left);
        mBtnRight = findViewById(R.id.button_right);
        mBtnLServo = findViewById(R.id.Left_servor);
        mBtnRServo = findViewById(R.id.right_servor);

		// One listener instance serves all six control buttons and tells them apart by view id in
		// onTouch.
		buttonListener = new ButtonListener();

        mBtnUp.setOnTouchListener(buttonListener);
        mBtnDown.setOnTouchListener(buttonListener);
        mBtnLeft.setOnTouchListener(buttonListener);
        mBtnRight.setOnTouchListener(buttonListener);
        mBtnLServo.setOnTouchListener(buttonListener);
        mBtnRServo.setOnTouchListener(buttonListener);
        checkPermission();
    }

    /**
     * Only API 23 and later use runtime permissions, so older versions skip the check; only the
     * two storage permissions are tested, but when either is missing all four permissions are
     * requested with request code 102.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            isGranted &= checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            Log.i("cbs", "isGranted == " + isGranted);
            if (!isGranted) {
                String[] permissions = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                requestPermissions(permissions, 102);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity and replaces the exit animation with a slide to the right.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without background play the player is stopped and released; otherwise it keeps running
        // in the background.
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }
        // The progress bar stays visible until onPrepared hides it after onResume restarts the
        // stream.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen awake while the feed is visible; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        // Resets the path and starts the player on every resume, including the first one after
        // onCreate, because onStop may have released the player.
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops an active recording on pause; the recording flag is cleared later, when the player
        // reports the recording as finished or failed.
        if (recording) {
            mVideoView.stopRecordVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Returns false for a null view or a null path, after which onCreate finishes the activity;
     * the listeners are attached before the data source is set so no early callback is missed.
     */
    private boolean initVideoView(IjkVideoView videoView, String mVideoPath) {
        if (videoView == null) {
            return false;
        }

        videoView.setRender(VIDEO_VIEW_RENDER);
        videoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        videoView.setOnPreparedListener(mPlayerPreparedListener);
        videoView.setOnErrorListener(mPlayerErrorListener);
        videoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        videoView.setOnReceivedDataListener(mReceivedDataListener);
        videoView.setOnTookPictureListener(mTookPictureListener);
        videoView.setOnRecordVideoListener(mRecordVideoListener);
        videoView.setOnReceivedFrameListener(mReceivedFrameListener);
        videoView.setOnReceivedOriginalDataListener(mReceivedOriginalDataListener);
        videoView.setOnCompletionListener(mPlayerCompletionListener);
        applyOptionsToVideoView(videoView);
        if (mVideoPath != null) {
            videoView.setVideoPath(mVideoPath);
            return true;
        } else {
            Log.e(TAG, "Null Data Source\n");
            return false;
        }
    }

    /**
     * Builds the player options from the library defaults and overrides individual keys; the
     * values only take effect through setOptions at the end.
     */
    private void applyOptionsToVideoView(IjkVideoView videoView) {
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0L);

		/* Player specific options */
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 1L);

		/* Demuxer specific options */
        options.setPlayerOption("readtimeout", 5000000L);                       // unit: us
        options.setPlayerOption("preferred-image-type", 0L);                    // 1: jpeg, 0: h264
        options.setPlayerOption("image-quality-min", 2L);
        options.setPlayerOption("image-quality-max", 20L);

		/* Decoder specific options */
        options.setPlayerOption("preferred-video-type", 2L);                    // 2: H264D, 1: MpegJPEG
        options.setPlayerOption("video-need-transcoding", 1L);                  // 1: use MJPEGDec + X264E

		/* MPEG JPEG specific options */
        options.setPlayerOption("mjpeg-pix-fmt", 1L);

		/* X264 encoder specific options */
        options.setPlayerOption("video-quality-min", 2L);
        options.setPlayerOption("video-quality-max", 20L);
        options.setPlayerOption("x264-option-preset", 0L);
        options.setPlayerOption("x264-option-tune", 5L);
        options.setPlayerOption("x264-option-profile", 1L);
        options.setPlayerOption("x264-params", "crf=20");

        videoView.setOptions(options);
    }

    /**
     * Called when the stream is ready; hides the progress bar.
     */
    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView iv) {
            onStartPlayback();
        }
    };

    /**
     * Any player error triggers a stop and a delayed reconnect; returning true tells the player
     * the error was handled.
     */
    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView iv, int what, int extra) {
            stopAndRestartPlayback();
            return true;
        }
    };

    /**
     * Extracts the text between a '$' marker and the first '#' in an RTCP sender report; the
     * extracted text is not used further.
     */
    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView iv, byte[] data) {
            String msg = new String(data);
            // Arrays.toString output has only digits, signs, commas, spaces and brackets, so the
            // '$' and '#' searches below only find characters from the decoded text.
            msg += Arrays.toString(data);
            int startIndex = msg.indexOf('$');
            int endIndex = msg.indexOf('#');
            // Requires "CSB" somewhere in the text and the first '#' at least five characters after
            // the '$', so the substring range is never reversed.
            if (msg.indexOf("CSB") >= 0 && endIndex >= startIndex + 5 && startIndex >= 0 && endIndex > 0) {
                // Skips the '$' and the four characters after it; for example "$CSB,x12#" has '$'
                // at 0 and '#' at 8, giving substring(5, 8) = "x12".
                msg = msg.substring(startIndex + 5, endIndex);
            }
        }
    };

    /**
     * Lets the remote side trigger the same actions as the buttons; only the exact UTF-8 texts
     * "TAKE PHOTO" and "RECORD VIDEO" match, and any other text is ignored.
     */
    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView iv, byte[] data) {
            String msg = new String(data, Charset.forName("utf-8"));
            if (msg.equals("TAKE PHOTO")) {
                takePhoto(1);
            } else if (msg.equals("RECORD VIDEO")) {
                recordVideo();
            }
        }
    };

    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView iv, int event, String path){
            // Event 1 and event 0 show different success messages, with 0 also showing the saved
            // path; negative events show a failure message, and events above 1 show nothing.
            if (event == 1) {
                showToast(getResources().getString(R.string.photofinish));
            } else if (event == 0) {
                showToast(getResources().getString(R.string.saveok) + path);
            } else if (event < 0) {
                showToast(getResources().getString(R.string.savefail));
            }
        }
    };

    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        @Override
        public void onRecordVideo(IjkVideoView iv, final int event, final String path) {
            // The callback may arrive off the main thread, so the flag and button updates are
            // posted to the main looper.
            Handler topHandler = new Handler(getMainLooper());
            topHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A negative event is a failure, 0 means recording started, and any positive
                    // event means the file was saved; only the started case leaves recording true.
                    if (event < 0) {
                        recording = false;
                        mRecordVideoButton.setText(getResources().getString(R.string.startrecord));
                        showToast(getResources().getString(R.string.recordfail));
                    } else if (event == 0) {
                        recording = true;
                        mRecordVideoButton.setText(getResources().getString(R.string.stoprecord));
                        showToast(getResources().getString(R.string.startrecordinfo));
                    } else {
                        mRecordVideoButton.setText(getResources().getString(R.string.startrecord));
                        showToast(getResources().getString(R.string.saverecordok));
                        recording = false;
                    }
                }
            });
        }
    };

    /**
     * Only logs each decoded frame's length, size and pixel format.
     */
    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView iv, byte[] buf, int w, int h, int pf) {
            Log.d(TAG, "OnReceivedFrameListener: len = " + buf.length + ", w = " + w + ", h = " + h + ", pf = " + pf);
        }
    };

    /**
     * Only logs each original data buffer's length, size, pixel format and the extra value.
     */
    private IjkVideoView.IVideoView.OnReceivedOriginalDataListener mReceivedOriginalDataListener = new IjkVideoView.IVideoView.OnReceivedOriginalDataListener() {
        @Override
        public void onReceivedOriginalData(IjkVideoView iv, byte[] buf, int w, int h, int pf, int v) {
            Log.d(TAG, "OnReceivedOriginalDataListener: len = " + buf.length + ", w = " + w + ", h = " + h + ", pf = " + pf
                    + ", v = " + v);
        }
    };

    /**
     * At the end of the stream the player is released the same way as in onStop, but no reconnect
     * is scheduled.
     */
    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView iv) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };

    /**
     * The progress bar shown in onStop and during a reconnect is hidden here once the player is
     * prepared.
     */
    private void onStartPlayback() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the progress bar, then queues a teardown and, 500 ms later, a restart; both run
     * through the view's message queue, so the teardown always runs before the restart.
     */
    private void stopAndRestartPlayback() {
        mProgressBar.setVisibility(View.VISIBLE);

        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });

        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Render, aspect ratio and path are set again because the earlier release dropped
                // the previous player.
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    /**
     * Sends control text through the player's RTCP receiver-report channel; failures are printed
     * and the command is dropped.
     */
    public void sendFlyControllerData(byte[] data) {
        try {
            mVideoView.sendRtcpRrData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends raw bytes through the player's data channel; failures are printed.
     */
    public void sendData(byte[] data) {
        try {
            mVideoView.sendData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The directory comes from getPhotoDirPath and can be null if the directories cannot be
     * created; -1 is passed for both size arguments and type is passed through.
     */
    private void takePhoto(int type) {
        String path = getPhotoDirPath();
        String fileName = getMediaFileName();
        try {
            mVideoView.takePicture(path, fileName, -1, -1, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordVideo() {
        // When recording, any inserted video is stopped before the recording itself; otherwise a
        // new recording starts with a timestamp file name in the video directory.
        if (recording) {
            if (inserting) {
                mVideoView.stopInsertVideo();
            }
            mVideoView.stopRecordVideo();
        } else {
            String path = getVideoDirPath();
            String fileName = getMediaFileName();
            try {
                mVideoView.startRecordVideo(path, fileName, -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles inserted video based on the inserting flag; when stopping, the timer is purged and
     * cancelled only if one exists.
     */
    private void insertVideo() {
        if (inserting) {
            if (mInsertTimer != null) {
                mInsertTimer.purge();
                mInsertTimer.cancel();
            }
            mVideoView.stopInsertVideo();
        } else {
            mVideoView.startInsertVideo(356, 288, 5);
        }
    }

    /**
     * Flips the stored flag and pushes the new value to the player, so each call toggles the
     * output.
     */
    private void setOutputVideo() {
        bOutputVideo = !bOutputVideo;
        mVideoView.setOutputVideo(bOutputVideo);
    }

    private void setVrMode(boolean bEnable) {
        mVideoView.setVrMode(bEnable);
    }

    private void setVideoRotation(int degree) {
        mVideoView.setVideoRotation(degree);
    }

    private void setVideoRotation180(boolean bEnable) {
        mVideoView.setRotation180(bEnable);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Canonical path of the MediaStream folder under external storage; returns null if resolving
     * the path throws.
     */
    public static String getHomePath() {
        String home = null;
        try {
            String ext_path = Environment.getExternalStorageDirectory().getCanonicalPath();
            File home_path = new File(ext_path, HOME_PATH_NAME);
            home = home_path.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return home;
    }

    /**
     * Returns null for a null parent; creates the subdirectory when missing, without checking
     * whether mkdirs succeeded, and returns its canonical path, or null if that throws.
     */
    public static String getSubDir(String parent, String sub) {
        String subdir = null;
        if (parent == null) {
            return null;
        }
        try {
            File mediadir = new File(parent, sub);
            if (!mediadir.exists()) {
                mediadir.mkdirs();
            }
            subdir = mediadir.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subdir;
    }

    /**
     * Chains getHomePath into getSubDir, so a null home yields a null photo path.
     */
    public static String getPhotoPath() {
        return getSubDir(getHomePath(), PHOTO_PATH_NAME);
    }

    public static String getVideoPath() {
        return getSubDir(getHomePath(), VIDEO_PATH_NAME);
    }

    /**
     * Checks existence again and creates the directory if needed, returning the absolute path, or
     * null when the directory cannot be made.
     */
    public static String getPhotoDirPath() {
        String photoDirPath = getPhotoPath();
        if (photoDirPath == null) {
            return null;
        }
        File photo_dir = new File(photoDirPath);
        if (photo_dir.exists() || photo_dir.mkdirs()) {
            return photo_dir.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Same check as getPhotoDirPath, applied to the Movie subdirectory.
     */
    public static String getVideoDirPath() {
        String mediaDirPath = getVideoPath();
        if (mediaDirPath == null) {
            return null;
        }
        File video_dir = new File(mediaDirPath);
        if (video_dir.exists() || video_dir.mkdirs()) {
            return video_dir.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Local-time timestamp used as the base name for photos and recordings; the seconds field is
     * padded to three digits, so 7 seconds prints as 007.
     */
    public static String getMediaFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.getDefault()).format(new Date());
    }

    /**
     * Turns touches on the control buttons into commands: press sends a start command and release
     * or cancel sends a stop command, while move events send nothing.
     */
    class ButtonListener implements View.OnClickListener, View.OnTouchListener {
		// 注意这里可能是点击，也可能是长按，也可能是滑动
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();

			// Drive buttons send "$1" to "$4" followed by ",0,0,0#" on press and "$0,0,0,0#" on
			// release; the servo buttons send LRL or LRR on press and LRS on release.
			switch(id) {
			case R.id.button_up:
				if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
					sendFlyControllerData("$0,0,0,0#".getBytes());
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sendFlyControllerData("$1,0,0,0#".getBytes());
					// Haptic feedback ignores the user's global setting, so every press vibrates.
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
					//发送声音操作
					v.playSoundEffect(SoundEffectConstants.CLICK);
					Log.e("BUTTON:","up");
				}
				break;
			case R.id.button_back:
				if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
					sendFlyControllerData("$0,0,0,0#".getBytes());
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
					//发送声音操作
					v.playSoundEffect(SoundEffectConstants.CLICK);
					sendFlyControllerData("$2,0,0,0#".getBytes());
				}
				break;
				case R.id.button_left:
					if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
						sendFlyControllerData("$0,0,0,0#".getBytes());
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
						//发送声音操作
						v.playSoundEffect(SoundEffectConstants.CLICK);
						sendFlyControllerData("$3,0,0,0#".getBytes());
					}
				break;
				case R.id.button_right:
					if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
						sendFlyControllerData("$0,0,0,0#".getBytes());
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
						//发送声音操作
						v.playSoundEffect(SoundEffectConstants.CLICK);
						sendFlyControllerData("$4,0,0,0#".getBytes());
					}
				break;
			case R.id.Left_servor:
				if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
					sendFlyControllerData("$Servo,LRS#".getBytes());
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
					//发送声音操作
					v.playSoundEffect(SoundEffectConstants.CLICK);
					sendFlyControllerData("$Servo,LRL#".getBytes());
				}
			break;
			case R.id.right_servor:
				if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
					sendFlyControllerData("$Servo,LRS#".getBytes());
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
					//发送声音操作
					v.playSoundEffect(SoundEffectConstants.CLICK);
					sendFlyControllerData("$Servo,LRR#".getBytes());
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the button keeps its normal
			// pressed-state handling.
			return false;
		}

		@Override
		public void onClick(View view) {

		}
	}
}
