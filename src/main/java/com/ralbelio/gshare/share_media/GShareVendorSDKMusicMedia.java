/*
 * Music link media with a URL and a thumbnail Bitmap. Both the Weibo engine and the system share
 * report it as an unsupported media type.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKMusicMedia extends GShareBaseMedia {
    private String m_strMusicUrl;
    private Bitmap m_thumb;

    public String getMusicUrl() {
        return m_strMusicUrl;
    }

    public void setMusicUrl(String url) {
        m_strMusicUrl = url;
    }

    public Bitmap getThumb() {
        return m_thumb;
    }

    public void setThumb(Bitmap thumb) {
        m_thumb = thumb;
    }
}
