package com.evtenia.ga.projects.tasks.edi.x12;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One functional group (GS/GE) of an interchange with its transaction sets, as the X12 tasks expose it in project variables.
 */
public class GroupVariable implements Serializable
{
	/**
	 * Fixed so that groups held in variables still deserialize after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 56419863146423367L;

	private String functionalIdCode = null;
	private String senderId = null;
	private String receiverId = null;
	private String date = null;
	private String time = null;
	private String controlNumber = null;
	private String agencyCode = null;
	private String standardVersionCode = null;
	/**
	 * Starts empty, so a group without transaction sets can be iterated at once.
	 */
	private List<TransactionSetVariable> stList = new ArrayList<TransactionSetVariable>();

	/**
	 * The functional identifier code (GS01), for example "PO".
	 */
	public String getFunctionalIdCode()
	{
		return functionalIdCode;
	}

	public void setFunctionalIdCode(String functionalIdCode)
	{
		this.functionalIdCode = functionalIdCode;
	}

	/**
	 * The application sender's code (GS02).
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
	 * The application receiver's code (GS03).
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
	 * The group date (GS04, CCYYMMDD).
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
	 * The group time (GS05, HHMM[SS]).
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
	 * The group control number (GS06, digits).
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
	 * The responsible agency code (GS07), "X" for X12.
	 */
	public String getAgencyCode()
	{
		return agencyCode;
	}

	public void setAgencyCode(String agencyCode)
	{
		this.agencyCode = agencyCode;
	}

	/**
	 * The version, release and industry identifier code (GS08), for example "004010".
	 */
	public String getStandardVersionCode()
	{
		return standardVersionCode;
	}

	public void setStandardVersionCode(String standardVersionCode)
	{
		this.standardVersionCode = standardVersionCode;
	}

	/**
	 * The transaction sets of the group, in document order.
	 */
	public List<TransactionSetVariable> getStList()
	{
		return stList;
	}

	/**
	 * Stored as given, not copied; null is accepted.
	 */
	public void setStList(List<TransactionSetVariable> stList)
	{
		this.stList = stList;
	}

	@Override
	public String toString()
	{
		// For example "GS*PO*SENDER1*RECEIVER1*1*004010". Unset fields print as "null".
		return "GS*" + functionalIdCode + "*" + senderId + "*" + receiverId + "*" + controlNumber + "*" + standardVersionCode;
	}
}
