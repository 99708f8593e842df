/*
 * Static facade for a sharing SDK. A lazily built singleton captures the context, reports SDK, app
 * and channel values to GShareDataSubmitMgr, and fills three parallel lists that drive the
 * platform chooser dialog. Platform app IDs are set directly or from a cloud JSON config that is
 * fetched on a background thread; that config also picks the channel record whose signature later
 * gates vendor-SDK sharing. A share request either opens a GShareDialog filtered by media type and
 * re-enters with the picked platform, or goes to a cached per-platform engine, falling back to the
 * system share engine after converting the media. Several static methods read m_context, so
 * getInstance with a non-null context must run before them.
 */
package com.ralbelio.gshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.listener.GShareRecordListener;
import com.ralbelio.gshare.qq.GShareQQEngine;
import com.ralbelio.gshare.record.GRecordEngine;
import com.ralbelio.gshare.share_dialog.GShareDialog;
import com.ralbelio.gshare.share_media.GShareBaseMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalImageMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalMusicMedia;
import com.ralbelio.gshare.share_media.GShareSystemPrimalVideoMedia;
import com.ralbelio.gshare.share_media.GShareTextMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKImageMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKMusicMedia;
import com.ralbelio.gshare.share_media.GShareVendorSDKVideoMedia;
import com.ralbelio.gshare.share_media.GShareWebMedia;
import com.ralbelio.gshare.sina.GShareSinaWBEngine;
import com.ralbelio.gshare.system_primal.GShareSystemPrimalEngine;
import com.ralbelio.gshare.util.GShareBaseUtility;
import com.ralbelio.gshare.util.GShareBitmapUtils;
import com.ralbelio.gshare.weixin.GShareWXCallback;
import com.ralbelio.gshare.weixin.GShareWXEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GShareInterface {

    /**
     * Logged by the constructor and handed to GShareDataSubmitMgr, so submitted data carries this
     * SDK version.
     */
    private static final String GSHARE_SDK_VERSION = "2.4.1.8";

    /**
     * Values of "platform_id" in the cloud config: 0 selects setWXAppID, 1 selects setQQAppID and
     * 2 selects setSinaWBAppKey. Any other ID is parsed but ignored.
     */
    private static final int SINA_WB_PLATFORM_LARGE_ASSORTMENT_TYPE = 2;
    private static final int QQ_PLATFORM_LARGE_ASSORTMENT_TYPE = 1;
    private static final int WEIXIN_PLATFORM_LARGE_ASSORTMENT_TYPE = 0;

    /**
     * Single instance; the constructor's only lasting effect is on the static fields below.
     */
    private static GShareInterface sm_shareInterface = null;

    /**
     * The context of the first call wins, and later contexts are ignored. If that first context is
     * null, the instance is still created without any setup, and every later call returns that
     * same unset instance.
     */
    public static GShareInterface getInstance(Context context)
    {
        if (sm_shareInterface == null)
        {
            sm_shareInterface = new GShareInterface(context);
        }

        return sm_shareInterface;
    }

    /**
     * Engines cached by platform type, filled lazily by getShareEngine. onActivityResult forwards
     * results only to engines already in this map.
     */
    private static final Map<GSharePlatformType, GShareBaseEngine> m_mapShareEngine =  new HashMap<>();

    /**
     * Set only by the constructor, and only when its context is non-null.
     * setPlatformSupportOptions, doRecordShare, translateMediaFromSDKToPrimal, the engines'
     * onCreate and the system engine all read it.
     */
    private static Context m_context = null;

    /**
     * Shared between onCreateWXEntryActivity and onNewIntentWXEntryActivity so that a new intent
     * reaches the same callback object.
     */
    private static GShareWXCallback m_wxCallback = null;

    private GShareInterface(Context context)
    {
        // Logging happens before the null check, so the version is reported even when setup is
        // skipped.
        GShareBaseUtility.doLogger("current share engine version name is:" + GSHARE_SDK_VERSION);
        if (context == null)
        {
            GShareBaseUtility.doLogger("the context param is null.");
        }
        else
        {

            GShareDataSubmitMgr.getInstance().setSdkVersion(GSHARE_SDK_VERSION);
            // The channel ID reported here comes from the same GShareBaseUtility.getChannelID used
            // later to pick the cloud-config channel.
            final String strChannelId = GShareBaseUtility.getChannelID(context);
            GShareDataSubmitMgr.getInstance().setChannelID(strChannelId);

            m_context = context;
            // Drawables are looked up by name in the host app's package, so the host must provide
            // resources with these names.
            final int nWeiXinIconResID = GShareBaseUtility.getResourceId(m_context, "ic_share_wx", "drawable", m_context.getPackageName());
            final int nWeiXinFriendsIconResID = GShareBaseUtility.getResourceId(m_context, "ic_share_wx_friends", "drawable", m_context.getPackageName());
            final int nQQIconResID = GShareBaseUtility.getResourceId(m_context, "ic_share_qq", "drawable", m_context.getPackageName());
            final int nQZSpaceIconResID = GShareBaseUtility.getResourceId(m_context, "ic_share_qq_space", "drawable", m_context.getPackageName());
            final int nSinaWBIconResID = GShareBaseUtility.getResourceId(m_context, "ic_share_xl", "drawable", m_context.getPackageName());

            // The texts, icons and platform types are appended in the same order, so index i in
            // each list describes one platform. Every filter and click handler depends on that
            // alignment. Because the constructor runs once per process, these lists are filled
            // only once here.
            m_GShareDialog_Texts.addAll(Arrays.asList("微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"));
            m_GShareDialog_Imgs.addAll(Arrays.asList(nWeiXinIconResID, nWeiXinFriendsIconResID, nQQIconResID, nQZSpaceIconResID, nSinaWBIconResID));
            m_GShareDialog_platformTypes.addAll(Arrays.asList(GSharePlatformType.WEIXIN_PLATFORM, GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, GSharePlatformType.QQ_PLATFORM, GSharePlatformType.QZONE_PLATFORM, GSharePlatformType.SINA_WB_PLATFORM));

            // fall back to the local version name only when no app version was set yet
            if (m_strAppVersion == null || TextUtils.isEmpty(m_strAppVersion))
            {
                // Reached only when setAppVersion has not already stored a non-empty version
                // before the first getInstance.
                final String strAppVersion = GShareBaseUtility.getLocalVersionName(m_context);
                setAppVersion(strAppVersion);
            }

            // A config already given to initSubmitDataConfig with a non-empty string takes
            // priority over the bundled asset.
            if (!m_bIsSubmitDataConfigInitSucceed)
            {
                // The asset result goes through the same null and empty check in
                // initSubmitDataConfig, so a missing or empty asset leaves the flag false.
                final String strSubmitDataConfigInfo = GShareBaseUtility.readTxtFileInAssets(m_context, "submit_data_config.json");
                initSubmitDataConfig(strSubmitDataConfigInfo);
            }

            initPhotoError();
        }
    }

    /**
     * True once any non-empty config string has been handed to GShareDataSubmitMgr, whatever that
     * call returned.
     */
    private static boolean m_bIsSubmitDataConfigInitSucceed = false;

    /**
     * Returns -1 without touching the manager for null or empty input. Otherwise it sets the
     * success flag first and then returns the manager's own result code.
     */
    public static int initSubmitDataConfig(String strApiSubmitDataConfigInfo)
    {
        int nSubmitDataConfig = -1;
        if (strApiSubmitDataConfigInfo != null && !TextUtils.isEmpty(strApiSubmitDataConfigInfo))
        {
            m_bIsSubmitDataConfigInitSucceed = true;

            nSubmitDataConfig = GShareDataSubmitMgr.getInstance().initSubmitDataConfig(strApiSubmitDataConfigInfo);
        }

        return nSubmitDataConfig;
    }

    private static String m_strAppVersion = null;
    /**
     * Null or empty input is ignored, so an earlier value is kept and the constructor's fallback
     * can still apply.
     */
    public static void setAppVersion(String strAppVersion)
    {
        if (strAppVersion != null && !TextUtils.isEmpty(strAppVersion))
        {
            m_strAppVersion = strAppVersion;

            GShareDataSubmitMgr.getInstance().setAppVersion(m_strAppVersion);
        }
    }

    /**
     * Empty or null IDs are dropped and never passed on, so they cannot clear a previously set
     * user ID.
     */
    public static void setUserID(String strUserID)
    {
        if (strUserID != null && !TextUtils.isEmpty(strUserID))
        {
            GShareDataSubmitMgr.getInstance().setUserID(strUserID);
        }
    }

    /**
     * Always replaces the callback with a fresh one, discarding any callback created earlier by
     * onNewIntentWXEntryActivity.
     */
    public static void onCreateWXEntryActivity(Activity activity)
    {
        m_wxCallback = new GShareWXCallback();
        m_wxCallback.onCreate(activity);
    }

    /**
     * Creates a callback on demand when the activity is delivered a new intent without
     * onCreateWXEntryActivity having run first.
     */
    public static void onNewIntentWXEntryActivity(Activity activity)
    {
        if (m_wxCallback == null)
        {
            m_wxCallback = new GShareWXCallback();
        }

        m_wxCallback.onNewIntent(activity);
    }

    /**
     * Set only inside setPlatformAppID, that is, only when a channel or package match was found. A
     * failed download or an unmatched channel leaves it false, so initChannelShareEnv can try
     * again.
     */
    private static boolean m_bIsChannelShareEnvInitSucceed = false;
    /**
     * Package name to channel, filled during parsing. The first channel seen for each package name
     * is kept.
     */
    private static Map<String, GShareChannelInfos> m_mapPackageNameShareInfos = new HashMap<>();
    /**
     * Platform entries from "default_gshare_infos". They fill in platforms a matched channel does
     * not list.
     */
    private static GShareChannelInfos m_defaultChannelInfos = null;
    /**
     * The channel chosen by the last finished config run, or null. Only the signature check in
     * doShareWithVendorSDK reads it.
     */
    private static GShareChannelInfos m_curChannelShareInfos = null;
    /**
     * One {platform_id, app_id} pair from the config. A missing "platform_id" leaves 0, which is
     * the ID that selects setWXAppID.
     */
    private static class GShareChannelSharePlatformInfo
    {
        public int m_nPlatformID;
        public String m_strAppID;
    }

    /**
     * One entry of "channels_gshare_infos". m_strSignature stays null when the key is absent, and
     * that disables the signature check for the channel.
     */
    private static class GShareChannelInfos
    {
        public String m_strChannelID;
        public String m_strPackageName;
        public String m_strSignature;
        public List<GShareChannelSharePlatformInfo> m_lstSharePlatformsInfos = new ArrayList<>();
    }

    /**
     * Returns at once: the download, parsing and app-ID setup run on a new thread. Until that
     * thread finishes, m_curChannelShareInfos stays null, so vendor shares started meanwhile skip
     * the signature check. The thread is not joined.
     */
    public static void initChannelShareEnv(final Context context, String strCloudConfigUrl)
    {
        if(m_bIsChannelShareEnvInitSucceed)
        {
            GShareBaseUtility.doLogger("the channel share env is already initialized succeed.");
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // On an empty or failed download nothing changes, and the retry flag stays false.
                final String strChannelInfoJson = GShareBaseUtility.downloadTxtFile(strCloudConfigUrl);
                if (strChannelInfoJson != null && !TextUtils.isEmpty(strChannelInfoJson)) {
                    GShareBaseUtility.doLogger("the cloud config file info is:" + strChannelInfoJson);
                    // Parsing also fills the static default and package-name tables as a side
                    // effect, which the branches below read.
                    final Map<String, GShareChannelInfos> mapChannelsInfos = parseChannelsCloudConfig(strChannelInfoJson);

                    String strCurChannelID = GShareBaseUtility.getChannelID(context);
                    GShareChannelInfos curChannelInfos = null;
                    // Match by channel ID first. Only when that fails, or the ID is empty, is the
                    // package name tried.
                    if (strCurChannelID != null && !TextUtils.isEmpty(strCurChannelID) && mapChannelsInfos.containsKey(strCurChannelID)) {
                        curChannelInfos = mapChannelsInfos.get(strCurChannelID);
                        setPlatformAppID(curChannelInfos);
                    } else {
                        // Fallback for builds whose channel is missing from the config: the first
                        // channel entry for the same package name supplies the app IDs and the
                        // signature.
                        final String strPackageName = context.getPackageName();
                        if (strPackageName != null && !TextUtils.isEmpty(strPackageName) && m_mapPackageNameShareInfos.containsKey(strPackageName)) {
                            curChannelInfos = m_mapPackageNameShareInfos.get(strPackageName);
                            setPlatformAppID(curChannelInfos);
                            GShareBaseUtility.doLogger("current channel is not exist in the share cloud config file. set platform app ID With package name");
                        } else {
                            GShareBaseUtility.doLogger("current channel is not exist in the share cloud config file.");
                        }
                    }

                    // Assigned even when no match was found, so a null here later disables the
                    // signature check rather than blocking shares.
                    m_curChannelShareInfos = curChannelInfos;
                } else {
                    GShareBaseUtility.doLogger("init with cloud config file failed, because the file download failed.");
                }
            }

            // Merges and applies the matched channel's platform list. The list is changed in
            // place, so the merged entries also persist in the parsed maps.
            private void setPlatformAppID(GShareChannelInfos channelInfos) {
                // A default entry is added only when the channel lists no entry with the same
                // platform ID. For example, if the channel lists ID 0 and the defaults list 0, 1
                // and 2, the channel keeps its own ID 0 app ID and gains the default entries for 1
                // and 2.
                if (m_defaultChannelInfos != null) {
                    for (GShareChannelSharePlatformInfo defaultSharePlatform : m_defaultChannelInfos.m_lstSharePlatformsInfos) {
                        boolean bIsFind = false;
                        for (GShareChannelSharePlatformInfo sharePlatformInfo : channelInfos.m_lstSharePlatformsInfos) {
                            if (defaultSharePlatform.m_nPlatformID == sharePlatformInfo.m_nPlatformID) {
                                bIsFind = true;
                            }
                        }

                        if (!bIsFind) {
                            // The default entry object itself is shared, not copied, into the
                            // channel's list.
                            channelInfos.m_lstSharePlatformsInfos.add(defaultSharePlatform);
                        }
                    }
                }

                //初始化channel的分享环境成功
                m_bIsChannelShareEnvInitSucceed = true;

                //为每个分享平台设置对应的app id
                for (GShareChannelSharePlatformInfo sharePlatformInfo : channelInfos.m_lstSharePlatformsInfos)
                {
                    final int nPlatformID = sharePlatformInfo.m_nPlatformID;
                    // When a platform ID appears more than once, each entry is applied in list
                    // order, so the last app ID wins. Each setter ignores a null or empty app ID.
                    switch (nPlatformID)
                    {
                        case WEIXIN_PLATFORM_LARGE_ASSORTMENT_TYPE:
                        {
                            GShareBaseUtility.doLogger("current channel wechat app id is:" + sharePlatformInfo.m_strAppID);
                            setWXAppID(sharePlatformInfo.m_strAppID);
                        }
                        break;

                        case QQ_PLATFORM_LARGE_ASSORTMENT_TYPE:
                        {
                            GShareBaseUtility.doLogger("current channel qq app id is:" + sharePlatformInfo.m_strAppID);
                            setQQAppID(sharePlatformInfo.m_strAppID);
                        }
                        break;

                        case SINA_WB_PLATFORM_LARGE_ASSORTMENT_TYPE:
                        {
                            GShareBaseUtility.doLogger("current channel sina weibo app id is:" + sharePlatformInfo.m_strAppID);
                            setSinaWBAppKey(sharePlatformInfo.m_strAppID);
                        }
                        break;

                        default:
                            break;
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Expected shape: an optional "default_gshare_infos" array of {platform_id, app_id}, and an
     * optional "channels_gshare_infos" array of {channel_id, package_name, signature,
     * gshare_infos[]}. Keys that are null or absent are skipped, and arrays of the wrong type are
     * ignored.
     */
    private static Map<String, GShareChannelInfos> parseChannelsCloudConfig(String strConfig)
    {
        Map<String, GShareChannelInfos> mapRet = new HashMap<>();
        try
        {
            JSONObject jo = new JSONObject(strConfig);

            if (!jo.isNull("default_gshare_infos"))
            {
                final Object oDefaultSharePlatformsInfos = jo.get("default_gshare_infos");
                // A non-array value under the key is silently skipped rather than treated as an
                // error.
                if (oDefaultSharePlatformsInfos instanceof JSONArray)
                {
                    JSONArray jaDefaultSharePlatformsInfos = (JSONArray) oDefaultSharePlatformsInfos;
                    for (int i = 0; i < jaDefaultSharePlatformsInfos.length(); i++)
                    {
                        // getJSONObject throws when an element is not an object, and that
                        // exception ends the whole parse through the catch below.
                        final JSONObject joSharePlatformInfo = jaDefaultSharePlatformsInfos.getJSONObject(i);

                        GShareChannelSharePlatformInfo info = new GShareChannelSharePlatformInfo();

                        if (!joSharePlatformInfo.isNull("platform_id"))
                        {
                            info.m_nPlatformID = joSharePlatformInfo.getInt("platform_id");
                        }
                        if (!joSharePlatformInfo.isNull("app_id"))
                        {
                            info.m_strAppID = joSharePlatformInfo.getString("app_id");
                        }

                        // The defaults holder is static and is only appended to, so a second
                        // successful parse adds its defaults after those of the first.
                        if (m_defaultChannelInfos == null)
                        {
                            m_defaultChannelInfos = new GShareChannelInfos();
                        }

                        m_defaultChannelInfos.m_lstSharePlatformsInfos.add(info);
                    }
                }
            }

            if (!jo.isNull("channels_gshare_infos"))
            {
                final Object oChannelsGShareInfos = jo.get("channels_gshare_infos");
                if (oChannelsGShareInfos instanceof JSONArray) {
                    JSONArray jaChannelsGShareInfos = (JSONArray) oChannelsGShareInfos;
                    for (int i = 0; i < jaChannelsGShareInfos.length(); i++) {
                        // A fresh holder is made for each array element, so fields missing from
                        // one channel never inherit values from another.
                        GShareChannelInfos channelInfo = new GShareChannelInfos();

                        final JSONObject joChannelInfo = jaChannelsGShareInfos.getJSONObject(i);

                        if (!joChannelInfo.isNull("channel_id"))
                        {
                            channelInfo.m_strChannelID = joChannelInfo.getString("channel_id");
                        }

                        if (!joChannelInfo.isNull("package_name"))
                        {
                            channelInfo.m_strPackageName = joChannelInfo.getString("package_name");
                        }

                        if (!joChannelInfo.isNull("signature"))
                        {
                            channelInfo.m_strSignature = joChannelInfo.getString("signature");
                        }

                        if (!joChannelInfo.isNull("gshare_infos")) {
                            final Object oSharePlatformInfos = joChannelInfo.get("gshare_infos");

                            if (oSharePlatformInfos instanceof JSONArray) {
                                final JSONArray jaSharePlatformInfos = (JSONArray) oSharePlatformInfos;
                                for (int j = 0; j < jaSharePlatformInfos.length(); j++) {
                                    final JSONObject joSharePlatformInfo = jaSharePlatformInfos.getJSONObject(j);

                                    GShareChannelSharePlatformInfo info = new GShareChannelSharePlatformInfo();

                                    if (!joSharePlatformInfo.isNull("platform_id"))
                                    {
                                        info.m_nPlatformID = joSharePlatformInfo.getInt("platform_id");
                                    }

                                    if (!joSharePlatformInfo.isNull("app_id"))
                                    {
                                        info.m_strAppID = joSharePlatformInfo.getString("app_id");
                                    }

                                    channelInfo.m_lstSharePlatformsInfos.add(info);
                                }
                            }
                        }
                        // A channel without "channel_id" is stored under a null key. The lookup in
                        // initChannelShareEnv requires a non-empty ID, so such an entry can only
                        // be reached through its package name.
                        mapRet.put(channelInfo.m_strChannelID, channelInfo);
                        // Keeps the first channel for each package name. A later channel with the
                        // same package name is reachable only through its own channel ID.
                        if (!m_mapPackageNameShareInfos.containsKey(channelInfo.m_strPackageName))
                        {
                            m_mapPackageNameShareInfos.put(channelInfo.m_strPackageName, channelInfo);
                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            // Any malformed value stops parsing. The channels added so far are still returned, and
            // defaults already appended stay in place.
            e.printStackTrace();
        }

        return mapRet;
    }


    /**
     * Creates one engine per platform type on first use and caches it. WEIXIN_PLATFORM and
     * WEIXIN_CIRCLE_PLATFORM get separate GShareWXEngine instances, as do the two QQ types. Types
     * without a case, such as SDK_CHOOSE_PLATFORM, return null and are not cached.
     */
    public static GShareBaseEngine getShareEngine(GSharePlatformType type)
    {
        GShareBaseEngine engine = m_mapShareEngine.get(type);
        if (engine == null)
        {
            switch (type)
            {
                case WEIXIN_PLATFORM:
                {
                    engine = new GShareWXEngine();
                    m_mapShareEngine.put(type, engine);
                }
                break;

                case WEIXIN_CIRCLE_PLATFORM:
                {
                    engine = new GShareWXEngine();
                    m_mapShareEngine.put(type, engine);
                }
                break;

                case QQ_PLATFORM:
                {
                    engine = new GShareQQEngine();
                    m_mapShareEngine.put(type, engine);
                }
                break;

                case QZONE_PLATFORM:
                {
                    engine = new GShareQQEngine();
                    m_mapShareEngine.put(type, engine);
                }
                break;

                case SINA_WB_PLATFORM:
                {
                    engine = new GShareSinaWBEngine();
                    m_mapShareEngine.put(type, engine);
                }
                break;

                default:
                    break;
            }
        }

        return engine;
    }

    /**
     * Called by the constructor, and public so hosts can call it again.
     */
    public static void initPhotoError()
    {
        // setVmPolicy installs a policy built from a fresh builder, replacing whatever VM policy
        // the process had before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * When m_context is set, logs the package name and signature MD5 next to the ID, which lets
     * the host compare what the platform console expects. The ID is stored in GSharePlatformConfig
     * only when non-empty, so an empty value cannot clear an earlier one.
     */
    public static void setWXAppID(String strAppId)
    {
        if (m_context != null)
        {
            String strCurPackgeName = m_context.getPackageName();
            String strCurSignatureMD5 = GShareBaseUtility.getSignatureMD5(m_context);
            GShareBaseUtility.doLogger("into setWXAppID API, current package name is:" + strCurPackgeName + ", app signature is: " + strCurSignatureMD5 + ", WX app id is:" + strAppId);
        }

        if (strAppId != null && !TextUtils.isEmpty(strAppId))
        {
            GSharePlatformConfig.setWeixin(strAppId);
        }
    }

    /**
     * Same pattern as setWXAppID: log when a context exists, then store only a non-empty ID in the
     * QQ platform config.
     */
    public static void setQQAppID(String strAppId)
    {
        if (m_context != null)
        {
            String strCurPackgeName = m_context.getPackageName();
            String strCurSignatureMD5 = GShareBaseUtility.getSignatureMD5(m_context);
            GShareBaseUtility.doLogger("into setQQAppID API, current package name is:" + strCurPackgeName + ", app signature is: " + strCurSignatureMD5 + ", Tencent QQ app id is:" + strAppId);
        }

        if (strAppId != null && !TextUtils.isEmpty(strAppId))
        {
            GSharePlatformConfig.setQQ(strAppId);
        }
    }

    /**
     * Same pattern as setWXAppID, storing the key in the Sina WB platform config, which
     * isSupportedShareWithVendorSDK reads back through getAppKey.
     */
    public static void setSinaWBAppKey(String strAppId)
    {
        if (m_context != null)
        {
            String strCurPackgeName = m_context.getPackageName();
            String strCurSignatureMD5 = GShareBaseUtility.getSignatureMD5(m_context);
            GShareBaseUtility.doLogger("into setSinaWBAppKey API, current package name is:" + strCurPackgeName + ", app signature is: " + strCurSignatureMD5 + ", Sina weibo app key is:" + strAppId);
        }

        if (strAppId != null && !TextUtils.isEmpty(strAppId))
        {
            GSharePlatformConfig.setSinaWB(strAppId);
        }
    }

    /**
     * Passes the name and value straight to GShareDataSubmitMgr without any null or empty check of
     * its own.
     */
    public static void AddCustomFieldToDataCode(String strFieldName, String strFieldValue)
    {
        GShareDataSubmitMgr.getInstance().addCustomDataField(strFieldName, strFieldValue);
    }

    /**
     * Like AddCustomFieldToDataCode, a direct pass-through with no local checks.
     */
    public static void setCustomDataValue(final String strCustomKey, final String strCustomValue)
    {
        GShareDataSubmitMgr.getInstance().setCustomDataValue(strCustomKey, strCustomValue);
    }


    /**
     * Empty or null names are dropped, so the previously set scene name stays in effect.
     */
    public static void setSceneName(String strSceneName)
    {
        if (strSceneName != null && !TextUtils.isEmpty(strSceneName))
        {
            GShareDataSubmitMgr.getInstance().setSceneName(strSceneName);
        }
    }

    /**
     * The data submit with this fixed code runs whether or not a scene name was given. With a null
     * name, the earlier scene name is reused.
     */
    public static void intentToShare(String strSceneName)
    {
        if (strSceneName != null && !TextUtils.isEmpty(strSceneName))
        {
            setSceneName(strSceneName);
        }

        GShareDataSubmitMgr.getInstance().startupDataSubmit("20000101");
    }

    /**
     * True only when a channel was matched, both MD5 strings are non-empty and they are equal. Any
     * other case counts as a mismatch, including a signature that is present but empty.
     */
    private static boolean isMatchSignatureMD5()
    {
        if (m_curChannelShareInfos != null)
        {
            String strCurSignatureMD5 = GShareBaseUtility.getSignatureMD5(m_context);
            if (!strCurSignatureMD5.isEmpty() && !m_curChannelShareInfos.m_strSignature.isEmpty())
            {
                if (strCurSignatureMD5.equals(m_curChannelShareInfos.m_strSignature))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Forwarded only to GRecordEngine; share engines do not receive permission results.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GRecordEngine.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every cached share engine sees each result before GRecordEngine does, so each engine must
     * ignore request codes that are not its own.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<GSharePlatformType, GShareBaseEngine> entry : m_mapShareEngine.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
        GRecordEngine.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These recording methods are thin pass-throughs to the static GRecordEngine.
     */
    public static int getRecordStatus() {
        return GRecordEngine.getRecordStatus();
    }

    public static void initRecordService(Activity activity) {
        GRecordEngine.initRecordService(activity);
    }

    public static String getRecordFilePath() {
        return GRecordEngine.getRecordFilePath();
    }

    public static void startRecord(GShareRecordListener recordListener) {
        GRecordEngine.startRecord(recordListener);
    }

    public static void stopRecord() {
        GRecordEngine.stopRecord();
    }

    /**
     * The chooser is shown only when stopRecord reports success. On failure nothing is shown, and
     * the listener is not called.
     */
    public static void stopRecordAndShare(Activity activity, GShareListener shareListener) {
        boolean bResult = GRecordEngine.stopRecord();
        GShareBaseUtility.doLogger("stopRecordAndShare : GRecordEngine.stopRecord() = " + bResult);
        if (bResult) {
            final String strRecordSavePath = getRecordFilePath();
            GShareBaseUtility.doLogger("doShare  = strRecordSavePath = " + strRecordSavePath);
            doRecordShare(activity, shareListener, strRecordSavePath);
        }
    }

    /**
     * Builds a chooser offering at most the WEIXIN and QQ friend targets, each only when its bit
     * is set in m_platformOptions. The clicked position indexes platformTypes, which was filled in
     * the same order as titles and icons. If both bits are clear, the dialog is shown with no
     * entries.
     */
    private static void doRecordShare(Activity activity, GShareListener shareListener, String strRecordSavePath) {
        List<String> titles = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        final List<GSharePlatformType> platformTypes = new ArrayList<>();

        int nShareType = GShareInterface.WEIXIN_PLATFORM_SUPPORT_OPTION;
        boolean add = (m_platformOptions & nShareType) != 0;
        if (add) {
            titles.add("微信好友");
            final int nWeiXinResID = GShareBaseUtility.getResourceId(m_context, "ic_share_wx", "drawable", m_context.getPackageName());
            icons.add(nWeiXinResID);
            platformTypes.add(GSharePlatformType.WEIXIN_PLATFORM);
        }

        nShareType = GShareInterface.QQ_PLATFORM_SUPPORT_OPTION;
        add = (m_platformOptions & nShareType) != 0;
        if (add) {
            titles.add("QQ好友");
            final int nQQResID = GShareBaseUtility.getResourceId(m_context, "ic_share_qq", "drawable", m_context.getPackageName());
            icons.add(nQQResID);
            platformTypes.add(GSharePlatformType.QQ_PLATFORM);
        }

        GShareDialog dialog = new GShareDialog(activity, titles, icons);
        dialog.setOnClickListener(new GShareDialog.OnClickListener() {
            @Override
            public void OnClick(View view, int position) {
                // A new video media object is built on every click, and it always goes through the
                // system share path rather than a vendor SDK.
                GShareSystemPrimalVideoMedia media = new GShareSystemPrimalVideoMedia();
                media.setDescription("视频分享.");
                media.addMediaPath(strRecordSavePath);
                GSharePlatformType platformType = platformTypes.get(position);
                doShareWithSystemPrimal(activity, platformType, media, shareListener);
            }
        });

        dialog.show();
    }

    /**
     * Bit flags for setPlatformSupportOptions. For example 0x01 | 0x04 = 0x05 offers only
     * WEIXIN_PLATFORM and QQ_PLATFORM.
     */
    public static int WEIXIN_PLATFORM_SUPPORT_OPTION = 0x00000001;
    public static int WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION = 0x00000002;
    public static int QQ_PLATFORM_SUPPORT_OPTION = 0x00000004;
    public static int QZONE_PLATFORM_SUPPORT_OPTION = 0x00000008;
    public static int SINA_WB_PLATFORM_SUPPORT_OPTION = 0x00000010;
    /**
     * Defaults to all five bits (0x1F). doRecordShare reads it directly, while the vendor and
     * system choosers read the lists built from it.
     */
    private static int m_platformOptions = WEIXIN_PLATFORM_SUPPORT_OPTION | WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION | QQ_PLATFORM_SUPPORT_OPTION | QZONE_PLATFORM_SUPPORT_OPTION | SINA_WB_PLATFORM_SUPPORT_OPTION;
    private static List<String>			m_GShareDialog_Texts = new ArrayList<>();
    private static List<Integer>			m_GShareDialog_Imgs = new ArrayList<>();
    private static List<GSharePlatformType> m_GShareDialog_platformTypes = new ArrayList<>();

    /**
     * Rebuilds the three parallel chooser lists from scratch, always in the order WEIXIN,
     * WEIXIN_CIRCLE, QQ, QZONE, SINA_WB, regardless of how the bits were combined. Bits outside
     * 0x1F are stored in m_platformOptions but add no entries.
     */
    public static void setPlatformSupportOptions(int nShareOptions)
    {
        m_platformOptions = nShareOptions;

        // Clearing all three lists together keeps them aligned by index, which the click handlers
        // rely on.
        m_GShareDialog_Texts.clear();
        m_GShareDialog_Imgs.clear();
        m_GShareDialog_platformTypes.clear();

        boolean add = (WEIXIN_PLATFORM_SUPPORT_OPTION & nShareOptions) != 0;	if (add)
        {
            m_GShareDialog_Texts.add("微信好友");
            final int nWeiXinResID = GShareBaseUtility.getResourceId(m_context, "ic_share_wx", "drawable", m_context.getPackageName());
            m_GShareDialog_Imgs.add(nWeiXinResID);
            m_GShareDialog_platformTypes.add(GSharePlatformType.WEIXIN_PLATFORM);
        }

        add = (WEIXIN_CIRCLE_PLATFORM_SUPPORT_OPTION & nShareOptions) != 0;
        if (add)
        {
            m_GShareDialog_Texts.add("微信朋友圈");
            final int nWeiXinFriendsResID = GShareBaseUtility.getResourceId(m_context, "ic_share_wx_friends", "drawable", m_context.getPackageName());
            m_GShareDialog_Imgs.add(nWeiXinFriendsResID);
            m_GShareDialog_platformTypes.add(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM);
        }

        add = (QQ_PLATFORM_SUPPORT_OPTION & nShareOptions) != 0;
        if (add)
        {
            m_GShareDialog_Texts.add("QQ好友");
            final int nQQResID = GShareBaseUtility.getResourceId(m_context, "ic_share_qq", "drawable", m_context.getPackageName());
            m_GShareDialog_Imgs.add(nQQResID);
            m_GShareDialog_platformTypes.add(GSharePlatformType.QQ_PLATFORM);
        }

        add = (QZONE_PLATFORM_SUPPORT_OPTION & nShareOptions) != 0;
        if (add)
        {
            m_GShareDialog_Texts.add("QQ空间");
            final int nQZSpaceResID = GShareBaseUtility.getResourceId(m_context, "ic_share_qq_space", "drawable", m_context.getPackageName());
            m_GShareDialog_Imgs.add(nQZSpaceResID);
            m_GShareDialog_platformTypes.add(GSharePlatformType.QZONE_PLATFORM);
        }

        add = (SINA_WB_PLATFORM_SUPPORT_OPTION & nShareOptions) != 0;
        if (add)
        {
            m_GShareDialog_Texts.add("新浪微博");
            final int nSinaWBResID = GShareBaseUtility.getResourceId(m_context, "ic_share_xl", "drawable", m_context.getPackageName());
            m_GShareDialog_Imgs.add(nSinaWBResID);
            m_GShareDialog_platformTypes.add(GSharePlatformType.SINA_WB_PLATFORM);
        }
    }

    /**
     * SDK_CHOOSE_PLATFORM shows a filtered chooser, and the click calls back in with the concrete
     * type. Any other type shares directly, using the vendor engine or falling back to the system
     * share when the SDK is unusable or the channel signature does not match.
     */
    public static void doShareWithVendorSDK(Activity activity, GSharePlatformType type, GShareBaseMedia shareMedia, GShareListener shareListener)
    {
        final boolean bIsChooseShare = (type == GSharePlatformType.SDK_CHOOSE_PLATFORM);
        if (bIsChooseShare)
        {
            // Copies, so the per-media filtering below never shrinks the shared lists used by
            // later share requests.
            final List<String> titles = new ArrayList<>(m_GShareDialog_Texts);
            final List<Integer> icons = new ArrayList<>(m_GShareDialog_Imgs);
            final List<GSharePlatformType> platformTypes = new ArrayList<>(m_GShareDialog_platformTypes);

            // Entries are removed by their title text, and the same index is dropped from all
            // three lists so they stay aligned. For example, text media with all options set loses
            // QZONE (not web media) and then QQ, leaving WEIXIN, WEIXIN_CIRCLE and SINA_WB.
            if (!(shareMedia instanceof GShareWebMedia))
            {
                if (titles.contains("QQ空间"))
                {
                    final int nIndex = titles.indexOf("QQ空间");
                    titles.remove(nIndex);
                    icons.remove(nIndex);
                    platformTypes.remove(nIndex);
                }
            }

            if (shareMedia instanceof GShareTextMedia || shareMedia instanceof GShareVendorSDKVideoMedia)
            {
                if (titles.contains("QQ好友"))
                {
                    final int nIndex = titles.indexOf("QQ好友");
                    titles.remove(nIndex);
                    icons.remove(nIndex);
                    platformTypes.remove(nIndex);
                }
            }
            else if (shareMedia instanceof GShareVendorSDKMusicMedia)
            {
                if (titles.contains("新浪微博"))
                {
                    final int nIndex = titles.indexOf("新浪微博");
                    titles.remove(nIndex);
                    icons.remove(nIndex);
                    platformTypes.remove(nIndex);
                }
            }

            GShareDialog dialog = new GShareDialog(activity, titles, icons);
            dialog.setOnClickListener(new GShareDialog.OnClickListener()
            {
                @Override
                public void OnClick(View view, int pos)
                {
                    // Re-enters with the concrete type picked, so the non-choose branch below runs
                    // with the same media and listener.
                    GShareInterface.doShareWithVendorSDK(activity, platformTypes.get(pos), shareMedia, shareListener);
                }
            });

            dialog.show();
        }
        else
        {
            // The null check sits only on this branch. A null media in the chooser branch is
            // filtered as non-web and reaches this check after the user picks.
            if (shareMedia == null)
            {
                GShareBaseUtility.doLogger("share error, because the share media is null.");
                if (shareListener != null)
                {
                    shareListener.onError(type, "分享出错,因传入的Media为空.");
                }
                return;
            }

            // Either condition alone switches to the system share. A platform without vendor
            // support goes there even when its signature matches.
            boolean bIsUseSystemPrimalShare = false;
            boolean bIsSupportedShareWithVendorSDK = isSupportedShareWithVendorSDK(type);
            if (!bIsSupportedShareWithVendorSDK)
            {
                bIsUseSystemPrimalShare = true;
                GShareBaseUtility.doLogger("current app does not support sdk share, we will use the system primal share instead.");
            }

            // QQ and QZone shares skip the channel signature check
            if (type != GSharePlatformType.QQ_PLATFORM && type != GSharePlatformType.QZONE_PLATFORM)
            {
                // Applies only once initChannelShareEnv has matched a channel, and only when that
                // channel's config carried a signature.
                if (m_curChannelShareInfos != null)
                {
                    if (m_curChannelShareInfos.m_strSignature != null)
                    {
                        boolean bIsMatch = isMatchSignatureMD5();
                        if (!bIsMatch)
                        {
                            GShareBaseUtility.doLogger("current app signatureMD5 is not match, curChannelSignature is " + m_curChannelShareInfos.m_strSignature + ", we will use the system primal share instead.");
                            bIsUseSystemPrimalShare = true;
                        }
                    }
                }
            }

            if (bIsUseSystemPrimalShare)
            {
                // The converted media may be null, for example for media types the translator does
                // not handle. doShareWithSystemPrimal then reports the null-media error through
                // the listener.
                GShareBaseMedia primalMedia = translateMediaFromSDKToPrimal(shareMedia);
                GShareInterface.doShareWithSystemPrimal(activity, type, primalMedia, shareListener);
            }
            else
            {
                // The share type is recorded before the submit call so the submitted data refers
                // to this platform.
                GShareDataSubmitMgr.getInstance().setShareType(type);
                GShareDataSubmitMgr.getInstance().startupDataSubmit("20000102");

                // Engines are cached, but onCreate runs again before every share, so app IDs
                // changed since the last share take effect. For a type with no engine nothing
                // further happens, and the listener is not called.
                GShareBaseEngine engine = GShareInterface.getShareEngine(type);
                if (engine != null)
                {
                    GSharePlatformConfig.GSharePlatform platform = GSharePlatformConfig.getPlatform(type);
                    engine.onCreate(m_context, platform);

                    engine.share(activity, shareMedia, shareListener);
                }
            }
        }
    }

    /**
     * Mirrors doShareWithVendorSDK for the system share path. SDK_CHOOSE_PLATFORM shows a chooser
     * filtered by what the system share supports, and any other type goes straight to
     * GShareSystemPrimalEngine.
     */
    public static void doShareWithSystemPrimal(Activity activity, GSharePlatformType type, GShareBaseMedia shareMedia, GShareListener shareListener)
    {
        final boolean bIsChooseShare = (type == GSharePlatformType.SDK_CHOOSE_PLATFORM);
        if (bIsChooseShare)
        {
            final List<String> titles = new ArrayList<>(m_GShareDialog_Texts);
            final List<Integer> icons = new ArrayList<>(m_GShareDialog_Imgs);
            final List<GSharePlatformType> platformTypes = new ArrayList<>(m_GShareDialog_platformTypes);

            // Web media is rejected outright, with no dialog. The listener is called here without
            // a null check, unlike the direct branch below.
            if (shareMedia instanceof GShareWebMedia)
            {
                String strError = "系统分享失败，系统分享不支持网页分享";
                GShareBaseUtility.doLogger(strError);
                shareListener.onError(type, strError);
            }
            else
            {
                // Worked case: music media with all five options loses WEIXIN_CIRCLE (not an
                // image), QZONE and SINA_WB (video or music), then WEIXIN (music), leaving only
                // QQ_PLATFORM. Video keeps WEIXIN and QQ.
                if (!(shareMedia instanceof GShareSystemPrimalImageMedia))
                {
                    if (titles.contains("微信朋友圈"))
                    {
                        final int nIndex = titles.indexOf("微信朋友圈");
                        titles.remove(nIndex);
                        icons.remove(nIndex);
                        platformTypes.remove(nIndex);
                    }
                }

                if (shareMedia instanceof GShareSystemPrimalVideoMedia || shareMedia instanceof GShareSystemPrimalMusicMedia)
                {
                    if (titles.contains("QQ空间"))
                    {
                        final int nIndex = titles.indexOf("QQ空间");
                        titles.remove(nIndex);
                        icons.remove(nIndex);
                        platformTypes.remove(nIndex);
                    }

                    if (titles.contains("新浪微博"))
                    {
                        final int nIndex = titles.indexOf("新浪微博");
                        titles.remove(nIndex);
                        icons.remove(nIndex);
                        platformTypes.remove(nIndex);
                    }

                    if (shareMedia instanceof GShareSystemPrimalMusicMedia)
                    {
                        if (titles.contains("微信好友"))
                        {
                            final int nIndex = titles.indexOf("微信好友");
                            titles.remove(nIndex);
                            icons.remove(nIndex);
                            platformTypes.remove(nIndex);
                        }
                    }
                }

                GShareDialog dialog = new GShareDialog(activity, titles, icons);

                dialog.setOnClickListener(new GShareDialog.OnClickListener() {
                    @Override
                    public void OnClick(View view, int pos) {
                        // Re-enters with the picked concrete type, landing in the direct branch
                        // below.
                        GShareInterface.doShareWithSystemPrimal(activity, platformTypes.get(pos), shareMedia, shareListener);
                    }
                });

                dialog.show();
            }
        }
        else
        {
            // Returns without any callback when both the media and the listener are null.
            if (shareMedia == null)
            {
                if (shareListener != null)
                {
                    GShareBaseUtility.doLogger("share error, because the share media is null.");
                    shareListener.onError(type, "分享出错,因传入的Media为空.");
                }
                return;
            }

            // Recorded and submitted the same way as a vendor share, so both paths report the
            // chosen platform.
            GShareDataSubmitMgr.getInstance().setShareType(type);
            GShareDataSubmitMgr.getInstance().startupDataSubmit("20000102");

            GShareSystemPrimalEngine primalEngine = GShareSystemPrimalEngine.getInstance(m_context);
            if (primalEngine != null)
            {
                primalEngine.share(activity, type, shareMedia, shareListener);
            }
        }
    }

    /**
     * Vendor sharing needs four things: a platform config, a non-empty app ID or key, the platform
     * SDK class on the classpath and the platform's activity in the host app. Both QQ types need
     * two activities. Any missing piece returns false, which makes the caller use the system
     * share.
     */
    private static boolean isSupportedShareWithVendorSDK(GSharePlatformType platformType)
    {
        boolean bIsSupported = false;
        GSharePlatformConfig.GSharePlatform platform = GSharePlatformConfig.getPlatform(platformType);
        if (platform == null)
        {
            return bIsSupported;
        }

        boolean bIsShareClassExist = false;
        boolean bIsActivityExist = false;
        switch (platformType)
        {
            case WEIXIN_PLATFORM:
            case WEIXIN_CIRCLE_PLATFORM:
            {
                // The cast relies on GSharePlatformConfig returning the WeiXin platform subtype
                // for both WeChat platform types.
                GSharePlatformConfig.GShareWeiXinPlatform weiXinPlatform = (GSharePlatformConfig.GShareWeiXinPlatform)platform;
                String strWCID = weiXinPlatform.getAppID();
                if (strWCID == null || TextUtils.isEmpty(strWCID))
                {
                    GShareBaseUtility.doLogger("the wechat app id is does not set.");
                }
                else
                {
                    String strShareClassName = "com.tencent.mm.opensdk.openapi.IWXAPI";
                    bIsShareClassExist = GShareBaseUtility.isClassExist(strShareClassName);

                    GShareBaseUtility.doLogger("the " + strShareClassName + " exist status is:" + bIsShareClassExist);

                    String strActivityName = "com.ralbelio.gshare.weixin.GShareWXCallbackActivity";
                    bIsActivityExist = GShareBaseUtility.isActivityExist(m_context, strActivityName);

                    GShareBaseUtility.doLogger("the " + strActivityName + " exist status is:" + bIsActivityExist);
                }
            }
            break;

            case QQ_PLATFORM:
            case QZONE_PLATFORM:
            {
                GSharePlatformConfig.GShareQQPlatform qqPlatform = (GSharePlatformConfig.GShareQQPlatform)platform;
                String strQQID = qqPlatform.getAppID();
                if (strQQID == null || TextUtils.isEmpty(strQQID))
                {
                    GShareBaseUtility.doLogger("the qq app id is does not set.");
                }
                else
                {
                    String strShareClassName = "com.tencent.tauth.Tencent";
                    bIsShareClassExist = GShareBaseUtility.isClassExist(strShareClassName);

                    GShareBaseUtility.doLogger("the " + strShareClassName + " exist status is:" + bIsShareClassExist);

                    String strActivityName = "com.tencent.tauth.AuthActivity";
                    boolean bIsAuthActivityExist = GShareBaseUtility.isActivityExist(m_context, strActivityName);

                    GShareBaseUtility.doLogger("the " + strActivityName + " exist status is:" + bIsAuthActivityExist);

                    strActivityName = "com.tencent.connect.common.AssistActivity";
                    boolean bIsAssistActivityExist = GShareBaseUtility.isActivityExist(m_context, strActivityName);

                    GShareBaseUtility.doLogger("the " + strActivityName + " exist status is:" + bIsAssistActivityExist);

                    // Both activities are required, so a host that declares only one of them still
                    // falls back to the system share.
                    bIsActivityExist = bIsAuthActivityExist && bIsAssistActivityExist;
                }
            }
            break;

            case SINA_WB_PLATFORM:
            {
                GSharePlatformConfig.GShareSinaWBPlatform sinaWBPlatform = (GSharePlatformConfig.GShareSinaWBPlatform)platform;
                String strSinaWBID = sinaWBPlatform.getAppKey();
                if (strSinaWBID == null || TextUtils.isEmpty(strSinaWBID))
                {
                    GShareBaseUtility.doLogger("the sina weibo app id is does not set.");
                }
                else
                {
                    String strShareClassName = "com.sina.weibo.sdk.share.WbShareHandler";
                    bIsShareClassExist = GShareBaseUtility.isClassExist(strShareClassName);

                    GShareBaseUtility.doLogger("the " + strShareClassName + " exist status is:" + bIsShareClassExist);

                    String strActivityName = "com.sina.weibo.sdk.share.WbShareTransActivity";
                    bIsActivityExist = GShareBaseUtility.isActivityExist(m_context, strActivityName);

                    GShareBaseUtility.doLogger("the com.sina.weibo.sdk.web.WbShareTransActivity exist status is:" + bIsActivityExist);
                }
            }
            break;

            default:
                break;
        }

        // Types without a case keep both flags false and so are reported as unsupported.
        bIsSupported = bIsShareClassExist && bIsActivityExist;

        return bIsSupported;
    }

    /**
     * Converts vendor-SDK media into what the system share accepts. Text passes through unchanged.
     * Web, image, music and video media become an image media whose single path is a PNG written
     * from the thumbnail or image. Any other type, including media that is already system media,
     * yields null.
     */
    private static GShareBaseMedia translateMediaFromSDKToPrimal(GShareBaseMedia media)
    {
        if (media == null)
        {
            return null;
        }

        String strImgPath = "";
        try
        {
            // getExternalFilesDir returns null when external storage is unavailable. The resulting
            // exception is logged, and only text media, which needs no image, carries on.
            strImgPath = m_context.getExternalFilesDir(null).toString() + "/gshare_primal_img_tmp.png";
        }catch (Exception e)
        {
            GShareBaseUtility.doLogger("get external files dir failed. Exception message is : " + e.getMessage());
            return media instanceof GShareTextMedia ? media : null;
        }

        // The temp image path is fixed, so each conversion deletes and overwrites the image from
        // the previous one. A share still reading the old file would see it replaced.
        File file = new File(strImgPath);
        if (file.exists())
        {
            file.delete();
        }

        GShareBaseMedia primalMedia = null;
        if (media instanceof GShareWebMedia)
        {
            primalMedia = new GShareSystemPrimalImageMedia();

            GShareWebMedia webMedia = (GShareWebMedia)media;
            // Web media contributes only its thumbnail and description. The web link itself is not
            // carried into the image media.
            GShareBitmapUtils.saveBitmapFile(webMedia.getThumb(), strImgPath);

            ((GShareSystemPrimalImageMedia)primalMedia).setDescription(webMedia.getDescription());
            ((GShareSystemPrimalImageMedia)primalMedia).addMediaPath(strImgPath);
        }
        else if (media instanceof GShareTextMedia)
        {
            // Text media is returned as the same object, since the system share handles text
            // without an image file.
            primalMedia = media;
        }
        else if (media instanceof GShareVendorSDKImageMedia)
        {
            primalMedia = new GShareSystemPrimalImageMedia();

            GShareVendorSDKImageMedia imageMedia = (GShareVendorSDKImageMedia)media;
            // Unlike the other branches, the full image rather than a thumbnail is written to the
            // temp file.
            GShareBitmapUtils.saveBitmapFile(imageMedia.getImage(), strImgPath);

            ((GShareSystemPrimalImageMedia)primalMedia).setDescription(imageMedia.getDescription());
            ((GShareSystemPrimalImageMedia)primalMedia).addMediaPath(strImgPath);
        }
        else if (media instanceof GShareVendorSDKMusicMedia)
        {
            primalMedia = new GShareSystemPrimalImageMedia();

            GShareVendorSDKMusicMedia musicMedia = (GShareVendorSDKMusicMedia)media;
            // Music and video media are both reduced to an image share of their thumbnail and
            // description.
            GShareBitmapUtils.saveBitmapFile(musicMedia.getThumb(), strImgPath);

            ((GShareSystemPrimalImageMedia)primalMedia).setDescription(musicMedia.getDescription());
            ((GShareSystemPrimalImageMedia)primalMedia).addMediaPath(strImgPath);
        }
        else if (media instanceof GShareVendorSDKVideoMedia)
        {
            primalMedia = new GShareSystemPrimalImageMedia();
            GShareVendorSDKVideoMedia videoMedia = (GShareVendorSDKVideoMedia)media;
            GShareBitmapUtils.saveBitmapFile(videoMedia.getThumb(), strImgPath);

            ((GShareSystemPrimalImageMedia)primalMedia).setDescription(videoMedia.getDescription());
            ((GShareSystemPrimalImageMedia)primalMedia).addMediaPath(strImgPath);
        }

        // Null when no branch matched. The temp file has still been deleted by then.
        return primalMedia;
    }
}
