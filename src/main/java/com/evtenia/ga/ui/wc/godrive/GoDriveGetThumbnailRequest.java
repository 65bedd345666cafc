/*
 * Holds the parameters for fetching one item's thumbnail: the item and volume ids, a relative
 * path, encryption information, and two flags. Values can be set all at once through the full
 * constructor or one at a time through the no-argument constructor and the setters.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.crypto.EncryptionInfo;

public class GoDriveGetThumbnailRequest
{
	// Backing fields
	private int itemId = 0;

	private int volumeId = 0;

	private String relativePath = null;

	/**
	 * The getter for this field is getEncryptionInfo, and the setter is setEncyrptionInfo.
	 */
	private EncryptionInfo encyrptionInfo = null;

	private boolean valid = false;

	private boolean useSource = false;

	/**
	 * Leaves the ids at 0, the path and encryption info at null, and both flags at false until the
	 * setters are called.
	 */
	public GoDriveGetThumbnailRequest()
	{
	}

	public GoDriveGetThumbnailRequest(int itemId, int volumeId, String relativePath, EncryptionInfo encryptionInfo, boolean valid, boolean useSource)
	{
		this.itemId = itemId;
		this.volumeId = volumeId;
		this.relativePath = relativePath;
		this.encyrptionInfo = encryptionInfo;
		this.valid = valid;
		this.useSource = useSource;
	}

	public int getItemId()
	{
		return itemId;
	}

	public void setItemId(int itemId)
	{
		this.itemId = itemId;
	}

	public int getVolumeId()
	{
		return volumeId;
	}

	public void setVolumeId(int volumeId)
	{
		this.volumeId = volumeId;
	}

	public String getRelativePath()
	{
		return relativePath;
	}

	public void setRelativePath(String relativePath)
	{
		this.relativePath = relativePath;
	}

	public EncryptionInfo getEncryptionInfo()
	{
		return encyrptionInfo;
	}

	public void setEncyrptionInfo(EncryptionInfo encyrptionInfo)
	{
		this.encyrptionInfo = encyrptionInfo;
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	public boolean isUseSource()
	{
		return useSource;
	}

	public void setUseSource(boolean useSource)
	{
		this.useSource = useSource;
	}

	/**
	 * Produces text such as "Item ID: 5 Volume ID: 2 Relative Path: a/b Valid: true Use Source:
	 * false". The encryption info is left out.
	 */
	public String toString()
	{
		StringBuilder result = new StringBuilder("Item ID: ");
		result.append(itemId).append(" ");
		result.append("Volume ID: ").append(volumeId).append(" ");
		result.append("Relative Path: ").append(relativePath).append(" ");
		result.append("Valid: ").append(valid).append(" ");
		result.append("Use Source: ").append(useSource);
		return result.toString();
	}
}
