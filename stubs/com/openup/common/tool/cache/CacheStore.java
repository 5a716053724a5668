/*
 * Replacement for part of the ad SDK's common library (com.openup.common), which no registry serves:
 * keeps a value as a file in the app's cache folder.
 */
package com.openup.common.tool.cache;

import android.content.Context;

import com.openup.common.tool.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CacheStore {
    public static void save(Context context, String key, String value) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.w("cache " + key + " not saved: " + e);
        }
    }
}
