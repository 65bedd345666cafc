/*
 * Abstract base for package-submission outcomes that adds no state and passes every argument, the
 * package record included, straight to AfterPackageEvent.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterPackageSubmitEvent extends AfterPackageEvent {
	private static final long serialVersionUID = -6143772616163101218L;

	public AfterPackageSubmitEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,String remarks) {
		super(source,session,domainId,severity,remoteIPAddress,packageVO,remarks);
	}
}
