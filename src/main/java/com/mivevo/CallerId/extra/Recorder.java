/*
 * Wraps a MediaRecorder that captures microphone audio to a file whose path is built from fileName
 * and a timestamp. It shows toasts and notifies an optional Listener when recording starts and
 * stops. Callers set fileName, and optionally the listener, before startRecording; stopRecording
 * then tears the recorder down and reports the saved path. A new MediaRecorder is made for each
 * recording and dropped on stop, and isStarted becomes true only after a successful start.
 */
package com.mivevo.CallerId.extra;

import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mivevo.CallerId.application.ICallApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Recorder {

    private MediaRecorder mRecorder;
    private String fileName = null;

    private boolean isStarted = false;

    private String name, date;

    /**
     * Full output path of the current or last recording; set by startRecording even if preparing
     * then fails, and handed to the listener on stop.
     */
    private String path = null;
    private Listener listener;

    private static List<String> supportedDeviceList = new ArrayList<String>(
            Arrays.asList("samsung", "hmd global", "nokia", "sony", "motorola",
                    "lenovo"));

    public static boolean hasSupported(String manufacturer) {
        manufacturer.toLowerCase();
        return false;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setListener(@NonNull Listener listener) {
        this.listener = listener;
    }

    /**
     * A recorder still held from an earlier call is stopped and released first, so a second start
     * does not leave the old one recording.
     */
    public void startRecording() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
        }

        mRecorder = new MediaRecorder();
        mRecorder.reset();

        String dateTime = new Constants().getTIme();
        // Example: with fileName "call" and a getTIme result of T, the file is getPath() +
        // "/call_T.mp3"; if fileName was never set, the name begins with "null".
        path = new Constants().getPath() + "/" + fileName + "_" + dateTime + ".mp3";

        // MediaRecorder needs the source, then the output format, then the file and encoder, all
        // before prepare; calling these out of order throws IllegalStateException.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(path);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mRecorder.prepare();
            mRecorder.start();

            // Set only after both prepare and start succeed.
            isStarted = true;

            if (listener != null)
                listener.onRecordingStart();

            Log.d("filename", path);
            Toast.makeText(ICallApplication.getApplication(), "Recording Started!!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            // Only IOException is caught here, and a RuntimeException from start reaches the
            // caller. On this path isStarted keeps its old value and the listener is not called.
            e.printStackTrace();
            mRecorder.release();
            // Nulling it makes a later stopRecording take its error path instead of acting on a
            // released recorder.
            mRecorder = null;
            Toast.makeText(ICallApplication.getApplication(), "Require External Storage Permission!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mRecorder is released and cleared afterwards even when stop fails. If no recording was
     * started, the null recorder throws inside the try, which is caught and reported as an error
     * toast. The listener and isStarted are not updated in that case.
     */
    public void stopRecording() {
        try {
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();

            if (listener != null)
                listener.onRecordingStop(path);

            isStarted = false;
            Toast.makeText(ICallApplication.getApplication(), "Recording Path :--> " + path, Toast.LENGTH_SHORT).show();
            Log.d("Recording_Path", ":--> " + path);
        } catch (Exception e) {
            e.printStackTrace();
            if (mRecorder != null)
                mRecorder.release();
            Toast.makeText(ICallApplication.getApplication(), "Error Occured!!", Toast.LENGTH_SHORT).show();
        }
        // Cleared on both paths so the next startRecording skips its stop-and-release block.
        mRecorder = null;
    }

    /**
     * Both callbacks run synchronously on the thread that calls startRecording or stopRecording.
     */
    public interface Listener {
        void onRecordingStart();
        void onRecordingStop(String path);
    }
}
