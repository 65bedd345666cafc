/*
 * Response type that carries a single GadgetVO; the gadget is null until setGadget is called by
 * the action that fills it.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.data.db.dashboard.GadgetVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

public class GetGadgetDetailsActionResponse extends AdminClientResponse {
	private GadgetVO gadget = null ;
	
	public GadgetVO getGadget() {
		return gadget;
	}
	
	public void setGadget(GadgetVO gadget) {
		this.gadget = gadget;
	}
}
