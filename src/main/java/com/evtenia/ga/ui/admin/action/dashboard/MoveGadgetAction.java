/*
 * Moves a gadget within a dashboard by forwarding its id, the source and destination column
 * indexes and the item index, together with the dashboard's VO, to DashboardAPI.moveGadget.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.core.dashboard.DashboardAPI;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoveGadgetAction extends AbstractAdminClientDashboardAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(MoveGadgetAction.class);

	private DashboardUI dashboard = null;
	private int gadgetId = 0 ;
	/**
	 * These indexes are stored as given and passed on unchanged, because this class does no range
	 * check of its own.
	 */
	private int sourceColumnIndex = 0 ;
	private int destColumnIndex = 0 ;
	private int itemIndex = 0;
	
	public MoveGadgetAction(final DashboardUI dashboard, final int gadgetId, 
							final int sourceColumnIndex, final int destColumnIndex,
							final int itemIndex) {
		super();
		this.dashboard = dashboard;
		this.gadgetId = gadgetId;
		this.sourceColumnIndex = sourceColumnIndex;
		this.destColumnIndex = destColumnIndex;
		this.itemIndex = itemIndex;
	}
	
	protected AdminClientResponse execute()	{	
		try {
			DashboardAPI.moveGadget(userSession, dashboard.getVo(), gadgetId, 
										sourceColumnIndex, destColumnIndex, itemIndex);		
		}
		catch(Throwable e)
		{
			// Any Throwable from the move is logged and sent to handleUnexpectedError instead of
			// propagating to the caller.
			LOGGER.error(e.getMessage(), e);
			AdminClientActions.handleUnexpectedError();				
		}
		return this.response;
	}
}
