/*
 * Base for pull audit events. It builds a pull trigger from the inbound pull request, the
 * encryption and signing flags, and the channel and subchannel, and exposes it through getAs4.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.auditlog.as4.AS4PullTrigger;

public abstract class AfterAS4PullEvent extends AfterAS4Event {

	private static final long serialVersionUID = 4059463634804821047L;
	
	private AS4PullTrigger pull = null;
	
	public AfterAS4PullEvent(Object source, WebUserSession session, AS4InMessage message, String messageChannel, String subchannel, char severity, long time, String remarks) {
		// The session must be non-null; the domain id is -1 when there is no user or no domain.
		super(source, session, message, session.getUser()!=null && session.getUser().getDomain()!=null?session.getUser().getDomain().getId():-1, severity, time, remarks);	
		this.pull = new AS4PullTrigger();
		// Requires the inbound message to carry a pull request; its message id becomes the
		// trigger's id.
		this.pull.setMessageId(message.getMessage().getPullRequest().getMessageId());
		// Booleans are stored as text, so an encrypted message records "true".
		this.pull.setEncrypted(String.valueOf(message.isEncrypted()));
		this.pull.setSigned(String.valueOf(message.isSigned()));
		this.pull.setMessageChannel(messageChannel);	
		this.pull.setSubchannel(subchannel);
	}

	public AS4PullTrigger getAs4() {
		return pull;
	}
}
