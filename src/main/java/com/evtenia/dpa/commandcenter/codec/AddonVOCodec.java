/*
 * Adapts an AddonVO to string and boolean accessors for its data, descriptive fields, flags,
 * timestamps and type. Every accessor reads or writes the wrapped object directly. A codec built
 * from an existing AddonVO therefore exposes that same object through getWrappedObject, and the
 * no-arg constructor starts from an empty AddonVO. Timestamps travel as epoch-millisecond strings.
 * The type travels as an AddonType name, while the VO keeps a type code.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.addon.AddonVO;
import com.evtenia.ga.projects.addons.AddonType;

import java.sql.Timestamp;

public class AddonVOCodec extends AbstractXMLBean 
{
	private static final String TAG_NAME = "addon";
	private AddonVO addon = null;
	
	public AddonVOCodec() 
	{
		addon = new AddonVO();
	}
	
	public AddonVOCodec(AddonVO addon) 
	{
		this.addon = addon;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
	
	public String getDataElement() 
	{
		return addon.getData();
	}
	
	public void setDataElement(String data) 
	{
		// Encodes with the platform default charset, unlike the UTF-8 conversion in ActionVOCodec.
		// A null argument throws NullPointerException.
		addon.setAddonData(data.getBytes());
	}
	
	public String getVersionAttribute() 
	{
		return addon.getVersion();
	}
	
	public void setVersionAttribute(String version) 
	{
		addon.setVersion(version);
	}
	
	public String getNameAttribute() 
	{
		return addon.getName();
	}
	
	public void setNameAttribute(String name) 
	{
		addon.setName(name);
	}
	
	public String getDescriptionAttribute() 
	{
		return addon.getDescription();
	}
	
	public void setDescriptionAttribute(String description) 
	{
		addon.setDescription(description);
	}
	
	public boolean getEnabledAttribute() 
	{
		return addon.isEnabled();
	}
	
	public void setEnabledAttribute(boolean enabled) 
	{
		addon.setEnabled(enabled);
	}
	
	public String getAddonUUIDAttribute() 
	{
		return addon.getAddonUUID();
	}
	
	public void setAddonUUIDAttribute(String addonUUID) 
	{
		addon.setAddonUUID(addonUUID);
	}
	
	public String getAuthorAcctIdAttribute() 
	{
		return addon.getAuthorId();
	}
	
	public void setAuthorAcctIdAttribute(String authorId) 
	{
		addon.setAuthorId(authorId);
	}
	
	public String getCreatedByAttribute() 
	{		
		return addon.getCreatedBy();
	}
	
	public void setCreatedByAttribute(String createdBy) 
	{
		addon.setCreatedBy(createdBy);
	}
	
	public boolean getMarketplaceAttribute() 
	{
		return addon.isMarketplace();
	}
	
	public void setMarketplaceAttribute(boolean marketplace) 
	{
		addon.setMarketplace(marketplace);
	}
	
	public String getCreatedOnAttribute() 
	{
		// A null timestamp yields null. Otherwise the millisecond count is emitted, so a Timestamp
		// 1000 ms after the epoch becomes "1000".
		if(addon.getCreatedOn() == null)
			return null;

		return String.valueOf(addon.getCreatedOn().getTime());
	}
	
	public void setCreatedOnAttribute(long createdOn) 
	{
		// Takes epoch milliseconds, the inverse of getCreatedOnAttribute: 1000 becomes a Timestamp
		// one second after the epoch.
		addon.setCreatedOn(new Timestamp(createdOn));
	}
	
	public String getModifiedOnAttribute() 
	{
		if(addon.getModifiedOn() == null)
			return null;

		return String.valueOf(addon.getModifiedOn().getTime());
	}
	
	public void setModifiedOnAttribute(long modifiedOn) 
	{
		// Same millisecond convention as the createdOn setter.
		addon.setModifiedOn(new Timestamp(modifiedOn));
	}
	
	public String getTypeAttribute() 
	{
		// Turns the stored code back into its enum constant through AddonType.parse and emits the
		// constant's name.
		return AddonType.parse(addon.getAddonTypeCode()).name();
	}
	
	public void setTypeAttribute(String type) 
	{
		// Compares against toString() of four AddonType constants and stores the matching
		// constant's code. Any other string, null included, leaves the existing code unchanged.
		if(AddonType.EDIFACT.toString().equals(type))
			addon.setAddonTypeCode(AddonType.EDIFACT.getCode());
		else if(AddonType.X12.toString().equals(type))
			addon.setAddonTypeCode(AddonType.X12.getCode());
		else if(AddonType.CLOUD_CONNECTOR.toString().equals(type))
			addon.setAddonTypeCode(AddonType.CLOUD_CONNECTOR.getCode());
		else if(AddonType.SMS.toString().equals(type))
			addon.setAddonTypeCode(AddonType.SMS.getCode());
	}
	
	public AddonVO getWrappedObject()
	{ 
		return addon;
	}
}
