/*
 * Runnable that runs CampaignHandler.loadData on whatever thread executes it, handing over the
 * AtomicBoolean it was built with.
 */
package com.brivirel.appmessages;

import java.util.concurrent.atomic.AtomicBoolean;

final class StateUpdateTask implements Runnable {
    final CampaignHandler manager;
    final AtomicBoolean flag;

    StateUpdateTask(CampaignHandler manager, AtomicBoolean flag) {
        this.manager = manager;
        this.flag = flag;
    }

    @Override
    public final void run() {
        this.manager.loadData(this.flag);
    }
}
