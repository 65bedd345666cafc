/*
 * Abstract base for inbox-removal outcomes. It adds nothing and forwards the package and recipient
 * to AfterPackageRecipientEvent, whose getters expose the recipient's email address and SMS phone.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterInboxRemovalEvent extends AfterPackageRecipientEvent {

	private static final long serialVersionUID = 1375705388023913242L;

	public AfterInboxRemovalEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,
			PackageRecipientVO recipientVO,String remarks) {
		super(source,session,domainId,severity,remoteIPAddress,packageVO,recipientVO,remarks);
	}
}
