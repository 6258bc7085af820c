/*
 * Message holding one text payload; the base constructor sets its kind and timestamp.
 */
package com.brivirel.appmessages.messages;

public final class TextMessage extends MessageBase {
    protected final String text;

    public TextMessage(String text) {
        this.text = text;
    }
}
