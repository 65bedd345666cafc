/*
 * JSF list model for agent templates that uses template ids as row keys. PrimeFaces selection can
 * then map a key string back to its template.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.ga.data.agent.AgentTemplateVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class AgentTemplateDataModel extends ListDataModel<AgentTemplateVO> implements SelectableDataModel<AgentTemplateVO> {

	public AgentTemplateDataModel(List<AgentTemplateVO> list) {
		super(list);
	}

	@Override
	public AgentTemplateVO getRowData(String rowKey) {
		List<AgentTemplateVO> templates = (List<AgentTemplateVO>) getWrappedData();
		// A key that is not numeric throws NumberFormatException. The scan is linear and returns
		// null when no template has that id.
		int key = Integer.parseInt(rowKey);
		for (AgentTemplateVO template : templates)
			if (template.getId() == key)
				return template;
		return null;
	}

	@Override
	public Object getRowKey(AgentTemplateVO template) {
		return template.getId();
	}
}
