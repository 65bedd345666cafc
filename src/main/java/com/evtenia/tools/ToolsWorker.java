package com.evtenia.tools;

import com.evtenia.commons.SQLScriptParser;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.iam.unmarshal.ArrayAdapterFactory;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.data.db.icap.IcapFileAction;
import com.evtenia.ga.data.db.kms.KeyVaultDAO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.setting.SettingObjectDAO;
import com.evtenia.ga.data.db.setting.SettingObjectVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.persistence.setting.icap.json.IcapFileActionJsonObj;
import com.evtenia.ga.data.persistence.setting.icap.json.IcapSettingsJsonObj;
import com.evtenia.ga.service.data.setting.icap.IcapSettingKeys;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up the server's database: the default rows that every new database needs, and on the first
 * start the tables and default rows of the embedded database.
 */
public class ToolsWorker
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ToolsWorker.class);

	/**
	 * Where the SQL scripts lie on the class path: one table script per database type and the
	 * default rows for all of them.
	 */
	private static final String SCRIPT_FOLDER = "/com/evtenia/ga/data/db/dbconfig/";
	private static final String DERBY_SCRIPT = "derby.sql";
	private static final String DEFAULT_DATA_SCRIPT = "default-data.sql";

	private static final String CREATED_BY = "system";

	/**
	 * The default domain of default-data.sql, which the default key vault serves.
	 */
	private static final int DEFAULT_DOMAIN_ID = 1;

	/**
	 * Used only for role policies. The ICAP settings are written with a plain Gson.
	 */
	private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).create();

	private ToolsWorker()
	{
	}

	/**
	 * Inserts the default rows that are built here rather than in default-data.sql: the built-in
	 * admin roles with their policies, the system and default key vaults, and the antivirus (ICAP)
	 * settings object with no headers, file actions or exemptions, which AntivirusController reads
	 * as JSON. The connection's transaction is left to the caller.
	 */
	public static void insertDefaultData(Connection con) throws DAOException
	{
		// One role per AdminRoleType, with its id taken from the enum, so role ids are the same in
		// every database.
		for (AdminRoleType type : AdminRoleType.values())
		{
			RoleVO role = new RoleVO();
			role.setId(type.getId());
			role.setName(type.getName());
			role.setDescription(type.getName());
			// This is the database package's AdminRoleType, not the imported one that drives the
			// loop.
			role.setRoleType(com.evtenia.ga.data.db.role.AdminRoleType.SYSTEM);
			role.setPolicy(GSON.toJson(getPolicy(type)));
			role.setCreatedBy(CREATED_BY);
			role.setModifiedBy(CREATED_BY);
			RoleDAO.insertRole(con, role);
		}
		KeyVaultDAO.insertKeyVault(con, getKeyVault(KeyVaultAPI.SYSTEM_KEY_VAULT_ID, "System", KeyVaultType.SYSTEM));
		KeyVaultDAO.insertKeyVault(con, getKeyVault(KeyVaultAPI.DEFAULT_KEY_VAULT_ID, "Default", KeyVaultType.USER));
		// The association names the default vault, so it follows that vault's insert. Domain 1
		// comes from default-data.sql.
		KeyVaultDAO.insertVaultDomainAssociation(con, DEFAULT_DOMAIN_ID, KeyVaultAPI.DEFAULT_KEY_VAULT_ID);
		// The ICAP file actions hold the rule for a failed scan and the rule for an unreachable
		// server, which the settings page edits; both deny, as no rule does
		IcapSettingsJsonObj icap = new IcapSettingsJsonObj();
		icap.getFileActions().add(new IcapFileActionJsonObj(0, null, 0, null, IcapFileAction.DENY.getCode(), true, false));
		icap.getFileActions().add(new IcapFileActionJsonObj(0, null, 0, null, IcapFileAction.DENY.getCode(), false, true));
		// Stored as UTF-8 JSON bytes under ICAP_CONFIG_OBJ.
		SettingObjectDAO.save(con, new SettingObjectVO(IcapSettingKeys.ICAP_CONFIG_OBJ,
				new Gson().toJson(icap).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Creates the tables and default rows of the embedded database when the configured database is
	 * the embedded one and holds no tables yet, as on the first start with an empty home. All of it
	 * is one transaction, so a failure leaves the database empty for the next start to try again.
	 */
	public static void createEmbeddedDatabase() throws DAOException
	{
		// Any database other than embedded Derby is left untouched.
		if (!RDBMSDataSource.getDbConfig().isEmbeddedDerby())
			return;
		// Scripts and inserts all run on this one connection and are committed together below.
		Connection con = RDBMSDataSource.getConnection(false);
		try
		{
			// Returning here commits nothing, but finally still closes the connection.
			if (hasTables(con))
				return;
			LOGGER.info("Creating the tables and default data of the embedded database");
			// Order matters: tables first, then the script's default rows, then the rows built in
			// code, which refer to the default domain.
			runScript(con, DERBY_SCRIPT);
			runScript(con, DEFAULT_DATA_SCRIPT);
			insertDefaultData(con);
			RDBMSDataSource.commit(con);
		}
		catch (DAOException e)
		{
			// Errors from the scripts and the metadata check arrive as DAOException, so any of
			// them undoes the whole setup.
			RDBMSDataSource.rollback(con);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Whether the database already holds the sequence table that every other table's rows depend
	 * on. Names are looked up in upper and in lower case, as databases store them either way.
	 */
	private static boolean hasTables(Connection con) throws DAOException
	{
		try
		{
			// getTables matches names case-sensitively, so both spellings are tried.
			for (String name : new String[] { "DPA_SEQUENCE", "dpa_sequence" })
			{
				// Only type TABLE is listed, so a view of that name does not count.
				try (ResultSet rs = con.getMetaData().getTables(null, null, name, new String[] { "TABLE" }))
				{
					if (rs.next())
						return true;
				}
			}
			return false;
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

	private static void runScript(Connection con, String name) throws DAOException
	{
		try (InputStream in = ToolsWorker.class.getResourceAsStream(SCRIPT_FOLDER + name);
				Statement stmt = con.createStatement())
		{
			// getResourceAsStream returns null for a missing script. try-with-resources skips
			// closing a null resource, so this check is reached.
			if (in == null)
				throw new DAOException("SQL script not found: " + SCRIPT_FOLDER + name);
			SQLScriptParser parser = new SQLScriptParser(new InputStreamReader(in, StandardCharsets.UTF_8));
			String statement;
			// Statements run one at a time until the parser returns null at the end of the script.
			while ((statement = parser.getNextStatement()) != null)
				stmt.executeUpdate(statement);
		}
		catch (IOException | SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

	private static KeyVaultVO getKeyVault(String id, String name, KeyVaultType type)
	{
		KeyVaultVO vault = new KeyVaultVO();
		vault.setId(id);
		vault.setName(name);
		vault.setDescription(name);
		vault.setType(type);
		vault.setCreatedBy(CREATED_BY);
		vault.setModifiedBy(CREATED_BY);
		return vault;
	}

	/**
	 * The policy of a built-in role: every action of the objects the role manages, on every object
	 * of the admin context ("gon:mft::*", which the object checks and the menu's context checks
	 * both take for all objects) and in every domain. The product administrator may do everything.
	 */
	private static IAMPolicy getPolicy(AdminRoleType type)
	{
		List<String> actions = new ArrayList<String>();
		switch (type)
		{
		case PRODUCT_ADMINISTRATOR:
			// every object's own "object:*": the menu's context checks read no bare "*"
			addObjects(actions, IAMObject.values());
			break;
		case SECURITY_OFFICER:
			addObjects(actions, IAMObject.ADMINLOGS, IAMObject.ADMINSECURITYSETTINGS, IAMObject.GLOBALSECURITYSETTINGS,
					IAMObject.LOGINMETHODS, IAMObject.LOGINSETTINGS, IAMObject.IPFILTERS, IAMObject.AUTOIPBLACKLIST,
					IAMObject.LOGEXEMPTIONS, IAMObject.USERS, IAMObject.USERGROUPS, IAMObject.USERROLES,
					IAMObject.USERTEMPLATES, IAMObject.ADMIN_USER_API_KEYS, IAMObject.ACTIVESESSIONS, IAMObject.DOMAINS,
					IAMObject.WEBUSERSECURITYSETTINGS);
			break;
		case RESOURCE_MANAGER:
			addObjects(actions, IAMObject.RESOURCES);
			break;
		case PROJECT_DESIGNER:
			addObjects(actions, IAMObject.PROJECTS, IAMObject.PROJECTCATEGORIES, IAMObject.CUSTOMTASKS,
					IAMObject.SQLWIZARD, IAMObject.JDBCWIZARD, IAMObject.FILEMANAGER);
			break;
		case PROJECT_EXECUTOR:
			// The executor gets single actions, not every action of PROJECTS.
			actions.add(IAMAction.PROJECTS_EXECUTE.toString());
			actions.add(IAMAction.PROJECTS_VIEW.toString());
			actions.add(IAMAction.PROJECTCATEGORIES_LIST.toString());
			break;
		case JOB_MANAGER:
			addObjects(actions, IAMObject.JOBS, IAMObject.QUEUES, IAMObject.SCHEDULES, IAMObject.MONITORS,
					IAMObject.HOLIDAYCALENDARS);
			break;
		case WEBUSER_MANAGER:
			addObjects(actions, IAMObject.WEBUSERS, IAMObject.WEBUSERGROUPS, IAMObject.WEBUSERTEMPLATES,
					IAMObject.ADDRESSBOOKS, IAMObject.SECUREMAIL, IAMObject.WEBCLIENTBRANDS,
					IAMObject.WEBUSERSELFREGISTRATIONSETTINGS);
			break;
		case TRIGGER_MANAGER:
			addObjects(actions, IAMObject.TRIGGERS);
			break;
		case KEY_MANAGER:
			addObjects(actions, IAMObject.KEYVAULTS, IAMObject.FILEBASEDKEYS, IAMObject.ENCRYPTIONTOOL,
					IAMObject.MASTERENCRYPTIONKEYS, IAMObject.ENCRYPTEDFOLDERS);
			break;
		case LOGVIEWER:
			// Every object whose name ends in "logs" is included, so a new log object joins this
			// role without change here.
			for (IAMObject object : IAMObject.values())
			{
				if (object.toString().endsWith("logs"))
					actions.add(object.getAllActionString());
			}
			break;
		case AGENT_MANGER:
			addObjects(actions, IAMObject.AGENTS, IAMObject.AGENTGROUPS, IAMObject.AGENTTEMPLATES);
			break;
		case SECURE_FORMS_MANAGER:
			addObjects(actions, IAMObject.SECUREFORMS, IAMObject.SECUREFORMSETTINGS);
			break;
		case SLA_MANAGER:
			addObjects(actions, IAMObject.SERVICE_LEVEL_AGREEMENTS, IAMObject.SERVICE_LEVEL_AGREEMENT_LOGS);
			break;
		case WEBUSER_DEVICE_MANAGER:
			addObjects(actions, IAMObject.WEBUSERDEVICES);
			break;
		}
		IAMPolicy.Statement statement = new IAMPolicy.Statement();
		statement.setActions(actions);
		// ArrayList copies keep these lists changeable. singletonList alone is not.
		statement.setObjects(new ArrayList<String>(Collections.singletonList("gon:mft::*")));
		statement.setDomains(new ArrayList<String>(Collections.singletonList("*")));
		IAMPolicy policy = new IAMPolicy();
		policy.setStatements(Collections.singletonList(statement));
		return policy;
	}

	private static void addObjects(List<String> actions, IAMObject... objects)
	{
		for (IAMObject object : objects)
			actions.add(object.getAllActionString());
	}
}
