/*
 * Abstract base for package-read outcomes. It adds nothing and forwards the package and recipient
 * to AfterPackageRecipientEvent, whose getters expose that recipient's email address and SMS
 * phone.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterPackageReadEvent extends AfterPackageRecipientEvent {

	private static final long serialVersionUID = -6278547139057681669L;

	public AfterPackageReadEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,
			PackageRecipientVO recipientVO,String remarks) {
		super(source,session,domainId,severity,remoteIPAddress,packageVO,recipientVO,remarks);
	}
}
