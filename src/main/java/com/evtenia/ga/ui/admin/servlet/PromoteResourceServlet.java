/*
 * Copies a named resource from this server to another server. After the caller passes the login,
 * the resource manager role check and the promote and manage permission checks, the resource is
 * exported as XML. It is then sent to the target server as an import-resource command through
 * CommandCenterClient. The target's "status" property decides whether a success reply "0" or a
 * failure reply "1" is logged and returned. The resource lookup is limited to the caller's own
 * domains.
 */
package com.evtenia.ga.ui.admin.servlet;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportResourceAction;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteResourceServlet extends HttpServlet {

	private static Logger LOGGER = LoggerFactory
			.getLogger(PromoteResourceServlet.class);

	private static final long serialVersionUID = 2776817178835479178L;

	public PromoteResourceServlet() {
		super();
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		String user = null;
		String password = null;
		String resourceType = null;
		String resourceName = null;
		String targetServer = null;
		String targetServerUser = null;
		String targetServerPassword = null;
		String targetDomain = null;
		// The initial value is replaced by the parsed replaceTargetResource parameter whenever
		// parameter parsing succeeds.
		boolean replaceTargetResource = true;

		try {
			user = ServletUtilities.getStringParameter(req, resp, "user", true,
					false, null);
			password = ServletUtilities.getStringParameter(req, resp,
					"password", true, false, null);
			resourceType = ServletUtilities.getStringParameter(req, resp,
					"resourceType", true, false, null);
			resourceName = ServletUtilities.getStringParameter(req, resp,
					"resourceName", true, false, null);
			targetServer = ServletUtilities.getStringParameter(req, resp,
					"targetServer", true, false, null);
			targetServerUser = ServletUtilities.getStringParameter(req, resp,
					"targetServerUser", true, false, null);
			targetServerPassword = ServletUtilities.getStringParameter(req,
					resp, "targetServerPassword", true, false, null);
			targetDomain = ServletUtilities.getStringParameter(req, resp,
					"targetDomain", false, true, "");
			replaceTargetResource = ServletUtilities.getBooleanParameter(req,
					resp, "replaceTargetResource", false, false);
		} catch (ServletValidationException e) {
			// Any parameter validation failure ends the request with nothing more written here.
			return;
		}

		UserVO userVO = ServletUtilities.login(req, resp, user, password);
		if (userVO == null)
			return;

		// The role check runs before the resource lookup, so a caller without the role never
		// reaches the database.
		if (!ServletUtilities.validateRole(req, resp, userVO,
				AdminRoleType.RESOURCE_MANAGER.getName()))
			return;

		try {
			// Searches only the ids of the caller's domains. A null result means the not-found
			// reply has already been sent.
			ResourceVO resourceVO = getResourceVO(resp, resourceType,
					resourceName, getDomainIds(userVO.getDomains()));
			if (resourceVO == null)
				return;

			AuthorizationContext authContext = new AuthorizationContext(
					userVO.getId());
			// Both permissions are required: promote on this resource and manage in the resource's
			// domain. The second check runs only if the first one passes.
			boolean allowed = AuthorizationAPI.isResourceActionAllowed(
					IAMAction.RESOURCES_PROMOTE, authContext, resourceVO)
					&& AuthorizationAPI.isActionAllowedInDomain(
							IAMAction.RESOURCES_MANAGE,
							resourceVO.getDomain(), authContext);
			if (!allowed) {
				ServletUtilities.sendResponse(resp, "1",
						SecurityMessages.getSystemString("error.notAuthorized"));
				return;
			}

			// Exported with a SystemSession, which is done only after the caller's permissions
			// have been checked above.
			String resourceXML = ResourceAPI.getResourceXML(
					new SystemSession(), resourceVO);

			// The command name and version sent to the target both come from the IMPORT_RESOURCE
			// constant.
			SupportedCommand command = SupportedCommand.IMPORT_RESOURCE;
			CommandCenterClient client = new CommandCenterClient();

			client.setURL(targetServer);
			client.setUser(targetServerUser);
			client.setPassword(targetServerPassword);
			client.setCommand(command.getCommand());
			client.setCommandVersion(command.getVersion());

			ImportResourceAction commandCenterAction = new ImportResourceAction();
			commandCenterAction.setReplaceResource(replaceTargetResource);
			commandCenterAction.setResourceType(resourceType);
			commandCenterAction.setResourceXML(resourceXML);
			// Surrounding spaces are dropped before sending, so " Sales " becomes "Sales".
			commandCenterAction.setDomainElement(targetDomain.trim());
			commandCenterAction.setFromPromote(true);

			client.setAction(commandCenterAction);

			Properties propData = client.sendAction();
			String status = propData.getProperty("status");

			// Only a status of exactly "0" counts as success. Any other value takes the failure
			// branch with the target's message.
			if (status.equals("0")) {
				// The log pattern gets the resource name, target server and user. The reply
				// pattern gets the resource name and type.
				String info = MessageFormat.format(getBundle().getString(
						"info.logPromote"),
						new Object[] { resourceName, targetServer, user });
				LOGGER.info(info);
				ServletUtilities
						.sendResponse(
								resp,
								"0",
								MessageFormat.format(getBundle().getString(
										"info.promote"), new Object[] {
										resourceName, resourceType }));
			} else {
				// The target's message is added as the fourth log argument and the third reply
				// argument.
				String errorMessage = propData.getProperty("message");
				String info = MessageFormat.format(getBundle().getString(
						"error.logPromote"), new Object[] { resourceName,
						targetServer, user, errorMessage });
				LOGGER.error(info);
				ServletUtilities.sendResponse(
						resp,
						"1",
						MessageFormat.format(getBundle().getString(
								"error.promote"), new Object[] { resourceName,
								resourceType, errorMessage }));
			}

		} catch (Throwable e) {
			// Catches every Throwable raised after the role check, including lookup, export, send
			// and bundle errors, and hands it to sendResponse.
			LOGGER.error("Error promoting resource", e);
			ServletUtilities.sendResponse(resp, e);
		}

	}

	/**
	 * Catches NoDataFoundException and falls through to send "1" with the resourceNotFound
	 * message. A DAOException goes on to the caller's catch.
	 */
	private static ResourceVO getResourceVO(HttpServletResponse response,
			String resourceType, String resourceName, int[] domainIds)
			throws DAOException, IOException {
		try {
			return ResourceAPI.getDetails(new SystemSession(), resourceType,
					resourceName, domainIds);
		} catch (NoDataFoundException e) {
			// reported as not found below
		}
		String notFoundError = MessageFormat.format(getBundle().getString(
				"error.resourceNotFound"), new Object[] { resourceName,
				resourceType });
		ServletUtilities.sendResponse(response, "1", notFoundError);
		return null;
	}

	/**
	 * Copies the domain ids in list order. An empty list gives an empty array.
	 */
	private int[] getDomainIds(List<DomainVO> lDomains) {
		int[] domains = new int[lDomains.size()];
		for (int i = 0; i < lDomains.size(); i++) {
			domains[i] = lDomains.get(i).getId();
		}
		return domains;
	}

	/**
	 * Loads the bundle in the admin interface locale on each call.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.servlet.PromoteResourceServlet",
				SystemInfo.getAdminInterfaceLocale());
	}

}
