/*
 * Serializable value object carrying one PESIT partner's settings: the partner and web-user ids,
 * and two credential sets, preconnect and requester. Each credential set has an id, a password, a
 * hash algorithm and a flag saying whether the password is hashed. It also holds restart support,
 * the sync window, the sync interval size and a list of template ids. Fields default to 0, null or
 * false, except templates, which the constructor sets to an empty list. The class holds data only;
 * no method checks or converts a value.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PesitPartnerVO implements Serializable
{
	private static final long serialVersionUID = 3743322748609807382L;
	private int partnerId = 0;
	private int webUserId = 0;
	private String preconnectId = null;
	private String preconnectPassword = null;
	/**
	 * Set separately from preconnectPasswordHashed, and nothing here keeps the algorithm and the
	 * flag consistent, so a reader must check both. The requester pair works the same way.
	 */
	private PasswordHashAlgorithm preconnectPasswordHashAlgorithm = null;
	private boolean preconnectPasswordHashed = false;
	private String requesterId = null;
	private String requesterPassword = null;
	private PasswordHashAlgorithm requesterPasswordHashAlgorithm = null;
	private boolean requesterPasswordHashed = false;
	private boolean restartSupported = false;
	private int syncWindow = 0;
	private int syncIntervalSize = 0;
	/**
	 * Integer ids, the same kind of list that PesitPartnerTemplateDAOImpl.associateFileTemplates
	 * takes.
	 */
	private List<Integer> templates = null;
	
	
	public PesitPartnerVO()
	{
		templates = new ArrayList<Integer>();
	}
	
	public int getPartnerId()
	{
		return partnerId;
	}
	
	public void setPartnerId(int partnerId)
	{
		this.partnerId = partnerId;
	}
	
	public int getWebUserId()
	{
		return webUserId;
	}
	
	public void setWebUserId(int webUserId)
	{
		this.webUserId = webUserId;
	}
	
	public String getPreconnectId()
	{
		return preconnectId;
	}
	
	public void setPreconnectId(String preconnectId)
	{
		this.preconnectId = preconnectId;
	}
	
	public String getPreconnectPassword()
	{
		return preconnectPassword;
	}
	
	public void setPreconnectPassword(String preconnectPassword)
	{
		this.preconnectPassword = preconnectPassword;
	}
	
	public PasswordHashAlgorithm getPreconnectPasswordHashAlgorithm()
	{
		return preconnectPasswordHashAlgorithm;
	}
	
	public void setPreconnectPasswordHashAlgorithm(PasswordHashAlgorithm preconnectPasswordHashAlgorithm)
	{
		this.preconnectPasswordHashAlgorithm = preconnectPasswordHashAlgorithm;
	}
	
	public boolean isPreconnectPasswordHashed()
	{
		return preconnectPasswordHashed;
	}
	
	public void setPreconnectPasswordHashed(boolean preconnectPasswordHashed)
	{
		this.preconnectPasswordHashed = preconnectPasswordHashed;
	}
	
	public String getRequesterId()
	{
		return requesterId;
	}
	
	public void setRequesterId(String requesterId)
	{
		this.requesterId = requesterId;
	}
	
	public String getRequesterPassword()
	{
		return requesterPassword;
	}
	
	public void setRequesterPassword(String requesterPassword)
	{
		this.requesterPassword = requesterPassword;
	}
	
	public PasswordHashAlgorithm getRequesterPasswordHashAlgorithm()
	{
		return requesterPasswordHashAlgorithm;
	}
	
	public void setRequesterPasswordHashAlgorithm(PasswordHashAlgorithm requesterPasswordHashAlgorithm)
	{
		this.requesterPasswordHashAlgorithm = requesterPasswordHashAlgorithm;
	}
	
	public boolean isRequesterPasswordHashed()
	{
		return requesterPasswordHashed;
	}
	
	public void setRequesterPasswordHashed(boolean requesterPasswordHashed)
	{
		this.requesterPasswordHashed = requesterPasswordHashed;
	}
	
	public boolean isRestartSupported()
	{
		return restartSupported;
	}
	
	public void setRestartSupported(boolean restartSupported)
	{
		this.restartSupported = restartSupported;
	}
	
	public int getSyncWindow()
	{
		return syncWindow;
	}
	
	public void setSyncWindow(int syncWindow)
	{
		this.syncWindow = syncWindow;
	}
	
	public int getSyncIntervalSize()
	{
		return syncIntervalSize;
	}
	
	public void setSyncIntervalSize(int syncIntervalSize)
	{
		this.syncIntervalSize = syncIntervalSize;
	}
	
	/**
	 * Returns the list itself, not a copy, so a caller's changes to it change this object. It is
	 * null only after setTemplates(null).
	 */
	public List<Integer> getTemplates()
	{
		return templates;
	}
	
	/**
	 * Stores the reference as given, so later changes to the caller's list show through here.
	 */
	public void setTemplates(List<Integer> templates)
	{
		this.templates = templates;
	}
}
