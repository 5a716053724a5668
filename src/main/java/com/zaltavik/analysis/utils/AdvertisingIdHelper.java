/*
 * Checks that Play services is installed, binds its advertising-id service and waits up to ten
 * seconds for the binder. It then makes two raw binder transactions, one for the id string and one
 * for the tracking-limit flag. The binding is released in finally whether the calls succeed or
 * throw. call owns the request parcel and hands the reply to the caller, who must recycle it.
 */
package com.zaltavik.analysis.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Asks Google Play services' advertising-id service for the advertising id and the ad-tracking
 * limit. Throws when called on the main thread, when Play services is not installed, or when the
 * service does not answer.
 */
public class AdvertisingIdHelper {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int CALL_GET_ID = 1;
    private static final int CALL_IS_LIMIT_AD_TRACKING_ENABLED = 2;
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The connection callback is delivered on the main thread, so blocking that thread in poll
        // below would mean the binder could never arrive.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("the advertising id cannot be read on the main thread");
        }
        // Throws NameNotFoundException when Play services is not installed.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

        // Capacity one: offer keeps the first binder and drops any later one instead of blocking
        // the callback.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder is ignored, so poll below runs into its timeout.
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(GMS_PACKAGE);
        // False means no matching service was found or binding was refused; nothing is bound then,
        // so no unbind is needed.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("the advertising-id service cannot be bound");
        }
        try {
            // Returns null after ten seconds without a connection.
            IBinder binder = binders.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new TimeoutException("the advertising-id service did not connect");
            }
            Parcel reply = call(binder, CALL_GET_ID, false);
            String id = reply.readString();
            reply.recycle();
            reply = call(binder, CALL_IS_LIMIT_AD_TRACKING_ENABLED, true);
            // Any non-zero int counts as limited.
            boolean limited = reply.readInt() != 0;
            reply.recycle();
            return new AdInfo(id, limited);
        } finally {
            // Runs on success, on timeout and on remote failure alike, so the binding never
            // outlives this call.
            context.unbindService(connection);
        }
    }

    /**
     * Returns the reply, positioned after the exception header; the caller recycles it.
     */
    private static Parcel call(IBinder binder, int code, boolean withArg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            if (withArg) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the service reported, before any result is read from the
            // reply.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            // On failure the reply never reaches the caller, so it is recycled here; on success
            // the caller owns it.
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled on every path, success or failure.
            data.recycle();
        }
    }
}
