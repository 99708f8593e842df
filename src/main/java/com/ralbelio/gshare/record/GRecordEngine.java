/*
 * Records the screen to an mp4 file, driven by the host activity's callbacks. initRecordService
 * must run first, since every later step uses the activity and projection service it keeps.
 * startRecord asks for the microphone permission if it is missing and then for screen capture
 * consent. The host must forward onRequestPermissionsResult and onActivityResult here for the flow
 * to go on. Consent builds the recorder and virtual display and starts recording. stopRecord, or
 * the system ending the projection, finishes the file and frees everything, and results go to the
 * last listener given to startRecord.
 */
package com.ralbelio.gshare.record;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.ralbelio.gshare.listener.GShareRecordListener;
import com.ralbelio.gshare.util.GShareBaseUtility;

import java.io.File;

/**
 * Screen recording of the share SDK: the user's screen capture consent gives a MediaProjection,
 * whose virtual display mirrors the screen onto the surface of a MediaRecorder that writes an mp4
 * (with the microphone) into the app's external files folder. All state is static, like
 * GShareInterface.
 */
public class GRecordEngine
{
    /**
     * The status becomes RECORDING only once capture has really started, and STOPPED after
     * stopRecord. It stays unchanged while permission or consent is pending. Only RECORDING blocks
     * startRecord, so a STOPPED engine can record again.
     */
    public static final int RECORD_STATUS_IDLE = 0;
    public static final int RECORD_STATUS_RECORDING = 1;
    public static final int RECORD_STATUS_STOPPED = 2;

    /**
     * Request codes the host forwards back; onRequestPermissionsResult and onActivityResult return
     * at once on any other code.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 20101;
    private static final int REQUEST_CODE_RECORD_AUDIO = 20102;

    private static final String RECORD_FILE_NAME = "gshare_record_video.mp4";

    private static Activity m_activity = null;
    private static MediaProjectionManager m_projectionManager = null;
    private static GShareRecordListener m_recordListener = null;

    private static MediaProjection m_mediaProjection = null;
    private static MediaRecorder m_mediaRecorder = null;
    private static VirtualDisplay m_virtualDisplay = null;

    private static int m_nRecordStatus = RECORD_STATUS_IDLE;
    /**
     * Set when consent arrives and kept afterwards, so getRecordFilePath still gives the last
     * recording's path after it has stopped.
     */
    private static String m_strRecordFilePath = "";

    /**
     * Android asks for a callback before capture starts. When the user ends the projection from the
     * system UI, the recording is stopped as if stopRecord had been called.
     */
    private static final MediaProjection.Callback m_projectionCallback = new MediaProjection.Callback()
    {
        @Override
        public void onStop()
        {
            GShareBaseUtility.doLogger("the media projection is stopped by the system.");
            stopRecord();
        }
    };

