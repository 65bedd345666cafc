/*
 * Returns, as a gadget response, the users with the largest secure mail disk usage within the
 * caller's domains. The caller comes from the "user" request attribute and is authorized before
 * anything else, and max_rows sets how many rows SecureMailAPI is asked for. Each size row becomes
 * a TopUsersInfo that holds the formatted size, the user name, and the first and last name taken
 * from the web user profile cache.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.securemail.SecureMailSizeVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/activity/securemail/disk")
@SupportedMethods(methods = { HTTPMethod.GET })
public class SecureMailPackagesByDiskUsageHandler extends GadgetAbstractHandler {
	// The one IAM action that getHandlerActions declares for this endpoint.
	private static IAMAction[] authRoles = {IAMAction.SECUREMAIL_VIEW};
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> params, Map<String, Object> attributes)
			throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException {
		getData(request, response, params,attributes);		
	}

	private void getData(HttpServletRequest request, HttpServletResponse response,
			Map<String, String> params,Map<String, Object> attributes) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException {
		UserVO u = (UserVO)attributes.get("user");
		// Authorization runs before max_rows is parsed, so an unauthorized caller gets that
		// failure even when max_rows is invalid.
		validateAuthorization(u);
		String maxRows = params.get("max_rows");
		// Without max_rows, five rows are requested. A value of "10" asks for ten, while "ten" or
		// "2.5" fails parsing and produces a 400 with the PARSE_ERROR status name.
		int numRows = 5;

		try {
			if (maxRows != null)
				numRows = Integer.parseInt(maxRows);
		} catch (Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.maxrows.value"), RestErrorStatus.PARSE_ERROR.name());
		}
		
		// The caller's domains are passed with the row count, which scopes the query to them.
		List<SecureMailSizeVO> data = SecureMailAPI.getSecureMailSizeByUser(numRows,u.getDomains());
		
		List<TopUsersInfo> infoList = new ArrayList<TopUsersInfo>();
		for(SecureMailSizeVO s: data) {
			TopUsersInfo i = new TopUsersInfo();			
			// The size is formatted using the system settings' locale, not the request's locale,
			// so the response carries display text rather than a raw byte count.
			i.setDiskUsage(FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), s.getSize(), false, true));
			
			// First and last name come from the cached profile found by the row's user name; the
			// user name itself is copied from the size row.
			WebUserProfile p = WebUserProfileCache.getInstance().getProfile(s.getUserName());
			i.setFirstName(p.getFirstName());
			i.setLastName(p.getLastName());			
			i.setUserName(s.getUserName());
						
			infoList.add(i);
		}
		
		GadgetResponseHandler h = new GadgetResponseHandler();
		h.setData(infoList);
		writeResponse(response,h);

	}

	@Override
	protected List<IAMAction> getHandlerActions() {
		return Arrays.asList(authRoles);
	}
	
	// Row shape written into the gadget response; every field is display text and stays null until
	// it is set.
	class TopUsersInfo{
		private String userName = null;
		private String firstName = null;
		private String lastName = null;
		
		private String diskUsage = null;
		/**
		 * @return the userName
		 */
		public String getUserName() {
			return userName;
		}
		/**
		 * @param userName the userName to set
		 */
		public void setUserName(String userName) {
			this.userName = userName;
		}
		/**
		 * @return the firstName
		 */
		public String getFirstName() {
			return firstName;
		}
		/**
		 * @param firstName the firstName to set
		 */
		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}
		/**
		 * @return the lastName
		 */
		public String getLastName() {
			return lastName;
		}
		/**
		 * @param lastName the lastName to set
		 */
		public void setLastName(String lastName) {
			this.lastName = lastName;
		}
		/**
		 * @return the diskUsage
		 */
		public String getDiskUsage() {
			return diskUsage;
		}
		/**
		 * @param diskUsage the diskUsage to set
		 */
		public void setDiskUsage(String diskUsage) {
			this.diskUsage = diskUsage;
		}
	}
}
