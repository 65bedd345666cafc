/*
 * Base for package events: it hands the common audit fields to AfterEvent and keeps the package
 * record. getPackageId uses that record to report which package an event concerns.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.AfterEvent;

public abstract class AfterPackageEvent extends AfterEvent {
	private static final long serialVersionUID = 1031058729195742444L;

	public AfterPackageEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,String remarks)
	{
		super(source,session,domainId,severity,remoteIPAddress,remarks);
		this.packageVO=packageVO;
	}

	/**
	 * Returns null when the event was built without a package; otherwise it asks the record for
	 * its id.
	 */
	public String getPackageId() {
		if(packageVO==null)
			return null;
		return packageVO.getId();
	}

	@Override
	public String toString() {
		// Adds only a trailing newline to AfterEvent's text; the package itself is not printed.
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append("\n");
		return builder.toString();
	}
	private PackageVO packageVO=null;
}
