/*
 * Holds user-defined metadata values keyed by each value's own key, with no fixed fields.
 */
package com.evtenia.ga.core.partner;

import java.util.List;

public class CustomPartnerMetadata extends PartnerMetadata
{
	public CustomPartnerMetadata()
	{
	}
	
	public CustomPartnerMetadata(List<PartnerMetadataValue> list)
	{
		for( PartnerMetadataValue value : list )
		{
			metadataMap.put(value.getKey(), value);
		}
	}

	public void setMetadata(PartnerMetadataValue metadataValue)
	{
		metadataMap.put(metadataValue.getKey(), metadataValue);
	}
	
	public PartnerMetadataValue getMetadata(String key)
	{
		return metadataMap.get(key);
	}

	/**
	 * Returns null instead of a list, so callers must handle null.
	 */
	public List<String> getLookupKeys()
	{
		return null;
	}

	public PartnerMetadataType getType()
	{
		return PartnerMetadataType.CUSTOM;
	}
}
