/*
 * Compares only the library directory setting of a new and an old LibrarySettings, passing the new
 * value before the old one to checkField, and returns the inherited compareResults.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.settings.LibrarySettings;

import java.util.List;
import java.util.ResourceBundle;

public class LibrarySettingsComparator extends GenericComparator {
    private LibrarySettings oldSettings = null;
    private LibrarySettings newSettings = null;

    public LibrarySettingsComparator(LibrarySettings newSettings, LibrarySettings oldSettings) {
        this.newSettings = newSettings;
        this.oldSettings = oldSettings;
    }

    @Override
    public List<DifferenceResult> compare() {
        checkField("label.libraryDirectory", newSettings.getLibraryDirectorySetting(), oldSettings.getLibraryDirectorySetting());
        return compareResults;
    }

    @Override
    public String getBundleString(String aKey) {
        // Label keys resolve against the bundle named after this class, in the system log locale.
        return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.LibrarySettingsComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(aKey);
    }
}
