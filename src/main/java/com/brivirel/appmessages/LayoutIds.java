/*
 * Public int constants naming three layouts so code can refer to them by name; the values are
 * fixed literals.
 */
package com.brivirel.appmessages;

public final class LayoutIds {
	public static final int appmessages_activity_image = 0x7f03001d;
	public static final int appmessages_activity_text = 0x7f03001e;
	public static final int appmessages_dialog_stars = 0x7f03001f;
}
