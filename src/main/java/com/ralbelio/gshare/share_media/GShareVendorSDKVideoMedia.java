/*
 * Video link media with a URL and a thumbnail. The Weibo engine shares it as a web page that links
 * to the video URL, and the system share reports it as unsupported.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKVideoMedia extends GShareBaseMedia {
    private String m_strVideoUrl;
    private Bitmap m_thumb;

    public String getVideoUrl() {
        return m_strVideoUrl;
    }

    public void setVideoUrl(String url) {
        m_strVideoUrl = url;
    }

    public Bitmap getThumb() {
        return m_thumb;
    }

    public void setThumb(Bitmap thumb) {
        m_thumb = thumb;
    }
}
