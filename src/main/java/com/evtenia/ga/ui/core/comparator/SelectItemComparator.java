/*
 * Sorts select items by label, ignoring case through lower-casing.
 */
package com.evtenia.ga.ui.core.comparator;

import java.util.Comparator;

import javax.faces.model.SelectItem;

public class SelectItemComparator implements Comparator<SelectItem> {

    @Override
    public int compare(SelectItem item1, SelectItem item2) {
        // Labels are lower-cased before comparing.
        return item1.getLabel().toLowerCase().compareTo(item2.getLabel().toLowerCase());
    }

}
