/*
 * Image media held as an in-memory Bitmap; the Weibo engine sends it as an image object.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

public class GShareVendorSDKImageMedia extends GShareBaseMedia {
    private Bitmap m_image;

    public Bitmap getImage() {
        return m_image;
    }

    public void setImage(Bitmap image) {
        m_image = image;
    }
}
