package com.evtenia.dpa.dao.rdbms;

import com.evtenia.dpa.dao.AS2AuditLogDAO;
import com.evtenia.dpa.dao.ActivityLogDAO;
import com.evtenia.dpa.dao.AddressRuleDAO;
import com.evtenia.dpa.dao.AttributeDAO;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.EventTypeDAO;
import com.evtenia.dpa.dao.FTPTypeDAO;
import com.evtenia.dpa.dao.GFTPAuditLogDAO;
import com.evtenia.dpa.dao.GFTPSAuditLogDAO;
import com.evtenia.dpa.dao.GHTTPSAuditLogDAO;
import com.evtenia.dpa.dao.GSFTPAuditLogDAO;
import com.evtenia.dpa.dao.IPFilterDAO;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.RecentContactDAO;
import com.evtenia.dpa.dao.RegistrationRuleDAO;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SystemBlacklistDAO;
import com.evtenia.dpa.dao.TriggerDAO;
import com.evtenia.dpa.dao.TriggerDetailLogDAO;
import com.evtenia.dpa.dao.TriggerLogDAO;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserForgotPasswordDAO;
import com.evtenia.dpa.dao.WebUserPasswordHistoryDAO;
import com.evtenia.dpa.dao.WebUserTemplateDAO;

/**
 * The DAO factory for the relational database: each DAO is its JDBC implementation's shared
 * instance.
 */
public class RDBMSDAOFactory extends DAOFactory
{
	/**
	 * Created when the class loads, not lazily like the DAO implementations it hands out.
	 */
	private static final RDBMSDAOFactory INSTANCE = new RDBMSDAOFactory();

	private RDBMSDAOFactory()
	{
	}

	public static RDBMSDAOFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Every getter returns the implementation's shared instance; nothing is created per call, so
	 * all callers use the same DAO objects.
	 */
	@Override
	public SettingDAO getSettingDAO()
	{
		return SettingDAOImpl.getInstance();
	}

	@Override
	public WebUserDAO getWebUserDAO()
	{
		return WebUserDAOImpl.getInstance();
	}

	@Override
	public WebUserPasswordHistoryDAO getWebUserPasswordHistoryDAO()
	{
		return WebUserPasswordHistoryDAOImpl.getInstance();
	}

	@Override
	public WebUserForgotPasswordDAO getWebUserForgotPasswordDAO()
	{
		return WebUserForgotPasswordDAOImpl.getInstance();
	}

	@Override
	public WebGroupDAO getWebGroupDAO()
	{
		return WebGroupDAOImpl.getInstance();
	}

	@Override
	public GHTTPSAuditLogDAO getGHTTPSAuditLogDAO()
	{
		return GHTTPSAuditLogDAOImpl.getInstance();
	}

	@Override
	public GFTPAuditLogDAO getGFTPAuditLogDAO()
	{
		return GFTPAuditLogDAOImpl.getInstance();
	}

	@Override
	public GFTPSAuditLogDAO getGFTPSAuditLogDAO()
	{
		return GFTPSAuditLogDAOImpl.getInstance();
	}

	@Override
	public GSFTPAuditLogDAO getGSFTPAuditLogDAO()
	{
		return GSFTPAuditLogDAOImpl.getInstance();
	}

	@Override
	public EventTypeDAO getEventTypeDAO()
	{
		return EventTypeDAOImpl.getInstance();
	}

	@Override
	public TriggerDAO getTriggerDAO()
	{
		return TriggerDAOImpl.getInstance();
	}

	@Override
	public TriggerDetailLogDAO getTriggerDetailLogDAO()
	{
		return TriggerDetailLogDAOImpl.getInstance();
	}

	@Override
	public TriggerLogDAO getTriggerLogDAO()
	{
		return TriggerLogDAOImpl.getInstance();
	}

	@Override
	public AttributeDAO getAttributeDAO()
	{
		return AttributeDAOImpl.getInstance();
	}

	@Override
	public IPFilterDAO getIPFilterDAO()
	{
		return IPFilterDAOImpl.getInstance();
	}

	@Override
	public WebUserTemplateDAO getWebUserTemplateDAO()
	{
		return WebUserTemplateDAOImpl.getInstance();
	}

	@Override
	public AS2AuditLogDAO getAS2AuditLogDAO()
	{
		return AS2AuditLogDAOImpl.getInstance();
	}

	@Override
	public SystemBlacklistDAO getSystemBlacklistDAO()
	{
		return SystemBlacklistDAOImpl.getInstance();
	}

	@Override
	public RegistrationRuleDAO getRegistrationRuleDAO()
	{
		return RegistrationRuleDAOImpl.getInstance();
	}

	@Override
	public RegistrationTokenDAO getRegistrationTokenDAO()
	{
		return RegistrationTokenDAOImpl.getInstance();
	}

	@Override
	public PackageDAO getPackageDAO()
	{
		return PackageDAOImpl.getInstance();
	}

	@Override
	public ActivityLogDAO getActivityLogDAO()
	{
		return ActivityLogDAOImpl.getInstance();
	}

	/**
	 * Sharing one instance is what lets the synchronized update method keep concurrent rule saves
	 * in this server apart.
	 */
	@Override
	public AddressRuleDAO getAddressRuleDAO()
	{
		return AddressRuleDAOImpl.getInstance();
	}

	@Override
	public RecentContactDAO getRecentContactDAO()
	{
		return RecentContactDAOImpl.getInstance();
	}

	@Override
	public FTPTypeDAO getFTPTypeDAO()
	{
		return FTPTypeDAOImpl.getInstance();
	}
}
