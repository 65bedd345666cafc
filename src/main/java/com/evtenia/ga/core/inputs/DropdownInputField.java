/*
 * Holds a dropdown's choices as JSF SelectItem entries in the order added, plus a flag for whether
 * a choice is mandatory; getOptions returns the live list, not a copy.
 */
package com.evtenia.ga.core.inputs;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * 
 * 
 *         A dropdown field that can be assigned to a class variable
 * 
 */
public class DropdownInputField extends InputField
{
    private List<SelectItem> options = null;
    private boolean forceSelection = false;

    public DropdownInputField()
    {
        options = new ArrayList<SelectItem>();
    }

    public void addOption(String key, String description)
    {
        // The key serves as both the item value and its visible label; the description goes to the
        // item's description.
        SelectItem item = new SelectItem(key, key, description);
        options.add(item);
    }

    public List<SelectItem> getOptions()
    {
        return options;
    }

    public boolean isForceSelection()
    {
        return forceSelection;
    }

    public void setForceSelection(boolean forceSelection)
    {
        this.forceSelection = forceSelection;
    }
}
