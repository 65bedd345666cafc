/*
 * A String-to-Object HashMap; the no-argument constructor starts empty and the other copies the
 * given map's entries into this one.
 */
package com.evtenia.ga.core.secureform;

import java.util.HashMap;

public class PayloadVariableMap extends HashMap<String, Object>
{
	private static final long serialVersionUID = 6323345011500298386L;

	public PayloadVariableMap ()
	{
		super (new HashMap<String, Object> ());
	}
	
	public PayloadVariableMap (HashMap<String, Object> map)
	{
		super (map);
	}
	
	@Override
	public String toString ()
	{
		return (super.toString ());
	}
}
