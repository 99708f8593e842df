/*
 * Plain-text media: the system share sends it as text/plain, and the Weibo engine sends it as a
 * text object.
 */
package com.ralbelio.gshare.share_media;

public class GShareTextMedia extends GShareBaseMedia {
    private String m_strText;

    public String getText() {
        return m_strText;
    }

    public void setText(String text) {
        m_strText = text;
    }
}
