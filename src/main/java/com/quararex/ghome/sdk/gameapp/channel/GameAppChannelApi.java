/*
 * Keeps per-package channel records in one serialized HashMap file, game-app-channel.list, inside
 * a ghome-mobile folder on external storage. Saving reads the whole current map, puts the new
 * record under its package name and rewrites the whole file. Reading returns an empty map when the
 * file is absent or cannot be read, and it accepts only HashMap and GameAppChannelInfo classes
 * from the stream. Errors are logged, never thrown.
 */
package com.quararex.ghome.sdk.gameapp.channel;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

public class GameAppChannelApi {
    public static final String TAG = "GameAppChannelApi";
    
    /**
     * 
     * 保存游戏渠道信息
     * 
     * @param gameAppPackageName 游戏的包名
     * @param gameAppVersionCode 游戏的版本号
     * @param gameAppVersionName 游戏的版本名称
     * @param channel 渠道
     * @param ext1 渠道信息拓展1
     * @param ext2 渠道信息拓展2
     * @param ext3 渠道信息拓展3
     * 
     * @return true保存成功, 否则失败
     */
    public static boolean saveGameAppChannelInfo(String gameAppPackageName, int gameAppVersionCode,
            String gameAppVersionName, String channel, String ext1, String ext2, String ext3) {
        
        // readObject can yield null if the file holds a null reference, so a fresh map stands in.
        Map<String, GameAppChannelInfo> gameAppChannelMap = getGameAppChannelMap();
        if (gameAppChannelMap == null) {
            gameAppChannelMap = new HashMap<String, GameAppChannelInfo>(0);
        }
        
        GameAppChannelInfo gameAppChannelInfo = new GameAppChannelInfo();
        gameAppChannelInfo.setAppPackage(gameAppPackageName);
        gameAppChannelInfo.setAppVersionCode(gameAppVersionCode);
        gameAppChannelInfo.setAppVersionName(gameAppVersionName);
        gameAppChannelInfo.setChannel(channel);
        gameAppChannelInfo.setExt1(ext1);
        gameAppChannelInfo.setExt2(ext2);
        gameAppChannelInfo.setExt3(ext3);
        
        // Keyed by package name, so a second save for the same package replaces its earlier
        // record.
        gameAppChannelMap.put(gameAppPackageName, gameAppChannelInfo);
        
        // Returns true only when the whole map was written and flushed without an exception.
        boolean saveSuc = saveGameAppChannelMap(gameAppChannelMap);
        
        return saveSuc;
    }
    
    /**
     * 
     * 获取游戏渠道信息
     * 
     * @return 包名到渠道信息的映射
     */
    @SuppressWarnings("unchecked")
    public static Map<String, GameAppChannelInfo> getGameAppChannelMap() {
        // This empty map is the result whenever the file is missing or reading fails, so the next
        // save rewrites the file with only the new record.
        final int initialCapacity = 0;
        Map<String, GameAppChannelInfo> gameAppChannelMap = new HashMap<String, GameAppChannelInfo>(
                initialCapacity);
        
        String saveFilePathName = getSaveFilePathName();
        
        // If the existence check throws, the flag stays false. The read is then attempted and its
        // failure is logged below.
        boolean isFileMissing = false;
        try {
            isFileMissing = !(new File(saveFilePathName).exists());
        } catch (Exception e) {
            Log.e(TAG, "check file exist exception: ", e);
        }
        if (isFileMissing) {
            return gameAppChannelMap;
        }

        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(saveFilePathName);
            ois = new ObjectInputStream(fis) {
                // Other apps can write this shared file: only the map and its records are read back.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // A rejected class throws InvalidClassException, which the catch below logs,
                    // so the caller gets the empty map.
                    if (!desc.getName().equals(HashMap.class.getName()) && !desc.getName().equals(GameAppChannelInfo.class.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a channel record");
                    }
                    return super.resolveClass(desc);
                }
            };
            gameAppChannelMap = (Map<String, GameAppChannelInfo>) ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, "read object exception: ", e);
        } finally {
            // The file stream is closed separately as well, because ois stays null when the
            // ObjectInputStream constructor fails on a bad header.
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    
                }
            }
        }
        
        return gameAppChannelMap;
    }
    private static boolean saveGameAppChannelMap(Map<String, GameAppChannelInfo> gameAppChannelMap) {
        String saveFilePathName = getSaveFilePathName();

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Opening the stream truncates any existing file. With an empty directory the path
            // points at the filesystem root, and a failure here returns false.
            fos = new FileOutputStream(saveFilePathName);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(gameAppChannelMap);
            oos.flush();

            // The finally block still closes both streams after this return.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save object exception: ", e);
            return false;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception closeEx) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception closeEx) {
                }
            }
        }
    }
    
    private static String getSaveFilePathName() {
        // E.g. storage at "/storage/emulated/0" gives
        // "/storage/emulated/0/ghome-mobile/game-app-channel.list".
        return getSaveFileDirectory() + "/game-app-channel.list";
    }
    
    private static String getSaveFileDirectory() {
        // With no external storage the directory is "", leaving the file path
        // "/game-app-channel.list".
        if (Environment.getExternalStorageDirectory() == null) {
            return "";
        }
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        if (sdcardPath == null) {
            return "";
        }
        
        final String dirName = "/ghome-mobile";
        String fileDirectory = sdcardPath + dirName;
        
        try {
            File fileDir = new File(fileDirectory);
            // The result of mkdirs is not checked. A failure only shows when the file is opened
            // later.
            if (fileDir.exists() == false) {
                fileDir.mkdirs();
            }
        } catch (Exception e) {
            Log.e(TAG, "mkdir: " + fileDirectory + " exception: ", e);
        }
        
        return fileDirectory;
    }
}
