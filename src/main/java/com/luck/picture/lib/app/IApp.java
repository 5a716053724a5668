package com.luck.picture.lib.app;

import android.content.Context;

/**
 * What the picture library needs from the app hosting it.
 */
public interface IApp {
    Context getAppContext();
}
