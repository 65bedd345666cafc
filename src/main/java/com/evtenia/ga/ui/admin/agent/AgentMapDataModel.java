/*
 * Fetches the agents in the admin's selected domains under a fixed list of filters. It also
 * records how many agents the last fetch returned, for the map view.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentMapDataModel implements java.io.Serializable {

	private static final Logger LOGGER = LoggerFactory.getLogger(AgentMapDataModel.class);

	private static final long serialVersionUID = 4775180679453491211L;
	private List<BaseFilter> filters = null;
	private List<DomainVO> domains = null;
	private int rowCount = 0;

	public AgentMapDataModel(List<BaseFilter> filters) {
		this.filters = filters;
		// The domains are read once here, so a domain selection made after construction has no
		// effect on this model.
		this.domains = AdminClientUIUtilities.getSelectedDomains();
	}

	/**
	 * Every call queries AgentAPI again. Any exception is logged and an empty list is returned,
	 * which sets rowCount to 0.
	 */
	public List<AgentVO> getAgents() {
		List<AgentVO> data = new ArrayList<AgentVO>(0);
		try {
			data = AgentAPI.getAgents(domains, filters);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		setRowCount(data.size());
		return data;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

}
