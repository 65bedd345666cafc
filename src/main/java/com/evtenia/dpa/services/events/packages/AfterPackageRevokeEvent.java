/*
 * Abstract base for package-revocation outcomes that adds no state and passes every argument, the
 * package record included, straight to AfterPackageEvent.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterPackageRevokeEvent extends AfterPackageEvent {
	private static final long serialVersionUID = 1775709956938428082L;

	public AfterPackageRevokeEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,String remarks) {
		super(source,session,domainId,severity,remoteIPAddress,packageVO,remarks);
	}
}
