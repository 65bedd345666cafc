package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.dashboard.DashboardColumnVO;
import com.evtenia.ga.data.db.dashboard.DashboardLayoutType;
import com.evtenia.ga.data.db.dashboard.DashboardVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * UI user interface for the dashboard model class
 */
public class DashboardUI implements Comparable<DashboardUI> {

	/**
	 * Wrapped value object; scalar getters and setters read and write it directly.
	 */
	private DashboardVO vo = null;

	/**
	 * Built from the value object's columns once, in the constructor; later changes to the value
	 * object's list do not show here.
	 */
	private List<DashboardColumnUI> columns = null;
	private List<DomainVO> domains = null;
	
	/**
	 * Constructor
	 * 
	 * @param vo
	 * @param domains
	 */
	public DashboardUI(DashboardVO vo, List<DomainVO> domains) {
		this.vo = vo;	
		this.domains = domains;
		
		// Process collections
		columns = new ArrayList<DashboardColumnUI>();
		// A null column list in the value object yields an empty list, never null.
		if (vo.getColumns() != null) {
			for (DashboardColumnVO cvo : vo.getColumns()) {
				DashboardColumnUI ui = new DashboardColumnUI(cvo);
				columns.add(ui);
			}
		}
	}
	
	/**
	 * Get vo
	 * 
	 * @return vo 
	 */
	public DashboardVO getVo() {
		return vo;
	}
	
	/**
	 * Get id
	 * 
	 * @return id 
	 */
	public int getDashboardId() {
		return vo.getDashboardId();		
	}
	
	/**
	 * Set id
	 * 
	 * @param id
	 */
	public void setDashboardId(int dashboardId) {
		vo.setDashboardId(dashboardId);		
	}	
	
	/**
	 * Get name
	 * 
	 * @return name 
	 */
	public String getName() {
		return vo.getName();		
	}
	
	/**
	 * Set name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		vo.setName(name);		
	}	
	
	/**
	 * Get shared
	 * 
	 * @return shared 
	 */
	public boolean isShared() {
		return vo.isShared();		
	}
	
	/**
	 * Set shared
	 * 
	 * @param shared
	 */
	public void setShared(boolean shared) {
		vo.setShared(shared);		
	}	
	
	/**
	 * Is personal
	 * 
	 * @return personal 
	 */
	public boolean isPersonal() {
		return vo.isPersonal();		
	}	
	
	/**
	 * Get layout
	 * 
	 * @return layout 
	 */
	public DashboardLayoutType getLayout() {
		return vo.getLayout();		
	}
	
	/**
	 * Set layout
	 * 
	 * @param layout
	 */
	public void setLayout(DashboardLayoutType layout) {
		vo.setLayout(layout);		
	}	
	
	/**
	 * Get createdBy
	 * 
	 * @return createdBy 
	 */
	public String getCreatedBy() {
		return vo.getCreatedBy();		
	}
	
	/**
	 * Set createdBy
	 * 
	 * @param createdBy
	 */
	public void setCreatedBy(String createdBy) {
		vo.setCreatedBy(createdBy);		
	}	
	
	/**
	 * Get createdOn
	 * 
	 * @return createdOn 
	 */
	public Timestamp getCreatedOn() {
		return vo.getCreatedOn();		
	}
	
	/**
	 * Get formatted
	 * 
	 * @return
	 */
	public String getFormattedCreatedOn() {
		// Formats using the locale from the current global settings, not the request locale.
		return UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), this.vo.getCreatedOn());
	}

	/**
	 * Set createdOn
	 * 
	 * @param createdOn
	 */
	public void setCreatedOn(Timestamp createdOn) {
		vo.setCreatedOn(createdOn);		
	}	
	
	/**
	 * Get modifiedBy
	 * 
	 * @return modifiedBy 
	 */
	public String getModifiedBy() {
		return vo.getModifiedBy();		
	}
	
	/**
	 * Set modifiedBy
	 * 
	 * @param modifiedBy
	 */
	public void setModifiedBy(String modifiedBy) {
		vo.setModifiedBy(modifiedBy);		
	}	
	
	/**
	 * Get modifiedOn
	 * 
	 * @return modifiedOn 
	 */
	public Timestamp getModifiedOn() {
		return vo.getModifiedOn();		
	}
	
	/**
	 * Set modifiedOn
	 * 
	 * @param modifiedOn
	 */
	public void setModifiedOn(Timestamp modifiedOn) {
		vo.setModifiedOn(modifiedOn);		
	}	
	
	/**
	 * Get formatted
	 * 
	 * @return
	 */
	public String getFormattedModifiedOn() {
		return UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), this.vo.getModifiedOn());
	}
	
	/**
	 * Get columns
	 * 
	 * @return columns 
	 */
	public List<DashboardColumnUI> getColumns() {
		return columns;
	}
	
	/**
	 * Set columns
	 * 
	 * @param columns
	 */
	public void setColumns(List<DashboardColumnUI> columns) {
		this.columns = columns;		
	}	
		
	/**
	 * Get domains
	 * 
	 * @return domains 
	 */
	public List<DomainVO> getDomains() {
		return domains;
	}
	
	/**
	 * Add a column
	 * 
	 * @param ui
	 */
	public void addColumn(DashboardColumnUI ui) {
	
		// Null only after setColumns(null), as the constructor always creates the list.
		if (this.columns == null) {
			this.columns = new ArrayList<DashboardColumnUI>();
		}
		
		// Add
		this.columns.add(ui);
	}
	
	/**
	 * Compare to method
	 */
	@Override
	public int compareTo(DashboardUI otherUI) {
		// Orders by name with String.compareTo: case-sensitive, and a null name on this side
		// throws NullPointerException.
		return this.getName().compareTo(otherUI.getName());
	}
}
