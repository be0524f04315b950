package com.norritec.main;

public class DialogListeners {
    /**
     * Callback shared by the dialogs in this package to report which button was pressed.
     */
    public interface ChoiceListener {
        /**
         * On choice
         * @param data = if you want to pass data from dialog to activity
         * @param choice = choice result
         */
        void onChoice(String data, int choice);
    }
}