    public static void initRecordService(Activity activity)
    {
        m_activity = activity;
        m_projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Asks for the microphone permission first when it is missing; the answer comes back through
     * onRequestPermissionsResult. Then the user is asked for screen capture.
     */
    public static void startRecord(GShareRecordListener recordListener)
    {
        // The listener is stored before the busy check, so both the busy error and later results
        // of the recording already running go to this new listener.
        m_recordListener = recordListener;
        if (m_nRecordStatus == RECORD_STATUS_RECORDING)
        {
            notifyError("录屏失败，当前正在录屏.");
            return;
        }

        // m_activity is read here, so initRecordService must have been called before.
        if (m_activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            GShareBaseUtility.doLogger("request the record audio permission.");
            m_activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
            return;
        }

        requestScreenCapture();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode != REQUEST_CODE_RECORD_AUDIO)
        {
            return;
        }

        // Only one permission was requested, so only the first result is checked; an empty result,
        // as from an interrupted request, counts as refused.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            requestScreenCapture();
        }
        else
        {
            notifyError("录屏失败，没有录音权限.");
        }
    }

    private static void requestScreenCapture()
    {
        m_activity.startActivityForResult(m_projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    /**
     * Only the screen capture request is handled here; every other request code is ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE)
        {
            return;
        }

        // A refused consent or a missing result intent ends the attempt before any recorder is
        // built.
        if (resultCode != Activity.RESULT_OK || data == null)
        {
            notifyError("录屏失败，用户拒绝了录屏.");
            return;
        }

        try
        {
            DisplayMetrics metrics = m_activity.getResources().getDisplayMetrics();
            // The video takes the screen size in the current orientation, e.g. 1080x2340 on a
            // portrait phone.
            final int nWidth = metrics.widthPixels;
            final int nHeight = metrics.heightPixels;
            m_strRecordFilePath = new File(m_activity.getExternalFilesDir(null), RECORD_FILE_NAME).getAbsolutePath();

            // The surface of a SURFACE video source exists only after prepare.
            m_mediaRecorder = new MediaRecorder();
            // MediaRecorder needs its sources set before the output format, and the size, frame
            // rate, bit rate and encoders set after the format and before prepare.
            m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            m_mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            m_mediaRecorder.setOutputFile(m_strRecordFilePath);
            m_mediaRecorder.setVideoSize(nWidth, nHeight);
            m_mediaRecorder.setVideoFrameRate(30);
            // 6 * 1024 * 1024 gives 6,291,456 bits per second.
            m_mediaRecorder.setVideoEncodingBitRate(6 * 1024 * 1024);
            m_mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            m_mediaRecorder.prepare();

            // Created only after the recorder is ready; if any step here fails, release frees
            // whichever of the three objects already exist.
            m_mediaProjection = m_projectionManager.getMediaProjection(resultCode, data);
            m_mediaProjection.registerCallback(m_projectionCallback, null);
            // AUTO_MIRROR makes the virtual display copy the screen onto the recorder's surface at
            // the screen's size and density.
            m_virtualDisplay = m_mediaProjection.createVirtualDisplay("GShareRecord", nWidth, nHeight, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, m_mediaRecorder.getSurface(), null, null);
            m_mediaRecorder.start();
        }
        catch (Exception e)
        {
            // The status is still unchanged here, so a failed start never becomes RECORDING.
            release();
            notifyError("录屏失败: " + e);
            return;
        }

        m_nRecordStatus = RECORD_STATUS_RECORDING;
        GShareBaseUtility.doLogger("start record screen to " + m_strRecordFilePath);
        if (m_recordListener != null)
        {
            m_recordListener.onStart();
        }
    }

    /**
     * Returns false when nothing is recording, or when the recorder could not finish the file (for
     * example because it was stopped before any frame arrived).
     */
    public static boolean stopRecord()
    {
        if (m_nRecordStatus != RECORD_STATUS_RECORDING)
        {
            GShareBaseUtility.doLogger("stop record failed, because it is not recording.");
            return false;
        }

        // Set before stopping, so any stopRecord call after this returns false, even if the stop
        // below fails.
        m_nRecordStatus = RECORD_STATUS_STOPPED;
        try
        {
            // If stop throws, the listener gets onError instead of onStop and the status stays
            // STOPPED.
            m_mediaRecorder.stop();
        }
        catch (RuntimeException e)
        {
            release();
            notifyError("停止录屏失败: " + e.getMessage());
            return false;
        }

        release();
        GShareBaseUtility.doLogger("stop record screen, the file is " + m_strRecordFilePath);
        if (m_recordListener != null)
        {
            m_recordListener.onStop(m_strRecordFilePath);
        }
        return true;
    }

    public static int getRecordStatus()
    {
        return m_nRecordStatus;
    }

    public static String getRecordFilePath()
    {
        return m_strRecordFilePath;
    }

    /**
     * Frees the display that draws into the recorder's surface first, then the recorder, then the
     * projection. Each field is nulled, so a repeat call does nothing.
     */
    private static void release()
    {
        if (m_virtualDisplay != null)
        {
            m_virtualDisplay.release();
            m_virtualDisplay = null;
        }

        if (m_mediaRecorder != null)
        {
            m_mediaRecorder.release();
            m_mediaRecorder = null;
        }

        if (m_mediaProjection != null)
        {
            // Unregistered before stop, so stopping the projection here does not run
            // m_projectionCallback and call stopRecord again.
            m_mediaProjection.unregisterCallback(m_projectionCallback);
            m_mediaProjection.stop();
            m_mediaProjection = null;
        }
    }

    /**
     * With no listener stored, the error is only logged.
     */
    private static void notifyError(String strError)
    {
        GShareBaseUtility.doLogger(strError);
        if (m_recordListener != null)
        {
            m_recordListener.onError(strError);
        }
    }
}
