/*
 * Maps the integer keys 1 and 2 used by REST callers to dashboard AggregateTransferType values,
 * and can list the constant names.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.evtenia.ga.data.db.dashboard.AggregateTransferType;

import java.util.ArrayList;
import java.util.List;

public enum RestAggregateTransferType
{
	NUMBER_OF_TRANSFERS(1, AggregateTransferType.NUMBER_OF_TRANSFERS),
	BYTES_TRANSFERED(2, AggregateTransferType.BYTES_TRANSFERED)
	;
	private int key = -1;
	private AggregateTransferType value = null;

	private RestAggregateTransferType(int key, AggregateTransferType value)
	{
		this.key = key;
		this.value = value;
	}
	
	public static AggregateTransferType getAggregateTransferType(int key)
	{
		for (RestAggregateTransferType r : RestAggregateTransferType.values())
		{
			// Linear search over both constants. Any other key, such as 0 or 3, throws
			// IllegalArgumentException rather than returning null.
			if (r.key == key){
				return r.value;
			}
		}
		throw new IllegalArgumentException("Invalid aggregate transfer type : " + key);
	}

	public static String[] getAllTransferTypes()
	{
		List<String> tmpList = new ArrayList<String>(2);
		RestAggregateTransferType[] transferTypes = RestAggregateTransferType.values();
		for (int i = 0; i < transferTypes.length; i++)
		{
			RestAggregateTransferType t = transferTypes[i];
			// Collects the enum constant names, not the numeric keys, in declaration order, giving
			// ["NUMBER_OF_TRANSFERS", "BYTES_TRANSFERED"].
			tmpList.add(t.name());
		}
		return tmpList.toArray(new String[tmpList.size()]);
	}	
}
