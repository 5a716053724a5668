package org.cocos2dx.javascript.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.cocos2dx.javascript.sdk.device.ConStr;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services' advertising-id service (ConStr's action and interface) for the
 * advertising id. Blocks, so it must not run on the main thread. Throws when Google Play is not
 * installed or the service cannot be bound or does not answer; BatataSDK then keeps "null".
 */
public class AdvertisingIdClient {
    private static final long BIND_TIMEOUT_SECONDS = 10;
    /** The service interface's first method: String getId(). */
    private static final int GET_ID = 1;

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        context.getPackageManager().getPackageInfo(ConStr.SDK_ANDROID_VENDING_CLASS_NAME, 0);

        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ConStr.SDK_ANDROID_GMS_STARRT_ACTION_NAME);
        intent.setPackage(ConStr.SDK_ANDROID_GMS_NAME);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException(ConStr.ERROR_SDK_ANDROID_GP_CON);
        }
        try {
            IBinder binder = binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play connection timed out");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(ConStr.SDK_ANDROID_GMS_IDENTIFIER_SERVICE);
                binder.transact(GET_ID, data, reply, 0);
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }
}
