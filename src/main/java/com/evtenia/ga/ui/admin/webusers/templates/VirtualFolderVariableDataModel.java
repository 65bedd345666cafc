/*
 * Wraps a list of virtual folder variables as a selectable table model keyed by each variable's
 * name: getRowKey returns the name, and getRowData(String) scans the wrapped list for the variable
 * whose name equals that key.
 */
package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.ga.ui.admin.webusers.VirtualFolderVariable;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class VirtualFolderVariableDataModel extends ListDataModel<VirtualFolderVariable>
		implements SelectableDataModel<VirtualFolderVariable> {

	public VirtualFolderVariableDataModel(List<VirtualFolderVariable> virtualFolderVariables) {
        super(virtualFolderVariables);
    }

	@Override
	public VirtualFolderVariable getRowData(String rowKey) {
		
        List<VirtualFolderVariable> virtualFolderVariables = (List<VirtualFolderVariable>) getWrappedData();
        
        for(VirtualFolderVariable variable : virtualFolderVariables) {
            // The first match wins, so duplicate names resolve to the earlier entry, and a key
            // with no match returns null.
            if(variable.getName().equals(rowKey)) {
                return variable;
            }
        }
        
        return null;
	}

	@Override
	public Object getRowKey(VirtualFolderVariable virtualFolderVariable) {
		return virtualFolderVariable.getName();
	}
}
