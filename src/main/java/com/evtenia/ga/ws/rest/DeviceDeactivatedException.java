/*
 * Specializes InvalidDeviceStatusException for a deactivated device, carrying only a message and
 * no cause.
 */
package com.evtenia.ga.ws.rest;

import com.evtenia.ga.core.InvalidDeviceStatusException;

public class DeviceDeactivatedException extends InvalidDeviceStatusException
{
	private static final long serialVersionUID = 8892438466519093029L;

	public DeviceDeactivatedException(final String msg)
	{
		super(msg);
	}
}
