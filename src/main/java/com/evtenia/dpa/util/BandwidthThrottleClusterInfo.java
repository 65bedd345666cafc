/*
 * Adapts SystemInfo's cluster flag and system name to BandwidthThrottleSystemInfo by delegating
 * each call.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.bandwidth.BandwidthThrottleSystemInfo;

public class BandwidthThrottleClusterInfo implements BandwidthThrottleSystemInfo
{

	@Override
	public boolean isClusterEnabled()
	{
		return SystemInfo.isClusterEnabled();
	}

	@Override
	public String getSystemName()
	{
		return SystemInfo.getName();
	}

}
