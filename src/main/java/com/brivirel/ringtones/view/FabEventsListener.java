/*
 * Callbacks for option clicks, main clicks, expansion and collapse.
 */
package com.brivirel.ringtones.view;

public interface FabEventsListener {
    void onButtonClick(int id);

    void onMainClick();

    void onExpanded();

    void onCollapsed();
}
