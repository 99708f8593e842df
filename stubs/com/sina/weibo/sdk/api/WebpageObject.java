// Stand-in for the Weibo SDK's web page part of a share message (com.sina.weibo.sdk.api.WebpageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    /**
     * Keeps the thumbnail as JPEG bytes; a null bitmap leaves no thumbnail.
     */
    public void setThumbImage(Bitmap bitmap) {
        thumbData = WeiboMultiMessage.toJpeg(bitmap);
    }
}
