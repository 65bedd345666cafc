/*
 * Supplies the audit details for an action on a partner document: the action type, the session
 * user and the active admin session, all captured at construction. The component type is
 * PARTNER_DOCUMENT. The id is the documentId given to the constructor, and the name is read from
 * the EDIDocument each time it is requested.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.edi.document.EDIDocument;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogDocumentWorker extends AbstractAdminLogWorker
{

	private EDIDocument document = null;
	private int documentId = 0;

	public AdminLogDocumentWorker(EDIDocument document, UserSession session, AdminActionType type, int documentId)
	{
		super();
		this.actionType = type;
		this.adminUser = session.getUserName();
		this.adminUserId = session.getUserId();
		this.document = document;
		this.documentId = documentId;
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentType()
	 */
	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.PARTNER_DOCUMENT;
	}
	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentId()
	 */
	@Override
	public int getComponentId()
	{
		// Returns the id passed to the constructor rather than reading it from the document, so
		// callers must keep the two consistent.
		return documentId;
	}
	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentName()
	 */
	@Override
	public String getComponentName()
	{
		// Reads the name when called, so the document given to the constructor must be non-null.
		return document.getName();
	}
	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		// No serialized object is supplied for a document entry, and -1 is returned as the domain
		// id.
		return null;
	}
	@Override
	protected int getDomainId()
	{
		return -1;
	}
}
