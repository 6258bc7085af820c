/*
 * Public int constants, one per named view element, so code can refer to those views by name; the
 * values are fixed literals.
 */
package com.brivirel.appmessages;

public final class AppMessagesIds {
	public static final int appmessages_close = 0x7f0f0080;
	public static final int appmessages_image = 0x7f0f007f;
	public static final int appmessages_image_layout = 0x7f0f007e;
	public static final int appmessages_starts_message = 0x7f0f0081;
	public static final int appmessages_starts_rating = 0x7f0f0082;
}
