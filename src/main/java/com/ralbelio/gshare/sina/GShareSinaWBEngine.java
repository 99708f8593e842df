/*
 * Shares one piece of media to Weibo. onCreate must run before share, because the share path and
 * every callback read m_platform. share stores the listener, checks the app key and that Weibo is
 * installed, and builds a WeiboMultiMessage from the media class. It passes the message to a new
 * WbShareHandler together with the single m_wbShareCallback. That callback maps Weibo's success,
 * cancel and failure onto the listener and an analytics record. Every early failure goes through
 * onShareError, the same way a failure reported by Weibo does.
 */
package com.ralbelio.gshare.sina;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import com.ralbelio.gshare.GShareBaseEngine;
import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKVideoMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.ralbelio.gshare.util.GShareUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Sina Weibo share through the Weibo SDK's share handler. Weibo's answer comes back to the one
 * callback built here, which reports to whatever listener the last share stored.
 */
public class GShareSinaWBEngine extends GShareBaseEngine {

	/**
	 * Set by onCreate; the platform type it reports goes with every listener call.
	 */
	private GSharePlatformConfig.GShareSinaWBPlatform m_platform;
	private Context m_context;
	private GShareListener m_shareListener;
	private WbShareCallback m_wbShareCallback;

	/**
	 * 构造函数
	 */
	public GShareSinaWBEngine()
	{
		m_context = null;

		// Built once and reused by every share, so its results go to whatever m_shareListener
		// holds when Weibo answers.
		m_wbShareCallback = new WbShareCallback() {
			@Override
			public void onWbShareSuccess() {
				GShareBaseUtility.doLogger("sina weibo share complete.");
				// The record posted after a success uses the same code the system share posts
				// after starting its intent.
				if (m_shareListener != null)
				{
					m_shareListener.onComplete(m_platform.getPlatformType());
				}

				//submit share data
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20000103");
			}

			@Override
			public void onWbShareCancel() {
				GShareBaseUtility.doLogger("sina weibo share canceled");
				if (m_shareListener != null)
				{
					m_shareListener.onCancel(m_platform.getPlatformType());
				}

				//submit share data
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20990101");
			}

			@Override
			public void onWbShareFail() {
				// A failure reported by Weibo takes the same path as a local error, with a fixed
				// message.
				onShareError("新浪微博分享失败。");
			}
		};
	}

	/*
	 * 初始化
	 */
	@Override
	public void onCreate(Context context,
			GSharePlatformConfig.GSharePlatform platform) {
		m_context = context;
		// The cast needs the config stored for SINA_WB_PLATFORM, which setSinaWB always builds as
		// a GShareSinaWBPlatform.
		m_platform = (GSharePlatformConfig.GShareSinaWBPlatform) platform;
	}

	/*
	 * 处理分享请求(分享到新浪微博)
	 */
	@Override
	public void share(Activity shareActivity, GShareBaseMedia media,
			GShareListener listener) {
		// Stored before any check, so the shared callback reports to this caller.
		m_shareListener = listener;

		// The key is null only when setSinaWB was given null.
		if (m_platform.getAppKey() == null)
		{
			onShareError("新浪微博平台暂未设置其AppKey相关信息，导致分享失败。");
			return;
		}

		GShareBaseUtility.doLogger("into sina weibo share engine share API, Sina weibo app key is:" + m_platform.getAppKey());

		ComponentName cn = new ComponentName("com.sina.weibo", "");
		if (!GShareUtils.isInstalled(m_context, cn))
		{
			onShareError("新浪微博未安装。");
			return;
		}

		// Weibo has no music part: music and any other media report an error. A video is shared
		// as a link to it.
		WeiboMultiMessage message = new WeiboMultiMessage();
		// Exactly one part of the message is filled, chosen by the first branch whose media class
		// matches.
		if (media instanceof GShareTextMedia) {
			message.textObject = new TextObject();
			message.textObject.text = ((GShareTextMedia) media).getText();
		} else if (media instanceof GShareVendorSDKImageMedia) {
			message.imageObject = new ImageObject();
			message.imageObject.setImageObject(((GShareVendorSDKImageMedia) media).getImage());
		} else if (media instanceof GShareWebMedia) {
			GShareWebMedia temp = (GShareWebMedia) media;
			message.mediaObject = newWebpageObject(temp, temp.getWebPageUrl(), temp.getThumb());
		} else if (media instanceof GShareVendorSDKVideoMedia) {
			GShareVendorSDKVideoMedia temp = (GShareVendorSDKVideoMedia) media;
			message.mediaObject = newWebpageObject(temp, temp.getVideoUrl(), temp.getThumb());
		} else {
			onShareError("不支持的媒体类型。");
			return;
		}

		// A new handler is made for each share, built on this share's activity and the configured
		// key.
		WbShareHandler shareHandler = new WbShareHandler(shareActivity, m_platform.getAppKey());
		shareHandler.shareMessage(message, m_wbShareCallback);
	}

	private static WebpageObject newWebpageObject(GShareBaseMedia media, String strUrl, Bitmap thumb)
	{
		// Title and description come from the media, while the link and thumbnail come from the
		// caller, so web and video media can share this builder.
		WebpageObject webpageObject = new WebpageObject();
		webpageObject.title = media.getTitle();
		webpageObject.description = media.getDescription();
		webpageObject.actionUrl = strUrl;
		webpageObject.setThumbImage(thumb);
		return webpageObject;
	}

	private void onShareError(String strMsg)
	{
		// The message is logged twice, once to the error log and once to the SDK logger.
		GShareLogUtils.e(strMsg);
		GShareBaseUtility.doLogger("sina weibo share error, error msg is: " + strMsg);
		if (m_shareListener != null)
		{
			m_shareListener.onError(m_platform.getPlatformType(), strMsg);
		}

		//submit share data
		GShareDataSubmitMgr.getInstance().setMsg(strMsg);
		// setMsg is called first, because startupDataSubmit clears the message after writing it
		// into this one record; the code is the same error code the system share uses.
		GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
	}
}
