/*
 * Base for package events tied to one recipient. It keeps the recipient record alongside the
 * package and exposes that recipient's email address and SMS phone, each null when no recipient
 * was supplied.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterPackageRecipientEvent extends AfterPackageEvent {
	private static final long serialVersionUID = -240909442499769816L;

	public AfterPackageRecipientEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,PackageRecipientVO recipientVO,String remarks) {
		super(source,session,domainId,severity,remoteIPAddress,packageVO,remarks);
		this.recipientVO = recipientVO;
	}

	public String getRecipientEmail() {
		if(recipientVO!=null)
			return recipientVO.getEmailAddress();
		return null;
	}

	/**
	 * Reads the phone straight from the recipient record; a null recipient gives null.
	 */
	public String getSmsPhone() {
		if(recipientVO!=null)
			return recipientVO.getSmsPhone();
		return null;
	}
	private PackageRecipientVO recipientVO=null;
}
