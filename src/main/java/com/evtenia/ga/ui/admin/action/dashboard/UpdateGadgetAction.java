/*
 * Saves changes to one gadget by sending its GadgetVO straight to DashboardAPI.updateGadget;
 * unlike the dashboard actions, it needs no DashboardUI.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.data.db.dashboard.GadgetVO;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateGadgetAction extends AbstractAdminClientDashboardAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(UpdateGadgetAction.class);

	private GadgetVO vo = null ;
	
	public UpdateGadgetAction(final GadgetVO vo) {
		super();
		this.vo = vo;
	}
	
	protected AdminClientResponse execute()	{	
		try {
			// Success is flagged only after the update returns; any Throwable is logged and
			// reported through handleUnexpectedError.
			DashboardAPI.updateGadget(userSession, vo);			
			this.response.setSuccessful(true);	
		}
		catch(Throwable e)
		{
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();				
		}
		return this.response;
	}
}
