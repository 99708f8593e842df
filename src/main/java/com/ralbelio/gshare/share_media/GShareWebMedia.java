package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

/**
 * A link with a title, a description and an optional thumbnail.
 */
public class GShareWebMedia extends GShareBaseMedia {
    private String m_strWebPageUrl;
    private Bitmap m_thumb;

    public String getWebPageUrl() {
        return m_strWebPageUrl;
    }

    public void setWebPageUrl(String url) {
        m_strWebPageUrl = url;
    }

    public Bitmap getThumb() {
        return m_thumb;
    }

    public void setThumb(Bitmap thumb) {
        m_thumb = thumb;
    }
}
