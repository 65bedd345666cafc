/*
 * Keeps the selectable options shared by option-based filters, ordered by FilterOption's natural
 * order. The list stays null until setOptions or the first addOption call, and both re-sort it
 * after each change so readers always see it ordered.
 */
package com.evtenia.ga.core.filters;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseOptionsFilter extends BaseFilter {
    protected List<FilterOption> options = null;
    
    public BaseOptionsFilter(String name, String columnName) {
        super(name, columnName);
    }
    
    public BaseOptionsFilter(String name, String columnName, String tag) {
        super(name, columnName, tag);
    }
    
    public BaseOptionsFilter(String name, CustomFilterQuery columnName, String tag) {
        super(name, columnName, tag);
    }
    
    public BaseOptionsFilter(String name, String columnName, boolean order, boolean showOnGrid, String tag) {
        super(name, columnName, order, showOnGrid, tag);
    }
    
    public List<FilterOption> getOptions() {
        return options;
    }
    
    /**
     * Sorts the given list in place and keeps that same list, so the list must be non-null and
     * modifiable.
     */
    public void setOptions(List<FilterOption> options) {
        this.options = options;
        
        Collections.sort(this.options);
    }
    
    public FilterOption addOption(String label, Object value) {
        return addOption(label, value, null);
    }
    
    /**
     * Creates the list lazily and re-sorts after every add, so n calls sort the list n times.
     */
    public FilterOption addOption(String label, Object value, String description) {
        if (options == null) {
            options = new ArrayList<>();
        }
        
        FilterOption o = new FilterOption(value, label);
        o.setDescription(description);
        
        options.add(o);
        
        Collections.sort(options); // resort
        
        return o;
    }
}
