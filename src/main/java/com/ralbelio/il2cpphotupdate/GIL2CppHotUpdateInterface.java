package com.ralbelio.il2cpphotupdate;

import android.util.Log;

import java.io.File;

/**
 * IL2CPP hot update: a patch folder that holds libil2cpp.so goes first in the app's native
 * library path, so the engine loads the patched runtime and its global-metadata from there.
 */
public class GIL2CppHotUpdateInterface {
    private static final String TAG = "IL2CppHotUpdate";

    public static void SetGlobalMetaDataPatchDirEx(String strPatchDir) {
        String strSoPath = strPatchDir + "/libil2cpp.so";
        if (!new File(strSoPath).isFile()) {
            Log.i(TAG, "no patched libil2cpp.so in " + strPatchDir);
            return;
        }
        boolean bResult = DexHelper.setNativeLibraryDirectories(GIL2CppHotUpdateInterface.class.getClassLoader(), strSoPath);
        Log.i(TAG, "patch dir " + strPatchDir + " set first in the native library path: " + bResult);
    }
}
