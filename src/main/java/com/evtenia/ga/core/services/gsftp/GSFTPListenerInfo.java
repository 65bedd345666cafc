/*
 * Adds no members to ListenerInfo and gives the GSFTP listener cache its own element type.
 */
package com.evtenia.ga.core.services.gsftp;

import com.evtenia.ga.core.services.ListenerInfo;

public class GSFTPListenerInfo extends ListenerInfo
{
	public GSFTPListenerInfo()
	{
		super();
	}
}
