/*
 * Holds one process-wide mutable counter as a static field.
 */
package com.brivirel.ringtones.util;

public final class SharedCounter {

    public static int count = 0;
}
