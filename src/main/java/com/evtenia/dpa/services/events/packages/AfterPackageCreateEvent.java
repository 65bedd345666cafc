/*
 * Abstract base for package-creation outcomes that adds no state and passes every argument, the
 * package record included, straight to AfterPackageEvent.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterPackageCreateEvent extends AfterPackageEvent {
	private static final long serialVersionUID = 7114534581351566419L;

	public AfterPackageCreateEvent(Object source,
			WebUserSession session,int domainId,char severity,long remoteIpAddress,
			PackageVO packageVO,String remarks) {
		super(source,session,domainId,severity,remoteIpAddress,packageVO,remarks);
	}
}
