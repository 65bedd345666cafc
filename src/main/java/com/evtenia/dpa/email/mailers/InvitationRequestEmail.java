/*
 * Builds the invitation-request email from five values given at construction. loadVariables copies
 * them into an InvitationEmailVariable, then registers the flat invitation.* keys, including seven
 * single fields of the web user. The holder object is registered last, under invitation. The
 * template file is the userdata copy when it exists, otherwise the proddata copy.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.wc.common.WebUserEmailVariable;

import java.io.File;

public class InvitationRequestEmail extends AbstractEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/InvitationRequest.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/InvitationRequest.xml");

	private String recipient = null;
	private String siteName = null;
	private String url = null;
	private String expiresAfter = null;
	private WebUserEmailVariable webUser = null;

	public InvitationRequestEmail(String recipient, String siteName,String url, String expiresAfter, WebUserEmailVariable webUser)
	{
		this.recipient = recipient;
		this.siteName = siteName;
		this.url = url;
		this.expiresAfter = expiresAfter;
		this.webUser = webUser;
	}

	/**
	 * Existence is checked on each call, so a userdata override can be added or removed without a
	 * restart of this class.
	 */
	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}

	@Override
	protected void loadVariables()
	{
		// The holder gets exactly the same five field values that are registered as flat keys
		// below, so both views agree within one call.
		InvitationEmailVariable invitationEmailVariable = new InvitationEmailVariable();
		invitationEmailVariable.setRecipient(recipient);
		invitationEmailVariable.setSiteName(siteName);
		invitationEmailVariable.setWebUser(webUser);
		invitationEmailVariable.setUrl(url);
		invitationEmailVariable.setExpiresAfter(expiresAfter);
		
		addVariable("invitation.recipient",this.recipient);
		addVariable("invitation.siteName",this.siteName);
		addVariable("invitation.url",this.url);
		addVariable("invitation.expiresAfter",this.expiresAfter);
		addVariable("invitation.webUser",this.webUser);
		// The web user's getters are called directly, so the webUser passed to the constructor
		// must be non-null.
		addVariable("invitation.webUser.emailAddress",this.webUser.getEmailAddress());
		addVariable("invitation.webUser.userName",this.webUser.getUserName());
		addVariable("invitation.webUser.firstName",this.webUser.getFirstName());
		addVariable("invitation.webUser.lastName",this.webUser.getLastName());
		addVariable("invitation.webUser.fullName",this.webUser.getFullName());
		addVariable("invitation.webUser.organization",this.webUser.getOrganization());
		addVariable("invitation.webUser.phone",this.webUser.getPhone());
		// The holder object is added after all the dotted keys.
		addVariable("invitation",invitationEmailVariable);
	}
}
