/*
 * Adapts one device record for admin screens, turning its enum fields into localized labels, its
 * timestamps into formatted strings and its status into boolean flags. Label lookups go through
 * the inherited getBundleString, which reads from the bundle whose name the constructor hands to
 * the superclass. Every accessor reads the wrapped device on each call, so nothing is cached and a
 * change to that record shows on the next read. Null dates, null optional enums and enum constants
 * with no matching case come back as an empty string rather than null.
 */
package com.evtenia.ga.ui.admin.godrive.device;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

public class DeviceUIVO extends UIWrapperVO{
	private static final long serialVersionUID = 7236875553499682524L;
	/**
	 * Bundle base name given to the superclass; it holds every label key used in this class.
	 */
	private static final String PROPERTY_FILE="com.evtenia.ga.ui.admin.godrive.DeviceUI";
	/**
	 * Set once by the constructor and read by every accessor below.
	 */
	private GoDriveDeviceVO device=null;
	
	public DeviceUIVO(GoDriveDeviceVO device)
	{
		super(PROPERTY_FILE);
		this.device=device;
	}
	
	public GoDriveDeviceVO getDevice()
	{
		return device;
	}
	
	public  String getId()
	{
		return device.getId();
	}
	
	public int getUserId()
	{
		return device.getUserId();
	}
	
	public String getUsername()
	{
		return device.getUsername();
	}
	
	public String getOperatingSystem()
	{
		return device.getOperatingSystem();
	}
	
	/**
	 * Maps the client type to a localized label; a constant with no case here leaves the result as
	 * the empty string. Each GoDrive variant has its own key, separate from the plain client of
	 * the same platform: AndroidGoDriveClient reads clienttype.option.godrive.android, while
	 * AndroidClient reads clienttype.option.android.
	 */
	public String getClientType()
	{
		String type="";
		switch(device.getClientType())
		{
		case WindowsClient:
			type=getBundleString("clienttype.option.windows");
			break;
			
		case MacintoshClient:
			type=getBundleString("clienttype.option.macintosh");
			break;
			
		case IOSClient:
			type=getBundleString("clienttype.option.ios");
			break;
			
		case AndroidClient:
			type=getBundleString("clienttype.option.android");
			break;
		
		case WindowsGoDriveClient:
			type=getBundleString("clienttype.option.godrive.windows");
			break;
			
		case MacintoshGoDriveClient:
			type=getBundleString("clienttype.option.godrive.macintosh");
			break;
			
		case IOSGoDriveClient:
			type=getBundleString("clienttype.option.godrive.ios");
			break;
			
		case AndroidGoDriveClient:
			type=getBundleString("clienttype.option.godrive.android");
			break;
			
		case OutlookPluginWindows:
			type=getBundleString("clienttype.option.outlook.windows");
			break;
		}
		return type;
	}
	
	/**
	 * True for the four plain platform clients and the Outlook plugin, false for the four
	 * GoDrive-branded clients; for example, IOSClient gives true and IOSGoDriveClient gives false.
	 */
	public boolean isOAuthClient()
	{	
		return device.getClientType() == DeviceClientType.AndroidClient 
                || device.getClientType() == DeviceClientType.IOSClient 
                || device.getClientType() == DeviceClientType.MacintoshClient 
                || device.getClientType() == DeviceClientType.WindowsClient
                || device.getClientType() == DeviceClientType.OutlookPluginWindows;           
	}
	
	/**
	 * Same pattern as getClientType, applied to the status: each of the six handled constants
	 * picks one key, and any other value yields the empty string.
	 */
	public String getStatus()
	{
		String statusType="";
		switch(device.getStatus())
		{
			case ACTIVATED:
				statusType=getBundleString("status.option.active");
				break;
				
			case APPROVALDENIED:
				statusType=getBundleString("status.option.approval.denied");
				break;
				
			case APPROVALREQUIRED:
				statusType=getBundleString("status.option.approval.required");
				break;
				
			case DEACTIVATED:
				statusType=getBundleString("status.option.deactivated");
				break;
				
			case PENDINGDEACTIVATION:			
				statusType=getBundleString("status.option.pending.deactivation");
				break;
				
			case PINREQUIRED:
				statusType=getBundleString("status.option.pin.required");
				break;
				
		}	
		return statusType;
	}
	
	public String getClientSystemName()
	{
		return device.getClientSystemName();
	}
	
	public String getFolder()
	{
		return device.getFolder();
	}
	
	public String getDeactivationSource()
	{
		String deactivationSrc="";
		// The guard is needed because switching on a null enum throws NullPointerException; a null
		// source shows as the empty string instead.
		if (device.getDeactivationSource() != null)
		{
			switch(device.getDeactivationSource())
			{
				case ADMIN:
					deactivationSrc=getBundleString("deactivation.source.option.admin");
					break;
				
				case CLIENT:
					deactivationSrc=getBundleString("deactivation.source.option.client");
					break;
				
				case WEBCLIENT:
					deactivationSrc=getBundleString("deactivation.source.option.webclient");
					break;
			}	
		}
		return deactivationSrc;
	}
	
