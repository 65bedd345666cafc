/*
 * Turns a set of ticked options into an SQL in-list. getDefaultQuery writes one placeholder per
 * selected option, and setParameters binds their values in the same order unless a custom query
 * takes over binding. The selection lives in selectedOptions, starts empty, and is saved and
 * restored as a plain list of option values through getFilterDefinitions and setFilterDefinitions.
 * The static create methods build a filter with the form's locale, set its default flag and
 * register it on the form.
 */
package com.evtenia.ga.core.filters;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckboxFilter extends BaseOptionsFilter {

    protected List<FilterOption> selectedOptions = null;
    
    /**
     * Every constructor sets this to true, so values are bound as strings unless
     * setStringType(false) is called for Integer-valued options.
     */
    private boolean stringType = false;
    private Locale locale = null;
    
    public CheckboxFilter(String name, String columnName, String tag, Locale locale) {
        super(name, columnName, tag);
        
        this.stringType = true;
        this.locale = locale;
        selectedOptions = new ArrayList<>();
    }
    
    public CheckboxFilter(String name, String columnName, boolean order, boolean showOnGrid, String tag, Locale locale) {
        super(name, columnName, order, showOnGrid, tag);
        
        this.stringType = true;
        this.locale = locale;
        selectedOptions = new ArrayList<>();
    }
    
    public CheckboxFilter(String name, String columnName, Locale locale) {
        super(name, columnName);
        
        this.stringType = true;
        this.locale = locale;
        selectedOptions = new ArrayList<>();
    }
    
    public CheckboxFilter(String name, CustomFilterQuery columnName, String tag, Locale locale) {
        super(name, columnName, tag);
        
        this.stringType = true;
        this.locale = locale;
        selectedOptions = new ArrayList<>();
    }
    
    @Override
    public String getDefaultQuery() {
        // With three selections the result is 'col in (?, ?, ?) '; with none it is 'col in () ',
        // which is the case where isFilterUsed reports false.
        String qry = columnName + " in (";
        boolean firstCtl = true;
        
        for(int i=0; i<selectedOptions.size(); i++) {
            if (!firstCtl) {
                qry += ", ";
            } else {
                firstCtl = false;
            }
            
            qry += "?";
        }
        
        qry += ") ";
        
        return qry;
    }
    
    @Override
    public String getTag() {
        return "checkbox";
    }
    
    @Override
    public int setParameters(int startingPos, PreparedStatement ps) throws SQLException {
        // A custom query that overrides parameters receives the whole selection and decides the
        // returned index itself.
        if (customQuery != null && customQuery.isOverrideParameters()){
            return customQuery.setParameters(startingPos, ps, selectedOptions);
        }
        
        for(FilterOption o : selectedOptions) {
            if (stringType) {
                // The pre-increment means startingPos is the last index already bound: starting at
                // 2 with two options binds 3 and 4 and returns 4. The cast fails if a value's type
                // does not match the string flag.
                ps.setString(++startingPos, (String)o.getValue());
            } else {
                ps.setInt(++startingPos, (Integer)o.getValue());
            }
        }
        
        return startingPos;
    }

    @Override
    public boolean isFilterUsed() {
        return !CollectionsUtilities.isEmpty(selectedOptions);
    }

    @Override
    public String getText() {
        if (CollectionsUtilities.isEmpty(selectedOptions)) {
            // An empty selection is shown as the localized 'label.all' text.
            return CommonAdminMessages.getUIString("label.all", locale);
        }
        
        String txt = "";
        boolean firstItem = true;
        
        for(FilterOption o : selectedOptions) {
            if (!firstItem) {
                txt += ", ";
            } else {
                firstItem = false;
            }
            
            txt += o.getLabel();
        }
        
        return txt;
    }

    @Override
    protected Object getSelectedValue() {
        return selectedOptions;
    }
            
    public List<FilterOption> getSelectedOptions() {
        return selectedOptions;
    }
    
    public void setSelectedOptions(List<FilterOption> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public static CheckboxFilter create(FilterForm form, String colName, String location, boolean isOnByDefault, boolean orderable, String tag){
        // isOnByDefault and orderable are passed as the constructor's order and showOnGrid
        // arguments. The default flag read next is the one the constructor left, before
        // setDefaultFilter replaces it.
        CheckboxFilter f = new CheckboxFilter(colName, location, isOnByDefault, orderable, tag, form.getLocale());
        
        if (f.isDefaultFilter()) {
            f.setRestricted(false);
        }
        f.setDefaultFilter(isOnByDefault);
        form.addFilter(f);
        
        return f;
    }
    
    public static CheckboxFilter create(FilterForm form, String colName, boolean isOnByDefault, String location){
        CheckboxFilter f = new CheckboxFilter(colName, location, form.getLocale());
        
        f.setDefaultFilter(isOnByDefault);
        form.addFilter(f);
        
        return f;
    }
    
    public static CheckboxFilter create(FilterForm form, String colName, String location, boolean isOnByDefault, String tag){
        CheckboxFilter f = new CheckboxFilter(colName, location, tag, form.getLocale());
        
        f.setDefaultFilter(isOnByDefault);
        form.addFilter(f);
        
        return f;
    }
    
    public static CheckboxFilter create(FilterForm form, String name, CustomFilterQuery qry, String tag) {
        CheckboxFilter f = new CheckboxFilter(name, qry, tag, form.getLocale());
        
        f.setDefaultFilter(false);
        form.addFilter(f);
        
        return f;
    }
    
    public boolean isStringType() {
        return stringType;
    }

    public void setStringType(boolean stringType) {
        this.stringType = stringType;
    }

    @Override
    public void clear() {
        selectedOptions.clear();
    }

    @Override
    public List<Object> getFilterDefinitions() {
        ArrayList<Object> result = new ArrayList<>();
        
        for(FilterOption option : selectedOptions){
            result.add(option.getValue());
        }
        
        return result;
    }

    @Override
    public void setFilterDefinitions(List<Object> data) {
        // Null or empty data leaves the current selection untouched.
        if (!CollectionsUtilities.isNotEmpty(data)) {
            return;
        }
        
        ArrayList<FilterOption> selectedOptions = new ArrayList<>(data.size());
        
        // options must already be filled. The result follows the option order, not the order of
        // data, and a value repeated in data adds its option twice. Each matched option takes the
        // stored object as its value.
        for(FilterOption option : options){
            for(Object value : data){
                if (option.getValue().equals(value)) {
                    option.setValue(value);
                    selectedOptions.add(option);
                }
            }
        }
        
        this.selectedOptions = selectedOptions;
    }
}
