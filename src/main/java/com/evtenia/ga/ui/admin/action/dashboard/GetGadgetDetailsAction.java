package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetGadgetDetailsAction extends AbstractAdminClientDashboardAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(GetGadgetDetailsAction.class);

	private int gadgetId = 0;

	public GetGadgetDetailsAction(int gadgetId) {
		super();
		this.gadgetId = gadgetId;
	}

	/**
	 * Reads the gadget by its id and attaches it to the response.
	 */
	protected AdminClientResponse execute()	{
		try {
			((GetGadgetDetailsActionResponse)response).setGadget(DashboardAPI.getGadgetDetails(userSession, gadgetId));
			this.response.setSuccessful(true);
		}
		catch(Throwable e)
		{
			// Any failure, errors included, leaves successful false and reports a generic error,
			// and the response is still returned.
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();
		}
		return this.response;
	}

	/**
	 * Replaces the default response so execute can attach the gadget to it.
	 */
	public void loadResponse( ) {
		this.response = new GetGadgetDetailsActionResponse();
	}
}
