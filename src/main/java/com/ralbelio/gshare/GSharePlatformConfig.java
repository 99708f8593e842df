package com.ralbelio.gshare;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-platform configuration (app IDs and keys), shared by the whole process. A platform type has
 * a config only once its ID was set.
 */
public class GSharePlatformConfig {

    private static final Map<GSharePlatformType, GSharePlatform> sm_mapPlatforms = new HashMap<>();

    public static class GSharePlatform {
        private final GSharePlatformType m_type;

        GSharePlatform(GSharePlatformType type) {
            m_type = type;
        }

        public GSharePlatformType getPlatformType() {
            return m_type;
        }
    }

    public static class GShareWeiXinPlatform extends GSharePlatform {
        private final String m_strAppID;

        GShareWeiXinPlatform(GSharePlatformType type, String appId) {
            super(type);
            m_strAppID = appId;
        }

        public String getAppID() {
            return m_strAppID;
        }
    }

    public static class GShareQQPlatform extends GSharePlatform {
        private final String m_strAppID;

        GShareQQPlatform(GSharePlatformType type, String appId) {
            super(type);
            m_strAppID = appId;
        }

        public String getAppID() {
            return m_strAppID;
        }
    }

    public static class GShareSinaWBPlatform extends GSharePlatform {
        private final String m_strAppKey;

        GShareSinaWBPlatform(GSharePlatformType type, String appKey) {
            super(type);
            m_strAppKey = appKey;
        }

        public String getAppKey() {
            return m_strAppKey;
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
