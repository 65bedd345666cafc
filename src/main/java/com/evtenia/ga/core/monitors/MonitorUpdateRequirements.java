/*
 * Carries two independent boolean flags, one for a new snapshot and one for a new fire time, both
 * false until set.
 */
package com.evtenia.ga.core.monitors;

public class MonitorUpdateRequirements
{
	private boolean newSnapshot = false;
	private boolean newFireTime = false;
	
	public boolean isNewSnapshot()
	{
		return(newSnapshot);		
	}
	
	public void setNewSnapshot(boolean newSnapshot)
	{
		this.newSnapshot = newSnapshot;
	}
	
	public boolean isNewFireTime()
	{
		return(newFireTime);		
	}
	
	public void setNewFireTime(boolean newFireTime)
	{
		this.newFireTime = newFireTime;
	}
}
