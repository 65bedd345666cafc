/*
 * Shared progress state for a database switch: a progress value plus a message key and parameters
 * that the switch updates and a reader polls.
 */
package com.evtenia.ga.core.dbconfig;

public class SwitchDatabaseStatusMonitor {

	private float progress = 0;	
	private String messageKey = null;
    private Object[] messageParams = null;
	
	public SwitchDatabaseStatusMonitor() {		
	}

	public void setMessage(String messageKey, Object[] messageParams) {
		this.messageKey = messageKey;
        this.messageParams = messageParams;
	}

	public String getMessageKey() {
		return messageKey;
	}

    public Object[] getMessageParams() {
        return messageParams;
    }

    /**
     * Rounds and caps at 100, for example 99.6 gives 100 and 130 gives 100. Values below 0 are not
     * raised.
     */
    public Integer getProgress() {
		return Math.min(100, Math.round(progress));
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
	}
	
	/**
	 * Adds to the stored value without limit; the cap applies only when read.
	 */
	public void incrementProgress(float increase) {
		this.progress = progress + increase;
	}
}
