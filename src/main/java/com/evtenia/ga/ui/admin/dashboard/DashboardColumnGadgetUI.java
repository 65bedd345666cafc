/*
 * Thin wrapper that exposes a DashboardColumnGadgetVO's gadget id and gadget index as properties;
 * each accessor reads or writes the wrapped VO directly.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.ga.data.db.dashboard.DashboardColumnGadgetVO;

public class DashboardColumnGadgetUI {
	
	private DashboardColumnGadgetVO vo = null;
	
	/**
	 * The VO is stored as given, not copied, so the setters change the caller's object. A null vo
	 * makes every accessor except getVo throw NullPointerException.
	 */
	public DashboardColumnGadgetUI(final DashboardColumnGadgetVO vo) {
		this.vo = vo;
	}
	
	public DashboardColumnGadgetVO getVo() {
		return vo;
	}
	
	public int getGadgetId() {
		return vo.getGadgetId();
	}
	
	public void setGadgetId(final int gadgetId) {
		vo.setGadgetId(gadgetId);
	}
	
	public int getGadgetIndex() {
		return vo.getGadgetIndex();
	}
	
	public void setGadgetIndex(final int gadgetIndex) {
		vo.setGadgetIndex(gadgetIndex);
	}
}
