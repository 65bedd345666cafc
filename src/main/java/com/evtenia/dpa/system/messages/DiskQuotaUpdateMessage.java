package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Carries a byte count that the receiver adds to or subtracts from the monitor named by
 * diskQuotaMonitorId, as chosen by the update option.
 */
public class DiskQuotaUpdateMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Fixed so serialized copies sent between nodes stay readable while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 2295201398052153016L;
	
	private String diskQuotaMonitorId = null;
	/**
	 * Defaults to 0, so an unset count changes nothing whichever option is applied.
	 */
	private long bytes = 0;
	private DiskQuotaUpdateOption diskQuotaUpdateOption = null;
	
	/**
	 * @return the diskQuotaMonitorId
	 */
	public String getDiskQuotaMonitorId() {
		return diskQuotaMonitorId;
	}
	/**
	 * @param diskQuotaMonitorId the diskQuotaMonitorId to set
	 */
	public void setDiskQuotaMonitorId(String diskQuotaMonitorId) {
		this.diskQuotaMonitorId = diskQuotaMonitorId;
	}
	/**
	 * @return the bytes
	 */
	public long getBytes() {
		return bytes;
	}
	/**
	 * @param bytes the bytes to set
	 */
	public void setBytes(long bytes) {
		this.bytes = bytes;
	}
	/**
	 * @return the diskQuotaUpdateOption
	 */
	public DiskQuotaUpdateOption getDiskQuotaUpdateOption() {
		return diskQuotaUpdateOption;
	}
	/**
	 * @param diskQuotaUpdateOption the diskQuotaUpdateOption to set
	 */
	public void setDiskQuotaUpdateOption(
			DiskQuotaUpdateOption diskQuotaUpdateOption) {
		this.diskQuotaUpdateOption = diskQuotaUpdateOption;
	}
	
	
	/**
	 * Selects whether bytes is added to or removed from the monitor's usage.
	 */
	public enum DiskQuotaUpdateOption { INCREMENT, DECREMENT }
}
