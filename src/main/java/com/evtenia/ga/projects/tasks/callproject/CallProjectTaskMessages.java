/*
 * Looks up this task's message text by key from a resource bundle in the system log locale; an
 * absent key throws MissingResourceException.
 */
package com.evtenia.ga.projects.tasks.callproject;

import com.evtenia.projects.context.ProjectContext;

import java.util.ResourceBundle;

public class CallProjectTaskMessages {
    public static String getString(String key) {
        return (getBundle().getString(key));
    }

    private static ResourceBundle getBundle() {
        return (ResourceBundle.getBundle("com.evtenia.dpa.tasks.callproject.CallProjectTaskMessages",
                                         ProjectContext.getInstance().getSystemLogLocale()));
    }
}
