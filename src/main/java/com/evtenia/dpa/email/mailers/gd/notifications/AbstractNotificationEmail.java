/*
 * Base for event notification emails: it stores the event and site, exposes them to the template
 * as event and site, and may switch the sender to the event's sender; subclasses only choose a
 * template.
 */
package com.evtenia.dpa.email.mailers.gd.notifications;

import com.evtenia.dpa.email.mailers.AbstractEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.email.EmailNotificationEventVariable;
import com.evtenia.ga.core.webusers.WebUserProfile;

public abstract class AbstractNotificationEmail extends AbstractEmail {
	protected EmailNotificationEventVariable eventVariable = null;
	protected Site site = null;
	public AbstractNotificationEmail(EmailNotificationEventVariable eventVariable, Site site) {
		super();
		this.eventVariable = eventVariable;
		this.site = site;
		// eventVariable must be non-null, since it is dereferenced here; the sender changes only
		// when a sender profile exists and the settings allow it.
		WebUserProfile senderProfile = eventVariable.getSenderProfile();
		if(senderProfile != null){
			if(GoDriveSettings.getInstance().isUseSenderEmailAddress()){
				this.setSender(senderProfile.getEmailAddress());
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.email.mailers.AbstractEmail#loadVariables()
	 */
    protected void loadVariables() {
        addVariable("event", this.eventVariable);
        addVariable("site", this.site);
        
    }

}
