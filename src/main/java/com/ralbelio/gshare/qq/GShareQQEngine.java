/*
 * Shares media to QQ or QZone through the Tencent SDK. onCreate stores the context and platform
 * config and creates the Tencent instance from the app id; it must run before share, which reads
 * m_platform without a null check. share stores the caller's activity and listener, checks the app
 * id, the Tencent instance, QQ installation and external storage, then writes the media's bitmap
 * to one fixed temporary PNG and builds a parameter Bundle for shareToQzone or shareToQQ. A single
 * IUiListener relays each outcome to the stored GShareListener and submits a status code through
 * GShareDataSubmitMgr. Early failures report through the same listener-and-submit pair.
 */
package com.ralbelio.gshare.qq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralbelio.gshare.GShareBaseEngine;
import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareBitmapUtils;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.ralbelio.gshare.util.GShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

public class GShareQQEngine extends GShareBaseEngine {

	/**
	 * Filled by onCreate's cast. Its platform type decides both the branch in share and the type
	 * reported to listeners.
	 */
	private GSharePlatformConfig.GShareQQPlatform m_platform;
	private Context m_context;
	private Activity m_shareActivity;
	/**
	 * Replaced on every share call, so callbacks from m_uiListener always reach the most recent
	 * caller's listener.
	 */
	private GShareListener m_shareListener;
	private Tencent m_tencent;
	
	/**
	 * Built once in the constructor and passed to every Tencent share call.
	 */
	private IUiListener m_uiListener;

	/**
	 * 构造函数
	 */
	public GShareQQEngine()
	{
		m_context = null;
		m_shareActivity = null;
		m_tencent = null;

		m_uiListener = new IUiListener() {
			@Override
			public void onCancel() {
				GShareBaseUtility.doLogger("tencent qq share canceled");
				if (m_shareListener != null)
				{
					m_shareListener.onCancel(m_platform.getPlatformType());
				}
				
				//submit share data
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20990101");
			}

			@Override
			public void onComplete(Object arg0) {
				GShareBaseUtility.doLogger("tencent qq share complete.");
				if (m_shareListener != null)
				{
					m_shareListener.onComplete(m_platform.getPlatformType());
				}
				
				//submit share data
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20000103");
				
			}

			@Override
			public void onError(UiError e) {
				String strMsg = "errcode=" + e.errorCode + " errmsg=" + e.errorMessage + " errdetail="
						+ e.errorDetail;
				GShareLogUtils.e(strMsg);
				GShareBaseUtility.doLogger("tencent qq share error, error msg is: " + strMsg);
				if (m_shareListener != null)
				{
					m_shareListener.onError(m_platform.getPlatformType(), strMsg);
				}
				
				//submit share data
				GShareDataSubmitMgr.getInstance().setMsg(strMsg);
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
				
			}
		};
		
	}
	
	/*
	 * 处理分享结束回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only these two request codes are passed to the Tencent SDK. Any other result is ignored
		// here.
		if (10103 == requestCode ||
        	10104 == requestCode)
		{
			GShareBaseUtility.doLogger("tencent qq share engine result, the requestCode is:" + requestCode 
					+ ", the resultCode is:" + resultCode);
			Tencent.onActivityResultData(requestCode, resultCode, data, null);
            if (null != data) 
            {
            	// The extras are read only for logging. The outcome itself arrives through the
            	// Tencent SDK's callback handling.
            	String strActionType = data.getStringExtra("key_action");
            	if (strActionType != null && !TextUtils.isEmpty(strActionType))
            	{
            		GShareBaseUtility.doLogger("tencent qq result, the action type is:" + strActionType);
            	}
            	
            	String strResult = data.getStringExtra("result");
            	if (strResult != null && !TextUtils.isEmpty(strResult))
            	{
            		GShareBaseUtility.doLogger("tencent qq result, the result is:" + strResult);
            	}
            }
		}
	}
	
	/*
	 * 初始化
	 */
	@Override
	public void onCreate(Context context,
			GSharePlatformConfig.GSharePlatform platform) {
		m_context = context;
		// The cast throws ClassCastException for any other platform subtype. A null platform
		// leaves m_tencent null.
		m_platform = (GSharePlatformConfig.GShareQQPlatform) platform;
		if (null != m_platform) 
		{
			m_tencent = Tencent.createInstance(m_platform.getAppID(), m_context);
		}
	}

