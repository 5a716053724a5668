/*
 * Reads the user id from ALYAnalysis and stores it in GlobalData as the Aly token. isExistAlyLib
 * doubles as a presence probe: any Throwable, such as a missing class, makes it return false. When
 * no id is available yet, it registers a listener that stores the first non-empty id and then
 * unregisters itself.
 */
package com.zaldavan.sdk.cservice.userdata;

import android.text.TextUtils;

import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.sdk.ALYAnalysis;

/**
 * 获取ALY token
 *
 */
public class AlyTokenHelper {

    /**
     * 判断是否集成了ALYAnalysis
     *
     * @return true 表示可以使用ALYAnalysis
     */
    public static boolean isExistAlyLib() {
        try {
            // If this call throws because the library is absent, control jumps to the catch and
            // the method returns false.
            String userId = ALYAnalysis.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                GlobalData.setAlyToken(userId);
            } else {
                ALYAnalysis.registGetUserIdListener(new GetUerIdListener() {
                    @Override
                    public void onSuccess(String userId) {
                        if (!TextUtils.isEmpty(userId)) {
                            GlobalData.setAlyToken(userId);
                        }
                        try {
                            // Unregistering after the first callback makes the listener fire only
                            // once; errors from unregistering are ignored.
                            ALYAnalysis.unregistGetUserIdListener(this);
                        } catch (Throwable e) {
                        }
                    }
                });
            }
            // Returns true whenever the calls did not throw, even if no token has been stored yet.
            return true;
        } catch (Throwable e) {
            return false;
        }

    }

    /**
     * 刷新数据，在获取相应数据时，数据存在则刷新
     */
    public static void freshPramaters() {
        try {
            // An empty id leaves the stored token as it was, and any Throwable is swallowed, so
            // the call never fails.
            String userId = ALYAnalysis.getUserId();
            if (!TextUtils.isEmpty(userId)) {
                GlobalData.setAlyToken(userId);
            }
        } catch (Throwable e) {}
    }
}
