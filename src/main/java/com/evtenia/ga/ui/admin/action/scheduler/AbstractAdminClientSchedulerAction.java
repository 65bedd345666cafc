/*
 * Base for the scheduler admin actions, giving them localized messages from one shared bundle.
 */
package com.evtenia.ga.ui.admin.action.scheduler;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.ResourceBundle;

public abstract class AbstractAdminClientSchedulerAction extends AbstractAdminClientAction {
    protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientSchedulerActions";

    public AbstractAdminClientSchedulerAction() {
    }

    /**
     * Loads the bundle for the admin interface locale on every call; getString throws
     * MissingResourceException for an absent key.
     */
    protected static String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, SystemInfo.getAdminInterfaceLocale());
        return bundle.getString(key);
    }
}
