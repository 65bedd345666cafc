/*
 * Records an admin action on encrypted folders. The constructor copies the acting user's name and
 * id from the UserSession and looks up that session's active admin session by its id. The
 * overrides then report a fixed component type, the shared COMPONENT_NAME text, 0 as the component
 * id and -1 as the domain id.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogEncryptedFolderWorker extends AbstractAdminLogWorker {

	public static String COMPONENT_NAME = "Encrypted Folders";

	public AdminLogEncryptedFolderWorker(AdminActionType type, UserSession sess) {
		actionType = type;
		adminUser = sess.getUserName();
		adminUserId = sess.getUserId();
		// The active admin session is resolved through the AdminService singleton using the
		// session's id, not taken from the UserSession object itself.
		adminSession = AdminService.getInstance().getActiveSession(
				sess.getId());
	}

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.ENCRYPTED_FOLDERS;
	}

	@Override
	public int getComponentId() {
		return 0;
	}

	@Override
	public String getComponentName() {
		return COMPONENT_NAME;
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
			IPWorksZipException, UnsupportedEncodingException {
		// No payload is produced: this worker returns null instead of a serialized byte form.
		return null;
	}

}
