/*
 * JSF list model for agents that uses agent ids as row keys. PrimeFaces selection can then map a
 * key string back to its agent.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.ga.data.agent.AgentVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class AgentUpgradeDataModel extends ListDataModel<AgentVO> implements SelectableDataModel<AgentVO>{

	
	public AgentUpgradeDataModel(List<AgentVO> list) {
		super(list);
	}
	
    @Override
    public AgentVO getRowData(String rowKey) {
        // The wrapped data is cast unchecked to a list of agents.
        List<AgentVO> responsibleList = (List<AgentVO>) getWrappedData();
        // A non-numeric key throws NumberFormatException. If no agent has that id, the scan
        // returns null.
        int id = Integer.parseInt(rowKey);
        for(AgentVO a : responsibleList)
        	if(a.getId() == id)
        		return a;
        
        return null;
    }

    @Override
    public Object getRowKey(AgentVO agent) {
        return agent.getId();
    }

}
