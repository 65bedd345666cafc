/*
 * Records an admin action on a key vault. The vault's id is a string, so the numeric component id
 * stays 0 and the identity is reported through getComponentUuid instead. The component name is the
 * vault's name, the domain id is always -1, and no serialized payload is produced.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogKeyVaultWorker extends AbstractAdminLogWorker {

	private KeyVaultVO keyVaultVO = null;

	public AdminLogKeyVaultWorker(AdminActionType type, KeyVaultVO keyVaultVO, UserSession sess) {
		actionType = type;
		adminUser = sess.getUserName();
		adminUserId = sess.getUserId();
		this.keyVaultVO = keyVaultVO;
		adminSession = AdminService.getInstance().getActiveSession(
				sess.getId());
	}

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.KEY_VAULT;
	}

	@Override
	public int getComponentId() {
		// Always 0, because the vault has no numeric id here; see getComponentUuid.
		return 0;
	}

	/**
	 * Supplies the vault's string id as the component's identity. A null keyVaultVO makes this
	 * call and getComponentName throw NullPointerException.
	 */
	@Override
	public String getComponentUuid() {
		return keyVaultVO.getId();
	}

	@Override
	public String getComponentName() {
		return keyVaultVO.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
			IPWorksZipException, UnsupportedEncodingException
	{
		return null;
	}
}
