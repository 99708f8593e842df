/*
 * Builds a WeChat share request from the SDK's media types and sends it to a chat or to Moments;
 * only failures found before or at sending are reported here. onCreate must run first: it keeps
 * the platform config and creates and registers the API object that share uses. share records the
 * listener and platform type in package-level statics before any check. It then either reports an
 * error through onShareError or hands the request to WeChat, whose later answer GShareWXCallback
 * reports from those same statics.
 */
package com.ralbelio.gshare.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.ralbelio.gshare.GShareBaseEngine;
import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKVideoMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat share through the WeChat open SDK. The answer comes back later through WXEntryActivity
 * to GShareWXCallback, which reports it to the listener and type kept here by the last share.
 */
public class GShareWXEngine extends GShareBaseEngine {

	/**
	 * Thumbnails are scaled to 150x150 pixels whatever the source's shape, so a 300x150 image is
	 * squashed.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * Shared by both WeChat engines and read by GShareWXCallback: the last share wins.
	 */
	static GShareListener sm_shareListener = null;
	/**
	 * Also picks the scene in share: WEIXIN_CIRCLE_PLATFORM means Moments, any other type a chat.
	 */
	static GSharePlatformType sm_shareType = null;

	private GSharePlatformConfig.GShareWeiXinPlatform m_platform;
	private Context m_context;
	private IWXAPI m_wxApi;

	/*
	 * 初始化
	 */
	@Override
	public void onCreate(Context context,
			GSharePlatformConfig.GSharePlatform platform) {
		m_context = context;
		m_platform = (GSharePlatformConfig.GShareWeiXinPlatform) platform;
		// With a null platform nothing is created; share needs onCreate to have run with a
		// platform, since it uses m_platform and m_wxApi.
		if (null != m_platform)
		{
			m_wxApi = WXAPIFactory.createWXAPI(m_context, m_platform.getAppID());
			// registerApp gives WeChat the app id before any sendReq is made.
			m_wxApi.registerApp(m_platform.getAppID());
		}
	}

	/*
	 * 处理分享请求(分享到微信好友或朋友圈)
	 */
	@Override
	public void share(Activity shareActivity, GShareBaseMedia media,
			GShareListener listener) {
		// Stored before any check, as in the QQ engine, so WeChat's answer reports to this caller.
		sm_shareListener = listener;
		sm_shareType = m_platform.getPlatformType();

		// Checked before the install check, so a missing config is reported first, through the
		// listener just stored.
		if (m_platform.getAppID() == null)
		{
			onShareError("微信平台暂未设置其APPID相关信息，导致分享失败。");
			return;
		}

		GShareBaseUtility.doLogger("into wechat share engine share API, WeChat app id is:" + m_platform.getAppID());

		if (!m_wxApi.isWXAppInstalled())
		{
			onShareError("微信未安装。");
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();
		// Text is the only kind whose description is its own text; every other kind takes its
		// title and description from the media further down.
		if (media instanceof GShareTextMedia) {
			String strText = ((GShareTextMedia) media).getText();
			msg.mediaObject = new WXTextObject(strText);
			msg.description = strText;
		} else if (media instanceof GShareVendorSDKImageMedia) {
			// Without a decoded image the object stays empty and sendReq refuses it.
			Bitmap image = ((GShareVendorSDKImageMedia) media).getImage();
			msg.mediaObject = (image != null) ? new WXImageObject(image) : new WXImageObject();
			// setThumb skips a null image, so no thumbnail is set for it.
			setThumb(msg, image);
		} else if (media instanceof GShareWebMedia) {
			GShareWebMedia temp = (GShareWebMedia) media;
			msg.mediaObject = new WXWebpageObject(temp.getWebPageUrl());
			setThumb(msg, temp.getThumb());
		} else if (media instanceof GShareVendorSDKMusicMedia) {
			GShareVendorSDKMusicMedia temp = (GShareVendorSDKMusicMedia) media;
			WXMusicObject musicObject = new WXMusicObject();
			musicObject.musicUrl = temp.getMusicUrl();
			msg.mediaObject = musicObject;
			setThumb(msg, temp.getThumb());
		} else if (media instanceof GShareVendorSDKVideoMedia) {
			GShareVendorSDKVideoMedia temp = (GShareVendorSDKVideoMedia) media;
			WXVideoObject videoObject = new WXVideoObject();
			videoObject.videoUrl = temp.getVideoUrl();
			msg.mediaObject = videoObject;
			setThumb(msg, temp.getThumb());
		} else {
			onShareError("不支持的媒体类型。");
			return;
		}

		if (!(media instanceof GShareTextMedia))
		{
			msg.title = media.getTitle();
			msg.description = media.getDescription();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The id is the prefix plus the current milliseconds, so two shares in the same
		// millisecond get the same transaction.
		req.transaction = "gshare" + System.currentTimeMillis();
		req.message = msg;
		req.scene = (sm_shareType == GSharePlatformType.WEIXIN_CIRCLE_PLATFORM) ?
				SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// false means WeChat did not accept the request; an accepted request is answered later
		// through the callback, not here.
		if (!m_wxApi.sendReq(req))
		{
			onShareError("微信分享请求发送失败。");
		}
	}

	/**
	 * createScaledBitmap returns a new bitmap and leaves the source as it is; filter true smooths
	 * the scaled pixels.
	 */
	private static void setThumb(WXMediaMessage msg, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
		}
	}

	/**
	 * Same reporting order as the callback's error branch: error log, listener, then message and
	 * code to GShareDataSubmitMgr.
	 */
	private void onShareError(String strMsg)
	{
		GShareLogUtils.e(strMsg);
		if (sm_shareListener != null)
		{
			sm_shareListener.onError(sm_shareType, strMsg);
		}

		//submit share data
		GShareDataSubmitMgr.getInstance().setMsg(strMsg);
		GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
	}
}
