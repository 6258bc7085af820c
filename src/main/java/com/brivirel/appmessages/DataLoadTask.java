/*
 * Runnable that calls CampaignHandler.loadServiceInfo on whatever thread runs it and passes the
 * shared flag along.
 */
package com.brivirel.appmessages;

import java.util.concurrent.atomic.AtomicBoolean;

final class DataLoadTask implements Runnable {
    final CampaignHandler manager;
    final AtomicBoolean flag;

    DataLoadTask(CampaignHandler manager, AtomicBoolean flag) {
        this.manager = manager;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.manager.loadServiceInfo(this.flag);
    }
}
