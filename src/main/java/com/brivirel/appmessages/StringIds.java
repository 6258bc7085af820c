/*
 * Public int constants, one per named string, covering close, rating and support texts, so code
 * can refer to them by name; the values are fixed literals.
 */
package com.brivirel.appmessages;

public final class StringIds {
	public static final int close = 0x7f080090;
	public static final int no_thanks = 0x7f080091;
	public static final int rate = 0x7f080092;
	public static final int rate_dialog_message = 0x7f080093;
	public static final int rate_thanks = 0x7f080094;
	public static final int support = 0x7f080095;
	public static final int support_dialog_message = 0x7f080096;
	public static final int support_message = 0x7f080097;
	public static final int support_subject = 0x7f080098;
}
