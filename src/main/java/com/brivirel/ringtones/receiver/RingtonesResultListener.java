/*
 * Callbacks that RingtonesResultReceiver invokes for ringtone file results and event outcomes.
 */
package com.brivirel.ringtones.receiver;

public interface RingtonesResultListener {
    void onRingtoneReady(int ringtoneId, String filePath);
    void onRingtoneFailed(int ringtoneId);

    void onEventSuccess(int eventId);
    void onEventFailed();
}
