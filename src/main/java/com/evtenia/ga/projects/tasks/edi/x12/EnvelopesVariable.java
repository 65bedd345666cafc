package com.evtenia.ga.projects.tasks.edi.x12;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The interchange envelope (ISA/IEA) of an X12 document with its functional groups, as the X12 tasks expose it in project variables.
 */
public class EnvelopesVariable implements Serializable
{
	/**
	 * Fixed so that envelopes held in variables still deserialize after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 29472151002008051L;

	private String authInfoQual = null;
	private String authInfo = null;
	private String securityInfoQual = null;
	private String securityInfo = null;
	private String senderQual = null;
	private String senderId = null;
	private String receiverQual = null;
	private String receiverId = null;
	private String date = null;
	private String time = null;
	private String version = null;
	private String controlNumber = null;
	private String usage = null;
	/**
	 * Starts as an empty list, so a new envelope with no groups can be iterated at once.
	 */
	private List<GroupVariable> gsList = new ArrayList<GroupVariable>();

	/**
	 * The authorization information qualifier (ISA01).
	 */
	public String getAuthInfoQual()
	{
		return authInfoQual;
	}

	public void setAuthInfoQual(String authInfoQual)
	{
		this.authInfoQual = authInfoQual;
	}

	/**
	 * The authorization information (ISA02).
	 */
	public String getAuthInfo()
	{
		return authInfo;
	}

	public void setAuthInfo(String authInfo)
	{
		this.authInfo = authInfo;
	}

	/**
	 * The security information qualifier (ISA03).
	 */
	public String getSecurityInfoQual()
	{
		return securityInfoQual;
	}

	public void setSecurityInfoQual(String securityInfoQual)
	{
		this.securityInfoQual = securityInfoQual;
	}

	/**
	 * The security information (ISA04).
	 */
	public String getSecurityInfo()
	{
		return securityInfo;
	}

	public void setSecurityInfo(String securityInfo)
	{
		this.securityInfo = securityInfo;
	}

	/**
	 * The interchange sender ID qualifier (ISA05).
	 */
	public String getSenderQual()
	{
		return senderQual;
	}

	public void setSenderQual(String senderQual)
	{
		this.senderQual = senderQual;
	}

	/**
	 * The interchange sender ID (ISA06), without its padding.
	 */
	public String getSenderId()
	{
		return senderId;
	}

	public void setSenderId(String senderId)
	{
		this.senderId = senderId;
	}

	/**
	 * The interchange receiver ID qualifier (ISA07).
	 */
	public String getReceiverQual()
	{
		return receiverQual;
	}

	public void setReceiverQual(String receiverQual)
	{
		this.receiverQual = receiverQual;
	}

	/**
	 * The interchange receiver ID (ISA08), without its padding.
	 */
	public String getReceiverId()
	{
		return receiverId;
	}

	public void setReceiverId(String receiverId)
	{
		this.receiverId = receiverId;
	}

	/**
	 * The interchange date (ISA09, yyMMdd); null when unknown.
	 */
	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	/**
	 * The interchange time (ISA10, HHmm); null when unknown.
	 */
	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	/**
	 * The interchange control version number (ISA12).
	 */
	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * The interchange control number (ISA13, digits).
	 */
	public String getControlNumber()
	{
		return controlNumber;
	}

	public void setControlNumber(String controlNumber)
	{
		this.controlNumber = controlNumber;
	}

	/**
	 * The usage indicator (ISA15): "P" for production, "T" for test data.
	 */
	public String getUsage()
	{
		return usage;
	}

	public void setUsage(String usage)
	{
		this.usage = usage;
	}

	/**
	 * The functional groups of the interchange, in document order.
	 */
	public List<GroupVariable> getGsList()
	{
		return gsList;
	}

	/**
	 * The list is stored as given, not copied, and null is accepted.
	 */
	public void setGsList(List<GroupVariable> gsList)
	{
		this.gsList = gsList;
	}

	@Override
	public String toString()
	{
		// For example "ISA ZZ:SENDER1 -> 01:123456789 #000000905". Unset fields print as "null".
		return "ISA " + senderQual + ":" + senderId + " -> " + receiverQual + ":" + receiverId + " #" + controlNumber;
	}
}
