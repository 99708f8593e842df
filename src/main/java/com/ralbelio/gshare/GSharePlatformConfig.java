package com.ralbelio.gshare;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-platform configuration (app IDs and keys), shared by the whole process. A platform type has
 * a config only once its ID was set.
 */
public class GSharePlatformConfig {

    private static final Map<GSharePlatformType, GSharePlatform> sm_mapPlatforms = new HashMap<>();

    /**
     * A platform type with its ID (an app ID, or Weibo's app key).
     */
    public static class GSharePlatform {
        private final GSharePlatformType m_type;
        protected final String m_strID;

        GSharePlatform(GSharePlatformType type, String id) {
            m_type = type;
            m_strID = id;
        }

        public GSharePlatformType getPlatformType() {
            return m_type;
        }
    }

    public static class GShareWeiXinPlatform extends GSharePlatform {
        GShareWeiXinPlatform(GSharePlatformType type, String appId) {
            super(type, appId);
        }

        public String getAppID() {
            return m_strID;
        }
    }

    public static class GShareQQPlatform extends GSharePlatform {
        GShareQQPlatform(GSharePlatformType type, String appId) {
            super(type, appId);
        }

        public String getAppID() {
            return m_strID;
        }
    }

    public static class GShareSinaWBPlatform extends GSharePlatform {
        GShareSinaWBPlatform(GSharePlatformType type, String appKey) {
            super(type, appKey);
        }

        public String getAppKey() {
            return m_strID;
        }
    }

    /**
     * Both WeChat targets (friends and timeline) share one app ID.
     */
    public static void setWeixin(String appId) {
        sm_mapPlatforms.put(GSharePlatformType.WEIXIN_PLATFORM, new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_PLATFORM, appId));
        sm_mapPlatforms.put(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, new GShareWeiXinPlatform(GSharePlatformType.WEIXIN_CIRCLE_PLATFORM, appId));
    }

    /**
     * QQ friends and QZone share one app ID.
     */
    public static void setQQ(String appId) {
        sm_mapPlatforms.put(GSharePlatformType.QQ_PLATFORM, new GShareQQPlatform(GSharePlatformType.QQ_PLATFORM, appId));
        sm_mapPlatforms.put(GSharePlatformType.QZONE_PLATFORM, new GShareQQPlatform(GSharePlatformType.QZONE_PLATFORM, appId));
    }

    public static void setSinaWB(String appKey) {
        sm_mapPlatforms.put(GSharePlatformType.SINA_WB_PLATFORM, new GShareSinaWBPlatform(GSharePlatformType.SINA_WB_PLATFORM, appKey));
    }

    /**
     * Returns null while the type's ID was never set.
     */
    public static GSharePlatform getPlatform(GSharePlatformType type) {
        return sm_mapPlatforms.get(type);
    }
}
