package com.ralbelio.gshare.listener;

import com.ralbelio.gshare.GSharePlatformType;

/**
 * Result of one share, reported with the platform it went to.
 */
public interface GShareListener {
    void onComplete(GSharePlatformType type);

    void onCancel(GSharePlatformType type);

    void onError(GSharePlatformType type, String message);
}
