/*
 * Describes an SSH key for admin log entries through the key-worker base, using the key id as
 * identifier and the key name for display. The override message puts a localized public or private
 * label, derived from the key's type, in front of the component type and name.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;

public class AdminLogSSHKeyWorker extends AbstractAdminLogKeyWorker
{
	private SSHKeyVO sshKeyVO = null;
	
	public AdminLogSSHKeyWorker(AdminActionType actionType, SSHKeyVO sshKeyVO, String adminUser, UserSession userSession)
	{
		super(actionType, userSession.getUserName(), userSession.getUserId(), adminUser);
		
		this.sshKeyVO = sshKeyVO;
		
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}
	
	/**
	 * Maps the key type to a bundle label. Any type other than PUBLIC or PRIVATE gives an empty
	 * string, so the message then carries no kind word.
	 */
	private String getKeyType()
	{
		if(sshKeyVO.getKeyType() == KeyVaultKeyType.PUBLIC)
			return getBundleString("label.public");
		else if(sshKeyVO.getKeyType() == KeyVaultKeyType.PRIVATE)
			return getBundleString("label.private");
		else
			return "";
	}
	
	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.SSH_KEYS;
	}
	
	@Override
	public String getComponentUuid()
	{
		return sshKeyVO.getKeyId();
	}
	
	@Override
	public String getComponentName()
	{
		return sshKeyVO.getName();
	}
	
	@Override
	public String getOverrideMessage()
	{
		// Uses the three-argument form of the base formatter, with the kind label passed first.
		return getFormattedOverrideMessage(getKeyType(), getComponentType(), getComponentName());
	}
}
