/*
 * Observer tied to one Category and told when its items load or become invalid.
 */
package com.brivirel.ringtones.data;

import java.util.List;

public interface DataSetObserver<T> {
    Category getCategory();
    void onDataLoaded(List<T> data);
    void onDataInvalidated();
}
