/*
 * A mutable bean around one list of metadata values; the list passed in is kept as the same
 * reference, not copied.
 */
package com.evtenia.ga.core.partner;

import java.util.List;

/* Wraps a list of partner metadata values.
 */

public class MetadataWrapper 
{
	private List<PartnerMetadataValue> values = null;

	public MetadataWrapper()
	{
	}
	
	public MetadataWrapper(List<PartnerMetadataValue> values)
	{
		this.values = values;
	}

	public List<PartnerMetadataValue> getValues()
	{
		return values;
	}

	public void setValues(List<PartnerMetadataValue> values)
	{
		this.values = values;
	}
}
