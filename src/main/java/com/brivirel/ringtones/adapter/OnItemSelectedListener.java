/*
 * Callback that receives the data item a user selected.
 */
package com.brivirel.ringtones.adapter;

public interface OnItemSelectedListener<T> {
    void onItemSelected(T data);
}
