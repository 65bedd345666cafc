package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * The AS4 partner information of a web user (partner ID and certificate fingerprint), kept apart
 * from the user's own columns. It counts as loaded once either value has been set, so a user read
 * without it is not saved back with empty partner information.
 */
public class AS4PartnerInfoVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String as4PartnerId = null;
	private String as4Fingerprint = null;
	private boolean partnerInfoLoaded = false;

	public String getAs4PartnerId()
	{
		return as4PartnerId;
	}

	public void setAs4PartnerId(String as4PartnerId)
	{
		this.as4PartnerId = as4PartnerId;
		// Setting either value, even to null, marks the information loaded. Nothing here clears
		// the flag again.
		this.partnerInfoLoaded = true;
	}

	public String getAs4Fingerprint()
	{
		return as4Fingerprint;
	}

	public void setAs4Fingerprint(String as4Fingerprint)
	{
		this.as4Fingerprint = as4Fingerprint;
		this.partnerInfoLoaded = true;
	}

	public boolean isPartnerInfoLoaded()
	{
		return partnerInfoLoaded;
	}
}
