package com.ralbelio.gshare.share_media;

/**
 * Base of every share media kind: a title and a description.
 */
public abstract class GShareBaseMedia {
    private String m_strTitle;
    private String m_strDescription;

    public String getTitle() {
        return m_strTitle;
    }

    public void setTitle(String title) {
        m_strTitle = title;
    }

    public String getDescription() {
        return m_strDescription;
    }

    public void setDescription(String description) {
        m_strDescription = description;
    }
}
