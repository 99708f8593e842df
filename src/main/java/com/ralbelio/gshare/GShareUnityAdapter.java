/*
 * Provides a singleton through which Unity-side code starts social shares: each call builds a
 * media object from its arguments and hands it to the static GShareInterface dispatch methods.
 * Construction reads UnityPlayer.currentActivity, and only if one exists does it obtain the
 * GShareInterface instance from the application context, set the app version and load the
 * submit-data config JSON from assets. The image, music and video methods branch on the platform:
 * QZone always gets a GShareWebMedia with the picture as its thumbnail, while other platforms get
 * a type-specific media. Every share method dispatches with getActivity() and returns a running
 * counter.
 */
package com.ralbelio.gshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalImageMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKVideoMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.unity3d.player.UnityPlayer;

/**
 * Unity社交分享适配器.
 */
public class GShareUnityAdapter
{
	/**
	 * Request counter shared by all share methods. Each returns the current value and then
	 * increments it, so the first request returns 1 and the second returns 2. The value is
	 * returned whatever the share outcome, because dispatch reports nothing back here.
	 */
	private int nTokenKey = 1;
	
	/**
	 * Set only through setCurrentActivity. While null, getActivity falls back to Unity's current
	 * activity.
	 */
	private Activity mActivity = null;
	/**
	 * Assigned only in the constructor, and only when a Unity activity existed at that moment.
	 */
	private GShareInterface mSdk = null;
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GShareUnityAdapter mInst;
	
	
	/**
	 * Runs once per process through getInstance. If no Unity activity exists yet, none of the
	 * setup below happens, and it is never retried because the instance is still cached.
	 */
	private GShareUnityAdapter()
	{
		log("ctor begin");
		if (mSdk == null) {
			
			log("mSdk == null");
			
			Activity activity = UnityPlayer.currentActivity;
			log("get activity : " + activity);
			if (activity != null) {
				
				log("activity != null create GShareInterface");
				
				// Uses the application context, not the activity, so the SDK does not hold on to a
				// particular activity.
				mSdk =
					GShareInterface.getInstance(activity.getApplicationContext());
				GShareInterface.setAppVersion("1.0.3.5");
				
				// The config text is read from the app's assets and must be loaded before any
				// share so that result submission has its configuration.
				String fileConfig =
					GShareBaseUtility.readTxtFileInAssets(
						activity.getApplicationContext(), "swy_submit_data_config.json");
				
				GShareInterface.initSubmitDataConfig(fileConfig);
				
				log(String.format("%s", mSdk));
			}
		}
		
		log("ctor end");
	}
	
	
	/**
	 * An explicitly set activity wins over Unity's current one, letting callers direct shares to a
	 * specific activity.
	 */
	private Activity getActivity()
	{
		if (mActivity != null) {
			
			log("getActivity 1");
			return mActivity;
		} else {
			
			log("getActivity 2");
			
			return UnityPlayer.currentActivity;
		}
	}
	
	
	/**
	 * 获取Unity社交分享单例
	 */
	public static GShareUnityAdapter getInstance()
	{
		log("getInstance");
		// Later calls return this same object even if its constructor found no activity.
		if (mInst == null) {
			mInst = new GShareUnityAdapter();
		}
		return mInst;
	}
	
	
	private static void log(String tag)
	{
		Log.d("GShareUnityAdapter", tag);
	}
	
	
	/**
	 * 分享图片
	 * @param type 社交分享平台类型
	 * @param title 标题
	 * @param desc 描述
	 * @param imagePath 图片路径
	 * @param listener 分享监听器
	 * @return 分享请求token
	 */
	public int doShareImage(GSharePlatformType type,
		String title, String desc, String imagePath,
		GShareListener listener)
	{
		log("doShareImage 2");
		
		GShareBaseMedia media;
		// For QZone the image is not shared on its own. It becomes the thumbnail of a web-page
		// share with a fixed page URL.
		if (type == GSharePlatformType.QZONE_PLATFORM) {
			
			GShareWebMedia webMedia = new GShareWebMedia();
			webMedia.setTitle(title);
			webMedia.setDescription(desc);
			webMedia.setWebPageUrl("game.example");
			
			// decodeFile yields null for a missing or undecodable file. The media then carries no
			// image, but the share is still dispatched.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap != null) {
				
				log("doShareImage-2 setImage");
				webMedia.setThumb(bitmap);
			}
			
			media = webMedia;
		} else {
			
			GShareVendorSDKImageMedia imageMedia = new GShareVendorSDKImageMedia();
			imageMedia.setTitle(title);
			imageMedia.setDescription(desc);
			
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap != null) {
				
				log("doShareImage-2 setImage");
				imageMedia.setImage(bitmap);
			}
			
