/*
 * Wraps an ElementOption list as a JSF data model with PrimeFaces selection, numbering the options
 * and resolving selection keys back to options by linear scan.
 */
package com.evtenia.ga.ui.core.datamap;

import java.util.Arrays;
import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class ElementOptionModel extends ListDataModel<ElementOption> implements SelectableDataModel<ElementOption> {
    /**
     * Next key to hand out. After construction it equals the list size: three options get keys 0,
     * 1 and 2, and a later blank option gets 3.
     */
    private int currentKey = 0;

    public ElementOptionModel(List<ElementOption> options) {
        super(options);
        applyKeys();
    }

    @Override
    public ElementOption getRowData(String rowKey) {
        for (ElementOption elementOption : (List<ElementOption>) getWrappedData()) {
            // rowKey must parse as an int, or Integer.valueOf throws; when no option matches, the
            // method returns null.
            if (elementOption.getKey() == Integer.valueOf(rowKey).intValue()) {
                return elementOption;
            }
        }
        return null;
    }

    @Override
    public Object getRowKey(ElementOption elementOption) {
        return elementOption.getKey();
    }

    private void applyKeys() {
        currentKey = 0;
        ((List<ElementOption>) getWrappedData()).forEach(elementOption -> elementOption.setKey(currentKey++));
    }

    public void addBlankOption() {
        ((List<ElementOption>) getWrappedData()).add(0, new ElementOption(currentKey++, "", ""));
    }

    /**
     * Removal follows ElementOption equality, and the remaining keys are not renumbered.
     */
    public void deleteOptions(ElementOption[] options) {
        ((List<ElementOption>) getWrappedData()).removeAll(Arrays.asList(options));
    }
}
