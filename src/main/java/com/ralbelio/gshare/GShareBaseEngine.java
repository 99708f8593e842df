package com.ralbelio.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;

/**
 * A vendor share engine. GShareInterface keeps one per platform type, calls onCreate with the
 * current platform config before every share, and forwards activity results to it.
 */
public abstract class GShareBaseEngine {

    public abstract void onCreate(Context context, GSharePlatformConfig.GSharePlatform platform);

    public abstract void share(Activity shareActivity, GShareBaseMedia media, GShareListener listener);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
