/*
 * Records secure form changes with a compressed snapshot. The form VO is encoded to XML text by
 * SecureFormXMLEncoder, converted to UTF-8 bytes and compressed. The id, name and domain are read
 * from the same VO held since construction.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.secureform.SecureFormXMLEncoder;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogSecureFormWorker extends AbstractAdminLogWorker
{
	private SecureFormVO form = null;
	
	public AdminLogSecureFormWorker(AdminActionType actionType, SecureFormVO form, UserSession userSession) 
	{
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.form = form;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.SECURE_FORMS;
	}

	@Override
	public int getComponentId()
	{
		return form.getId();
	}

	@Override
	public String getComponentName()
	{
		return form.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		// Encoding, byte conversion and compression run in one expression, so any exception from
		// the encoder or compressor reaches the caller unchanged.
		return AdminLogUtilities.compressObject(SecureFormXMLEncoder.encode(form).getBytes("UTF-8"));
	}

	@Override
	protected int getDomainId()
	{
		// The domain is read from the form's domain object, so the form must carry one when an
		// entry is written.
		return form.getDomain().getId();
	}
}
