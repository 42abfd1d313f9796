/*
 * Stand-in for the car's customised native camera player view, which no registry serves. It opens
 * no connection and decodes nothing: it shows a dark placeholder, reports prepared when started,
 * logs each frame sent to the car under TAG in order, writes a plain picture for takePicture and
 * a file for a recording.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IjkVideoView extends View {
    /** Tag of the log lines that carry the frames sent to the car. */
    public static final String TAG = "IjkVideoView";

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView view);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView view, int what, int extra);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView view, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView view, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView view, int result, String path);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView view, int result, String path);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView view, byte[] data, int width, int height, int pixelFormat);
        }

        interface OnReceivedOriginalDataListener {
            void onReceivedOriginalData(IjkVideoView view, byte[] data, int width, int height, int pixelFormat, int videoType);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView view);
        }
    }

    private IVideoView.OnPreparedListener preparedListener;
    private IVideoView.OnTookPictureListener tookPictureListener;
    private IVideoView.OnRecordVideoListener recordVideoListener;
    private String path;
    private File recordFile;
    private OutputStream recordStream;

    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            if (preparedListener != null) {
                preparedListener.onPrepared(IjkVideoView.this);
            }
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(32, 32, 32));
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        tookPictureListener = l;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
        recordVideoListener = l;
    }

    // No errors, car data, frames or end of stream come from the stand-in, and it plays nothing
    // that the options would tune: those listeners and the options are taken and left unused.
    public void setOnErrorListener(IVideoView.OnErrorListener l) {
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
    }

    public void setOnReceivedOriginalDataListener(IVideoView.OnReceivedOriginalDataListener l) {
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
    }

    public void setRender(int render) {
    }

    public void setAspectRatio(int aspectRatio) {
    }

    public void setOptions(IjkMpOptions options) {
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    /** With a path set, reports prepared on the view's queue. */
    public void start() {
        if (path != null) {
            post(prepared);
        }
    }

    public void stopPlayback() {
        removeCallbacks(prepared);
    }

    public void release(boolean clearTargetState) {
        path = null;
    }

    public void stopBackgroundPlay() {
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
    }

    public void sendRtcpRrData(byte[] data) {
        Log.i(TAG, new String(data));
    }

    public void sendData(byte[] data) {
        Log.i(TAG, new String(data));
    }

    public void takePicture(String dir, String name, int width, int height, int type) {
        if (dir == null) {
            tookPictureListener.onTookPicture(this, -1, null);
            return;
        }
        File file = new File(dir, name + ".jpg");
        Bitmap picture = Bitmap.createBitmap(width > 0 ? width : 640, height > 0 ? height : 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(32, 32, 32));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            tookPictureListener.onTookPicture(this, -1, e.getMessage());
            return;
        }
        tookPictureListener.onTookPicture(this, 1, null);
        tookPictureListener.onTookPicture(this, 0, file.getAbsolutePath());
    }

    public void startRecordVideo(String dir, String name, int width, int height) {
        if (dir == null) {
            recordVideoListener.onRecordVideo(this, -1, null);
            return;
        }
        recordFile = new File(dir, name + ".mp4");
        try {
            recordStream = new FileOutputStream(recordFile);
        } catch (IOException e) {
            recordVideoListener.onRecordVideo(this, -1, e.getMessage());
            return;
        }
        recordVideoListener.onRecordVideo(this, 0, recordFile.getAbsolutePath());
    }

    public void stopRecordVideo() {
        if (recordStream == null) {
            return;
        }
        try {
            recordStream.close();
            recordVideoListener.onRecordVideo(this, 1, recordFile.getAbsolutePath());
        } catch (IOException e) {
            recordVideoListener.onRecordVideo(this, -1, e.getMessage());
        }
        recordStream = null;
    }

    public void startInsertVideo(int width, int height, int fps) {
    }

    public void stopInsertVideo() {
    }

    public void setOutputVideo(boolean enable) {
    }

    public void setOutputOriginalVideo(boolean enable) {
    }

    public void setVrMode(boolean enable) {
    }

    public void setVideoRotation(int degree) {
        setRotation(degree);
    }

    public void setRotation180(boolean enable) {
        setRotation(enable ? 180 : 0);
    }
}
