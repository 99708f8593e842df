package com.ralbelio.gshare.share_media;

import java.util.ArrayList;
import java.util.List;

/**
 * Media for the system share: a name, a description (from the base) and the files to send.
 */
public abstract class GShareSystemPrimalMedia extends GShareBaseMedia {
    private String m_strMediaName;
    private final List<String> m_lstMediaPaths = new ArrayList<>();

    public String getMediaName() {
        return m_strMediaName;
    }

    public void setMediaName(String name) {
        m_strMediaName = name;
    }

    public List<String> getMediaPaths() {
        return m_lstMediaPaths;
    }

    public void addMediaPath(String path) {
        m_lstMediaPaths.add(path);
    }
}
