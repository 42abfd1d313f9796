/*
 * Plays an RTSP camera stream in an IjkVideoView and turns on-screen controls into short ASCII
 * commands of the form "$Name,value#", which go back to the stream's source through that same
 * view. Buttons, the servo seek bar and the three choice dialogs send their command at once with
 * sendFlyControllerData. Joystick positions instead go through SendWIFIProtocol into a queue,
 * which send drains on a main-thread handler at one entry per 100 ms. The player listeners
 * registered in initVideoView hide the progress bar on prepare, reconnect after an error, and
 * report photo and recording results; only the recording report changes the recording flag that
 * recordVideo and onPause read. Photos and videos are saved under a MediaStream folder on external
 * storage, with file names taken from the current time.
 */
package com.talteno.RTSPCamera;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gcssloop.widget.RockerView;
import com.talteno.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class OmniduinoActivity extends AppCompatActivity {
    private static final String TAG = "OmniduinoActivity";

    // video
    private String RTSP_ADDRESS = "rtsp://192.168.1.1:7070/webcam";
    /**
     * Stream URL used by initVideoView, onResume and every reconnect; onCreate sets it once from
     * the fixed address.
     */
    private String mVideoPath;
    /**
     * Both view settings are applied again in initVideoView, onResume and stopAndRestartPlayback,
     * so every start of playback configures the view the same way.
     */
    private static final int VIDEO_VIEW_ASPECT = 0;
    private static final int VIDEO_VIEW_RENDER = 2;
    /**
     * Delay in milliseconds from the posted teardown to the restart in stopAndRestartPlayback, so
     * the release always runs at least this long before the new start.
     */
    private static final int RECONNECT_INTERVAL = 500;

    // widget
    private IjkVideoView mVideoView;
    private ProgressBar mProgressBar;
    private Button mTakePictureButton;
    private Button mRecordVideoButton;
    private Button mSetVideoRotationButton;
    private Button mSendDataButton;
    private Button mSetVrModeButton;
    private Button mBtnSpeedUp;
    private Button mBtnSpeedDown;
    private Button mBtnLServo;
    private Button mBtnRServo;
    private Button mBtnbeep;
    private Button mBtnMode;
    private Button mBtnMusic;
    private Button mBtnRGB;
    private VerticalSeekBar verticalSeekBar = null;
    ButtonListener buttonListener = null;

    /**
     * Holds the whole raw cif resource, read once in onCreate.
     */
    private byte[] cifVideoData;
    /**
     * Static, so the rotation step outlives one instance of the activity within the same process;
     * the rotation button keeps it at 0, 90, 180 or 270.
     */
    private static int videoRotationDegree = 0;
    private Timer mInsertTimer;
    private boolean inserting = false;
    /**
     * Flipped by setOutputVideo, and passed to the view on each flip.
     */
    private boolean bOutputVideo = false;
    /**
     * Changed only by the record listener, so it reflects the last result the player reported, not
     * the last tap.
     */
    private boolean recording = false;

    // Root dir
    private static final String HOME_PATH_NAME = "MediaStream";
    // Sub dir
    private static final String PHOTO_PATH_NAME = "Image";
    private static final String VIDEO_PATH_NAME = "Movie";

    private RockerView rocker=null;
    /**
     * Set on each joystick move and cleared when the release is handled, so the centring command
     * is sent once per release instead of on every periodic event.
     */
    private boolean bRockstate=false;
    // True while a run of the sender is posted or scheduled
    private boolean bSending=false;

    //二级菜单管控的参数
    private AlertDialog musicDialog,modeDialog, rgbDialog;

    //查询队列
    private Queue<byte[]> dataInfoQueue = new LinkedList<byte[]>();
    // Posts queued commands on the thread that created the activity
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The single task that SendWIFIProtocol posts and send reposts; together with bSending this
     * keeps at most one run pending on the handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    /**
     * On API 23 and later, checks both storage permissions and, if either is missing, asks for
     * storage and location permissions together under request code 102. Earlier versions grant
     * permissions at install time, so the method does nothing there.
     */
    public void checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            //验证是否许可权限
            boolean isGranted = true;
            for (String str : permissions) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
            Log.i("cbs","isGranted == " + isGranted);

            //如果没有写sd卡权限
            if(!isGranted){
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , 102);
            }
        }
    }
    /**
     * 消息发送方法
     */
    public void SendWIFIProtocol(String msg) {
        // Commands are ASCII, so getBytes gives one byte per character. If the sender is idle, the
        // command goes out on the next handler pass; otherwise it waits behind the commands
        // already queued.
        dataInfoQueue.offer(msg.getBytes());
        // Posts the sender only when no run is scheduled; a scheduled run picks the command up.
        if (!bSending) {
            bSending = true;
            handler.post(runnable);
        }
    }

    /**
     * 循环发送消息
     */
    private void send() {
        // Each run sends only the head of the queue and schedules itself again 100 ms later, so
        // queued commands go out at least 100 ms apart. A run that finds the queue empty ends.
        if (dataInfoQueue != null && !dataInfoQueue.isEmpty() && dataInfoQueue.peek() != null) {
            // poll removes the head only as it is sent, so SendWIFIProtocol can keep appending
            // while a run is pending.
            sendFlyControllerData(dataInfoQueue.poll());
            // Reposting the same runnable spaces the sends: three joystick updates queued at once
            // leave at 0, 100 and 200 ms, and a fourth run finds the queue empty and clears
            // bSending.
            handler.postDelayed(runnable, 100);
        } else {
            bSending = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Main layout
        setContentView(R.layout.activity_omniduino);

        // The native player libraries must be loaded before any IjkVideoView call; the profiling
        // begun here ends in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoPath = RTSP_ADDRESS;

        mVideoView = findViewById(R.id.video_view);
        // Registers listeners and options and sets the path; playback itself starts in onResume.
        if (!initVideoView(mVideoView, mVideoPath)) {
            Log.e(TAG, "initVideoView fail");
            finish();
        }

        // Reads the whole resource into an array sized by available(); the try-with-resources on
        // the existing stream closes it even if the read throws.
        InputStream inputStream = getResources().openRawResource(R.raw.cif);
        try (inputStream) {
            //得到数据的大小
            cifVideoData = new byte[inputStream.available()];
            //写入到byte中
            inputStream.read(cifVideoData);

        } catch (Exception e) {
            e.printStackTrace();

        }

        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        // Progress 0..180 becomes a zero-padded three-digit field, for example 45 gives
        // "$Servo,045#". It is sent at once on every change, bypassing the joystick queue.
        verticalSeekBar.setMax(180);
        verticalSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                String cmd = "$Servo," + String.format(Locale.US, "%03d", progress) + "#";
                sendFlyControllerData(cmd.getBytes());
                Log.d("$$$$$:",cmd);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar bar) {
            }
        });

        mTakePictureButton = findViewById(R.id.take_picture_button);
        mTakePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes type 1 through to takePicture, then switches on original-frame output on
                // the view.
                takePhoto(1);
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
                // Steps the rotation by a quarter turn: from 270, 360 % 360 wraps back to 0.
                videoRotationDegree += 90;
                videoRotationDegree = videoRotationDegree % 360;
                setVideoRotation(videoRotationDegree);
            }
        });

        mProgressBar = findViewById(R.id.progressBar);
        //Button
        mBtnSpeedUp = findViewById(R.id.speed_up);
        mBtnSpeedDown = findViewById(R.id.speed_down);
        mBtnLServo = findViewById(R.id.Left_servor);
        mBtnRServo = findViewById(R.id.right_servor);
        mBtnbeep = findViewById(R.id.button_Omnibeep);
        mBtnMode = findViewById(R.id.mode_button);
        mBtnMusic = findViewById(R.id.music_button);
        mBtnRGB = findViewById(R.id.rgb_button);

        // One listener serves all five touch buttons and tells them apart by view id in onTouch.
        buttonListener = new ButtonListener();
        mBtnbeep.setOnTouchListener(buttonListener);
        mBtnSpeedUp.setOnTouchListener(buttonListener);
        mBtnSpeedDown.setOnTouchListener(buttonListener);
        mBtnLServo.setOnTouchListener(buttonListener);
        mBtnRServo.setOnTouchListener(buttonListener);

        //摇杆View
        rocker = findViewById(R.id.rocker);
        if(rocker != null){
            rocker.setListener(new RockerView.RockerListener() {
                @Override
                public void callback(int eventType, int currentAngle, float currentDistance) {
                    switch (eventType){
                        // rocker moved
                        case 1:
                            Log.e("EVENT_ACTION-------->","angle="+currentAngle+" - distance"+currentDistance);
                            //摇杆状态处理
                            DealRocker(currentAngle,currentDistance);
                            bRockstate =true;
                            break;
                        // periodic event; angle -1 means the rocker was released
                        case 2:
                            // bRockstate limits this to the first rest report after a movement;
                            // the centre command goes out directly rather than through the queue.
                            if(bRockstate && currentAngle==-1){
                                bRockstate =false;
                                sendFlyControllerData("$X128,Y128#".getBytes());
                            }
                            break;
                    }
                }
            });
        }

        checkPermission();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OmniduinoActivity.this.finish();
        // Finishes explicitly and replaces the exit animation with a slide in from the left and
        // out to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Without background play the player is stopped and released, which ends the stream while
        // the activity is hidden; onResume sets the path again and restarts it.
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }

        // Shown here so it stays visible until onPrepared hides it after the next start.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set FLAG_KEEP_SCREEN_ON flag
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set render
        mVideoView.setRender(VIDEO_VIEW_RENDER);

        // Set aspect ratio
        mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        // The path is set again on every resume because onStop may have released the player.
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clear FLAG_KEEP_SCREEN_ON flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stops an active recording when the activity leaves the foreground; recording is cleared
        // only when the record listener reports the result.
        if(recording) {
            mVideoView.stopRecordVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the native profiling begun in onCreate.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Returns false only when the view is missing or the source is null. Listeners and options
     * must be in place before setVideoPath, so a stream that opens quickly already has its
     * callbacks.
     */
    private boolean initVideoView(IjkVideoView videoView, String src) {
        if (videoView == null) {
            return false;
        }

        // Set render
        videoView.setRender(VIDEO_VIEW_RENDER);

        // Set aspect ratio
        videoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        // Nine listeners are attached; they share the activity's fields, so they keep working
        // across the reconnects done by stopAndRestartPlayback.
        videoView.setOnPreparedListener(mPlayerPreparedListener);
        videoView.setOnErrorListener(mPlayerErrorListener);
        videoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        videoView.setOnReceivedDataListener(mReceivedDataListener);
        videoView.setOnTookPictureListener(mTookPictureListener);
        videoView.setOnRecordVideoListener(mRecordVideoListener);
        videoView.setOnReceivedFrameListener(mReceivedFrameListener);
        videoView.setOnReceivedOriginalDataListener(mReceivedOriginalDataListener);
        videoView.setOnCompletionListener(mPlayerCompletionListener);

        // Set options
        applyOptionsToVideoView(videoView);

        if (src != null) {
            videoView.setVideoPath(src);
        } else {
            Log.e(TAG, "Null Data Source\n");
            return false;
        }

        return true;
    }

    private void applyOptionsToVideoView(IjkVideoView videoView) {
        // Starts from the library defaults and overrides only decoding, stream reading,
        // still-image and recording settings; the values are passed through unchanged and applied
        // to the view in one call at the end.
        IjkMpOptions options = IjkMpOptions.defaultOptions();

        // disable MediaCodec for video type
        options.setPlayerOption("mediacodec", 0);

        // use JPEG parse method
        options.setPlayerOption("rtp-jpeg-parse-packet-method", 1);

        options.setPlayerOption("readtimeout", 5000000);

        // Take still picture
        options.setPlayerOption("preferred-image-type", 0);
        options.setPlayerOption("image-quality-min", 2);        // [2-31]
        options.setPlayerOption("image-quality-max", 20);        // [2-31]

        // record local video
        options.setPlayerOption("preferred-video-type", 2);
        options.setPlayerOption("video-need-transcoding", 1);
        options.setPlayerOption("mjpeg-pix-fmt", 1);
        options.setPlayerOption("video-quality-min", 2);        // [2-31]
        options.setPlayerOption("video-quality-max", 20);        // [2-31]
        options.setPlayerOption("x264-option-preset", 0);
        options.setPlayerOption("x264-option-tune", 5);
        options.setPlayerOption("x264-option-profile", 1);
        options.setPlayerOption("x264-params", "crf=20");

        videoView.setOptions(options);
    }

    /**
     * Called from onPrepared; hides the spinner that onStop or a reconnect made visible.
     */
    private void onStartPlayback() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Both steps go through the view's message queue: the teardown runs on the next pass and the
     * restart RECONNECT_INTERVAL ms later, applying render, aspect and path again. Each error
     * reported by the player triggers another round, so a source that stays down is retried every
     * half second or so.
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
                // Set render
                mVideoView.setRender(VIDEO_VIEW_RENDER);

                // Set aspect ratio
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView iVideoView) {
            onStartPlayback();
        }
    };

    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener = new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView iVideoView, int error, int extra) {
            // Every error, whatever its codes, leads to the same teardown and reconnect.
            stopAndRestartPlayback();
            return true;
        }
    };

    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView iVideoView, byte[] data) {
            // Logs the report both as text and as its byte values.
            Log.d(TAG, new String(data) + Arrays.toString(data));
        }
    };

    /**
     * Sends the bytes at once through the view's RTCP receiver-report channel. Any exception is
     * printed and dropped, so a failed command is not retried and the caller is not told.
     */
    public void sendFlyControllerData(byte[] data) {

        try {
            mVideoView.sendRtcpRrData(data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView iVideoView, byte[] data) {
            // Only the exact strings "TAKE PHOTO" and "RECORD VIDEO" act, so the remote side can
            // trigger the same actions as the photo and record buttons; other data is ignored.
            String str = new String(data, Charset.forName("utf-8"));
            if (str.equals("TAKE PHOTO")) {
                takePhoto(1);
            } else if (str.equals("RECORD VIDEO")) {
                recordVideo();
            }
        }
    };

    /**
     * Same pattern as sendFlyControllerData, but through the view's data channel; exceptions are
     * printed and dropped.
     */
    public void sendData(byte[] data) {

        try {
            mVideoView.sendData(data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void takePhoto(int type) {
        // Either helper returns null when the folder cannot be resolved or created, and
        // takePicture receives that value unchanged.
        final String dirPath = getPhotoDirPath();
        final String fileName = getMediaFileName();

        try {
            mVideoView.takePicture(dirPath, fileName, -1, -1, type);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView iVideoView, int result, String filePath) {
            // Maps the result code to a message: 1 and 0 get their own strings, with 0 also
            // showing the saved path, and any negative value reports failure.
            if (result == 1) {
                showToast(getResources().getString(R.string.photofinish));
            } else if (result == 0) {
                showToast(getResources().getString(R.string.saveok)+filePath);
            } else if (result < 0) {
                showToast(getResources().getString(R.string.savefail));
            }
        }
    };

    private void recordVideo() {
        // Whether this starts or stops depends on recording, which changes only when the record
        // listener reports a result.
        if (!recording) {
            final String dirPath = getVideoDirPath();
            final String fileName = getMediaFileName();

            try {
                mVideoView.startRecordVideo(dirPath, fileName, -1, -1);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // An insert still running is stopped before the recording itself.
            if (inserting) {
                mVideoView.stopInsertVideo();
            }
            mVideoView.stopRecordVideo();
        }
    }

    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        @Override
        public void onRecordVideo(final IjkVideoView iVideoView, final int result, final String filePath) {
            // Posting to the main looper keeps the flag, button text and toast updates on the UI
            // thread, whatever thread delivers the callback.
            Handler mHandler = new Handler(getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Negative means failure, 0 means recording has started, and any positive
                    // value means the file was saved. Button text and flag follow each case, so
                    // the next tap either starts or stops.
                    if (result < 0) {
                        recording = false;
                        mRecordVideoButton.setText(getResources().getString(R.string.startrecord));
                        showToast(getResources().getString(R.string.recordfail));
                    } else if (result == 0) {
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
        public void onReceivedFrame(final IjkVideoView iVideoView, byte[] frameData, int width, int height, int avFrameFormat) {
            // Only logs each decoded frame's size and format; the frame bytes are not kept.
            Log.d(TAG, "OnReceivedFrameListener: len = " + frameData.length + ", w = " + width + ", h = " + height + ", pf = " + avFrameFormat);
        }
    };

    private IjkVideoView.IVideoView.OnReceivedOriginalDataListener mReceivedOriginalDataListener = new IjkVideoView.IVideoView.OnReceivedOriginalDataListener() {
        @Override
        public void onReceivedOriginalData(IjkVideoView iVideoView, byte[] originalData, int width, int height, int pixelFormat, int frameType) {
            Log.d(TAG, "OnReceivedOriginalDataListener: len = " + originalData.length + ", w = " + width + ", h = " + height + ", pf = " + pixelFormat + ", v = " + frameType);
        }
    };

    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView iVideoView) {
            // At the end of the stream the player is torn down as in onStop; nothing here restarts
            // it.
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };

    private void insertVideo() {
        if (!inserting) {
            // Starts insertion with the given width, height and third argument; when inserting is
            // set, it cancels the timer first and then stops the insertion.
            mVideoView.startInsertVideo(356, 288, 5);
        } else {
            if (null != mInsertTimer) {
                mInsertTimer.purge();
                mInsertTimer.cancel();
            }
            mVideoView.stopInsertVideo();
        }
    }

    private void setOutputVideo() {
        // Flips the flag and passes the new value straight to the view.
        bOutputVideo = !bOutputVideo;
        mVideoView.setOutputVideo(bOutputVideo);
    }

    private void setVrMode(boolean vrMode) {
        mVideoView.setVrMode(vrMode);
    }

    private void setVideoRotation(int videoRotationDegree) {
        mVideoView.setVideoRotation(videoRotationDegree);
    }

    private void setVideoRotation180(boolean rotation180) {
        mVideoView.setRotation180(rotation180);
    }

    private void showToast(String msg) {
        Toast.makeText(OmniduinoActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Canonical path of MediaStream under the external storage root. Returns null if resolving
     * either path throws, and that null then passes through every path helper below.
     */
    public static String getHomePath() {
        String homePath = null;
        try {
            String rootPath = Environment.getExternalStorageDirectory().getCanonicalPath();
            homePath = new File(rootPath, HOME_PATH_NAME).getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homePath;
    }

    /**
     * Creates the sub folder if it is missing, ignoring the result of mkdirs, and returns its
     * canonical path; a null dirPath gives null without touching the file system.
     */
    public static String getSubDir(String dirPath, String subDirName) {
        if (null == dirPath) {
            return null;
        }

        String subDirPath = null;
        try {
            File subDir = new File(dirPath, subDirName);
            if (!subDir.exists()) {
                subDir.mkdirs();
            }
            subDirPath = subDir.getCanonicalPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subDirPath;
    }

    public static String getPhotoPath() {
        return getSubDir(getHomePath(), PHOTO_PATH_NAME);
    }

    public static String getVideoPath() {
        return getSubDir(getHomePath(), VIDEO_PATH_NAME);
    }

    /**
     * getPhotoPath has already tried mkdirs, so this returns null only when the folder still does
     * not exist and cannot be made.
     */
    public static String getPhotoDirPath() {
        String photoPath = getPhotoPath();
        if (null == photoPath) {
            return null;
        }

        File photoDir = new File(photoPath);
        if (!photoDir.exists() && !photoDir.mkdirs()) {
            return null;
        }

        return photoDir.getAbsolutePath();
    }

    /**
     * Same checks as getPhotoDirPath, for the Movie folder.
     */
    public static String getVideoDirPath() {
        String videoPath = getVideoPath();
        if (null == videoPath) {
            return null;
        }

        File videoDir = new File(videoPath);
        if (!videoDir.exists() && !videoDir.mkdirs()) {
            return null;
        }

        return videoDir.getAbsolutePath();
    }

    /**
     * The pattern gives eight date digits, an underscore, then hours and minutes, with seconds
     * padded to three digits. Two calls within the same second return the same name.
     */
    public static String getMediaFileName() {
        final Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmsss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Turns the stick angle in degrees and its distance into X and Y values centred on 128, using
     * the quadrant the angle falls in. Each value is clamped only on the side it can cross and
     * rounded by %03.0f to three digits. For angle 45 and distance 100, both values are 128 + 70.7
     * = 198.7, sent as "$X199,Y199#". All output goes through the 100 ms queue.
     */
    private void DealRocker(int angle,float ratio){

        // -1 queues the centre command; no quadrant range contains -1, so nothing else is sent.
        if(angle==-1){
            SendWIFIProtocol("$X128,Y128#");
        }

        if(angle>=0 && angle<=90)
        {//右上
            double XData=128+ratio*Math.cos(Math.toRadians(angle));
            XData =XData>255? 255:XData;
            double YData=128+ratio*Math.sin(Math.toRadians(angle));
            YData =YData>255? 255:YData;
            String strData=String.format(Locale.US, "$X%03.0f,Y%03.0f#",XData,YData);
            Log.e("TAG%%%%%%%%%",strData);
            SendWIFIProtocol(strData);
        }
        else if(angle>90 && angle<=180)
        {//左上
            // Angle 135, distance 100: sin 45° gives X = 128 - 70.7 = 57.3, shown as "057", and Y
            // = 198.7, shown as "199".
            double XData=128-ratio*Math.sin(Math.toRadians(angle-90));
            XData =XData<0? 0:XData;
            double YData=128+ratio*Math.cos(Math.toRadians(angle-90));
            YData =YData>255? 255:YData;
            String strData=String.format(Locale.US, "$X%03.0f,Y%03.0f#",XData,YData);
            Log.e("TAG%%%%%%%%%",strData);
            SendWIFIProtocol(strData);
        }
        else if(angle>180 && angle<=270)
        {//左下
            // Angle 225, distance 100: both values are 128 - 70.7 = 57.3, sent as "$X057,Y057#".
            double XData=128-ratio*Math.cos(Math.toRadians(angle-180));
            XData =XData<0? 0:XData;
            double YData=128-ratio*Math.sin(Math.toRadians(angle-180));
            YData =YData<0? 0:YData;
            String strData=String.format(Locale.US, "$X%03.0f,Y%03.0f#",XData,YData);
            Log.e("TAG%%%%%%%%%",strData);
            SendWIFIProtocol(strData);
        }
        else if(angle>270 && angle<=360)
        {//右下
            // Angle 315, distance 100: X = 198.7 becomes "199" and Y = 57.3 becomes "057".
            double XData=128+ratio*Math.sin(Math.toRadians(angle-270));
            XData =XData>255? 255:XData;
            double YData=128-ratio*Math.cos(Math.toRadians(angle-270));
            YData =YData<0? 0:YData;
            String strData=String.format(Locale.US, "$X%03.0f,Y%03.0f#",XData,YData);
            Log.e("TAG%%%%%%%%%",strData);
            SendWIFIProtocol(strData);
        }
    }

    //设置警报弹框的信息
    public void ModeAlertDialog(View v) {
        final String[] items = {getResources().getString(R.string.circlemode), getResources().getString(R.string.avoidmode),
                getResources().getString(R.string.rowmode), getResources().getString(R.string.closemode)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.modeselect));
        // -1: no item checked initially
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items 0..2 send "$Mode,11#", "$Mode,21#" or "$Mode,31#", and the last item sends
                // "$Mode,00#". Each tap sends at once; the OK button only closes the dialog.
                if (which != 3) {
                    String strMode = "$Mode," + String.valueOf(which + 1) + "1#";
                    sendFlyControllerData(strMode.getBytes());
                    Toast.makeText(OmniduinoActivity.this, items[which] + getResources().getString(R.string.start), Toast.LENGTH_SHORT).show();
                } else {
                    sendFlyControllerData("$Mode,00#".getBytes());
                    Toast.makeText(OmniduinoActivity.this, items[which] + getResources().getString(R.string.close), Toast.LENGTH_SHORT).show();
                }
            }
        }).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                modeDialog.dismiss();
            }
        });//创建一个选择弹出框
        // Kept in a field so the OK listener, built before the dialog exists, can dismiss it.
        modeDialog = builder.create();
        modeDialog.show();
    }

    public void MusicAlertDialog(View v) {
        final String[] items = {getResources().getString(R.string.littlestar), getResources().getString(R.string.bingo), getResources().getString(R.string.merrychristmas), getResources().getString(R.string.ode),
                getResources().getString(R.string.birthday), getResources().getString(R.string.closemusic)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.musicselect));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items 0..4 send "$Music,11#" to "$Music,51#", and the last item, index 5, sends
                // "$Music,00#".
                if (which != 5) {
                    String strMusic = "$Music," + String.valueOf(which + 1) + "1#";
                    sendFlyControllerData(strMusic.getBytes());
                    Toast.makeText(OmniduinoActivity.this, items[which] + getResources().getString(R.string.play), Toast.LENGTH_SHORT).show();
                } else {
                    sendFlyControllerData("$Music,00#".getBytes());
                    Toast.makeText(OmniduinoActivity.this, items[which] + getResources().getString(R.string.close), Toast.LENGTH_SHORT).show();
                }
                // A second toast with just the item name follows the first on every tap.
                Toast.makeText(OmniduinoActivity.this, items[which], Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                musicDialog.dismiss();
            }
        });//创建一个选择弹出框
        musicDialog = builder.create();
        musicDialog.show();
    }

    public void RGBAlertDialog(View v) {
        final String[] items = {getResources().getString(R.string.breathlight), getResources().getString(R.string.horselight), getResources().getString(R.string.waterlight), getResources().getString(R.string.colorlight),
                getResources().getString(R.string.closelight)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.lightmode));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Items 0..3 send "$RGB,11#" to "$RGB,41#", and the last item, index 4, sends
                // "$RGB,00#".
                if (which != 4) {
                    String strRGB = "$RGB," + String.valueOf(which + 1) + "1#";
                    sendFlyControllerData(strRGB.getBytes());
                    Toast.makeText(OmniduinoActivity.this, items[which] + getResources().getString(R.string.start), Toast.LENGTH_SHORT).show();
                } else {
                    sendFlyControllerData("$RGB,00#".getBytes());
                    Toast.makeText(OmniduinoActivity.this, items[which] + getResources().getString(R.string.close), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                rgbDialog.dismiss();
            }
        });//创建一个选择弹出框
        rgbDialog = builder.create();
        rgbDialog.show();
    }

    /**
     * onClick is empty; all work happens in onTouch, keyed by view id, and haptic and click
     * feedback are given on each press.
     */
    class ButtonListener implements View.OnClickListener, View.OnTouchListener {
        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.button_Omnibeep:
                    // Only the press sends "$Buzzer,11#"; release sends nothing.
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        sendFlyControllerData("$Buzzer,11#".getBytes());
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //注意，部分设备根本无法触发震动
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    break;
                case R.id.speed_up:
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //注意，部分设备根本无法触发震动
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        // Speed up sends once per press, and releasing sends nothing; speed down
                        // below does the same with "$Speed,21#".
                        sendFlyControllerData("$Speed,11#".getBytes());
                    }
                    break;
                case R.id.speed_down:
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //注意，部分设备根本无法触发震动
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        sendFlyControllerData("$Speed,21#".getBytes());
                    }
                    break;
                case R.id.Left_servor:
                    // Hold to spin: release or cancel sends "$Spin,00#", so the spin also stops
                    // when the gesture is cancelled; the press below starts it with "$Spin,11#".
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sendFlyControllerData("$Spin,00#".getBytes());
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //注意，部分设备根本无法触发震动
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        sendFlyControllerData("$Spin,11#".getBytes());
                    }
                    break;
                case R.id.right_servor:
                    // Same hold-to-spin pattern, started with "$Spin,21#".
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        sendFlyControllerData("$Spin,00#".getBytes());
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        //注意，部分设备根本无法触发震动
                        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        sendFlyControllerData("$Spin,21#".getBytes());
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling and
            // pressed state still run.
            return false;
        }
    }
}
