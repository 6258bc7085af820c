/*
 * Public final class with no members; it declares nothing and holds no state.
 */
package com.brivirel.appmessages;

public final class AppMessagesStub {
}
