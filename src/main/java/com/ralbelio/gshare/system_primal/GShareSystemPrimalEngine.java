/*
 * Shares media through an ordinary Android share intent locked to the target platform's app,
 * without any vendor SDK. share maps the platform type to a package and builds the intent from the
 * media class in buildIntent, then starts it. Afterwards it reports to the listener and posts an
 * analytics record with either the error code or the success code. One instance serves the whole
 * process.
 */
package com.ralbelio.gshare.system_primal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralbelio.gshare.GShareDataSubmitMgr;
import com.ralbelio.gshare.GSharePlatformType;
import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalImageMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareLogUtils;
import com.ralbelio.gshare.util.GShareUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares through the system: an ACTION_SEND (or ACTION_SEND_MULTIPLE) intent aimed at the chosen
 * platform's app.
 */
public class GShareSystemPrimalEngine
{
    private static GShareSystemPrimalEngine sm_instance = null;

    /**
     * The first Context passed is kept for the whole process; contexts given to later calls are
     * ignored.
     */
    public static synchronized GShareSystemPrimalEngine getInstance(Context context)
    {
        if (sm_instance == null)
        {
            sm_instance = new GShareSystemPrimalEngine(context);
        }

        return sm_instance;
    }

    private final Context m_context;

    private GShareSystemPrimalEngine(Context context)
    {
        m_context = context;
    }

    /**
     * Both WeChat targets open the same app, as do QQ and QZone; SDK_CHOOSE_PLATFORM gets null.
     */
    private static String getPackageName(GSharePlatformType type)
    {
        switch (type)
        {
            case WEIXIN_PLATFORM:
            case WEIXIN_CIRCLE_PLATFORM:
                return "com.tencent.mm";
            case QQ_PLATFORM:
            case QZONE_PLATFORM:
                return "com.tencent.mobileqq";
            case SINA_WB_PLATFORM:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    /**
     * Text as text/plain; image, video and music paths as image/*, video/*, audio/* streams with
     * the description as text; web media as text/plain with title, description and link. Any
     * other media is reported as unsupported.
     */
    private static Intent buildIntent(GShareBaseMedia media)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (media instanceof GShareTextMedia)
        {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, ((GShareTextMedia) media).getText());
        }
        else if (media instanceof GShareWebMedia)
        {
            GShareWebMedia webMedia = (GShareWebMedia) media;
            ArrayList<String> parts = new ArrayList<>();
            // Empty parts are skipped, e.g. title "Game", an empty description and link "L" give
            // the text "Game\nL".
            for (String part : new String[]{webMedia.getTitle(), webMedia.getDescription(), webMedia.getWebPageUrl()})
            {
                if (!TextUtils.isEmpty(part))
                {
                    parts.add(part);
                }
            }
            intent.setType("text/plain");
            // The subject is the title even when the title is empty or null.
            intent.putExtra(Intent.EXTRA_SUBJECT, webMedia.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", parts));
        }
        else if (media instanceof GShareSystemPrimalMedia)
        {
            GShareSystemPrimalMedia primalMedia = (GShareSystemPrimalMedia) media;
            ArrayList<Uri> uris = new ArrayList<>();
            for (String strPath : primalMedia.getMediaPaths())
            {
                uris.add(Uri.fromFile(new File(strPath)));
            }

            // No paths leave the intent without a stream, one path sends a single Uri with
            // ACTION_SEND, and two or more switch to ACTION_SEND_MULTIPLE with the whole list.
            if (uris.size() > 1)
            {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            else if (uris.size() == 1)
            {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }

            if (media instanceof GShareSystemPrimalImageMedia)
            {
                intent.setType("image/*");
            }
            else if (media instanceof GShareSystemPrimalVideoMedia)
            {
                intent.setType("video/*");
            }
            else
            {
                intent.setType("audio/*");
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, primalMedia.getMediaName());
            intent.putExtra(Intent.EXTRA_TEXT, primalMedia.getDescription());
        }
        else
        {
            // A null intent is how share learns that the media is unsupported.
            return null;
        }

        return intent;
    }

    public void share(Activity activity, GSharePlatformType type, GShareBaseMedia media, GShareListener listener)
    {
        final String strPackageName = getPackageName(type);
        // Built before the checks, but used only when the target app is found.
        Intent intent = buildIntent(media);
        String strMsg = null;
        // The install check runs first, so a missing app is reported even when the media is also
        // unsupported; a null package puts the text "null" into the message.
        if (strPackageName == null || !GShareUtils.isInstalled(m_context, new ComponentName(strPackageName, "")))
        {
            strMsg = "系统分享失败，目标应用未安装：" + strPackageName;
        }
        else if (intent == null)
        {
            strMsg = "系统分享失败，不支持的媒体类型。";
        }
        else
        {
            // Limits the intent to that app, so only its activities can receive the share.
            intent.setPackage(strPackageName);
            try
            {
                // Any exception from starting the intent, e.g. no matching activity in that app,
                // becomes the error message.
                activity.startActivity(intent);
            }
            catch (Exception e)
            {
                strMsg = "系统分享失败，无法打开目标应用：" + e.getMessage();
            }
        }

        if (strMsg != null)
        {
            GShareLogUtils.e(strMsg);
            if (listener != null)
            {
                listener.onError(type, strMsg);
            }

            //submit share data
            GShareDataSubmitMgr.getInstance().setMsg(strMsg);
            // setMsg runs first, because startupDataSubmit clears the message after this record.
            GShareDataSubmitMgr.getInstance().startupDataSubmit("20990102");
            return;
        }

        GShareBaseUtility.doLogger("system primal share started, the target package is:" + strPackageName);
        if (listener != null)
        {
            // Success here means the target app was opened, not that the user finished sharing; no
            // later result comes back.
            listener.onComplete(type);
        }

        //submit share data
        GShareDataSubmitMgr.getInstance().startupDataSubmit("20000103");
    }
}
