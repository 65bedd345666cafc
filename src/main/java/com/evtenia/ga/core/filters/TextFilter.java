/*
 * Matches a text column case-insensitively, either by substring with like or by equality,
 * depending on comparisonType. getDefaultQuery lowers the column and setParameters lowers the
 * value, so both sides compare in lower case. The value can be typed in, restored from saved
 * definitions, or picked through an optional TextFilterDialog, and valueChosen can trim that pick
 * by leading or trailing markers.
 */
package com.evtenia.ga.core.filters;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.FilterForm;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.primefaces.event.SelectEvent;

public class TextFilter extends BaseFilter {

    private String value = null;
    /**
     * Markers that valueChosen uses to cut the picked text; a null or empty marker disables its
     * cut.
     */
    private String parseTrailing = null;
    private String parseLeading = null;
    private TextFilterDialog filterDialog = null;
    /**
     * Defaults to CONTAINS; setComparisonType switches both the SQL operator and the value
     * wrapping.
     */
    private ComparisonType.TextComparisonType comparisonType = ComparisonType.TextComparisonType.CONTAINS;
    
    public TextFilter(String name, String columnName, String tag) {
        super(name, columnName, tag);
    }
    
    public TextFilter(String name, String columnName, boolean order, boolean showOnGrid, String tag) {
        super(name, columnName, order, showOnGrid, tag);
    }

    public TextFilter(String name, String columnName, TextFilterDialog filterDialog, boolean order, boolean showOnGrid, String tag) {
        super(name, columnName, order, showOnGrid, tag);
        this.filterDialog = filterDialog;
    }
    
    public TextFilter(String name, String columnName, TextFilterDialog filterDialog, String tag) {
        super(name, columnName, tag);
        this.filterDialog = filterDialog;
    }
    
    @Override
    public String getDefaultQuery() {
        // For a column called name, CONTAINS gives 'lower(name) like ?' and EXACT_MATCH gives
        // 'lower(name) = ?'.
        String colName = "lower(" + columnName + ")";
        
        if (comparisonType == ComparisonType.TextComparisonType.EXACT_MATCH) {
        	return colName + " = ?";
        }
        
        return  colName + " like ?";
    }
    
    @Override
    public String getTag() {
        return "text";
    }
    
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParseTrailing() {
        return parseTrailing;
    }

    public void setParseTrailing(String parseTrailing) {
        this.parseTrailing = parseTrailing;
    }

    public String getParseLeading() {
        return parseLeading;
    }

    public void setParseLeading(String parseLeading) {
        this.parseLeading = parseLeading;
    }
    
    @Override
    public int setParameters(int startingPos, PreparedStatement ps) throws SQLException {
        if (customQuery != null && customQuery.isOverrideParameters()){
            return customQuery.setParameters(startingPos, ps, value);
        }
        
        // value must be non-null here. For CONTAINS, 'Ab' is bound as '%ab%'; for EXACT_MATCH it
        // is bound as 'ab'.
        if (comparisonType == ComparisonType.TextComparisonType.EXACT_MATCH) {
        	ps.setString(++startingPos, value.toLowerCase());
        }
        else {
        	ps.setString(++startingPos, "%" + value.toLowerCase() + "%");	
        }
        
        return startingPos;
    }

    @Override
    public boolean isFilterUsed() {
        return !StringUtilities.isEmpty(value);
    }

    @Override
    public String getText() {
        String s = "";
        // A null value is replaced by an empty string, so the label is '""'. The field stays
        // empty, which isFilterUsed still treats as unused.
        if (value == null){
            value = "";
        }
        
        s+= "\"" + value + "\"";
        
        return s;
    }

    @Override
    protected Object getSelectedValue() {
        return value;
    }
    
    public static TextFilter create(boolean forceFilterOn, FilterForm form, String colName, String location, String tag){
        TextFilter f = new TextFilter(colName, location, tag);
        
        // This create marks the filter required instead of setting its default flag.
        f.setRequired(forceFilterOn);
        form.addFilter(f);
        
        return f;
    }
    
    public static TextFilter create(FilterForm form, String colName, String location, boolean isOnByDefault, String tag){
        TextFilter f = new TextFilter(colName, location, tag);
        
        f.setDefaultFilter(isOnByDefault);
        form.addFilter(f);
        
        return f;
    }
    
    public static TextFilter create(FilterForm form, String colName, String location, boolean isOnByDefault, boolean orderable, String tag){
        TextFilter f = new TextFilter(colName, location, isOnByDefault, orderable, tag);
        
        // isOnByDefault and orderable go to the constructor's order and showOnGrid slots; only a
        // true isOnByDefault lifts the restriction.
        if (isOnByDefault) {
            f.setRestricted(false);
        }
        
        form.addFilter(f);
        
        return f;
    }
    
    public static TextFilter create(FilterForm form, String colName, String location, boolean isOnByDefault, TextFilterDialog dialog, String tag){
        TextFilter f = new TextFilter(colName, location, dialog, tag);
        
        f.setDefaultFilter(isOnByDefault);
        form.addFilter(f);
        
        return f;
    }
    
    public static TextFilter create(FilterForm form, String colName, String location, boolean isOnByDefault, boolean orderable, TextFilterDialog dialog, String tag){
        TextFilter f = new TextFilter(colName, location, dialog, isOnByDefault, orderable, tag);
        
        if (f.isDefaultFilter()) {
            f.setRestricted(false);
        }
        
        form.addFilter(f);
        
        return f;
    }
    
    /**
     * Works only when a dialog was supplied; isFilterDialogUsed tells whether one was.
     */
    public void showDialog() {
        filterDialog.showDialog();
    }
    
    public boolean isFilterDialogUsed() {
        return filterDialog != null;
    }
    
    public void valueChosen(SelectEvent event) {
        String selectedValue = (String)event.getObject();
        
        // An empty selection leaves the current value unchanged.
        if (!StringUtilities.isEmpty(selectedValue)) {
            value = selectedValue;
            
            // Keeps the text before the last leading marker: with ' (' the choice 'Smith (42)'
            // becomes 'Smith'. A choice equal to the marker itself, ignoring case, is kept whole.
            if (StringUtilities.isNotEmpty(parseLeading) && selectedValue.lastIndexOf(parseLeading) != -1 && !parseLeading.equalsIgnoreCase(selectedValue)) {
                value = selectedValue.substring(0, selectedValue.lastIndexOf(parseLeading));
            }
            
            // Keeps the text after the last trailing marker, skipping exactly one character: with
            // '-' the choice 'A-B' becomes 'B'. Both cuts read the original choice, so when both
            // apply this one wins.
            if (StringUtilities.isNotEmpty(parseTrailing) && selectedValue.lastIndexOf(parseTrailing) != -1 && !parseTrailing.equalsIgnoreCase(selectedValue)) {
                value = selectedValue.substring(selectedValue.lastIndexOf(parseTrailing) + 1, selectedValue.length());
            }
        }
    }

	public void setComparisonType(ComparisonType.TextComparisonType comparisonType) {
		this.comparisonType = comparisonType;
	}
    
	@Override
	public void clear() {
		value = null;
	}

    @Override
    public List<Object> getFilterDefinitions() {
        ArrayList<Object> result = new ArrayList<>(1);
        
        result.add(value);
        
        return result;
    }

    @Override
    public void setFilterDefinitions(List<Object> data) {
        // Null or empty data leaves the value unchanged; otherwise the first entry's text becomes
        // the value.
        if (!CollectionsUtilities.isNotEmpty(data)) {
            return;
        }

        value = data.get(0).toString();
    }
}
