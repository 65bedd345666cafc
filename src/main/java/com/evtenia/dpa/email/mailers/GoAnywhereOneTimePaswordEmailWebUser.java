/*
 * Sends a one-time verification code to a web user. The template comes from userdata if present,
 * else from proddata. loadVariables registers the web user object, four of its fields under dotted
 * keys, and the code.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;

public class GoAnywhereOneTimePaswordEmailWebUser extends AbstractWebUserEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/GoAnywhereOneTimePaswordWebUser.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/GoAnywhereOneTimePaswordWebUser.xml");

	private String verificationCode = null;
	
	public GoAnywhereOneTimePaswordEmailWebUser(WebUserVO webUser,String verificationCode)
	{
		super(webUser);
		this.verificationCode = verificationCode;
	}

	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}
	
	@Override
	protected void loadVariables()
	{
		// The same user data is registered twice: once as the whole object, and once as flat
		// webuser.* keys read through its getters. webUser must be non-null.
		addVariable("webuser",this.webUser);
		addVariable("webuser.firstName",this.webUser.getFirstName());
		addVariable("webuser.lastName",this.webUser.getLastName());
		addVariable("webuser.email",this.webUser.getEmail());
		addVariable("webuser.name",this.webUser.getName());
		addVariable("verificationCode",this.verificationCode);
	}
}
