package com.evtenia.ga.ui.admin.action.secureform;

import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

import java.util.List;

/**
 * Contains factory methods for Secure Form actions that can be performed on the
 * Administration server or another GoAnywhere server.
 */
public class AdminClientSecureFormActions
{
	/**
	 * Creates a {@link PromoteSecureFormAction} and executes it.
	 * 
	 * @param secureForms
	 *            The list of SecureForms objects to be promoted.
	 * @param targetServer
	 *            The URL of the GoAnywhere server the Secure Form should be
	 *            promoted to.
	 * @param targetServerUser
	 *            The username to authenticate to the target server with.
	 * @param targetServerPassword
	 *            The password to authenticate with.
	 * @return A {@link AdminClientResponse} containing the result of the
	 *         action.
	 */
	public static AdminClientResponse promote( List<SecureFormVO> secureForms, String targetServer, String targetServerUser,
			String targetServerPassword, boolean replaceSecureForm, boolean ignoreWebUsers, boolean ignoreWebGroups,
			String targetDomain)
	{
		// The action is built and run in one call, so each promotion gets a fresh success count
		// and success flag.
		return new PromoteSecureFormAction( secureForms, targetServer, targetServerUser, targetServerPassword,
				replaceSecureForm, ignoreWebUsers, ignoreWebGroups, targetDomain).execute();
	}
}
