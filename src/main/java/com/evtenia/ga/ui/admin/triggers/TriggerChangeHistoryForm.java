/*
 * Change-history table for one trigger. It passes the trigger's id and the TRIGGER component type
 * to the shared history form and keeps the trigger for the page. getNavigationRule names this
 * page's view.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class TriggerChangeHistoryForm  extends ChangeHistoryDataTableForm implements BaseNavigationForm
{

	private static final long serialVersionUID = 1L;
	
	private TriggerVO triggerVO = null;

	public TriggerChangeHistoryForm(TriggerVO triggerVO) {
		super(triggerVO.getId(), ComponentType.TRIGGER);
		this.triggerVO = triggerVO;
	}
	
	public TriggerVO getTrigger() {
		return triggerVO;
	}

	public void setTrigger(TriggerVO triggerVO) {
		this.triggerVO = triggerVO;
	}

	@Override
	public String getNavigationRule()
	{
		return "triggerChangeHistory";
	}

}
