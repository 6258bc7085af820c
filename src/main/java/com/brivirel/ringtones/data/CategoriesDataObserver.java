/*
 * Callback that receives the loaded categories as a map from string keys to RingtoneCategory
 * values.
 */
package com.brivirel.ringtones.data;

import java.util.Map;

public interface CategoriesDataObserver {
    void onCategoriesLoaded(Map<String, RingtoneCategory> categoryMap);
}
