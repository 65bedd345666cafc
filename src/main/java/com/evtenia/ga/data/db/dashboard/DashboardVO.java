package com.evtenia.ga.data.db.dashboard;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A dashboard of the admin home page: its layout and columns of gadgets.
 */
public class DashboardVO implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 1231734219327426951L;

	private int dashboardId = 0;
	private String name = null;
	private DashboardLayoutType layout = null;
	/**
	 * personal and shared are separate flags, and nothing here keeps both from being true.
	 */
	private boolean personal = false;
	private boolean shared = false;
	/**
	 * Null until set. The list implementation must be serializable for the dashboard to serialize.
	 */
	private List<DashboardColumnVO> columns = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getDashboardId() {
		return this.dashboardId;
	}

	public void setDashboardId(int dashboardId) {
		this.dashboardId = dashboardId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DashboardLayoutType getLayout() {
		return this.layout;
	}

	public void setLayout(DashboardLayoutType layout) {
		this.layout = layout;
	}

	public boolean isPersonal() {
		return this.personal;
	}

	public void setPersonal(boolean personal) {
		this.personal = personal;
	}

	public boolean isShared() {
		return this.shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public List<DashboardColumnVO> getColumns() {
		return this.columns;
	}

	public void setColumns(List<DashboardColumnVO> columns) {
		this.columns = columns;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
}
