/*
 * ServiceConnection that passes the connected service's IBinder into a queue of capacity one, so
 * another thread can wait on the queue for it. Disconnection is ignored.
 */
package com.brivirel.appmessages.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands the binder of the connected service over through a one-element queue.
 */
final class ServiceBinder implements ServiceConnection {
    boolean bound = false;
    final LinkedBlockingQueue<IBinder> binders;

    ServiceBinder() {
        binders = new LinkedBlockingQueue<>(1);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // put blocks while a binder is still waiting in the queue, so a second connection
            // waits until the first binder is taken. An interrupt drops this binder without
            // notice.
            binders.put(binder);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {}
}
