/*
 * Handler that an entry activity drives from its onCreate and onNewIntent. Each intent goes to the
 * WeChat open SDK, which calls back onReq or onResp. A share answer goes to the listener and
 * platform type that GShareWXEngine stored at the last share. Each outcome is also submitted
 * through GShareDataSubmitMgr under its own code.
 */
package com.ralbelio.gshare.weixin;

import android.app.Activity;

import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformConfig;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answers through the WeChat entry activity and reports a share answer to the
 * listener of the last WeChat share.
 */
public class GShareWXCallback implements IWXAPIEventHandler {

	/**
	 * Created lazily on the first intent and reused for later intents on the same callback object.
	 */
	private IWXAPI m_wxApi = null;

	public GShareWXCallback()
	{
	}

	public void onCreate(Activity activity)
	{
		handleIntent(activity);
	}

	public void onNewIntent(Activity activity)
	{
		handleIntent(activity);
	}

	private void handleIntent(Activity activity)
	{
		if (m_wxApi == null)
		{
			GSharePlatformConfig.GShareWeiXinPlatform platform = (GSharePlatformConfig.GShareWeiXinPlatform) GSharePlatformConfig.getPlatform(GSharePlatformType.WEIXIN_PLATFORM);
			// The app id comes from the WEIXIN_PLATFORM config even for a Moments share; a missing
			// config gives a null app id.
			m_wxApi = WXAPIFactory.createWXAPI(activity, platform == null ? null : platform.getAppID());
		}

		// getIntent returns the intent last passed to setIntent, so for onNewIntent the activity
		// must call setIntent first, or the old intent is handled again.
		boolean bHandled = m_wxApi.handleIntent(activity.getIntent(), this);
		GShareBaseUtility.doLogger("wechat callback handle intent result is:" + bHandled);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		// The entry activity also receives other WeChat answers (e.g. sign-in); only share answers are reported.
		if (!(resp instanceof SendMessageToWX.Resp))
		{
			return;
		}

		// Read when the answer arrives, so if another share started in between, its listener
		// receives this answer.
		GShareListener listener = GShareWXEngine.sm_shareListener;
		GSharePlatformType type = GShareWXEngine.sm_shareType;
		// Only ERR_OK and ERR_USER_CANCEL get their own branch; every other code goes to onError.
		switch (resp.errCode)
		{
			case BaseResp.ErrCode.ERR_OK:
			{
				GShareBaseUtility.doLogger("wechat share complete.");
				if (listener != null)
				{
					listener.onComplete(type);
				}

				//submit share data
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20000103");
			}
			break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
			{
				GShareBaseUtility.doLogger("wechat share canceled");
				if (listener != null)
				{
					listener.onCancel(type);
				}

				//submit share data
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20990101");
			}
			break;

			default:
			{
				// errCode -4 with errStr "x" gives "errcode=-4 errmsg=x"; a null errStr prints as
				// "errmsg=null".
				String strMsg = "errcode=" + resp.errCode + " errmsg=" + resp.errStr;
				GShareLogUtils.e(strMsg);
				GShareBaseUtility.doLogger("wechat share error, error msg is: " + strMsg);
				if (listener != null)
				{
					listener.onError(type, strMsg);
				}

				//submit share data
				GShareDataSubmitMgr.getInstance().setMsg(strMsg);
				// setMsg runs first so the error submission carries this message.
				GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
			}
			break;
		}
	}
}
