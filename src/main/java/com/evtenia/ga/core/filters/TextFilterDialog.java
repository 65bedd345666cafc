/*
 * Callback TextFilter uses to open a value picker for the user.
 */
package com.evtenia.ga.core.filters;

public interface TextFilterDialog {
    public void showDialog();
}
