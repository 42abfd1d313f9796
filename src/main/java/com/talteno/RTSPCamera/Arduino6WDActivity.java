/*
 * Plays a live RTSP stream in an IjkVideoView and uses the same stream connection to send text
 * control frames to the device that serves it. onCreate loads the player libraries, registers
 * every player callback through initVideoView and wires the buttons and seek bar. onResume
 * (re)starts playback, a player error triggers a delayed restart, and onStop releases the player.
 * Direction buttons send a "$…#" command on press and an all-zero frame on release, and the seek
 * bar sends a three-digit PTZ value. Photos and recordings are written under a home folder on
 * external storage with timestamp names, and the recording flag follows the player's record
 * callbacks on the main thread.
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
import android.widget.TextView;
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

public class Arduino6WDActivity extends AppCompatActivity {
    private static final String TAG = "Arduino6WDActivity";
    /**
     * Stream source; onCreate copies it into mVideoPath, which every later start and restart
     * reuses.
     */
    private String RTSP_ADDRESS = "rtsp://192.168.1.1:7070/webcam";
    private Button mBtnUp;
    private Button mBtnDown;
    private Button mBtnLeft;
    private Button mBtnRight;
    private Button mBtnSpeedUp;
    private Button mBtnSpeedDown;
    private VerticalSeekBar verticalSeekBar = null;
    private TextView verticalText = null;
    ButtonListener buttonListener = null;

    /**
     * Only onStopTrackingTouch acts, so a whole drag produces one command when the finger lifts
     * rather than one per progress step.
     */
    private VerticalSeekBar.OnSeekBarChangeListener seekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {
            int tmpInt = seekBar.getProgress();
            // Zero-padded to three digits so the frame keeps a fixed width: progress 45 becomes
            // "045" and the frame "$4WD,PTZ045#"; with the max of 180 set in onCreate every value
            // fits.
            String tmpStr = String.format(Locale.US, "%03d", tmpInt);
            // The label shows the unpadded value, e.g. "45".
            verticalText.setText(Integer.toString(tmpInt));
            tmpStr = "$4WD,PTZ" + tmpStr + "#";
            // getBytes uses the platform default charset; the frame is plain ASCII, so the bytes
            // match the characters.
            sendFlyControllerData(tmpStr.getBytes());
            Log.d("$$$$$:", tmpStr);


        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(VerticalSeekBar seekBar,
                                      int progress, boolean fromUser) {

        }
    };

    /**
     * Cancelled in insertVideo when inserting stops; the null check there covers the case where no
     * timer exists.
     */
    private Timer mInsertTimer;
    private IjkVideoView mVideoView;
    private ProgressBar mProgressBar;
    private String mVideoPath;

    private Button mSetVrModeButton;
    private Button mSetVideoRotationButton;
    private Button mRecordVideoButton;
    private Button mTakePictureButton;
    private Button mSendDataButton;

    /**
     * Checked by recordVideo and insertVideo to decide whether an insert must be stopped.
     */
    private boolean inserting = false;
    private boolean bOutputVideo = false;
    /**
     * Set only inside mRecordVideoListener, so it reflects what the player reported rather than
     * button presses.
     */
    private boolean recording = false;

    private final static int VIDEO_VIEW_ASPECT = 0;
    private final static int VIDEO_VIEW_RENDER = 2;
    /**
     * Static, so the chosen rotation outlives this activity instance within the process; it cycles
     * 0, 90, 180, 270.
     */
    private static int videoRotationDegree = 0;

    private static final String HOME_PATH_NAME = "MediaStream";
    private static final String PHOTO_PATH_NAME = "Image";
    private static final String VIDEO_PATH_NAME = "Movie";

    private byte[] cifVideoData;
    /**
     * Delay between tearing the player down and starting it again in stopAndRestartPlayback.
     */
    private static final int RECONNECT_INTERVAL = 500;  // ms

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; window features cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_arduino6wd);
        // The native player libraries must be loaded before any player is created; the profiling
        // started next is ended in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoPath = RTSP_ADDRESS;
        mVideoView = findViewById(R.id.video_view);
        // finish() only schedules the close, so the rest of onCreate still runs after a failed
        // init.
        if (!initVideoView(mVideoView, mVideoPath)) {
            Log.e(TAG, "initVideoView fail");
            finish();
        }
        // try-with-resources on the existing stream closes it after the read; the array is sized
        // from available() and filled by a single read, and any failure is only logged.
        InputStream ins = getResources().openRawResource(R.raw.cif);
        try (ins) {
            cifVideoData = new byte[ins.available()];
            ins.read(cifVideoData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        verticalText = findViewById(R.id.tv_pos);
        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        // Sets the upper bound of the range whose value becomes the PTZ field of the seek bar
        // command.
        verticalSeekBar.setMax(180);
        verticalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        mTakePictureButton = findViewById(R.id.take_picture_button);
        mTakePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(1);
                // Requests the photo first; the result arrives later through mTookPictureListener.
                mVideoView.setOutputOriginalVideo(true);
            }
        });

        mRecordVideoButton = findViewById(R.id.record_video_button);
        mRecordVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordVideo();
            }
        });

        mSetVideoRotationButton = findViewById(R.id.set_video_rotation_button);
        mSetVideoRotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by 90 and wraps: 270 + 90 = 360, and 360 % 360 = 0.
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
        mBtnSpeedUp = findViewById(R.id.speed_up);
        mBtnSpeedDown = findViewById(R.id.speed_down);

        // One listener instance serves all six buttons and tells them apart by view id.
        buttonListener = new ButtonListener();
        mBtnUp.setOnTouchListener(buttonListener);
        mBtnDown.setOnTouchListener(buttonListener);
        mBtnLeft.setOnTouchListener(buttonListener);
        mBtnRight.setOnTouchListener(buttonListener);
        mBtnSpeedUp.setOnTouchListener(buttonListener);
        mBtnSpeedDown.setOnTouchListener(buttonListener);

        checkPermission();

    }


    //android 6.0以上需要动态申请权限
    public void checkPermission() {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isGranted ends false if either storage permission is missing, and then all four
            // permissions are requested together.
            boolean isGranted = true;
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
            Log.i("cbs", "isGranted == " + isGranted);
            if (!isGranted) {
                // Request code 102 identifies this request in the permission-result callback.
                this.requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        102
                );
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition must follow finish() to set the exit animation for this close.
        this.finish();
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without background play the player is stopped and fully released, and onResume later
        // sets the path and starts again; with it, the view is only told to enter background.
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }

        // Showing the spinner here means the next start displays it until onPrepared hides it.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display awake only while the activity is in front; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Repeats the render and aspect setup from initVideoView so a view released in onStop is
        // configured again before start.
        mVideoView.setRender(VIDEO_VIEW_RENDER);
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Asks the player to stop recording; the recording flag and button text change later, when
        // mRecordVideoListener reports the result.
        if (recording) {
            mVideoView.stopRecordVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the native profiling begun in onCreate.
        IjkMediaPlayer.native_profileEnd();
    }

    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView player) {
            // The first prepared stream hides the loading spinner.
            onStartPlayback();
        }
    };

    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView player, int what, int extra) {
            // Any error, whatever its codes, leads to a full teardown and a restart; returning
            // true marks the error as handled.
            stopAndRestartPlayback();
            return true;
        }
    };

    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView player, byte[] data) {
            // The text form of the bytes is followed by their numeric dump, and the indices below
            // are searched in the combined string.
            String showStr = new String(data) + Arrays.toString(data);
            String resultStr = null;
            int startIndex, endIndex;
            startIndex = showStr.indexOf('$');
            endIndex = showStr.indexOf('#');
            if (showStr.indexOf("CSB") >= 0) {
                // For a "CSB" message the payload runs from five characters after the first '$' up
                // to the first '#': "$CSB,12#" gives start 0, end 7 and substring(5, 7) = "12".
                // The bounds check keeps the start from passing the end.
                if (endIndex >= startIndex + 5 && startIndex >= 0 && endIndex > 0) {
                    resultStr = showStr.substring(startIndex + 5, endIndex);
                }
            }
        }
    };

    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView player, byte[] data) {
            // Decoded as UTF-8 and compared whole, so only the two exact strings trigger an action
            // and anything else is ignored.
            String tmpStr = new String(data, Charset.forName("utf-8"));
            if (tmpStr.equals("TAKE PHOTO")) {
                takePhoto(1);
            } else if (tmpStr.equals("RECORD VIDEO")) {
                recordVideo();
            }
        }
    };

    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView player, int error, String message) {
            // Code 1 and code 0 each show their own message, with message appended on 0; any
            // negative code shows the failure text, and other positive codes show nothing.
            if (error == 1) {
                showToast(getResources().getString(R.string.photofinish));
            } else if (error == 0) {
                showToast(getResources().getString(R.string.saveok) + message);
            } else if (error < 0) {
                showToast(getResources().getString(R.string.savefail));
            }
        }
    };

    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        @Override
        public void onRecordVideo(IjkVideoView player, int error, String message) {
            // Posted to the main looper because recording, the button text and the toast are UI
            // state and must be changed on the main thread, whatever thread calls this listener.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Negative means the recording failed, 0 means it started, and any positive
                    // value means a file was saved; only 0 leaves recording true.
                    if (error < 0) {
                        recording = false;
                        mRecordVideoButton.setText(getResources().getString(R.string.startrecord));
                        showToast(getResources().getString(R.string.recordfail));
                    } else if (error == 0) {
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

    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView player, byte[] data, int width, int height, int pixelFormat) {
            // Diagnostic only; the frame bytes are not kept.
            Log.d(TAG, "OnReceivedFrameListener: len = " + data.length
                    + ", w = " + width
                    + ", h = " + height
                    + ", pf = " + pixelFormat);
        }
    };

    private IjkVideoView.IVideoView.OnReceivedOriginalDataListener mReceivedOriginalDataListener = new IjkVideoView.IVideoView.OnReceivedOriginalDataListener() {
        @Override
        public void onReceivedOriginalData(IjkVideoView player, byte[] data, int width, int height, int pixelFormat, int videoType) {
            Log.d(TAG, "OnReceivedOriginalDataListener: len = " + data.length
                    + ", w = " + width
                    + ", h = " + height
                    + ", pf = " + pixelFormat
                    + ", v = " + videoType);
        }
    };

    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView player) {
            // Same teardown as onStop; nothing restarts the stream until the next onResume or
            // error restart.
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };

    /**
     * Every listener is registered and the options applied before the path is set, so they are in
     * place when the source opens. Returns false for a null view or a null path.
     */
    private boolean initVideoView(IjkVideoView videoView, String path) {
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

        if (path != null) {
            videoView.setVideoPath(path);
        } else {
            Log.e(TAG, "Null Data Source\n");
            return false;
        }
        return true;
    }

    /**
     * Builds on the library defaults and overrides decoding, parsing, timeout and transcoding
     * settings; setOptions hands the whole set to the view in one step.
     */
    private void applyOptionsToVideoView(IjkVideoView videoView) {
        IjkMpOptions options = IjkMpOptions.defaultOptions();
        options.setPlayerOption("mediacodec", 0L);
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 1L);
        options.setPlayerOption("readtimeout", 5L * 1000 * 1000);
        options.setPlayerOption("preferred-image-type", 0L);
        options.setPlayerOption("image-quality-min", 2L);
        options.setPlayerOption("image-quality-max", 20L);
        options.setPlayerOption("preferred-video-type", 2L);
        options.setPlayerOption("video-need-transcoding", 1L);
        options.setPlayerOption("mjpeg-pix-fmt", 1L);
        options.setPlayerOption("video-quality-min", 2L);
        options.setPlayerOption("video-quality-max", 20L);
        options.setPlayerOption("x264-option-preset", 0L);
        options.setPlayerOption("x264-option-tune", 5L);
        options.setPlayerOption("x264-option-profile", 1L);
        options.setPlayerOption("x264-params", "crf=20");
        videoView.setOptions(options);
    }

    private void onStartPlayback() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Both runnables go to the view's message queue, so the teardown always runs before the
     * restart, which follows RECONNECT_INTERVAL (500 ms) later; the spinner stays visible until
     * onPrepared.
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
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    /**
     * All control commands from the buttons and the seek bar pass through here as RTCP
     * receiver-report payloads; exceptions are only logged, so a failed send does not break touch
     * handling.
     */
    public void sendFlyControllerData(byte[] data) {
        try {
            mVideoView.sendRtcpRrData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends raw bytes through the view's data channel, separate from the RTCP path used for
     * control commands.
     */
    public void sendData(byte[] data) {
        try {
            mVideoView.sendData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The directory may be null if storage paths could not be resolved, and it is passed on as is;
     * type is forwarded unchanged and the outcome arrives through mTookPictureListener.
     */
    private void takePhoto(int type) {
        String photoDirPath = getPhotoDirPath();
        String mediaFileName = getMediaFileName();
        try {
            mVideoView.takePicture(photoDirPath, mediaFileName, -1, -1, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordVideo() {
        // Chooses stop or start from the recording flag, which only the record callback sets, so a
        // press before the player confirms a start will start again.
        if (recording) {
            // An active insert is stopped before the recording itself.
            if (inserting) {
                mVideoView.stopInsertVideo();
            }
            mVideoView.stopRecordVideo();
        } else {
            String videoDirPath = getVideoDirPath();
            String mediaFileName = getMediaFileName();
            try {
                // Success is reported through mRecordVideoListener, which sets recording to true.
                mVideoView.startRecordVideo(videoDirPath, mediaFileName, -1, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void insertVideo() {
        if (inserting) {
            if (mInsertTimer != null) {
                // purge then cancel drops queued tasks and ends the timer thread before the insert
                // is stopped.
                mInsertTimer.purge();
                mInsertTimer.cancel();   //退出计时器
            }
            mVideoView.stopInsertVideo();
        } else {
            mVideoView.startInsertVideo(356, 288, 5);
        }
    }

    private void setOutputVideo() {
        // Each call flips the flag and passes the new value to the view.
        bOutputVideo = !bOutputVideo;
        mVideoView.setOutputVideo(bOutputVideo);
    }

    private void setVrMode(boolean mode) {
        mVideoView.setVrMode(mode);
    }

    private void setVideoRotation(int degree) {
        mVideoView.setVideoRotation(degree);
    }

    private void setVideoRotation180(boolean enable) {
        mVideoView.setRotation180(enable);
    }

    private void showToast(String msg) {
        Toast.makeText(Arduino6WDActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the home folder under the external storage root in canonical form without creating
     * it; returns null if resolution throws.
     */
    public static String getHomePath() {
        File file = null;
        String path = null;
        try {
            String rootPath = Environment.getExternalStorageDirectory().getCanonicalPath();
            file = new File(rootPath, HOME_PATH_NAME);

            path = file.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Creates the folder when missing, ignoring whether mkdirs succeeds, and returns its canonical
     * path; a null homeDir or any exception gives null.
     */
    public static String getSubDir(String homeDir, String name) {
        File file = null;
        String path = null;
        try {
            if (homeDir != null) {
                file = new File(homeDir, name); // 在此目录下创建一个给APP资源存放目录
                if (!file.exists())
                    file.mkdirs();
                path = file.getCanonicalPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getPhotoPath() {
        return getSubDir(getHomePath(), PHOTO_PATH_NAME);
    }

    public static String getVideoPath() {
        return getSubDir(getHomePath(), VIDEO_PATH_NAME);
    }

    /**
     * Checks the folder again and returns null if it still cannot be created, so callers get
     * either an existing directory or null.
     */
    public static String getPhotoDirPath() {
        String photoPath = getPhotoPath();
        if (photoPath == null)
            return null;

        File file = new File(photoPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Same steps as getPhotoDirPath, for the video folder.
     */
    public static String getVideoDirPath() {
        String videoPath = getVideoPath();
        if (videoPath == null)
            return null;

        File file = new File(videoPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Builds a file name from the current local time; no extension is added here.
     */
    public static String getMediaFileName() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Only onTouch does work; onClick is empty.
     */
    class ButtonListener implements View.OnClickListener, View.OnTouchListener {
        @Override
        public void onClick(View view) {


        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {
                case R.id.button_up:
                    // Release and cancel both send the all-zero frame, so a direction command
                    // lasts only while the finger is down, even when the gesture is taken away
                    // from the button.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Each frame is '$', nine comma-separated fields and '#'; the direction
                        // buttons put codes 1 to 4 in the first field, and the speed buttons put 1
                        // or 2 in the fourth.
                        sendFlyControllerData("$0,0,0,0,0,0,0,0,0#".getBytes());
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        sendFlyControllerData("$1,0,0,0,0,0,0,0,0#".getBytes());
                        // FLAG_IGNORE_GLOBAL_SETTING makes the vibration happen even when haptic
                        // feedback is turned off system-wide.
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        Log.e("BUTTON:","up");
                    }
                    break;
                case R.id.button_back:
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sendFlyControllerData("$0,0,0,0,0,0,0,0,0#".getBytes());
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        sendFlyControllerData("$2,0,0,0,0,0,0,0,0#".getBytes());
                    }
                    break;
                case R.id.button_left:
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sendFlyControllerData("$0,0,0,0,0,0,0,0,0#".getBytes());
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        sendFlyControllerData("$3,0,0,0,0,0,0,0,0#".getBytes());
                    }
                    break;
                case R.id.button_right:
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sendFlyControllerData("$0,0,0,0,0,0,0,0,0#".getBytes());
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        sendFlyControllerData("$4,0,0,0,0,0,0,0,0#".getBytes());
                    }
                    break;
                // The speed buttons send only on press and no stop frame on release, so each tap
                // is one speed step.
                case R.id.speed_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        sendFlyControllerData("$0,0,0,1,0,0,0,0,0#".getBytes());
                    }
                    break;
                case R.id.speed_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        view.playSoundEffect(SoundEffectConstants.CLICK);
                        sendFlyControllerData("$0,0,0,2,0,0,0,0,0#".getBytes());
                    }
                    break;

            }
            // Returning false lets the button keep its normal touch handling, such as its pressed
            // state.
            return false;
        }
    }


}
