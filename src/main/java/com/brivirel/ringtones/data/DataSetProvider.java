/*
 * Supplies the item list for a Category and a name looked up by integer index.
 */
package com.brivirel.ringtones.data;

import java.util.List;

public interface DataSetProvider<T> {
    List<T> getItems(Category category);
    String getNameAt(int index);
}
