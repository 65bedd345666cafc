/*
 * Records an admin action on an IP filter entry. The filter's type decides which of two component
 * types is reported. The filter's id and its definition text supply the component id and name, and
 * a missing definition becomes an empty string.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogIPFilterWorker extends AbstractAdminLogWorker {

	private IPFilterVO ipFilterVO;

	public AdminLogIPFilterWorker(AdminActionType type, IPFilterVO ipFilterVO, UserSession sess) {

		this.actionType = type;
		this.adminUser = sess.getUserName();
		this.adminUserId = sess.getUserId();
		this.ipFilterVO = ipFilterVO;
		adminSession = AdminService.getInstance().getActiveSession(
				sess.getId());
	}

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		// Only IPFilterType.GLOBAL maps to IP_FILTER_ENTRY; every other type maps to
		// AUTOMATIC_IP_BLACKLIST_EXEMPTIONS. A null type throws NullPointerException when equals
		// is called on it.
		ComponentType cType;
		if(ipFilterVO.getType().equals(IPFilterType.GLOBAL))
		{
			cType = ComponentType.IP_FILTER_ENTRY;
		} else
		{
			cType = ComponentType.AUTOMATIC_IP_BLACKLIST_EXEMPTIONS;
		}
		return cType;
	}

	@Override
	public int getComponentId() {
		return ipFilterVO.getId();
	}

	@Override
	public String getComponentName() {
		// A null definition yields "" so callers always get a non-null name, provided the filter
		// object itself is set.
		if(ipFilterVO.getDefinition() != null) {
			return ipFilterVO.getDefinition();
		}
		return "";
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
	IPWorksZipException, UnsupportedEncodingException {
		return null;
	}

}