	/*
	 * 处理分享请求(分享Bitmap到QQ或QQ空间)
	 */
	@Override
	public void share(Activity shareActivity, GShareBaseMedia media,
			GShareListener listener) {
		// Stored before validation so the error reports below can use the new listener.
		m_shareActivity = shareActivity;
		m_shareListener = listener;
		String strMsg = "";
		
		// Only a null app id is rejected here. An empty string passes on to
		// Tencent.createInstance.
		if (m_platform.getAppID() == null)
		{
			strMsg = "QQ平台暂未设置其APPID相关信息，导致分享失败。";
			GShareLogUtils.e(strMsg);
			if (m_shareListener != null)
			{
				m_shareListener.onError(m_platform.getPlatformType(), strMsg);
			}
			
			//submit share data
			GShareDataSubmitMgr.getInstance().setMsg(strMsg);
			GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
			return;
		}

		if (m_context != null)
		{
			GShareBaseUtility.doLogger("into tencent qq share engine share API, current package name is:" +
					m_context.getPackageName() + ", app signature is: " +
					GShareBaseUtility.getSignatureMD5(m_context) + ", Tencent QQ app id is:" +
					m_platform.getAppID());
		}

		// Tencent.createInstance may have returned null in onCreate, and no share can proceed
		// without an instance.
		if (m_tencent == null)
		{
			strMsg = "创建Tencent实例失败，当前应用可能未在腾讯QQ接入平台审核通过。";
			GShareLogUtils.e(strMsg);
			if (listener != null)
			{
				listener.onError(m_platform.getPlatformType(), strMsg);
			}
			
			//submit share data
			GShareDataSubmitMgr.getInstance().setMsg(strMsg);
			GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
			return;
		}
		
		ComponentName cn = new ComponentName("com.tencent.mobileqq", "");
		// Presence of the QQ package is checked through GShareUtils before anything is written to
		// storage.
		if (!GShareUtils.isInstalled(m_context, cn)) {
			strMsg = "腾讯QQ未安装。";
			GShareLogUtils.e(strMsg);
			if (listener != null)
			{
				listener.onError(m_platform.getPlatformType(), strMsg);
			}
			
			//submit share data
			GShareDataSubmitMgr.getInstance().setMsg(strMsg);
			GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
			return;
		}

		//QQ分享的图片先缓存至本地
		String imagePath = "";
		try
		{
			// getExternalFilesDir can return null when external storage is unavailable. The
			// resulting exception is caught and reported, as no image can be saved for QQ.
			imagePath = m_context.getExternalFilesDir(null).toString() + "/gshare_qq_img_tmp.png";
		}
		catch(Exception e)
		{
			GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
			strMsg = "外部存储不可用，无法保存分享图片。";
			if (m_shareListener != null)
			{
				m_shareListener.onError(m_platform.getPlatformType(), strMsg);
			}
			
			//submit share data
			GShareDataSubmitMgr.getInstance().setMsg(strMsg);
			GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
			return;
		}
		GShareBaseUtility.doLogger("QQ share, save image path is:" + imagePath);
		// Deletes any image left from an earlier share, since every share reuses this one file
		// name.
		File file = new File(imagePath);
        if (file.exists())
        	file.delete();
        
        Bundle params = new Bundle();
		// Branches on the configured platform of this engine, not on a type supplied by the
		// caller.
		if (m_platform.getPlatformType() == GSharePlatformType.QZONE_PLATFORM) {
			if (media instanceof GShareWebMedia) {
				GShareWebMedia temp = (GShareWebMedia) media;
				GShareBitmapUtils.saveBitmapFile(temp.getThumb(), imagePath);
				// QZone takes image paths as a list under imageUrl, while the QQ branches below
				// pass a single imageLocalUrl.
				params.putInt("req_type", 1);
				params.putString("title", temp.getTitle());
				params.putString("summary", temp.getDescription());
				params.putString("targetUrl", temp.getWebPageUrl());
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imagePath);
				params.putStringArrayList("imageUrl", imageUrls);
				m_tencent.shareToQzone(m_shareActivity, params, m_uiListener);
			} else {
				if (m_shareListener != null)
				{
					m_shareListener.onError(m_platform.getPlatformType(), "不支持的媒体类型。");
				}
				
				//submit share data
				GShareDataSubmitMgr.getInstance().setMsg("不支持的媒体类型。");
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
			}
		} else {
			if (media instanceof GShareWebMedia) {
				GShareWebMedia temp = (GShareWebMedia) media;
				GShareBitmapUtils.saveBitmapFile(temp.getThumb(), imagePath);
				params.putInt("req_type", 1);
				params.putString("title", temp.getTitle());
				params.putString("summary", temp.getDescription());
				params.putString("targetUrl", temp.getWebPageUrl());
				params.putString("imageLocalUrl", imagePath);
				m_tencent.shareToQQ(m_shareActivity, params, m_uiListener);
 			} else if (media instanceof GShareVendorSDKImageMedia) {
 				GShareBitmapUtils.saveBitmapFile(((GShareVendorSDKImageMedia)media).getImage(), imagePath);
				// Type 5 carries only the local image path, with no title, summary or target URL.
				params.putInt("req_type", 5);
				params.putString("imageLocalUrl", imagePath);
				m_tencent.shareToQQ(m_shareActivity, params, m_uiListener);
 			} else if (media instanceof GShareVendorSDKMusicMedia) {
 				GShareVendorSDKMusicMedia temp = (GShareVendorSDKMusicMedia) media;
 				GShareBitmapUtils.saveBitmapFile(temp.getThumb(), imagePath);
 				// The music URL serves as both the click-through target and the audio source.
 				params.putInt("req_type", 2);
 				params.putString("title", temp.getTitle());
 				params.putString("summary", temp.getDescription());
 				params.putString("targetUrl", temp.getMusicUrl());
 				params.putString("imageLocalUrl", imagePath);
 				params.putString("audio_url", temp.getMusicUrl());
 				m_tencent.shareToQQ(m_shareActivity, params, m_uiListener);
			} else {
				// Any other media type, such as GShareTextMedia, falls here and is reported as
				// unsupported.
				if (m_shareListener != null)
				{
					m_shareListener.onError(m_platform.getPlatformType(), "不支持的媒体类型。");
				}
				
				//submit share data
				GShareDataSubmitMgr.getInstance().setMsg("不支持的媒体类型。");
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
			}
		}
	}

}
