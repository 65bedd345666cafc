package com.evtenia.ga.ui.admin.license;

import java.util.Comparator;

/**
 * Orders features by their localized name, using case-sensitive String.compareTo.
 */
public class LicensedFeatureComparator implements Comparator<LicensedFeatureUI> {
    /**
     * Compare objects by alphabetical order by their name.
     */
    @Override
    public int compare(LicensedFeatureUI ui1, LicensedFeatureUI ui2) {
        // A null name would throw here.
        return ui1.getName().compareTo(ui2.getName());
    }
}
