/*
 * Public entry points of a customer-service SDK. initSdk checks its arguments, then init stores
 * the product id and context in GlobalData, gives the context to the picture library, checks that
 * the analytics library is present and refreshes parameters. It then sends two asynchronous
 * requests, for the FAQ type list and the product UI config, whose results go into GlobalData and
 * are merged into one InitCallback report on the main thread. feedback opens FaqActivity only
 * after init has set sHasInited and the required parameters are available. setNewReplayCallback
 * forwards a new-reply query once the analytics user id exists.
 */
package com.zaldavan.sdk.cservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltavik.sdk.ALYAnalysis;
import com.zaldavan.sdk.cservice.activity.FaqActivity;
import com.zaldavan.sdk.cservice.base.utils.CpLog;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.base.utils.ThreadHelper;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.ProductUIConfigEntity;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.userdata.AASHelper;
import com.zaldavan.sdk.cservice.userdata.AlyTokenHelper;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 此类为sdk开放给外界的初始化方法，初始化参数中的context和productId不能为空
 *
 */
public class CServiceSdk {
    /**
     * Becomes true once the library checks pass, before either request answers. It gates init,
     * which runs its body at most once, and it gates feedback.
     */
    private static boolean sHasInited = false;

    /**
     * A null context or an empty productId is only logged, and the callback is never invoked in
     * those cases, so a caller waiting on it gets no answer.
     */
    public static void initSdk(Context context, String productId, InitCallback callback) {
        if (context == null) {
            CpLog.e("context is null, can't init CServiceSdk.");
            return;
        }

        if (TextUtils.isEmpty(productId)) {
            CpLog.e("productId is null, can't init CServiceSdk.");
            return;
        }
        init(context, productId, callback);
    }

    /**
     * 此方法为CP返回额外信息
     */
    public static void addExtraMsg(Map extramsg) {
        // Null or empty maps are ignored, so any map stored earlier stays in GlobalData.
        if(extramsg!= null && extramsg.size()>0){
            GlobalData.setCpInfo(extramsg);
        }
    }

    private static void init(final Context context, String productId, final InitCallback callback) {
        if (!sHasInited) {
            GlobalData.setProductId(productId);
            GlobalData.cacheContext(context);
            // The anonymous IApp holds the context passed to initSdk, and the picture library gets
            // that same object back from getAppContext.
            PictureAppMaster.getInstance().setApp(new IApp() {
                @Override
                public Context getAppContext() {
                    return context;
                }
            });
            try {
                //检查阿里sdk是否存在
                if(!AlyTokenHelper.isExistAlyLib()) {
                    // This returns before sHasInited is set, so a later initSdk call runs the
                    // whole check again.
                    CpLog.e("missed alynasis SDK, can't init CServiceSdk.");
                    notifyInitCallback(callback, false, "missed alynasis SDK, can't init CServiceSdk.");
                    return;
                }
                // 获取ggid[CP可选]
                if(AASHelper.isExistAASLib()) {
                    AASHelper.freshGgid();
                }
                //获取参数
                AlyTokenHelper.freshPramaters();
                // Set before the requests are sent, so a request that fails later does not reset
                // it, and another initSdk call does nothing.
                sHasInited = true;
                // Both answers make one report: the first failure, or success once both succeeded.
                final AtomicInteger pending = new AtomicInteger(2);
                BusinessRequest.getFaqTypeList(new RequestCallback<List<FaqTypeItem>>() {
                    @Override
                    public void onSuccess(List<FaqTypeItem> response) {
                        GlobalData.setTypeItems(response);
                        // With pending at 2, the first success takes it to 1 and the second to 0,
                        // which sends the single success report whichever request answers first.
                        if (pending.decrementAndGet() == 0) notifyInitCallback(callback, true, "");
                    }

                    @Override
                    public void onFail(String errMsg, int errCode) {
                        // getAndSet returns the previous count. If this failure comes first, the
                        // count is 2 or 1, so the failure is reported and the count is pinned at
                        // -1. Later decrements then give -2 and never reach 0, and a second
                        // failure reads -1, so each stays silent.
                        if (pending.getAndSet(-1) > 0) notifyInitCallback(callback, false,"failed to init CServiceSdk error msg: "+errMsg+" code : "+errCode);
                    }
                });
                //获取问题主页UI数据
                BusinessRequest.getProductUIConfig(new RequestCallback<ProductUIConfigEntity>() {
                    @Override
                    public void onSuccess(ProductUIConfigEntity response) {
                        LogUtils.i("onSuccess in getProductUIConfig"+response);
                        //数据使用默认值
                        if (response == null) {
                            GlobalData.setUiColor("#3291F8");
                            GlobalData.setSubmitModel(SubmitEntryModelEnum.WEAK);
                            GlobalData.setShowDelayTime(2);
                        } else {
                            GlobalData.setUiColor(TextUtils.isEmpty(response.color) ? "#3291F8" : response.color);
                            GlobalData.setSubmitModel(response.modelEnum == null ? SubmitEntryModelEnum.NORMAL : response.modelEnum);
                            GlobalData.setShowDelayTime(response.showDelayTime);
                        }
                        // This counts toward the same two-step tally as the FAQ list success.
                        if (pending.decrementAndGet() == 0) notifyInitCallback(callback, true, "");
                    }

                    @Override
                    public void onFail(String errMsg, int errCode) {
                        if (pending.getAndSet(-1) > 0) notifyInitCallback(callback, false,"failed to init CServiceSdk error msg: "+errMsg+" code : "+errCode);
                    }
                });
            } catch (Exception ex) {
                // An exception thrown after sHasInited was set still leaves the flag true, so the
                // failure reported here cannot be retried through initSdk.
                notifyInitCallback(callback, false,"failed to init CServiceSdk, exception: "+ex.getMessage());
            }
        }
    }

    /**
     * Returns silently if init has not passed its checks or the required parameters are still
     * missing after the refresh on the next step.
     */
    public static void feedback(Context context) {
        if (!sHasInited) {
            return;
        }
        //获取参数
        AlyTokenHelper.freshPramaters();
        if (!GlobalData.isNecessaryParamtersAvailable()) {
            return;
        }
        // The caller's context is cached only when none is cached yet, and a null caller context
        // falls back to the cached one.
        if (GlobalData.getContext() == null) {
            GlobalData.cacheContext(context);
        }
        //对外传递的context
        if (context == null) {
            context = GlobalData.getContext();
        }
        if (context == null) {
            return;
        }
        GlobalData.setConfig(context);
        Intent intent = new Intent(context, FaqActivity.class);
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null callback is ignored. Otherwise the report is posted through ThreadHelper, so
     * listeners run on the main thread even when the network callbacks do not.
     */
    private static void notifyInitCallback(final InitCallback callback, final boolean success, final String errMsg) {
        if (callback == null) return;
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onInitSuccess();
                } else {
                    callback.onInitFailed(errMsg);
                }
            }
        });

    }

    /**
     * 是否存在新回复 true:表示有新回复 false:表示不存在新回复
     */
    public static void setNewReplayCallback(CSSExistNewReplyCallback callBack) {
        if (callBack == null) {
            CpLog.w("CSSExistNewReplyCallback should not be s null");
            return;
        }
        // Requires only a non-empty analytics user id. It does not check sHasInited.
        if (TextUtils.isEmpty(ALYAnalysis.getUserId())) {
            CpLog.w("please  call setNewReplayCallback after initializating analysis sdk");
            return;
        }
        BusinessRequest.getExistNewReply(callBack);
    }
}
