/*
 * Announces that a package is about to be sent as secure mail, with no session attached. The
 * domain id comes from the package, the package is wrapped in a package variable, and the sender
 * may be absent.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.projects.PackageVariable;

public class BeforeSecureMailSendEvent extends BaseEvent
{     
	private static final long serialVersionUID = 2422913260310001777L;
	private PackageVariable packageVar=null;
	private WebUserVO sender=null;
        
	public BeforeSecureMailSendEvent(Object source,PackageVO vo,WebUserVO sender)
	{
		// The session is passed as null, so handlers cannot use one for this event; vo must be
		// non-null and have a domain.
		super(source,null,vo.getDomain().getId());
		packageVar=new PackageVariable(vo);
		this.sender=sender;
	}
	
	public PackageVariable getPackage() {
		return packageVar;
	}
	

	public WebUserVO getUser() {
		return sender;
	}
        
	public String getUserName() {
		// A missing sender yields an empty name instead of an exception.
		if(sender==null)
			return "";
		else
			return sender.getName();
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_SECURE_MAIL_SEND.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.SUBMIT_PACKAGE.getCode();
	}	
}
