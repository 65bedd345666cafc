/*
 * Records an administrative command run as an audit entry and can forward it to syslog. The
 * constructor captures the session user and the active admin session. It also cleans the caller's
 * parameter list: it removes the "command" entry, sorts by lower-cased name, masks values of
 * secret-looking names and drops file-like parameters. logCommandEvent, called by
 * AdminLogController.logGACMDEvent inside its transaction, inserts the master row and then one
 * deflated detail row per kept parameter. When the admin syslog severity is INFO, it also sends
 * the same parameters to SysLoggerAPI. getOverrideMessage builds the localized success or failure
 * text.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.net.NameValuePair;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.logging.SysLoggerAPI;
import com.evtenia.dpa.logging.SyslogPreferences;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.AdminLogDAO;
import com.evtenia.ga.data.db.adminlog.AdminLogDeflatedDetailVO;
import com.evtenia.ga.data.db.adminlog.AdminLogDetailVO;
import com.evtenia.ga.data.db.adminlog.AdminLogVO;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.adminlog.LogDetailType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;

/**
 * This class is used to log command events.
 * 
 *
 */
public class AdminLogCommandWorker extends AbstractAdminLogWorker
{
	private String commandName = null;
	/**
	 * Stays null when the constructor received null, in which case logCommandEvent writes no
	 * detail rows and sends syslog an empty detail list.
	 */
	private List<NameValuePair> parameters = null;

	/**
	 * Constructor.
	 * 
	 * @param type
	 * @param commandName
	 * @param parameters
	 * @param session
	 */
	public AdminLogCommandWorker(AdminActionType type, String commandName, List<NameValuePair> parameters, UserSession session)
	{
		super();
		this.commandName = commandName;
		this.actionType = type;
		this.adminUser = session.getUserName();
		this.adminUserId = session.getUserId();
		// getOverrideMessage switches on this session's submittedFrom value, so the lookup by
		// session id has to find the session that issued the command.
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
		if(parameters != null)
		{
			// removeIf and sort work in place, so the caller's own list also loses its "command"
			// entry and is reordered.
			parameters.removeIf(param -> param.getName().equals("command"));
			// Comparing lower-cased names gives a case-insensitive order, e.g. "alpha", "Beta",
			// "charlie" rather than "Beta" first.
			parameters.sort((a, b) -> a.getName().toLowerCase().compareTo(b.getName().toLowerCase()));
			// filterParameters returns a new list, so later changes to the caller's list do not
			// add or remove stored entries.
			this.parameters = filterParameters(parameters);
		}
	}

	public String getCommandName()
	{
		return commandName;
	}

	public void setCommandName(String commandName)
	{
		this.commandName = commandName;
	}

	public List<NameValuePair> getParameters()
	{
		return parameters;
	}

