package com.evtenia.dpa.ldap.sync;

import java.io.Serializable;

/**
 * The outcome of an LDAP synchronization: whether it worked (else why not), how many users it saw and how many it added, updated, disabled, bypassed or found in conflict, and how long it took.
 */
public class LDAPSyncResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as failed, so a result no one marks successful reads as a failure.
	 */
	private boolean successful = false;
	/**
	 * No check ties the total to the sum of the other counts; each is stored as given.
	 */
	private int totalCount = 0;
	private int addedCount = 0;
	private int updatedCount = 0;
	private int disabledCount = 0;
	private int bypassedCount = 0;
	private int userConflictCount = 0;
	/**
	 * Null unless set; it explains a result that is not successful.
	 */
	private String failureReason = null;
	/**
	 * A long so runs past about 24.8 days, the int millisecond limit, still fit.
	 */
	private long elapsedTimeMillis = 0;

	public boolean isSuccessful()
	{
		return successful;
	}

	public void setSuccessful(boolean successful)
	{
		this.successful = successful;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public int getAddedCount()
	{
		return addedCount;
	}

	public void setAddedCount(int addedCount)
	{
		this.addedCount = addedCount;
	}

	public int getUpdatedCount()
	{
		return updatedCount;
	}

	public void setUpdatedCount(int updatedCount)
	{
		this.updatedCount = updatedCount;
	}

	public int getDisabledCount()
	{
		return disabledCount;
	}

	public void setDisabledCount(int disabledCount)
	{
		this.disabledCount = disabledCount;
	}

	public int getBypassedCount()
	{
		return bypassedCount;
	}

	public void setBypassedCount(int bypassedCount)
	{
		this.bypassedCount = bypassedCount;
	}

	public int getUserConflictCount()
	{
		return userConflictCount;
	}

	public void setUserConflictCount(int userConflictCount)
	{
		this.userConflictCount = userConflictCount;
	}

	public String getFailureReason()
	{
		return failureReason;
	}

	public void setFailureReason(String failureReason)
	{
		this.failureReason = failureReason;
	}

	public long getElapsedTimeMillis()
	{
		return elapsedTimeMillis;
	}

	public void setElapsedTimeMillis(long elapsedTimeMillis)
	{
		this.elapsedTimeMillis = elapsedTimeMillis;
	}
}
