/*
 * Puts a given directory at the front of a BaseDexClassLoader's native library search path by
 * reflection, so native library lookups through that loader check it first.
 * setNativeLibraryDirectories checks that the loader class exists and that the file and its parent
 * exist. injectSoAtFirst then reads the loader's pathList, builds an entry for the directory,
 * prepends it to the existing array and writes the combined array back. From SDK 23 it uses the
 * nativeLibraryPathElements field with entries built from a constructor; below that it uses
 * nativeLibraryDirectories with plain File entries. Reflection failures become exceptions, which
 * setNativeLibraryDirectories turns into false.
 */
package com.ralbelio.il2cpphotupdate;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/** @noinspection JavaReflectionMemberAccess */
public class DexHelper {
    public static String TAG = "DexHelper";
    public static boolean ShowLog = true;
    /**
     * The SDK level at which both the field name and the entry type switch.
     */
    public static int VERSION_M = 23;

    protected static void LogInfo(String text) {
        if (ShowLog)
            Log.i(TAG, text);
    }

    //是否支持热更新
    public static boolean SupportUpdate() {
        try {
            // Only the presence of this class is tested; the field names used later are not
            // checked here.
            Class.forName("dalvik.system.BaseDexClassLoader");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // 合并两个数组
    private static Object combineArray(Object arrayLhs, Object arrayRhs) {
        // The result takes the left array's component type, so right-hand elements must be
        // assignable to it. For example, lengths 1 and 3 give a 4-element array with the left
        // element at index 0 and the right ones at 1 to 3.
        Class<?> componentType = arrayLhs.getClass().getComponentType();
        int lhsLength = Array.getLength(arrayLhs);
        int rhsLength = Array.getLength(arrayRhs);
        int length = lhsLength + rhsLength;
        Object result = Array.newInstance(componentType, length);
        for (int i = 0; i < length; ++i) {
            if (i < lhsLength) {
                Array.set(result, i, Array.get(arrayLhs, i));
            } else {
                Array.set(result, i, Array.get(arrayRhs, i - lhsLength));
            }
        }
        return result;
    }

    /**
     * Looks the field up on the given class instead of the object's runtime class. This is needed
     * for pathList, which is declared in BaseDexClassLoader while the loader passed in may be a
     * subclass.
     */
    private static Object getField(Object obj, Class<?> cl, String field) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }

    public static Object[] getNativeLibraryDirectories(ClassLoader classLoader) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException, IllegalArgumentException {
        Object dexPathList = getPathList(classLoader);
        return (Object[]) readField(dexPathList,
                Build.VERSION.SDK_INT >= VERSION_M ? "nativeLibraryPathElements" : "nativeLibraryDirectories");
    }

    private static Object getPathList(Object baseDexClassLoaderObject) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return getField(baseDexClassLoaderObject, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    public static void injectSoAtFirst(ClassLoader classLoader,
                                       String directory) throws NoSuchFieldException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException, ClassNotFoundException, IllegalArgumentException {
        // Element 0 supplies the entry class below, so an empty array makes injection fail with
        // ArrayIndexOutOfBoundsException.
        Object[] nativeLibraryDirectories = getNativeLibraryDirectories(classLoader);

        Object element = null;
        LogInfo("\ufffd\ufffd\u01f0\ufffd\u6c7e: " + android.os.Build.VERSION.SDK_INT);
        if (android.os.Build.VERSION.SDK_INT >= VERSION_M) {
            // Takes the first public constructor and fills its parameters by type: File gets the
            // directory, boolean gets true, and any other parameter type stays null.
            Constructor<?> constructor = nativeLibraryDirectories[0].getClass().getConstructors()[0];
            constructor.setAccessible(true);
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            Object[] objects = new Object[parameterTypes.length];
            for (int i = 0; i < parameterTypes.length; ++i) {
                if (parameterTypes[i] == File.class) {
                    objects[i] = new File(directory);
                } else if (parameterTypes[i] == boolean.class) {
                    objects[i] = true;
                }
            }
            element = constructor.newInstance(objects);
        } else {
            element = new File(directory);
        }
        // A one-element array of the existing entries' class, so combineArray keeps that component
        // type and the new directory lands at index 0.
        Object o = Array.newInstance(nativeLibraryDirectories[0].getClass(), 1);
        Array.set(o, 0, element);
        Object combineArray = combineArray(o, nativeLibraryDirectories);
        // The whole field is replaced with the combined array, because an array cannot grow in
        // place.
        writeField(getPathList(classLoader),
                Build.VERSION.SDK_INT >= VERSION_M ? "nativeLibraryPathElements" : "nativeLibraryDirectories", combineArray);
    }

    private static Object readField(Object obj, String field) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
        // Uses the runtime class, so the field must be declared on that exact class and not
        // inherited.
        Field declaredField = obj.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(obj);
    }

    public static boolean setNativeLibraryDirectories(ClassLoader classLoader, String fullPath) {
        if (!SupportUpdate())
            return false;

        // fullPath names a library file, but its parent directory is what gets injected; both must
        // exist.
        File file = new File(fullPath);
        if (!file.exists())
            return false;
        file = file.getParentFile();
        if (!file.exists())
            return false;

        try {
            injectSoAtFirst(classLoader, file.getAbsolutePath());
            return true;
        } catch (Exception exp) {
            return false;
        }
    }

    /**
     * Public and unchecked: it overwrites any declared field of obj's runtime class with value.
     */
    public static void writeField(Object obj, String field,
                                  Object value) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = obj.getClass().getDeclaredField(field);
        declaredField.setAccessible(true);
        declaredField.set(obj, value);
    }
}