	/**
	 * Stores the list as given, without the removal, sorting, masking and file filtering that the
	 * constructor applies.
	 */
	public void setParameters(List<NameValuePair> parameters)
	{
		this.parameters = parameters;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentType()
	 */
	@Override
	public ComponentType getComponentType()
	{
		// A command is not tied to one component, so type NONE, id 0 and an empty name are
		// reported.
		return ComponentType.NONE;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentId()
	 */
	@Override
	public int getComponentId()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentName()
	 */
	@Override
	public String getComponentName()
	{
		return "";
	}
	/**
	 * This method returns log details.
	 * 
	 * @param commandDetails
	 * @param logEntryId
	 * @throws AdminLogException
	 */
	private List<AdminLogDeflatedDetailVO> getAdminLogCommandDetails(List<NameValuePair> commandDetails, int logEntryId) throws
		AdminLogException
	{
		// Each parameter becomes one GACMD-typed detail. The detail is deflated to a string by
		// AdminLogUtilities, stored as UTF-8 bytes and linked to the master entry through
		// logEntryId.
		List<AdminLogDeflatedDetailVO> logDetails = new ArrayList<>();
		String hashedDetail = null;
		AdminLogDeflatedDetailVO deflatedAdminLog = null;
		for(NameValuePair p : commandDetails)
		{
			AdminLogDetailVO logDetail = new AdminLogDetailVO();
			logDetail.setParameterLabel(p.getName());
			logDetail.setParameterValue(p.getValue());
			logDetail.setType(LogDetailType.GACMD.getCode());
			hashedDetail = AdminLogUtilities.deflateDetail(logDetail);
			deflatedAdminLog = new AdminLogDeflatedDetailVO();
			deflatedAdminLog.setEventId(logEntryId);
			try
			{
				deflatedAdminLog.setDetailXML(hashedDetail.getBytes("UTF-8"));
			}
			catch(UnsupportedEncodingException e)
			{
				// Every Java platform must support UTF-8, so this branch only turns the checked
				// exception into AdminLogException.
				throw new AdminLogException(e);
			}
			logDetails.add(deflatedAdminLog);
		}
		return logDetails;
	}
	/**
	 * This method is used to create audit entries for command events.
	 * 
	 * @param con
	 * @param locale
	 * @throws DAOException
	 */
	public void logCommandEvent(Connection con, Locale locale) throws DAOException
	{
		// The id returned by insertLog is what ties each detail row to this master entry, so the
		// master row must be inserted first.
		AdminLogVO adminLogVO = getAdminLog(false);
		int logEntryId = AdminLogDAO.insertLog(con, adminLogVO);
		if(parameters != null && !parameters.isEmpty())
		{
			List<AdminLogDeflatedDetailVO> parameterDetails = getAdminLogCommandDetails(parameters, logEntryId);
			for(AdminLogDeflatedDetailVO detailVO : parameterDetails)
			{
				AdminLogDAO.insertLogDetail(con, detailVO);
			}
		}

		// Syslog output happens only when the configured admin severity converts to INFO. Log4j's
		// Level.toLevel maps an unrecognized name to DEBUG, which also skips syslog.
		if(Level.toLevel(SyslogPreferences.getCurrentPreferences().getAdminSeverity()) == Level.INFO)
		{
			// These details are plain rather than deflated and carry no detail type, unlike the
			// rows written to the database.
			List<AdminLogDetailVO> commandDetails = new ArrayList<>();
			if(parameters != null && !parameters.isEmpty())
			{
				for(NameValuePair p : parameters)
				{
					AdminLogDetailVO detailVO = new AdminLogDetailVO();
					detailVO.setParameterLabel(p.getName());
					detailVO.setParameterValue(p.getValue());
					commandDetails.add(detailVO);
				}
			}
			SysLoggerAPI.logAdminEvent(adminLogVO, commandDetails, locale);
		}
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		return null;
	}

	@Override
	protected int getDomainId()
	{
		return -1;
	}
	@Override
	public String getOverrideMessage()
	{
		String msg = null;
		String cmdType = null;
		// Only the three command sources get a label. For any other value cmdType stays null, and
		// MessageFormat then prints "null" in the message.
		switch(adminSession.getSubmittedFrom())
		{
			case GACMD_REST:
				cmdType = "REST";
				break;
			case GACMD_SOAP:
				cmdType = "SOAP";
				break;
			case GACMD_CLI:
				cmdType = "CLI";
				break;
		}
		// Action types other than GACMD_SUCCEED and GACMD_FAIL leave msg null.
		if(actionType == AdminActionType.GACMD_SUCCEED)
			msg = MessageFormat.format(getBundleString("message.success"), commandName, cmdType);
		else if(actionType == AdminActionType.GACMD_FAIL)
			msg = MessageFormat.format(getBundleString("message.failure"), commandName,
			cmdType);
		return msg;
	}
	private List<NameValuePair> filterParameters(List<NameValuePair> pairs)
	{
		List<NameValuePair> parameters = new ArrayList<>();
		for(NameValuePair p : pairs)
		{
			String name = p.getName().toLowerCase();
			// Example: "newPassword" is masked as "********". "passwordFile" is not masked, but it
			// ends with "file", so the next test drops it. "forcePasswordChange" is kept with its
			// value.
			if((name.contains("password") || name.contains("encryptionkey") || name.contains("seeduuid")) && isANonPasswordParam(name))
			{
				parameters.add(new NameValuePair(p.getName(), "********"));
			}
			else if(!isFileParameter(p.getName()))
			{
				parameters.add(p);
			}
		}
		return parameters;
	}
	/**
	 * Returns true only when the lower-cased name contains none of the listed substrings. Matching
	 * is by substring, so any name containing "forcepasswordchange" already fails the test.
	 */
	private boolean isANonPasswordParam(String paramName)
	{
		boolean isNotPassword = false;
		//PASSWORD ends with a file, encrypted or prompt and these should be possible
		if(!paramName.contains("passwordisencrypted") && !paramName.contains("passwordprompt") &&
			!paramName.contains("passwordalgorithm") && !paramName.contains("generatepassword") &&
			!paramName.contains("passwordvariable") && !paramName.contains("forcepasswordchange") &&
			!paramName.contains("passwordfile") && !paramName.contains("displaypassword") && !paramName.contains("emailpassword") &&
			!paramName.contains("allowusertochangepassword") && !paramName.contains("forcepasswordchangeatnextlogin") &&
			!paramName.contains("passwordexpiration") && !paramName.contains("storekeypassword")
		)
		{
			isNotPassword = true;
		}
		return isNotPassword;
	}
	private boolean isFileParameter(String paramName)
	{
		paramName = paramName.toLowerCase();
		// Suffix test on the lower-cased name, e.g. "exportZip" and "mapXML" count as file
		// parameters.
		return paramName.endsWith("file") || paramName.endsWith("xml") || paramName.endsWith("zip");
	}

	private static String getBundleString(String key)
	{
		// The bundle locale comes from the server settings, not from the locale passed to
		// logCommandEvent.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLogCommand",
			DPASettings.getCurrentSettings().getLocale()
		);
		return bundle.getString(key);
	}
}
