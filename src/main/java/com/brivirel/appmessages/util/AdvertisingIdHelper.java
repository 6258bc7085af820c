/*
 * Binds to the platform services' advertising-id service, waits for its IBinder, and makes two raw
 * binder transactions: one for the id and one for the flag. Both results are returned in a
 * PromoSettings. getInfo blocks for up to 10 seconds on ServiceBinder's queue. Service connection
 * callbacks arrive on the main thread, so calling getInfo there would keep the binder from ever
 * arriving.
 */
package com.brivirel.appmessages.util;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id and the limit-ad-tracking flag from the platform services' advertising-id
 * service.
 */
public final class AdvertisingIdHelper {
    private static final String SERVICES_PACKAGE = "com.google.android.gms";
    private static final String INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Throws when the platform services are absent, cannot be bound, or do not answer in time.
     */
    public static PromoSettings getInfo(Context context) throws Exception {
        // getPackageInfo throws NameNotFoundException when the package is missing, which ends the
        // call before any bind.
        context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);

        ServiceBinder connection = new ServiceBinder();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage(SERVICES_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
            throw new IOException("advertising id service not bound");
        try {
            if (connection.bound)
                throw new IllegalStateException();
            connection.bound = true;
            // Waits at most 10 seconds for ServiceBinder to hand over the binder; null means the
            // wait ran out.
            IBinder binder = connection.binders.poll(10, TimeUnit.SECONDS);
            if (binder == null)
                throw new IOException("advertising id service did not answer");
            return new PromoSettings(getId(binder), isLimitAdTrackingEnabled(binder));
        } finally {
            // Unbinds on every path after a successful bind, including timeouts and failed
            // transactions.
            context.unbindService(connection);
        }
    }

    private static String getId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Each transaction starts with the interface token; the transaction code and the reply
            // layout must match what the service expects.
            data.writeInterfaceToken(INTERFACE);
            binder.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the result is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels are recycled in finally because Parcel.obtain draws from a shared pool.
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean isLimitAdTrackingEnabled(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERFACE);
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            // Any non-zero int reads as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
