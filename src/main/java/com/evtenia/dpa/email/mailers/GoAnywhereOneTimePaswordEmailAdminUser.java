/*
 * Sends a one-time verification code to an admin user. The user and code come in through the
 * constructor. loadVariables exposes a small admin-user holder and the code, and the template
 * comes from userdata when present, else from proddata.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.File;

public class GoAnywhereOneTimePaswordEmailAdminUser extends AbstractUserEmail
{
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/GoAnywhereOneTimePaswordAdminUser.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/GoAnywhereOneTimePaswordAdminUser.xml");

	private String verificationCode = null;
	
	public GoAnywhereOneTimePaswordEmailAdminUser(UserVO user,String verificationCode)
	{
		super(user);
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
		// Only the email and name are copied from the UserVO into a new holder, so no other user
		// fields go under adminUser.
		AdminUserVariable adminUser = new AdminUserVariable();
		
		adminUser.setEmail(user.getEmail());
		adminUser.setName(user.getName());
		
		addVariable("adminUser",adminUser);
		addVariable("verificationCode",this.verificationCode);
	}
}
