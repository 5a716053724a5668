/*
 * Downloads a resource through Glide's download-only pipeline and returns the cached file,
 * blocking the caller until Glide finishes. Both helpers print any failure and return null, so
 * callers must check for null.
 */
package com.luck.download;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public final class GlideFileDownloader {

    /**
     * download file .
     */
    public static File downloadFile(final Context context, final String target) {
        try {
            // submit() starts the request and get() waits on the calling thread for the file; any
            // failure or interruption falls through to the null return.
            return Glide.with(context).downloadOnly().load(target).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * download file at the original size.
     */
    private static File downloadFileAtOriginalSize(final Context context, final String target) {
        try {
            // Passing Target.SIZE_ORIGINAL for both dimensions asks Glide for the source at its
            // own size, not a downscaled one.
            return Glide.with(context).load(target)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
