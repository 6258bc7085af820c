/*
 * Callbacks reporting that a pager page's image loaded or failed, by page index.
 */
package com.brivirel.ringtones.wallpapers.adapter;

import android.view.View;

public interface AdEventListener
{
  void onPageLoaded(int page, View view);

  void onPageFailed(int page);
}
