/*
 * Wraps a list of dashboards for a selectable table, using each dashboard's id as its row key and
 * finding rows by that key.
 */
package com.evtenia.ga.ui.admin.dashboard;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * Data model
 *
 */
public class DashboardsDataModel extends ListDataModel<DashboardUI> implements SelectableDataModel<DashboardUI> {

	public DashboardsDataModel(List<DashboardUI> data) {
        super(data);        
    }
	
	@Override
    public DashboardUI getRowData(String rowKey) {
        
		// Searches the list in order and returns the first dashboard whose id equals the parsed
		// key, or null if none does.
		List<DashboardUI> uis = (List<DashboardUI>) getWrappedData();  
         
        // Convert
        int id = Integer.parseInt(rowKey);
        
        // Find
        for(DashboardUI ui : uis) {  
            if (ui.getDashboardId() == id) {
                return ui;
            }
        }  
  
        return null;
    }
	
	 @Override   
	    public Object getRowKey(DashboardUI ui) {
	        // The int id is boxed as the key, and getRowData parses it back from its string form.
	        return ui.getDashboardId(); 
	 }
}
