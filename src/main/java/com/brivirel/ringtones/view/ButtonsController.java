package com.brivirel.ringtones.view;

/**
 * Interface for button controller
 */
public interface ButtonsController {
    /**
     * index ranges from 0 to getButtonsCount()-1.
     */
    void showButton(int index);

    void hideButton(int index);

    int getButtonsCount();
}
