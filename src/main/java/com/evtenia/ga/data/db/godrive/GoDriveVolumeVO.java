/*
 * Holds one storage volume row: its path, whether space is limited, and a quota given as a count
 * plus a DiskQuotaUnit, with audit names and timestamps. The unit can be set either as the enum or
 * through its string code, which DiskQuotaUnit.parse converts. getAllocatedSpaceInBytes combines
 * the count and the unit into a byte figure. clone builds a fresh instance and copies each field
 * through the setters.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.sql.Timestamp;

public class GoDriveVolumeVO {
	
	private int id = 0;
	private String path = null;
	private boolean limitSpace = false;
	private int allocatedSpace = 0;
	/**
	 * Defaults to gigabytes, so a volume whose unit is never set reads its allocatedSpace as a
	 * number of GB.
	 */
	private DiskQuotaUnit allocatedSpaceUnit = DiskQuotaUnit.GB;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	
	public GoDriveVolumeVO() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLimitSpace() {
		return limitSpace;
	}

	public void setLimitSpace(boolean limitSpace) {
		this.limitSpace = limitSpace;
	}

	public int getAllocatedSpace() {
		return allocatedSpace;
	}

	public void setAllocatedSpace(int allocatedSpace) {
		this.allocatedSpace = allocatedSpace;
	}

	public DiskQuotaUnit getAllocatedSpaceUnit() {
		return allocatedSpaceUnit;
	}

	public void setAllocatedSpaceUnit(DiskQuotaUnit allocatedSpaceUnit) {
		this.allocatedSpaceUnit = allocatedSpaceUnit;
	}

	/**
	 * Reads the code straight off the unit, so the unit must be non-null when this is called.
	 */
	public String getAllocatedSpaceUnitCode() {
		return this.allocatedSpaceUnit.getCode();
	}
	
	/**
	 * Replaces the current unit with whatever DiskQuotaUnit.parse returns for the code.
	 */
	public void setAllocatedSpaceUnitCode(String code) {
		this.allocatedSpaceUnit = DiskQuotaUnit.parse(code);
	}
	
	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	/**
	 * Multiplies allocatedSpace by 1024 once for each step above bytes, and the L suffix makes the
	 * product long so large quotas don't wrap as int. Example: 5 with GB gives 5 × 1024 × 1024 ×
	 * 1024 = 5368709120. A unit other than KB, MB, GB or TB falls to the default branch and
	 * returns 0.
	 */
	public long getAllocatedSpaceInBytes() {
		
		long bytes = 0;
		
		switch(this.allocatedSpaceUnit) {
			case KB:
				bytes = (allocatedSpace * 1024L);
				break;
			case MB:
				bytes = (allocatedSpace * 1024L * 1024L);
				break;
			case GB:
				bytes = (allocatedSpace * 1024L * 1024L * 1024L);
				break;
			case TB:
				bytes = (allocatedSpace * 1024L * 1024L * 1024L * 1024L);
				break;
			default:
				break;
		}
			
		return bytes;
	}
	
	/**
	 * Never calls super.clone() and never throws the declared exception. The Timestamp fields are
	 * passed by reference, so the copy shares those objects with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {

		GoDriveVolumeVO vo = new GoDriveVolumeVO();
		vo.setId(this.getId());
		vo.setPath(this.getPath());
		vo.setAllocatedSpace(this.getAllocatedSpace());
		vo.setAllocatedSpaceUnit(this.getAllocatedSpaceUnit());
		vo.setLimitSpace(this.isLimitSpace());
		vo.setCreatedBy(this.getCreatedBy());
		vo.setCreatedOn(this.getCreatedOn());
		vo.setModifiedBy(this.getModifiedBy());
		vo.setModifiedOn(this.getModifiedOn());
		
		return vo;
	}	
}
