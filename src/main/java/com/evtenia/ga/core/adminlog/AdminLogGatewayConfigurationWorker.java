/*
 * Records an admin action on a gateway configuration. It keeps the SystemGateway it was built with
 * and identifies it by a "controllerAddress:controllerPort" string instead of a numeric id. The
 * component id is always 0 and the domain id is always -1. The static formatter is public, so
 * other code can build the same name without creating a worker.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogGatewayConfigurationWorker extends AbstractAdminLogWorker {

	/**
	 * Read only by getComponentName; a null gateway makes that call throw NullPointerException.
	 */
	private SystemGateway systemGateway = null;

	public AdminLogGatewayConfigurationWorker(AdminActionType type,	SystemGateway gateway, UserSession sess) {
		actionType = type;
		adminUser = sess.getUserName();
		adminUserId = sess.getUserId();
		this.systemGateway = gateway;
		adminSession = AdminService.getInstance().getActiveSession(sess.getId());
	}

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.GATEWAY_CONFIG;
	}
	
	@Override
	public int getComponentId() {
		return 0;
	}

	@Override
	public String getComponentName() {
		return getFormattedComponentName(this.systemGateway);
	}

	/**
	 * Joins address and port with a colon. For example, controller address "gw1" and port 8080
	 * give "gw1:8080". The result is built fresh on each call from the gateway's current values.
	 */
	public static String getFormattedComponentName(SystemGateway gateway) {
		return gateway.getControllerAddress() + ":" + gateway.getControllerPort();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
			IPWorksZipException, UnsupportedEncodingException {
		return null;
	}

}
