/*
 * Carries ringtone file results and event results inside the app through LocalBroadcastManager.
 * Both static senders build an Intent with ACTION and tag it through EVENT_EXTRA: 0 for a file
 * result, 1 for an event result. onReceive reads that tag and forwards the payload to the
 * listener. An instance hears these broadcasts only after it is registered with
 * LocalBroadcastManager for ACTION.
 */
package com.brivirel.ringtones.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class RingtonesResultReceiver extends BroadcastReceiver {

    private static final String ACTION = "com.brivirel.ringtones.receiver.RingtonesResultReceiver.BROADCAST";

    private static final String RESULT_FILEPATH_EXTRA = "resultFilePathExtra";
    private static final String RESULT_RINGTONEID_EXTRA = "resultRingtoneIdExtra";
    private static final String RESULT_EXTRA = "resultExtra";
    private static final String EVENT_EXTRA = "eventExtra";
    private static final String EVENT_TYPE_EXTRA = "eventTypeExtra";

    /**
     * Public and read on every broadcast, so it can be replaced, or set to null to stop callbacks
     * without unregistering.
     */
    public RingtonesResultListener listener;

    public RingtonesResultReceiver(RingtonesResultListener listener) {
        this.listener = listener;
    }

    public static void sendResultFilePath(Context context, int ringtoneId, String filePath) {
        Intent intent = new Intent(ACTION);
        // A null filePath is allowed and reaches the listener as onRingtoneFailed.
        intent.putExtra(RESULT_FILEPATH_EXTRA, filePath);
        intent.putExtra(RESULT_RINGTONEID_EXTRA, ringtoneId);
        intent.putExtra(EVENT_EXTRA, 0);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    public static void sendEventResult(Context context, int eventId, boolean success) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(RESULT_EXTRA, success);
        intent.putExtra(EVENT_TYPE_EXTRA, eventId);
        intent.putExtra(EVENT_EXTRA, 1);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // With no listener, the broadcast is dropped.
        if (listener != null) {
            // A missing tag defaults to 0, so an untagged intent is handled as a file result; tags
            // other than 0 and 1 match no case and are ignored.
            int event = intent.getIntExtra(EVENT_EXTRA, 0);

            switch (event) {
                case 0:
                    // Falls back to -1 when no id extra is present.
                    int ringtoneId = intent.getIntExtra(RESULT_RINGTONEID_EXTRA, -1);
                    String filePath = intent.getStringExtra(RESULT_FILEPATH_EXTRA);
                    if (filePath != null) {
                        listener.onRingtoneReady(ringtoneId, filePath);
                    } else {
                        listener.onRingtoneFailed(ringtoneId);
                    }
                    break;
                case 1:
                    // On failure the event id is read but not passed on, because onEventFailed
                    // takes no argument.
                    int eventId = intent.getIntExtra(EVENT_TYPE_EXTRA, 0);
                    boolean success = intent.getBooleanExtra(RESULT_EXTRA, false);
                    if (success) {
                        listener.onEventSuccess(eventId);
                    } else {
                        listener.onEventFailed();
                    }
                    break;
            }
        }
    }
}
