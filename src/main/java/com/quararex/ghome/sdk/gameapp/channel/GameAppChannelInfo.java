/*
 * Plain serializable holder for one game's channel record: its package name, a numeric version
 * code and a readable version name, a channel string and three free extra strings. Each field has
 * a plain getter and setter with no checks. Strings stay null and the version code stays 0 until
 * they are set.
 */
package com.quararex.ghome.sdk.gameapp.channel;

import java.io.Serializable;

/**
 * One game's channel record, as GameAppChannelApi saves it.
 */
public class GameAppChannelInfo implements Serializable {
    /**
     * Java serialization compares this value when it reads a stored record, so keeping it at 1
     * lets records written before a compatible field change still load.
     */
    private static final long serialVersionUID = 1L;

    private String appPackage;
    private int appVersionCode;
    private String appVersionName;
    private String channel;
    private String ext1;
    private String ext2;
    private String ext3;

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }
}