	/**
	 * A null date gives the empty string, and any other date goes through the base class's
	 * formatTimestamp. Every date getter below repeats this pattern.
	 */
	public String getDeactivatedOn()
	{
		String d="";
		if (device.getDeactivatedOn() != null)
			d=formatTimestamp(device.getDeactivatedOn());
		return d;
	}
	
	public String getActivatedOn()
	{
		String d="";
		if (device.getActivatedOn() != null)
			d=formatTimestamp(device.getActivatedOn());
		return d;
	}
	
	public String getVerificationPin()
	{
		return device.getVerificationPin();
	}
	
	public String getPinEmailStatus()
	{
		String pinEmailStatus="";
		// Same null guard as getDeactivationSource; only MISSING and SENT have labels.
		if (device.getPinEmailStatus() != null)
		{
			switch(device.getPinEmailStatus())
			{
				case MISSING:
					pinEmailStatus=getBundleString("pin.emailstatus.option.missing");
					break;
				
				case SENT:
					pinEmailStatus=getBundleString("pin.emailstatus.option.sent");
					break;
					
			}
		}
		return pinEmailStatus;
	}
	
	public String getApprovedOn()
	{
		String d="";
		if (device.getApprovedOn() != null)
			d=formatTimestamp(device.getApprovedOn());
		return d;
	}
	
	public String getApprovedBy()
	{
		return device.getApprovedBy();
	}
	
	/**
	 * Only the true case has a label, so a device that was never reported shows a blank value
	 * rather than a word for false. getReportedLostStolen returns the raw boolean instead.
	 */
	public String getLostStolen()
	{
		String tf="";
		if (device.isLostStolen())
			tf=getBundleString("loststolen.option.true");
		return tf;
	}
	
	public String getLostStolenOn()
	{
		String d="";
		if (device.getLostStolenOn() != null)
			d=formatTimestamp(device.getLostStolenOn());
		return d;
	}
	
	public String getModifiedOn()
	{
		String d="";
		if (device.getModifiedOn() != null)
			d=formatTimestamp(device.getModifiedOn());
		return d;
	}
	
	public String getCreatedOn()
	{
		String d="";
		if (device.getCreatedOn() != null)
			d=formatTimestamp(device.getCreatedOn());
		return d;
	}
	
	public String getLastConnectedOn()
	{
		String d="";
		if (device.getLastConnectedOn() != null)
			d=formatTimestamp(device.getLastConnectedOn());
		return d;		
	}
	
	/**
	 * The status flags here and below each compare against a different constant, so at most one of
	 * them is true at a time. A device in PENDINGDEACTIVATION makes all five false.
	 */
	public boolean isApprovalRequired()
	{
		boolean yes=false;
		if (device.getStatus() == DeviceClientStatus.APPROVALREQUIRED)
			yes=true;
		return yes;
	}
	
	public boolean isPinRequired()
	{
		boolean yes=false;
		if (device.getStatus() == DeviceClientStatus.PINREQUIRED)
			yes=true;
		return yes;
	}
	
	public boolean isActive()
	{
		boolean yes=false;
		if (device.getStatus() == DeviceClientStatus.ACTIVATED)
			yes=true;
		return yes;
	}
	
	public boolean isDeactivated()
	{
		boolean yes=false;
		if (device.getStatus() == DeviceClientStatus.DEACTIVATED)
			yes=true;
		return yes;
	}

	public boolean getReportedLostStolen()
	{
		boolean yes=false;
		if (device.isLostStolen())
			yes=true;
		return yes;
	}

	/**
	 * Tests the stored approver rather than the current status, so it still reports how the device
	 * was registered after the status has moved on.
	 */
	public boolean isRegisteredByApproval()
	{
		boolean yes=false;
		if (!StringUtilities.isEmpty(device.getApprovedBy()))
			yes=true;
		return yes;
	}

	/**
	 * Same test as isRegisteredByApproval, applied to the verification pin.
	 */
	public boolean isRegisteredByPin()
	{
		boolean yes=false;
		if (!StringUtilities.isEmpty(device.getVerificationPin()))
			yes=true;
		return yes;
	}
	
	/**
	 * Checks only whether activatedOn was ever set, so a device that is now DEACTIVATED but was
	 * once activated still gives true.
	 */
	public boolean isDeviceEverActive()
	{
		boolean yes=false;
		if (device.getActivatedOn() != null)
			yes=true;
		return yes;
	}

	public boolean isApprovalDenied()
	{
		boolean yes=false;
		if (device.getStatus() == DeviceClientStatus.APPROVALDENIED)
			yes=true;
		return yes;
	}

	/**
	 * Reaches the name through the device's domain object.
	 */
	public String getDomainName()
	{
		return device.getDomain().getName();
	}
}
