/*
 * Adds a fixed condition that always applies. It has no user selection, reports itself as always
 * used, and leaves both the SQL text and the parameter binding to its CustomFilterQuery.
 */
package com.evtenia.ga.core.filters;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterForm;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StaticFilter extends BaseFilter {

    public StaticFilter(String name, CustomFilterQuery qry, String tag) {
        super(name, qry, tag);
    }
    
    @Override
    public String getDefaultQuery() {
        return "";
    }

    @Override
    public String getTag() { 
        return "static";
    }

    @Override
    public int setParameters(int startingPos, PreparedStatement ps) throws SQLException {
        // Passes null as the selection, so the custom query binds only its own values, and its
        // result is handed back as the last bound index.
        return customQuery.setParameters(startingPos, ps, null);
    }

    @Override
    public boolean isFilterUsed() {
        return true;
    }
    
    @Override
    public String getText() {
        return "";
    }

    @Override
    protected Object getSelectedValue() {
        return null;
    }
    
    public static StaticFilter create(FilterForm form, String name, CustomFilterQuery qry, String tag){
        StaticFilter f = new StaticFilter(name, qry, tag);
        
        f.setDefaultFilter(false);
        form.addFilter(f);
        
        return f;
    }

    @Override
    public void clear() { }

    @Override
    public List<Object> getFilterDefinitions() {
        // Saves the inherited query string; setFilterDefinitions restores it from the first
        // entry's text form.
        ArrayList<Object> result = new ArrayList<>(1);
        
        result.add(query);
        
        return result;
    }

    @Override
    public void setFilterDefinitions(List<Object> data) {
        if (!CollectionsUtilities.isNotEmpty(data)) {
            return;
        }
        
        query = data.get(0).toString();
    }
}
