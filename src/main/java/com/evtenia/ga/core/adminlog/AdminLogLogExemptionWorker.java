/*
 * Records an admin action on an audit-log event filter, or log exemption. The filter's numeric id
 * and its name become the component id and name. The component type is fixed, the domain id is
 * always -1, and marshallObject returns null instead of a payload.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogLogExemptionWorker extends AbstractAdminLogWorker
{
	private AuditLogEventFilterVO auditLogEventFilterVO;
	
    public AdminLogLogExemptionWorker(AdminActionType type, AuditLogEventFilterVO auditLogEventFilterVO, UserSession sess)
    {
        actionType = type;
        adminUser = sess.getUserName();
        adminUserId = sess.getUserId();
        // Only the reference is stored. The id and name are read from it each time the getters
        // run, so they reflect the filter's state at logging time.
        this.auditLogEventFilterVO = auditLogEventFilterVO;
        adminSession = AdminService.getInstance().getActiveSession(sess.getId());
    }

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.LOG_EXEMPTIONS;
	}

	@Override
	public int getComponentId() {
		// The filter's own id is reported. A null filter object makes this call and
		// getComponentName throw NullPointerException.
		return auditLogEventFilterVO.getFilterId();
	}

	@Override
	public String getComponentName() {
		return auditLogEventFilterVO.getFilterName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
			IPWorksZipException, UnsupportedEncodingException {
		return null;
	}


}
