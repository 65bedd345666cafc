/*
 * Abstract base for package-deletion outcomes that adds no state and passes every argument, the
 * package record included, straight to AfterPackageEvent.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterPackageDeleteEvent extends AfterPackageEvent {

	private static final long serialVersionUID = 7748668764576792034L;

	public AfterPackageDeleteEvent(Object source,WebUserSession session,
			int domainId,char severity,long remoteIpAddress,PackageVO packageVO,String remarks) {
		super(source,session,domainId,severity,remoteIpAddress,packageVO,remarks);
	}
}
