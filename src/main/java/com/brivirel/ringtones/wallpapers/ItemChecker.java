/*
 * One-method contract that reports whether the implementor has content.
 */
package com.brivirel.ringtones.wallpapers;

public interface ItemChecker
{
  boolean hasContent();
}
