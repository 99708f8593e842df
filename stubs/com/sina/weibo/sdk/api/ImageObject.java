// Stand-in for the Weibo SDK's image part of a share message (com.sina.weibo.sdk.api.ImageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public byte[] imageData;

    /**
     * Keeps the image as JPEG bytes; a null bitmap leaves no image.
     */
    public void setImageObject(Bitmap bitmap) {
        imageData = WeiboMultiMessage.toJpeg(bitmap);
    }
}
