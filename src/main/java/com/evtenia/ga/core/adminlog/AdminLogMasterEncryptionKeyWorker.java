/*
 * Records an admin action on a master encryption key. The key's numeric id and its alias become
 * the component id and name. The component type is fixed, the domain id is always -1, and
 * marshallObject returns null instead of a payload.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogMasterEncryptionKeyWorker extends AbstractAdminLogWorker
{
	private MasterEncryptionKeyVO key = null;
	public AdminLogMasterEncryptionKeyWorker(AdminActionType type, MasterEncryptionKeyVO key, UserSession sess)
	{
		actionType = type;
		adminUser = sess.getUserName();
		adminUserId = sess.getUserId();
		this.key = key;
		adminSession = AdminService.getInstance().getActiveSession(sess.getId());
	}

	@Override
	protected int getDomainId()
	{
		return -1;
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.MASTER_ENCRYPTION_KEYS;
	}

	@Override
	public int getComponentId()
	{
		// A null key reference makes this call and getComponentName throw NullPointerException.
		return key.getId();
	}

	@Override
	public String getComponentName()
	{
		// The key's alias, not any other field of the key, is used as its display name in the log.
		return key.getAlias();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException,
		UnsupportedEncodingException
	{
		return null;
	}

}