			media = imageMedia;
		}
		
		// Sent through the vendor SDK path. The outcome reaches only the listener.
		GShareInterface.doShareWithVendorSDK(
			getActivity(),
			type,
			media,
			listener
		);
		
		// Post-increment: the caller receives the value before the bump.
		return nTokenKey++;
	}
	
	
	/**
	 * 分享图片
	 * @param type 社交分享平台类型
	 * @param title 标题
	 * @param desc 描述
	 * @param buffer 图片缓冲区
	 * @param listener 分享监听器
	 * @return 分享请求token
	 */
	public int doShareImage(GSharePlatformType type,
		String title, String desc, byte[] buffer,
		GShareListener listener)
	{
		log("doShareImage 1");
		
		GShareBaseMedia media;
		if (type == GSharePlatformType.QZONE_PLATFORM) {
			
			GShareWebMedia webMedia = new GShareWebMedia();
			webMedia.setTitle(title);
			webMedia.setDescription(desc);
			webMedia.setWebPageUrl("http://game.example");
			
			// The whole buffer is decoded, so buffer must not be null or buffer.length throws
			// NullPointerException. Undecodable bytes give a null bitmap and the share proceeds
			// without an image.
			Bitmap bitmap =
				BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			if (bitmap != null) {
				
				log("doShareImage-1 setImage");
				webMedia.setThumb(bitmap);
			}
			
			media = webMedia;
		} else {
			
			GShareVendorSDKImageMedia imageMedia = new GShareVendorSDKImageMedia();
			imageMedia.setTitle(title);
			imageMedia.setDescription(desc);
			
			Bitmap bitmap =
				BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			if (bitmap != null) {
				
				log("doShareImage-1 setImage");
				imageMedia.setImage(bitmap);
			}
			
			media = imageMedia;
		}
		
		GShareInterface.doShareWithVendorSDK(
			getActivity(),
			type,
			media,
			listener
		);
		
		return nTokenKey++;
	}
	
	
	/**
	 * 通过系统原生的方式分享图片
	 * @param type 社交分享平台类型
	 * @param title 标题
	 * @param desc 描述
	 * @param strPath 图片路径
	 * @param listener 分享监听器
	 * @return 分享请求token
	 */
	public int doShareImageBySystem(GSharePlatformType type, 
		String title, String desc, String strPath,
		GShareListener listener) 
	{
		log("doShareImageBySystem ");
		
		GShareBaseMedia media;
		// QZone still uses a decoded web-page share here, but it goes through the system path
		// below.
		if (type == GSharePlatformType.QZONE_PLATFORM) {
			
			GShareWebMedia webMedia = new GShareWebMedia();
			webMedia.setTitle(title);
			webMedia.setDescription(desc);
			webMedia.setWebPageUrl("game.example");
			
			Bitmap bitmap = BitmapFactory.decodeFile(strPath);
			if (bitmap != null) {
				
				log("doShareImageInternal-2 setImage");
				webMedia.setThumb(bitmap);
			}
			
			media = webMedia;
		} else {
			
			// Non-QZone platforms get the file path itself rather than a decoded bitmap, with the
			// title passed as the media name.
			GShareSystemPrimalImageMedia imageMedia = new GShareSystemPrimalImageMedia();
			imageMedia.setMediaName(title);
			imageMedia.setDescription(desc);
			imageMedia.addMediaPath(strPath);
			
			media = imageMedia;
		}
		
		GShareInterface.doShareWithSystemPrimal(
			getActivity(),
			type,
			media,
			listener
		);
		
		return nTokenKey++;
	}
	
	
	/**
	 * 分享音乐
	 * @param type 社交分享平台类型
	 * @param title 标题
	 * @param desc 描述
	 * @param strImgPath 音乐缩略图路径
	 * @param strAudioUrl 音频连接地址
	 * @param listener 分享监听器
	 * @return 分享请求token
	 */
	public int doShareMusic(GSharePlatformType type,
		String title, String desc, String strImgPath, String strAudioUrl,
		GShareListener listener)
	{
		log("doShareMusic");
		
		// Unlike the image methods, each branch dispatches itself instead of assigning a shared
		// media variable.
		if (type == GSharePlatformType.QZONE_PLATFORM) {
			
			GShareWebMedia webMedia = new GShareWebMedia();
			webMedia.setTitle(title);
			webMedia.setDescription(desc);
			
			Bitmap bitmap = BitmapFactory.decodeFile(strImgPath);
			if (bitmap != null) {
				
				log("doShareMusic setThumb");
				webMedia.setThumb(bitmap);
			}
			
			// For QZone the audio URL becomes the target page of a web share.
			webMedia.setWebPageUrl(strAudioUrl);
			
			GShareInterface.doShareWithVendorSDK(
				getActivity(),
				type,
				webMedia,
				listener
			);
		} else {
			
			GShareVendorSDKMusicMedia musicMedia = new GShareVendorSDKMusicMedia();
			musicMedia.setTitle(title);
			musicMedia.setDescription(desc);
			
			Bitmap bitmap = BitmapFactory.decodeFile(strImgPath);
			if (bitmap != null) {
				
				log("doShareMusic setThumb");
				musicMedia.setThumb(bitmap);
			}
			
			// The thumbnail is optional. The music URL is set whether or not the image decoded.
			musicMedia.setMusicUrl(strAudioUrl);
			
			GShareInterface.doShareWithVendorSDK(
				getActivity(),
				type,
				musicMedia,
				listener
			);
		}
		
		return nTokenKey++;
	}
	
	
	/**
	 * 分享文字
	 * @param type 社交分享平台类型
	 * @param text 文字内容
	 * @param listener 分享监听器
	 * @return 分享请求token
	 */
	public int doShareText(GSharePlatformType type, String text, 
		GShareListener listener)
	{
		log("doSharedText");
		// Text uses the same media type for every platform, so there is no QZone branch.
		GShareTextMedia textMedia = new GShareTextMedia();
		textMedia.setText(text);
		
		GShareInterface.doShareWithVendorSDK(
			getActivity(),
			type,
			textMedia,
			listener
		);		
		
		return nTokenKey++;
	}
	
	
	/**
	 * 通过系统原生的方式分享文字
	 * @param type 社交分享平台类型
	 * @param text 文字内容
	 * @param listener 分享监听器
	 * @return 分享请求token
	 */
	public int doShareTextBySystem(GSharePlatformType type, String text, 
		GShareListener listener) 
	{
		log("doSharedTextBySystem");
		GShareTextMedia textMedia = new GShareTextMedia();
		textMedia.setText(text);
		
		// Same text media as doShareText, but sent through the system path instead of the vendor
		// SDK.
		GShareInterface.doShareWithSystemPrimal(
			getActivity(),
			type,
			textMedia,
			listener
		);	
		
		return nTokenKey++;
	}
	
	
	/**
	 * 分享视频.
	 * @param type 社交分享类型
	 * @param strTitle 标题
	 * @param strDesc 描述
	 * @param imgPath 视频封面路径
	 * @param strVideoURL 视频连接地址
	 * @param listener 分享监听器
	 * @return 分享请求token
	 */
	public int doShareVideo(GSharePlatformType type,
		String strTitle, String strDesc, String imgPath, String strVideoURL,
		GShareListener listener) 
	{
		log("doShareVideo");
		
		GShareBaseMedia media;
		// As with music, QZone turns the video into a web-page share whose page URL is the video
		// URL.
		if (type == GSharePlatformType.QZONE_PLATFORM) {
			GShareWebMedia webMedia = new GShareWebMedia();
			webMedia.setTitle(strTitle);
			webMedia.setDescription(strDesc);
			
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			if (bitmap != null) {
				
				log("doShareVideo setThumb");
				webMedia.setThumb(bitmap);
			}
			
			webMedia.setWebPageUrl(strVideoURL);
			
			media = webMedia;
		}
		else {
			GShareVendorSDKVideoMedia videoMedia = new GShareVendorSDKVideoMedia();
			videoMedia.setTitle(strTitle);
			videoMedia.setDescription(strDesc);
			
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
			if (bitmap != null) {
				
				log("doShareVideo setThumb");
				videoMedia.setThumb(bitmap);
			}
			
			// The video URL is set even when the cover image fails to decode.
			videoMedia.setVideoUrl(strVideoURL);
			
			media = videoMedia;
		}
		
		GShareInterface.doShareWithVendorSDK(getActivity(), type, media, listener);
		
		return nTokenKey++;
	}
	
	
	/**
	 * 设置当前活动对象
	 * @param activity 当前活动对象
	 */
	public void setCurrentActivity(Activity activity)
	{
		// Passing null restores the fallback to UnityPlayer.currentActivity.
		mActivity = activity;
	}
	
	
	/**
	 * 设置微信AppID
	 * @param appID
	 */
	public void setWXAppID(String appID)
	{
		// These setters are static forwards, so they work even when the constructor skipped SDK
		// setup.
		GShareInterface.setWXAppID(appID);
	}
	
	
	/**
	 * 设置QQAppID
	 * @param appID
	 */
	public void setQQAppID(String appID)
	{
		GShareInterface.setQQAppID(appID);
	}
	
	
	/**
	 * 设置新浪微博AppKey
	 * @param appKey
	 */
	public void setSinaWBAppKey(String appKey)
	{
		GShareInterface.setSinaWBAppKey(appKey);
	}
	
	
	/**
	 * 当活动返回结果时回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, 
		Intent data) 
	{
		
		// The host activity must forward its results here so GShareInterface can hand them to the
		// platform engines.
		GShareInterface.onActivityResult(requestCode, resultCode, data);
	}	
}
