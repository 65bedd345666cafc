/*
 * Base for recipient email events, which carry no web session. The domain id is read from the
 * package, so packageVO and its domain must both be non-null, or construction throws a
 * NullPointerException.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;

public abstract class AfterRecipientEmailEvent extends AfterPackageRecipientEvent {

	private static final long serialVersionUID = 2411625249927724093L;

	public AfterRecipientEmailEvent(Object source,char severity,
			long remoteIPAddress,PackageVO packageVO,PackageRecipientVO recipientVO,String remarks)
	{
		super(source,null,packageVO.getDomain().getId(),severity,
				remoteIPAddress,packageVO,recipientVO,remarks);
	}
}
