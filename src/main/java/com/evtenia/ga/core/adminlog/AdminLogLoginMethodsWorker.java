/*
 * Records an admin action on a login method. The method's name becomes the component name, while
 * the component id is always 0 and the domain id is always -1. The component type is fixed, and no
 * serialized payload is produced.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogLoginMethodsWorker extends AbstractAdminLogWorker {

	private LoginMethodVO loginMethod = null;

	public AdminLogLoginMethodsWorker(AdminActionType type, LoginMethodVO loginMethod, UserSession sess) {
		this.actionType = type;
		this.adminUser = sess.getUserName();
		this.adminUserId = sess.getUserId();
		this.loginMethod = loginMethod;
		adminSession = AdminService.getInstance().getActiveSession( sess.getId());
	}

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.LOGIN_METHODS;
	}

	@Override
	public int getComponentId() {
		// Always 0, because no numeric id is read from the login method.
		return 0;
	}

	@Override
	public String getComponentName() {
		// Read from the stored LoginMethodVO on each call. A null login method here throws
		// NullPointerException.
		return loginMethod.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
			IPWorksZipException, UnsupportedEncodingException {
		return null;
	}

}
