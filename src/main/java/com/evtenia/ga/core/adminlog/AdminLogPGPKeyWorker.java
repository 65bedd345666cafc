/*
 * Describes a PGP key for admin log entries. The constructor hands the action, the session's user
 * name and id, and the separate adminUser string to the key-worker base, then looks up the active
 * admin session. The getters report the PGP_KEYS type, the key id as identifier and the key name.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;

public class AdminLogPGPKeyWorker extends AbstractAdminLogKeyWorker
{
	private PGPKeyVO pgpKeyVO = null;
	
	public AdminLogPGPKeyWorker(AdminActionType actionType, PGPKeyVO pgpKeyVO, String adminUser, UserSession userSession)
	{
		super(actionType, userSession.getUserName(), userSession.getUserId(), adminUser);
		
		this.pgpKeyVO = pgpKeyVO;
		
		// Assigned after super(...) because Java requires the superclass constructor call to come
		// first.
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}
	
	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.PGP_KEYS;
	}
	
	@Override
	public String getComponentUuid()
	{
		// The key id string serves as the component identifier for key entries.
		return pgpKeyVO.getKeyId();
	}
	
	@Override
	public String getComponentName()
	{
		return pgpKeyVO.getName();
	}
	
	@Override
	public String getOverrideMessage()
	{
		// Only the component type and key name go into the message; unlike the SSH worker, no
		// public or private label is added.
		return getFormattedOverrideMessage(getComponentType(), getComponentName());
	}
}
