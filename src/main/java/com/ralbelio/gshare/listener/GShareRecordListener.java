package com.ralbelio.gshare.listener;

/**
 * Result of one screen recording started through GShareInterface.startRecord.
 */
public interface GShareRecordListener
{
    void onStart();

    void onStop(String strRecordFilePath);

    void onError(String message);
}
