/*
 * Sorts domains by name, ignoring case through lower-casing.
 */
package com.evtenia.ga.ui.core.comparator;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Comparator;

public class DomainNameComparator implements Comparator<DomainVO> {

    @Override
    public int compare(DomainVO o1, DomainVO o2) {
        // Names are lower-cased before comparing, so "Beta" and "beta" tie.
        return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
    }

}
