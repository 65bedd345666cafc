package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.ga.data.db.dashboard.DashboardColumnGadgetVO;
import com.evtenia.ga.data.db.dashboard.DashboardColumnVO;

import java.util.ArrayList;
import java.util.List;

/**
 * UI user interface for the column model class
 */
public class DashboardColumnUI  {
	
	/**
	 * Wrapped value object; the scalar getters and setters read and write it directly, so changes
	 * show up in the object held here.
	 */
	private DashboardColumnVO vo = null;

	private List<DashboardColumnGadgetUI> gadgets = null;
	
	/**
	 * Constructor
	 * 
	 * @param vo
	 */
	public DashboardColumnUI(DashboardColumnVO vo) {
		this.vo = vo;
		
		// Process collections
		gadgets = new ArrayList<DashboardColumnGadgetUI>();
		// A null gadget list in the value object yields an empty UI list rather than null, so
		// callers can iterate without checking.
		if (vo.getGadgets() != null) {
			for (DashboardColumnGadgetVO gvo : vo.getGadgets()) {
				DashboardColumnGadgetUI gadgetUi = new DashboardColumnGadgetUI(gvo);
				gadgets.add(gadgetUi);
			}
		}
	}
	
	/**
	 * Get vo
	 * 
	 * @return vo 
	 */
	public DashboardColumnVO getVo() {
		return vo;
	}
	
	/**
	 * Get dashboardId
	 * 
	 * @return dashboardId 
	 */
	public int getDashboardId() {
		return vo.getDashboardId();		
	}
	
	/**
	 * Set dashboardId
	 * 
	 * @param dashboardId
	 */
	public void setDashboardId(int dashboardId) {
		vo.setDashboardId(dashboardId);		
	}	
		
	/**
	 * Get columnNumber
	 * 
	 * @return columnNumber 
	 */
	public int getColumnNumber() {
		return vo.getColumnNumber();		
	}
	
	/**
	 * Set columnNumber
	 * 
	 * @param columnNumber
	 */
	public void setColumnNumber(int columnNumber) {
		vo.setColumnNumber(columnNumber);		
	}	
		
	/**
	 * Get gadgets
	 * 
	 * @return gadgets 
	 */
	public List<DashboardColumnGadgetUI> getGadgets() {
		return gadgets;
	}
	
	/**
	 * Set gadgets
	 * 
	 * @param gadgets
	 */
	public void setGadgets(List<DashboardColumnGadgetUI> gadgets) {
		// Replaces the list wholesale; it is not kept in step with the value object's own gadget
		// list.
		this.gadgets = gadgets;		
	}	
	
	/**
	 * Add gadget
	 * 
	 * @param ui
	 */
	public void addGadget(DashboardColumnGadgetUI ui) {
	
		// The list can be null only after setGadgets(null), since the constructor always creates
		// one.
		if (this.gadgets == null) {			
			this.gadgets = new ArrayList<DashboardColumnGadgetUI>();			
		}
		
		// Add
		this.gadgets.add(ui);
	}
	
}
