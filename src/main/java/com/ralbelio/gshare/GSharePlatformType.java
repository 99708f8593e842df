package com.ralbelio.gshare;

/**
 * Share targets. SDK_CHOOSE_PLATFORM shows the platform picker instead of sharing directly.
 */
public enum GSharePlatformType {
    WEIXIN_PLATFORM,
    WEIXIN_CIRCLE_PLATFORM,
    QQ_PLATFORM,
    QZONE_PLATFORM,
    SINA_WB_PLATFORM,
    SDK_CHOOSE_PLATFORM
}
