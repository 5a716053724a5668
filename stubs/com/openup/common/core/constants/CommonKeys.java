/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * the public param names (sent with each request) and the separator of the config URL.
 */
package com.openup.common.core.constants;

public class CommonKeys {
    public static final String appKeyName = "__app_key";
    public static final String packageNameKey = "__pkg";
    public static final String versionKey = "__ver";
    public static final String separator = "_";
}
