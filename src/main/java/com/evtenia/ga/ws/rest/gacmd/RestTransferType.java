/*
 * Converts a REST transfer-type bitmask into direction codes, U for upload and D for download.
 */
package com.evtenia.ga.ws.rest.gacmd;

import java.util.ArrayList;
import java.util.List;

public enum RestTransferType
{
	UPLOAD(1, "U"),
	DOWNLOAD(2, "D");
	
	private int key = -1;
	private String value = null;
	
	RestTransferType(int key, String value)
	{
		this.key = key;
		this.value = value;
	}
	
	public static String[] getTransferType(int bitmask)
	{		
		List<String> statuses = new ArrayList<String>(3);
		// Bitmask 3 gives {"U","D"} and 2 gives {"D"}, while 0 or any mask without bit 1 or 2
		// gives an empty array.
		for (RestTransferType s: RestTransferType.values())
			if ((bitmask & s.key) > 0)
				statuses.add(s.value);
		
		return statuses.toArray(new String[(statuses.size())]);		
	}
	
	public static String[] getAllTransferTypes()
	{		
		List<String> statuses = new ArrayList<String>(2);
		for (RestTransferType s: RestTransferType.values())
			statuses.add(s.value);
		
		return statuses.toArray(new String[(statuses.size())]);		
	}
}
