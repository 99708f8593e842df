// Stand-in for the GHome SDK's reflection helper: invokes a named static method.
package com.ghomesdk.gameplus.utils;

import com.ghomesdk.gameplus.log.LogDebugger;

import java.lang.reflect.Method;

public class ReflectorUtil {

    /**
     * Invokes the first public static method of that name and argument count; returns its result,
     * or null when the class or method is missing or the call fails (logged).
     */
    public static Object invoke(String className, String methodName, Object... args) {
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    return method.invoke(null, args);
                }
            }
            LogDebugger.exception("no method " + className + "." + methodName);
        } catch (Exception e) {
            LogDebugger.exception("invoke " + className + "." + methodName + " failed: " + e);
        }
        return null;
    }
}
