/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * whether a class is on the class path.
 */
package com.openup.common.core.util;

public class ClassUtils {
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, ClassUtils.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
