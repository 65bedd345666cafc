/*
 * Manages administrative domains: it reads them from the database or from DomainCache, saves,
 * enables, disables and deletes them, checks file-path access and license limits, and fills the
 * HTTP session with the domains a user may pick. The write methods open a non-auto-commit
 * connection, run their DAO steps and the admin-log insert on it, commit, and only after that
 * touch DomainCache and ask SystemWorkerDispatcher to refresh the shared caches. Path checks
 * canonicalize the requested path and compare it case-insensitively against a domain's folders,
 * workspace, web-docs and projects directories through the containsPath overloads. In restricted
 * mode, a new domain takes its folders and flags from the SaaS settings and has its directories
 * created before commit, and deleting a domain also removes its directory tree.
 */
package com.evtenia.ga.core.domain;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.AS2AuditLogDAOImpl;
import com.evtenia.dpa.dao.rdbms.GFTPAuditLogDAOImpl;
import com.evtenia.dpa.dao.rdbms.GFTPSAuditLogDAOImpl;
import com.evtenia.dpa.dao.rdbms.GHTTPSAuditLogDAOImpl;
import com.evtenia.dpa.dao.rdbms.GSFTPAuditLogDAOImpl;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.TriggerDAOImpl;
import com.evtenia.dpa.dao.rdbms.TriggerLogDAOImpl;
import com.evtenia.dpa.dao.rdbms.WebGroupDAOImpl;
import com.evtenia.dpa.dao.rdbms.WebUserDAOImpl;
import com.evtenia.dpa.dao.rdbms.WebUserTemplateDAOImpl;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceNativeNetworkFile;
import com.evtenia.dpa.system.SaasDomainSettings;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.adminlog.AdminLogDomainWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogMessageChannelWorker;
import com.evtenia.ga.core.auditlog.godrive.BasicSearchConfig;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.hs1.client.HS1ClientHelper;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.secureform.SecureFormSearchRequest;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentGroupDAO;
import com.evtenia.ga.data.agent.AgentTemplateDAO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.AdminLogDAO;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelNameDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelEntryDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelVO;
import com.evtenia.ga.data.db.as4.messagechannel.PullPModeDAO;
import com.evtenia.ga.data.db.auditlog.service.GoFastAuditLogDAO;
import com.evtenia.ga.data.db.category.CategoryDAO;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainDAO;
import com.evtenia.ga.data.db.domain.DomainFolderVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobDAO;
import com.evtenia.ga.data.db.kms.KeyVaultDAO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.monitors.MonitorDAO;
import com.evtenia.ga.data.db.monitors.MonitorSearchRequest;
import com.evtenia.ga.data.db.project.ProjectDAO;
import com.evtenia.ga.data.db.resource.ResourceDAO;
import com.evtenia.ga.data.db.role.AdminRoleType;
import com.evtenia.ga.data.db.role.ProjectPermission;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.scheduler.ScheduledJobDAO;
import com.evtenia.ga.data.db.secureform.SecureFormDAO;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.data.db.user.GroupDAO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserDAO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogWorker;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.projects.context.DomainContext;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainController
{
	private static Logger LOGGER = LoggerFactory.getLogger(DomainController.class);
	
	/**
	 * Returns true when the canonical form of path lies at or below the cached domain's projects
	 * directory, using the same boundary rules as containsPath(String, String).
	 */
	protected static boolean isProjectsDirectory(int domainId, String path)
	{
		String can = FileSystemUtilities.canonicalize(path);
		DomainVO vo = getDomainFromCache(domainId);

		if (containsPath(vo.getProjectsDirectory(), can))
			return true;

		return false;
	}

	/**
	 * Single-domain form of the array overload below; it returns normally when access is granted
	 * and throws otherwise.
	 */
	protected static void hasAccess(int domainId, String path, boolean canonical) throws DomainAccessFileSystemException
	{
		hasAccess(new int[] { domainId }, path, canonical);
	}

	/**
	 * Grants access as soon as any listed domain permits the path, and throws only when none does.
	 * An empty array therefore always throws. Pass canonical as true when the caller has not
	 * already canonicalized the path.
	 */
	protected static void hasAccess(int[] domainIds, String path, boolean canonical) throws DomainAccessFileSystemException
	{
		if (canonical)
			path = FileSystemUtilities.canonicalize(path);

		// For each domain, in order: id -1 grants everything, a domain with folder restriction off
		// grants everything, and otherwise the path must fall under one of its folders, its
		// workspace or its web-docs directory.
		for (int i = 0; i < domainIds.length; i++)
		{
			int domainId = domainIds[i];
			//all domains are allowed
			if (domainId == -1)
				return;

			DomainVO domainVO = getDomainFromCache(domainId);

			//no limitation for domain
			if (!domainVO.isRestrictFolders())
				return;

			for (DomainFolderVO dfvo : domainVO.getFolders())
			{
				if (containsPath(dfvo.getPath(), path))
					return;
			}

			// The workspace and web-docs directories are always reachable, even when they are not
			// listed among the restricted folders.
			if (containsPath(domainVO.getWorkspaceDirectory(), path) ||
				containsPath(domainVO.getWebDocsDirectory(), path))
				return;
		}


		// Reached only when no domain matched; the denied path is put into the localized message
		// using the system-log locale.
		String error = MessageFormat.format(getBundleString("error.accessDenied", DPASettings.getCurrentSettings().getSystemLogLocale()), path);
		throw new DomainAccessFileSystemException(error);
	}

	/**
	 * A null directory never contains anything, so unset directories cannot grant access.
	 */
	private static boolean containsPath(File f, String path)
	{
		if (f != null)
			return containsPath(f.getPath(), path);

		return false;
	}	 
	
	/**
	 * For native network files the local file path is compared instead of getPath(), so that
	 * canonical local paths can match.
	 */
	private static boolean containsPath(ServiceFile f, String path)
	{
		if (f != null)
		{
			String fp = f.getPath();
			if (f instanceof ServiceNativeNetworkFile)
				fp = ((ServiceNativeNetworkFile)f).getLocalFilePath();

			return containsPath(fp, path);
		}

		return false;
	}

	/**
	 * Compares case-insensitively and only on separator boundaries. For example, folder /data/in
	 * contains /data/in and /data/in/x, but not /data/inbox.
	 */
	private static boolean containsPath(String fp, String path)
	{
		String p = path.toLowerCase();
		String f = fp.toLowerCase();

		if (p.startsWith(f))
		{
			// An empty folder path matches every path, and equal lengths mean the two paths are
			// the same.
			if (f.isEmpty() || p.length() == f.length())
				return true;

			// A folder that already ends in a separator, such as /data/in/, has its boundary at
			// the prefix end, so any longer path is inside it.
			char last = f.charAt(f.length() - 1);
			if (last == File.separatorChar || last == '/')
				return true;

			// Checks that the character right after the prefix starts a new path segment: for
			// /data/inbox against /data/in that character is 'b', so the result is false.
			char next = p.charAt(f.length());
			return next == File.separatorChar || next == '/';
		}

		// Covers a folder stored with a trailing separator and a path given without one: /data/in
		// against folder /data/in/ becomes /data/in/ plus separator check, which is equal, so it
		// matches.
		return (path + File.separator).toLowerCase().equals(f);
	}	 

	/**
	 * Reads every domain straight from the database, bypassing DomainCache, and closes the
	 * connection on every path.
	 */
	protected static List<DomainVO> getDomains() throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			return DomainDAO.getDomains(conn);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Cached list; it reflects database changes only after a cache insert, update or refresh.
	 */
	protected static List<DomainVO> getDomainsFromCache()
	{
		return DomainCache.getInstance().getDomains();
	}

	/**
	 * Unlike getDomainFromCache(String), which returns null, this turns an unknown name into
	 * NoDataFoundException.
	 */
	protected static DomainVO find(String name) throws NoDataFoundException
	{
		DomainVO vo = DomainCache.getInstance().getDomainByName(name);

		if (vo == null)
			throw new NoDataFoundException();

		return vo;
	}

	/**
	 * Id lookups go through DomainWorker, while name lookups use DomainCache directly.
	 */
	protected static DomainVO getDomainFromCache(int domainId)
	{
		return DomainWorker.getDomain(domainId);
	}

	protected static DomainVO getDomainFromCache(String domain)
	{
		return DomainCache.getInstance().getDomainByName(domain);
	}

	/**
	 * Gets all domains that use the key vault as their default key vault.
	 */
	protected static List<DomainVO> getDomains(String keyVault)
	{
		// Filters the cached list only, matching the vault name exactly and case-sensitively.
		List<DomainVO> list = getDomainsFromCache();
		List<DomainVO> domains = new ArrayList<>(list.size());
		for (DomainVO vo : list)
		{
			if (vo.getDefaultKeyVault().equals(keyVault))
				domains.add(vo);
		}

		return domains;
	}

	protected static void refreshCache()
	{
		DomainCache.getInstance().refresh();
	}

	/**
	 * Reads the folder rows from the database, not from the cached domain.
	 */
	protected static List<DomainFolderVO> getDomainFolders(int domainId) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			return DomainDAO.getDomainFolders(conn, domainId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Creates the domain when its id is 0 and updates it otherwise, replacing its user, group and
	 * key-vault associations with the given lists. The old* arguments are used only to build the
	 * admin-log change list. All database work shares one transaction that is rolled back and
	 * rethrown on DAOException.
	 */
	protected static void saveDomain(UserSession userSession,
		DomainVO domainVO,
		List<UserVO> users,
		List<GroupVO> groups,
		List<KeyVaultVO> vaults,
		DomainVO oldDomainVO,
		List<UserVO> oldUsers,
		List<GroupVO> oldGroups,
		List<KeyVaultVO> oldVaults) throws DAOException
	{
		Connection conn = null;
		boolean isNew = false;
		
		try
		{
			// The false argument gives a connection that is not auto-committed, so every insert
			// below becomes visible only at the commit further down.
			conn = RDBMSDataSource.getConnection(false);
			
			if (domainVO.getId() == 0)
			{
				isNew = true;
				// The id is taken first because the SaaS defaults, the root category, the role,
				// the folders and the bindings below all need it.
				int domainId = DomainDAO.getNextDomainId();
				domainVO.setId(domainId);
				domainVO.setCreatedBy(userSession.getUserName());
				domainVO.setModifiedBy(userSession.getUserName());
				//Override default properties if restricted mode!!
				if(SystemInfo.isRestrictedMode())
					setSaasDomainDefaultProperties(conn, domainVO);


				// Each new domain gets its own root category named "/"; its generated id is stored
				// both on the domain and on the category used to build the role strings.
				CategoryVO rootCategoryVO = new CategoryVO();
				rootCategoryVO.setName("/");
				rootCategoryVO.setDescription("");
				rootCategoryVO.setCreatedBy("system");
				rootCategoryVO.setDomain(domainVO);
				
				int rootCategoryId = CategoryDAO.insertRootCategory(conn, rootCategoryVO);
				domainVO.setRootCategory(rootCategoryId);
				rootCategoryVO.setId(rootCategoryId);

				String projectDirectoryRoleString = AuthorizationWorker.buildProjectCategoryRoleString(rootCategoryVO);
				String projectRoleString = AuthorizationWorker.buildProjectRoleString(rootCategoryVO);
				
				// Grants the creating user every project and folder permission on the root
				// category.
				ProjectPermission perm = new ProjectPermission();
				perm.setId(userSession.getUserId());
				perm.setCreateFolderPermission(true);
				perm.setCreateProjectPermission(true);
				perm.setDeleteFolderPermission(true);
				perm.setDeleteProjectPermission(true);
				perm.setEditFolderPermission(true);
				perm.setEditProjectPermission(true);
				perm.setExecuteProjectPermission(true);
				perm.setExportFolderPermission(true);
				perm.setExportProjectPermission(true);
				perm.setManageFolderPermissionsPermission(true);
				perm.setMoveProjectPermission(true);
				perm.setPromoteProjectPermission(true);
				perm.setViewProjectPermission(true);
				

				RoleWorker.createDomainObjectRoleForUser(conn, perm, rootCategoryId, AdminRoleType.PROJECT, domainVO, userSession, projectDirectoryRoleString, projectRoleString);
				insertDomain(conn, domainVO);

				// A null folder list is skipped, so a new domain may have no folders.
				if (domainVO.getFolders() != null)
					insertDomainFolders(conn, domainVO.getFolders(), domainId);

				// The users with ids 101 and 102 are bound to every new domain, whoever creates
				// it.
				updateUserBindings(conn, 101, domainVO);
				updateUserBindings(conn, 102, domainVO);
				
				// uid stays -1 when the creator is 101 or 102, who are already bound above;
				// otherwise the creator is bound here and skipped in the loop below.
				int uid = -1;
				if (userSession.getUserId() != 101 &&
					userSession.getUserId() != 102)
				{
					uid = userSession.getUserId();
					updateUserBindings(conn, uid, domainVO);
				}

				// Each listed user's domain list is replaced by a one-element list, so
				// insertUserDomains adds only this domain for them.
				for (UserVO usr : users)
				{
					if (uid > -1 &&
						userSession.getUserId() == usr.getId())
						continue;

					List<DomainVO> domains = new ArrayList<DomainVO>(1);
					domains.add(domainVO);
					usr.setDomains(domains);
					UserDAO.insertUserDomains(conn, usr.getId(), usr.getDomains());
				}

				for (GroupVO gvo : groups)
				{
					List<DomainVO> domains = new ArrayList<DomainVO>(1);
					domains.add(domainVO);
					gvo.setDomains(domains);
					GroupDAO.insertGroupDomains(conn, gvo);
				}
				
				// Links every selected key vault to the new domain.
				for (KeyVaultVO vault : vaults)
					KeyVaultDAO.insertVaultDomainAssociation(conn, domainVO.getId(), vault.getId());

				// Each new domain gets a "Default" message channel of type DEFAULT with no
				// subchannels, whose name is registered for the domain.
				MessageChannelVO mpcVO = new MessageChannelVO();
				mpcVO.setCreatedBy("system");
				mpcVO.setModifiedBy("system");
				mpcVO.setName("Default");
				mpcVO.setDescription("The default MPC for the domain.");
				mpcVO.setDomain(domainVO);
				mpcVO.setMessageChannelType(MessageChannelType.DEFAULT);
				mpcVO.setHasSubchannels(false);

				int mpcId = MessageChannelDAO.insert(conn, mpcVO);
				MessageChannelNameDAO.insertRecord(conn, mpcId, mpcVO.getName(), domainId, ChannelType.MESSAGE_CHANNEL);
				
				// The channel creation is logged under a SystemSession, while the domain creation
				// is logged under the requesting user.
				insertMessageChannelAdminLogEntry(conn, AdminActionType.ADD, new SystemSession(), mpcVO, null);
				insertAdminLogDomainEntry(userSession, conn, AdminActionType.ADD, domainVO, users, groups, vaults, oldDomainVO, oldUsers, oldGroups, oldVaults);
				
				// The folders are created before commit, so a failure throws DAOException and
				// rolls back the whole new domain.
				if(SystemInfo.isRestrictedMode())
					createSaasDomainFolders(domainVO);
				
				LOGGER.info(MessageFormat.format(getBundleString("log.info.add.domain", DPASettings.getCurrentSettings().getSystemLogLocale()), userSession.getUserName(), domainVO.getName()));
			}
			else
			{
				// Update path: the domain row and folders are rewritten, then each association set
				// is cleared and rebuilt from the given lists.
				domainVO.setModifiedBy(userSession.getUserName());

				updateDomain(conn, domainVO);

				if (domainVO.getFolders() != null)
					updateDomainFolders(conn, domainVO.getId(), domainVO.getFolders());

				// Clearing the user links first means that after this branch the domain is linked
				// to exactly users 101, 102 and the listed users.
				DomainDAO.deleteDomainUsers(conn, domainVO);
				updateUserBindings(conn, 101, domainVO);
				updateUserBindings(conn, 102, domainVO);

				for (UserVO usr : users)
				{
					List<DomainVO> domains = new ArrayList<DomainVO>(1);
					domains.add(domainVO);
					usr.setDomains(domains);
					UserDAO.insertUserDomains(conn, usr.getId(), usr.getDomains());
				}

				// Groups are handled the same way: all links are deleted, then each listed group
				// is re-added with this domain only.
				GroupDAO.deleteDomainGroups(conn, domainVO);

				for (GroupVO gvo : groups)
				{
					List<DomainVO> domains = new ArrayList<DomainVO>(1);
					domains.add(domainVO);
					gvo.setDomains(domains);
					GroupDAO.insertGroupDomains(conn, gvo);
				}

				KeyVaultDAO.deleteDomainVaultAssociations(conn, domainVO.getId());

				for (KeyVaultVO vault : vaults)
					KeyVaultDAO.insertVaultDomainAssociation(conn, domainVO.getId(), vault.getId());

				insertAdminLogDomainEntry(userSession, conn, AdminActionType.UPDATE, domainVO, users, groups, vaults, oldDomainVO, oldUsers, oldGroups, oldVaults);

				LOGGER.info(MessageFormat.format(getBundleString("log.info.update.domain", DPASettings.getCurrentSettings().getSystemLogLocale()), userSession.getUserName(), domainVO.getName()));
			}

			// DomainCache is changed only after a successful commit, so a rollback never leaves
			// the cache ahead of the database.
			RDBMSDataSource.commit(conn);

			if (isNew)
			{
				DomainCache.getInstance().insertDomain(domainVO);
			}
			else
				DomainCache.getInstance().updateDomain(domainVO);
		}
		catch (DAOException e)
		{
			// Only DAOException triggers the rollback here; it is logged and rethrown to the
			// caller.
			RDBMSDataSource.rollback(conn);
			LOGGER.error(e.getMessage(), e);

			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		// Reached only on success, because the catch rethrows; the broadcasts and the HS1 scheme
		// update run after the connection is closed.
		SystemWorkerDispatcher.refreshCache(CacheType.DOMAIN_CACHE);
		SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
		SystemWorkerDispatcher.refreshCache(CacheType.KEY_VAULT_CACHE);
		HS1ClientHelper.updateHS1PermissionScheme(userSession);
	}

	/**
	 * Rebuilds a user's whole domain list: it reads the current domains on this connection,
	 * appends domainVO, deletes all of the user's rows and inserts the combined list.
	 */
	private static void updateUserBindings(Connection conn, int userId, DomainVO domainVO) throws DAOException
	{
		UserVO vo = new UserVO();
		vo.setId(userId);
		List<DomainVO> tmp = DomainWorker.getDomainsForUser(conn, vo.getId());
		vo.setDomains(tmp);
		List<DomainVO> domains = vo.getDomains();
		domains.add(domainVO);
		vo.setDomains(domains);

		UserDAO.deleteUserDomains(conn, userId);
		UserDAO.insertUserDomains(conn, userId, domains);
	}

	private static void insertDomain(Connection conn, DomainVO domainVO) throws DAOException
	{
		DomainDAO.insertDomain(conn, domainVO);
	}

	private static void updateDomain(Connection conn, DomainVO domainVO) throws DAOException
	{
		DomainDAO.updateDomain(conn, domainVO);
	}

	/**
	 * Stamps each folder with the domain id before inserting it; this changes the caller's
	 * objects.
	 */
	private static void insertDomainFolders(Connection conn, List<DomainFolderVO> list, int domainId) throws DAOException
	{
		for (DomainFolderVO vo : list)
		{
			vo.setDomainId(domainId);
			DomainDAO.insertDomainFolder(conn, vo);
		}
	}

	/**
	 * Replaces the domain's folders: all existing rows are deleted first, so an empty list leaves
	 * the domain with no folders.
	 */
	private static void updateDomainFolders(Connection conn, int domainId, List<DomainFolderVO> list) throws DAOException
	{
		DomainDAO.deleteDomainFolders(conn, domainId);

		for (DomainFolderVO vo : list)
		{
			vo.setDomainId(domainId);
			DomainDAO.insertDomainFolder(conn, vo);
		}
	}

	/**
	 * Linear scan over the user's consolidated domains; it is false when the user has none.
	 */
	protected static boolean isAccessToDomainAllowed(int userId, int domainId) throws DAOException
	{
		List<DomainVO> list = getConsolidatedDomainsForUser(userId);
		for (DomainVO vo : list)
		{
			if (vo.getId() == domainId)
				return true;
		}

		return false;
	}

	/**
	 * Ids come from the database and objects from DomainCache, so an id missing from the cache
	 * adds whatever cache.getDomain returns for it.
	 */
	protected static List<DomainVO> getConsolidatedDomainsForUser(int userId) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			DomainCache cache = DomainCache.getInstance();
			List<Integer> l1 = DomainDAO.getConsolidatedDomainsForUser(conn, userId);
			List<DomainVO> list = new ArrayList<>(l1.size());
			for (int id : l1)
				list.add(cache.getDomain(id));

			return list;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	/**
	 * Same query as getConsolidatedDomainsForUser, but it returns the raw ids in query order
	 * without touching the cache.
	 */
	public static int[] getConsolidatedDomainIdsForUser(int userId) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			List<Integer> l1 = DomainDAO.getConsolidatedDomainsForUser(conn, userId);
			int[] ret = new int[l1.size()];
			for (int i = 0; i < l1.size(); i++)
				ret[i] = l1.get(i);

			return ret;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static DomainVO getAgnosticDomain()
	{
		return DomainCache.getInstance().getAgnosticDomain();
	}

	/**
	 * Loads the DomainMessages bundle for the locale on each call; an unknown key makes
	 * ResourceBundle throw MissingResourceException.
	 */
	protected static String getBundleString(String key, Locale locale)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.DomainMessages", locale);
		return bundle.getString(key);
	}

	/**
	 * Without the DOMAINS feature, creation is allowed while fewer than 2 domains are active. With
	 * it, the licensed quantity caps the count: a quantity of 5 with 5 active domains returns
	 * false.
	 */
	protected static boolean validateDomainLicense()
	{
		int domainCount = DomainCache.getInstance().getActiveDomainCount();
		boolean validated = true;

		if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.DOMAINS))
		{
			//see if not exceeded max count
			if (domainCount >= 2)
				validated = false;
		}
		else
		{
			int allowedQuantity = ProductLicenseAPI.getFeatureQuantity(FeatureType.DOMAINS);

			// A quantity of -1 means no limit, so validated stays true.
			if (allowedQuantity != -1)
			{
				if (allowedQuantity <= domainCount)
					validated = false;
			}
		}

		return validated;
	}

	/**
	 * Returns false and changes nothing when any audit log references the domain; otherwise it
	 * deletes the domain and its dependent rows in one transaction and returns true.
	 */
	protected static boolean deleteDomain(DomainVO domainVO, UserSession userSession) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection(false);
			
			// The connection is not auto-committed and nothing has been written yet, so returning
			// here leaves the database untouched.
			if(domainHasAuditLogs(conn, domainVO))
				return false;

			// Channels, the root category and the vault links are deleted before the domain row
			// itself.
			deleteMPCs(conn, domainVO);
			
			CategoryVO catVO = new CategoryVO();
			catVO.setId(domainVO.getRootCategory());
			CategoryDAO.delete(conn, catVO);

			KeyVaultDAO.deleteDomainVaultAssociations(conn, domainVO.getId());
			DomainDAO.deleteDomain(conn, domainVO);

			insertAdminLogDomainEntry(userSession, conn, AdminActionType.DELETE, domainVO, null, null, null, null, null, null, null);

			// The commit comes before the filesystem delete, so a failed directory removal is only
			// logged and the database deletion still stands.
			RDBMSDataSource.commit(conn);
			
			if(SystemInfo.isRestrictedMode() )
			{
				try
				{
					// Removes the parent of the projects directory recursively, which in
					// restricted mode is the per-domain folder built from the domain id.
					FileUtilities.delete(domainVO.getProjectsDirectory().getParentFile(), true);
				}
				catch (IOException e)
				{
					LOGGER.error(e.getMessage(), e);
				}
			}
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		SystemWorkerDispatcher.refreshCache(CacheType.DOMAIN_CACHE);
		SystemWorkerDispatcher.refreshCache(CacheType.KEY_VAULT_CACHE);
		HS1ClientHelper.updateHS1PermissionScheme(userSession);
		
		return true;
	}
	
	/**
	 * Deletes every message channel of the domain with its dependent rows, and logs each deletion
	 * under a SystemSession.
	 */
	private static void deleteMPCs(Connection conn, DomainVO domainVO) throws DAOException
	{
		List<MessageChannelVO> l = MessageChannelDAO.getMessageChannels(conn, Arrays.asList(domainVO));
		SystemSession systemSession = new SystemSession();
		
		for(MessageChannelVO vo: l)
		{
			// Pull PMode rows for the channel are removed before the channel itself.
			PullPModeDAO.deleteByMPC(conn, vo.getId());
			
			// With subchannels, each subchannel's entries and name record go first, then the
			// subchannels; without them, the channel's own name record is removed.
			if(vo.isHasSubchannels())
			{
				List<MessageSubchannelVO> l1 = MessageSubchannelDAO.getSubchannels(conn, vo.getId());
				for(MessageSubchannelVO vo1: l1)
				{
					MessageSubchannelEntryDAO.deleteEntries(conn, vo1.getId());
					MessageChannelNameDAO.deleteSubchannelRecord(conn, vo1.getId());
				}
				
				MessageSubchannelDAO.deleteByMPCId(conn, vo.getId());
			}
			else
				MessageChannelNameDAO.deleteMPCRecord(conn, vo.getId());
			
			MessageChannelDAO.delete(conn, vo.getId());
			insertMessageChannelAdminLogEntry(conn, AdminActionType.DELETE, systemSession, vo, null);
		}
	}

	/**
	 * Checks the audit sources one after another and stops at the first that has entries for the
	 * domain.
	 */
	private static boolean domainHasAuditLogs(Connection conn, DomainVO domainVO) throws DAOException
	{
		if (AdminLogDAO.getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		List<DomainVO> domains = new ArrayList<DomainVO>(1);
		domains.add(domainVO);
		// The GoDrive search is restricted to this domain, and only its total result count is
		// read.
		BasicSearchConfig sc = new BasicSearchConfig(null, null, "domain", false, null, 0, 1, domains);
		if (GoDriveAuditLogAPI.basicSearch(sc).getTotalResultCount() > 0)
			return true;

		if (GHTTPSAuditLogDAOImpl.getInstance().getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		if (GFTPAuditLogDAOImpl.getInstance().getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		if (GFTPSAuditLogDAOImpl.getInstance().getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		if (GSFTPAuditLogDAOImpl.getInstance().getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		if (AS2AuditLogDAOImpl.getInstance().getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		if (GoFastAuditLogDAO.getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		if (TriggerLogDAOImpl.getInstance().getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		if (JobDAO.getAuditLogCountByDomain(conn, domainVO) > 0)
			return true;

		if (AntivirusAuditLogWorker.getAuditLogCountByDomain(conn, domainVO.getId()) > 0)
			return true;

		return false;
	}
	
	/**
	 * Returns a key for each kind of object still bound to the domain, such as "schedule",
	 * "project" or "agent"; an empty list means the domain is unused.
	 */
	private static List<String> getDomainUsedLocations(Connection conn, DomainVO domainVO) throws DAOException
	{
		List<String> l = new ArrayList<>();
		List<DomainVO> domains = new ArrayList<DomainVO>(1);
		domains.add(domainVO);

		//schedule
		if (ScheduledJobDAO.hasSchedules(conn, domainVO, 0, 0))
			l.add("schedule");

		//category
		CategoryVO catVO = new CategoryVO();
		catVO.setId(domainVO.getRootCategory());
		// Non-empty means categories exist besides the root one that catVO identifies.
		List<CategoryVO> categories = CategoryDAO.getCategories(conn, catVO);

		if (categories.size() > 0)
			l.add("category");

		//project
		categories.add(catVO);
		// The root category is added so that projects placed directly under the root are counted
		// too.
		if (ProjectDAO.getProjectCount(conn, categories) > 0)
			l.add("project");

		//resource
		if (ResourceDAO.countResources(conn, null, null, domains, 0, 0) > 0)
			l.add("resource");

		//monitors
		if (MonitorDAO.getMonitorCount(conn, new MonitorSearchRequest(domains, 0, 0)) > 0)
			l.add("monitor");

		//triggers
		if (TriggerDAOImpl.getInstance().getTriggerCount(conn, domains) > 0)
			l.add("trigger");

		//webUserTemplates
		if (WebUserTemplateDAOImpl.getInstance().getWebUserTemplates(conn, domains).size() > 0)
			l.add("webUserTemplate");

		//webUsers
		if (WebUserDAOImpl.getInstance().getWebUserCount(conn, domains) > 0)
			l.add("webUser");

		//webGroups
		if (WebGroupDAOImpl.getInstance().getWebGroupCount(conn, domains) > 0)
			l.add("webGroup");

		//secureForms
		if (SecureFormDAO.searchCount(conn, new SecureFormSearchRequest(domains)) > 0)
			l.add("secureForms");

		//agents
		if (AgentDAO.getAgents(conn, domains).size() > 0)
			l.add("agent");

		//agentGroups
		if (AgentGroupDAO.getGroups(conn, domains).size() > 0)
			l.add("agentGroup");

		//agentTemplates
		if (AgentTemplateDAO.getTemplates(conn, domains).size() > 0)
			l.add("agentTemplate");
		
		return l;
	}

	/**
	 * Enabling always succeeds. Disabling is refused when the domain is still in use: the usage
	 * keys are returned and nothing is written. On success an empty list is returned.
	 */
	protected static List<String> updateStatus(DomainVO vo, boolean enabled, UserSession session) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection(false);
			
			if(!enabled)
			{
				// do not disable a domain that is in use somewhere
				List<String> l = getDomainUsedLocations(conn, vo);
				if(l.size() > 0)
					return l;
			}
			
			DomainDAO.updateStatus(conn, vo, enabled);
			
			try
			{
				//make a copy for admin log
				DomainVO vo1 = (DomainVO)vo.clone();
				// The clone is taken before vo is changed, so the admin log compares the old
				// enabled flag with the new one; if cloning fails, the status change is still
				// committed without a log entry.
				vo.setEnabled(enabled);
				
				insertAdminLogDomainEntry(session, conn, AdminActionType.UPDATE, vo, null, null, null, vo1, null, null, null);
			}
			catch(CloneNotSupportedException e)
			{
				LOGGER.error(e.getMessage(), e);
			}

			RDBMSDataSource.commit(conn);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		SystemWorkerDispatcher.refreshCache(CacheType.DOMAIN_CACHE);
		// An empty list tells the caller that the status was changed.
		return new ArrayList<>(0);
	}

	/**
	 * Stores in the session the domains the user may choose and the selected domain. A
	 * DAOException is logged and leaves the session unchanged.
	 */
	protected static void loadAvailableDomains(UserVO userVO,
		HttpSession session,
		Locale locale)
	{
		try
		{
			List<DomainVO> domains = DomainAPI.getConsolidatedDomainsForUser(userVO.getId());
			// Sorts by name ignoring case, so that the "All" entry added next is always first.
			Collections.sort(domains, new Comparator<DomainVO>()
			{
				public int compare(DomainVO o1, DomainVO o2)
				{
					return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
				}
			});
			
			DomainVO defVO = null;
			// if user has more than one domain add a all option
			if (domains.size() > 1)
			{
				// With more than one domain, a synthetic entry with id 0 and a localized "All"
				// label is prepended and becomes the default selection.
				DomainVO all = new DomainVO();
				all.setId(0);
				all.setName(getBundleString("label.all", locale));
				domains.add(0, all);
				defVO = all;
			}
			else if(domains.size() == 1)
			{
				// With a single domain, that domain is the default.
				defVO = domains.get(0);
			}
			else
			{
				// With no domains, the list attribute is removed; the selected-domain attribute is
				// left as it was.
				session.removeAttribute(SessionAttributes.AVAILABLE_DOMAINS.getAttributeKey());
				return;
			}

			// The cache version is stored together with the list it was built from.
			int ver = DomainAPI.getCacheVersion();
			session.setAttribute(SessionAttributes.DOMAIN_CACHE_VERSION.getAttributeKey(), ver);
			session.setAttribute(SessionAttributes.AVAILABLE_DOMAINS.getAttributeKey(), domains);

			// A previous selection is kept when a domain with the same id is still in the new
			// list, including the id 0 "All" entry; otherwise the default above is used.
			DomainVO currentDomainVO = (DomainVO)session.getAttribute(SessionAttributes.SELECTED_DOMAIN.getAttributeKey());

			if (currentDomainVO != null)
			{
				Iterator<DomainVO> iter = domains.iterator();
				while (iter.hasNext())
				{
					DomainVO _domainVO = iter.next();

					if (_domainVO.getId() == currentDomainVO.getId())
					{
						defVO = _domainVO;
						break;
					}
				}
			}
			
			session.setAttribute(SessionAttributes.SELECTED_DOMAIN.getAttributeKey(), defVO);
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Database check of whether the group is linked to the domain; it does not use the cache.
	 */
	protected static boolean isGroupBelongToDomain(int groupId, int domainId) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			return DomainDAO.isGroupBelongToDomain(conn, groupId, domainId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Only UPDATE computes a field-by-field change list from the new and old values; ADD and
	 * DELETE are logged with null changes, so their old* arguments may be null. The entry is
	 * written on the caller's connection and so joins its transaction.
	 */
	public static void insertAdminLogDomainEntry(UserSession userSession, Connection conn, AdminActionType adminAction, DomainVO vo, List<UserVO> users, List<GroupVO> groups, List<KeyVaultVO> vaults, DomainVO oldVO, List<UserVO> oldUsers, List<GroupVO> oldGroups, List<KeyVaultVO> oldVaults) throws DAOException
	{
		List changes = null;
		if (adminAction == AdminActionType.UPDATE)
			changes = com.evtenia.ga.core.comparator.Comparator.compareDomains(vo, users, groups, vaults, oldVO, oldUsers, oldGroups, oldVaults);

		AdminLogDomainWorker logWorker = new AdminLogDomainWorker(adminAction, vo, userSession);
		logWorker.logEvent(conn, changes, userSession.getLocale());
	}

	/**
	 * Changes are computed only for UPDATE with a comparison object; DAOException is rethrown
	 * wrapped in AdminLogException.
	 */
	private static void insertMessageChannelAdminLogEntry(Connection conn, AdminActionType adminAction, UserSession userSession, MessageChannelVO vo, MessageChannelVO comparisonVO) throws AdminLogException
	{
		try
		{
			List changes = null;

			if(comparisonVO != null && adminAction == AdminActionType.UPDATE)
				changes = com.evtenia.ga.core.comparator.Comparator.compareMessageChannels(vo, comparisonVO);

			AdminLogMessageChannelWorker logWorker = new AdminLogMessageChannelWorker(adminAction, vo, userSession);
			logWorker.logEvent(conn, changes, userSession.getLocale());
		}
		catch(DAOException e)
		{
			throw new AdminLogException(e);
		}
	}

	/**
	 * Delegates to DomainWorker; nothing here caches the context.
	 */
	protected static DomainContext createContext(DomainVO domainVO) throws DAOException
	{
		return DomainWorker.createDomainContext(domainVO);
	}
	
	/**
	 * Must run after the id is assigned: every ${domain_dir_name} placeholder in the SaaS settings
	 * is replaced by the numeric domain id. For id 7, a setting /saas/${domain_dir_name}/projects
	 * becomes /saas/7/projects.
	 */
	private static void setSaasDomainDefaultProperties(Connection conn, DomainVO domainVO) throws DAOException
	{
		try
		{
			SaasDomainSettings saasDomainSettings = SettingDAO.getSaasDomainSettings(conn);
			String domainName = String.valueOf(domainVO.getId());
			
			// Each configured access folder is trimmed, given the domain id and resolved to a
			// file, and the result replaces any folders already set on the domain.
			List<DomainFolderVO> domainFolders = saasDomainSettings.getAccessFolders().stream().map(localFolder->{
				File file = GAFileUtilities.resolveFile(localFolder.trim().replace("${domain_dir_name}", domainName));
				DomainFolderVO domainFolderVo = new DomainFolderVO();
				domainFolderVo.setPath(file.getPath());
				return domainFolderVo;
			}).collect(Collectors.toList());
			
			domainVO.setFolders(domainFolders);
			domainVO.setRestrictFolders(saasDomainSettings.isRestrictFolders());
			domainVO.setAllowExecuteNativeCommand(saasDomainSettings.isAllowExecuteNativeCommand());
			domainVO.setFileBasedKeysAllowed(saasDomainSettings.isAllowFileBasedKeys());
			domainVO.setExpireWebDocsFiles(saasDomainSettings.isExpireWebDocsFiles());
			domainVO.setExpireWebDocsFilesAfterDays(saasDomainSettings.getExpireWebDocsFilesAfterDays());
			
			domainVO.setSiteUrl(saasDomainSettings.getSiteUrl());
			// Each directory keeps its unresolved setting string and, separately, the resolved
			// file built from it.
			domainVO.setProjectsDirectorySetting(saasDomainSettings.getProjectsDirectory().replace("${domain_dir_name}", domainName));
			domainVO.setProjectsDirectory(GAFileUtilities.resolveFile(domainVO.getProjectsDirectorySetting()));
			domainVO.setWorkspaceDirectorySetting(saasDomainSettings.getWorkspaceDirectory().replace("${domain_dir_name}", domainName));
			domainVO.setWorkspaceDirectory(GAFileUtilities.resolveFile(domainVO.getWorkspaceDirectorySetting()));
			domainVO.setWebDocsSetting(saasDomainSettings.getWebDocsDirectory().replace("${domain_dir_name}", domainName));
			// The web-docs directory is resolved with the domain id through
			// ServiceFileSystemUtilities rather than GAFileUtilities.
			domainVO.setWebDocsDirectory(ServiceFileSystemUtilities.resolveFile(domainVO.getWebDocsSetting(), null, domainVO.getId()));
		}
		catch (Exception e)
		{
			// Any failure becomes a DAOException with a localized message, which makes saveDomain
			// roll back.
			String errorKey =  getBundleString("error.failedToSetSaasDomainDefaultProperties", DPASettings.getCurrentSettings().getSystemLogLocale());
			throw new DAOException(errorKey, e);
		}
		
	}
	
	/**
	 * Requires the projects, workspace and web-docs directories to be newly created, in that
	 * order; each is attempted only when the previous one succeeded.
	 */
	private static void createSaasDomainFolders(DomainVO domainVO) throws DAOException
	{
		int createdFolders = 0;
		try
		{
			
			// mkdirs returns false when the directory already exists, so a pre-existing projects
			// directory counts as a failure.
			if(domainVO.getProjectsDirectory().mkdirs())
			{
				createdFolders++;
				if(domainVO.getWorkspaceDirectory().mkdirs()) ++createdFolders;
				if(createdFolders == 2 && domainVO.getWebDocsDirectory().mkdirs()) ++createdFolders;
			}
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		
		// Fewer than 3 created directories, including after a caught exception, raises a
		// DAOException, so the new domain is rolled back.
		if(createdFolders < 3)
		{
			String errorKey =  getBundleString("error.failedToCreateSaasDomainFolders", DPASettings.getCurrentSettings().getSystemLogLocale());
			throw new DAOException(errorKey);
		}
	}
}
