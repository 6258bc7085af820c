/*
 * Base for messages that stamps each instance with kind 1 and its creation time in epoch
 * milliseconds.
 */
package com.brivirel.appmessages.messages;

public abstract class MessageBase {
    protected final int kind;
    protected final long createdAt;

    MessageBase() {
        this.kind = 1;
        this.createdAt = System.currentTimeMillis();
    }
}
