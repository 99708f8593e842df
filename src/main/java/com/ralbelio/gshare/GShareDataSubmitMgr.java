/*
 * Collects share analytics values and posts one JSON record per event code. Callers set the common
 * values and any custom fields, and initSubmitDataConfig supplies the target URL. Each
 * startupDataSubmit call copies every value into a record on the calling thread and hands it to
 * one background thread for an HTTP POST. A message set with setMsg goes with the next record
 * only. Until a URL is configured, submit calls are logged and dropped.
 */
package com.ralbelio.gshare;

import android.text.TextUtils;

import com.ralbelio.gshare.util.GShareBaseUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Share analytics. Holds the values of the share SDK and, once a config names the URL, posts one
 * JSON record per event code to it on a background thread.
 */
public class GShareDataSubmitMgr
{
    private static GShareDataSubmitMgr sm_instance = null;

    /**
     * Creates the single instance on first use; the method is synchronized so two first callers
     * cannot each build one.
     */
    public static synchronized GShareDataSubmitMgr getInstance()
    {
        if (sm_instance == null)
        {
            sm_instance = new GShareDataSubmitMgr();
        }

        return sm_instance;
    }

    /**
     * One worker thread, so posts go out one at a time, in the order the records were submitted.
     */
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor();
    /**
     * Stays null until initSubmitDataConfig succeeds, and startupDataSubmit drops records while it
     * is null.
     */
    private String m_strUrl = null;
    private String m_strSdkVersion;
    private String m_strChannelID;
    private String m_strAppVersion;
    private String m_strUserID;
    private GSharePlatformType m_shareType;
    private String m_strMsg;
    private String m_strSceneName;
    /**
     * Insertion-ordered, so fields are written into each record in the order they were first
     * added; adding an existing name again only changes its value.
     */
    private final Map<String, String> m_mapCustomFields = new LinkedHashMap<>();

    private GShareDataSubmitMgr()
    {
    }

    public void setSdkVersion(String strSdkVersion)
    {
        m_strSdkVersion = strSdkVersion;
    }

    public void setChannelID(String strChannelID)
    {
        m_strChannelID = strChannelID;
    }

    public void setAppVersion(String strAppVersion)
    {
        m_strAppVersion = strAppVersion;
    }

    public void setUserID(String strUserID)
    {
        m_strUserID = strUserID;
    }

    public void setShareType(GSharePlatformType type)
    {
        m_shareType = type;
    }

    /**
     * Goes with the next record only.
     */
    public synchronized void setMsg(String strMsg)
    {
        m_strMsg = strMsg;
    }

    public void setSceneName(String strSceneName)
    {
        m_strSceneName = strSceneName;
    }

    /**
     * Every later record carries this field.
     */
    public synchronized void addCustomDataField(String strFieldName, String strFieldValue)
    {
        m_mapCustomFields.put(strFieldName, strFieldValue);
    }

    /**
     * Changes a field added before; a key that was never added is ignored.
     */
    public synchronized void setCustomDataValue(String strCustomKey, String strCustomValue)
    {
        if (m_mapCustomFields.containsKey(strCustomKey))
        {
            m_mapCustomFields.put(strCustomKey, strCustomValue);
        }
        else
        {
            GShareBaseUtility.doLogger("the custom data field " + strCustomKey + " was not added, its value is ignored.");
        }
    }

    /**
     * Reads the config, e.g. {"url":"http://host/path"}. Returns 0, or -1 when the text is no JSON
     * object with a non-empty "url"; a failed call keeps the previous config.
     */
    public int initSubmitDataConfig(String strConfig)
    {
        try
        {
            // optString gives an empty string when "url" is missing, so the emptiness check
            // rejects that case too.
            final String strUrl = new JSONObject(strConfig).optString("url");
            if (!TextUtils.isEmpty(strUrl))
            {
                m_strUrl = strUrl;
                return 0;
            }
        }
        catch (JSONException e)
        {
            GShareBaseUtility.doLogger("parse submit data config failed: " + e.getMessage());
        }

        GShareBaseUtility.doLogger("the submit data config is invalid: " + strConfig);
        return -1;
    }

    /**
     * Posts one record with the event code and every value held. The message is cleared after it.
     */
    public synchronized void startupDataSubmit(String strCode)
    {
        // Read into a local once, so the queued post uses the URL that was current at submit time
        // even if the config changes before the post runs.
        final String strUrl = m_strUrl;
        if (strUrl == null)
        {
            GShareBaseUtility.doLogger("the submit data config is not initialized, data code " + strCode + " is not submitted.");
            return;
        }

        final JSONObject joRecord = new JSONObject();
        try
        {
            // org.json's put removes the key when the value is null, so any value that was never
            // set is left out of the record.
            joRecord.put("code", strCode);
            joRecord.put("sdk_version", m_strSdkVersion);
            joRecord.put("channel_id", m_strChannelID);
            joRecord.put("app_version", m_strAppVersion);
            joRecord.put("user_id", m_strUserID);
            joRecord.put("share_type", m_shareType == null ? null : m_shareType.name());
            joRecord.put("msg", m_strMsg);
            joRecord.put("scene_name", m_strSceneName);
            // Custom fields are added after the standard keys, so a custom field with a standard
            // name, e.g. "code", overwrites the standard value.
            for (Map.Entry<String, String> entry : m_mapCustomFields.entrySet())
            {
                joRecord.put(entry.getKey(), entry.getValue());
            }
        }
        catch (JSONException e)
        {
            // The record is still posted with whatever keys were added before the failure.
            GShareBaseUtility.doLogger("build submit data failed: " + e.getMessage());
        }
        // Cleared while the lock is still held, so the message meant for this record cannot carry
        // over into the next one.
        m_strMsg = null;

        m_executor.execute(new Runnable() {
            @Override
            public void run() {
                post(strUrl, joRecord.toString());
            }
        });
    }

    private static void post(String strUrl, String strBody)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            // Connect and read each give up after 10,000 ms; while one request waits, later
            // records wait in the queue behind it.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(strBody.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode completes the exchange. Any status, success or not, is only logged,
            // and a failed record is neither kept nor sent again.
            GShareBaseUtility.doLogger("submit data " + strBody + ", response code is:" + conn.getResponseCode());
        }
        catch (Exception e)
        {
            GShareBaseUtility.doLogger("submit data " + strBody + " failed: " + e.getMessage());
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
