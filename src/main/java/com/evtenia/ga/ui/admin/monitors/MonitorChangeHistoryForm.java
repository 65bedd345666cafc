/*
 * Shows the change history of one monitor by giving the inherited change-history table the
 * monitor's id and the MONITOR component type, and names the navigation rule for the page.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class MonitorChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm {
	private static final long serialVersionUID = 1471413511427759159L;

	private MonitorVO monitorVO = null;

	/**
	 * Leaves the monitor null and sets no history key.
	 */
	public MonitorChangeHistoryForm() {
	}

	public MonitorChangeHistoryForm(MonitorVO monitorVO) {
		// History is keyed by the monitor id; a null monitor throws NullPointerException here.
		super(monitorVO.getId(), ComponentType.MONITOR);
		this.monitorVO = monitorVO;
	}

	public MonitorVO getMonitor() {
		return this.monitorVO;
	}

	public void setMonitor(MonitorVO monitorVO) {
		this.monitorVO = monitorVO;
	}

	@Override
	public String getNavigationRule() {
		// Navigation outcome that leads to this form's page.
		return "monitorChangeHistory";
	}
}
