/*
 * Entry point for data access: callers ask getInstance for a store type and then use the returned
 * factory's getters, one for each DAO interface. These cover settings, users, groups, the
 * per-protocol audit logs, triggers, filters, registration, packages and related tables. Only the
 * relational store is wired up, and the subclass decides how each DAO is built.
 */
package com.evtenia.dpa.dao;

import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;

public abstract class DAOFactory
{	
	public enum FactoryType
	{
		RDBMS, XML, LDAP;
	}
	
	/**
	 * Synchronized, so concurrent callers enter one at a time; XML and LDAP fall to the default
	 * branch and throw RuntimeException, and a null type throws NullPointerException from the
	 * switch.
	 */
	public static synchronized DAOFactory getInstance(FactoryType type)
	{
		switch (type)
		{
			case RDBMS:
				return RDBMSDAOFactory.getInstance();
			default:
				throw new RuntimeException("Factory type not implemented: " + type);
		}
	}
	
	public abstract SettingDAO getSettingDAO();
	public abstract WebUserDAO getWebUserDAO();
	public abstract WebUserPasswordHistoryDAO getWebUserPasswordHistoryDAO();
	public abstract WebUserForgotPasswordDAO getWebUserForgotPasswordDAO();
	public abstract WebGroupDAO getWebGroupDAO();
	
	public abstract GHTTPSAuditLogDAO getGHTTPSAuditLogDAO();
	public abstract GFTPAuditLogDAO getGFTPAuditLogDAO();
	public abstract GFTPSAuditLogDAO getGFTPSAuditLogDAO();
	public abstract GSFTPAuditLogDAO getGSFTPAuditLogDAO();
	
	public abstract EventTypeDAO getEventTypeDAO();
	public abstract TriggerDAO getTriggerDAO();
	public abstract TriggerDetailLogDAO getTriggerDetailLogDAO();
	public abstract TriggerLogDAO getTriggerLogDAO();
	public abstract  AttributeDAO getAttributeDAO();
	public abstract IPFilterDAO getIPFilterDAO();
	public abstract WebUserTemplateDAO getWebUserTemplateDAO();
	
	public abstract AS2AuditLogDAO getAS2AuditLogDAO();
	public abstract SystemBlacklistDAO getSystemBlacklistDAO();
	public abstract RegistrationRuleDAO getRegistrationRuleDAO();
	public abstract RegistrationTokenDAO getRegistrationTokenDAO();
	public abstract PackageDAO getPackageDAO();
	public abstract ActivityLogDAO getActivityLogDAO();
	public abstract AddressRuleDAO getAddressRuleDAO();
	public abstract RecentContactDAO getRecentContactDAO();
	public abstract FTPTypeDAO getFTPTypeDAO();
}
