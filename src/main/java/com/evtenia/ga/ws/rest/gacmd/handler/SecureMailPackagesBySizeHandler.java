/*
 * Returns, as a gadget response, the largest secure mail packages within the caller's domains. It
 * follows the same steps as the disk usage endpoint: it reads the caller from the "user"
 * attribute, authorizes first, takes the row count from max_rows, and queries SecureMailAPI. Here,
 * though, each PackageVO becomes a PackageInfo of display strings: the formatted size, the status
 * label, the abbreviated recipient lists and the creator.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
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

@RestPath(value = "/v1/activity/securemail/size")
@SupportedMethods(methods = { HTTPMethod.GET })
public class SecureMailPackagesBySizeHandler extends GadgetAbstractHandler {
	// The one IAM action that getHandlerActions declares for this endpoint; it is the same action
	// as the disk usage endpoint.
	private static IAMAction[] authRoles = {IAMAction.SECUREMAIL_VIEW};
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> params, Map<String, Object> attributes)
			throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException {
		getData(request, response, params,attributes);		
	}

	private void getData(HttpServletRequest request, HttpServletResponse response,
			Map<String, String> params,
			Map<String, Object> attributes) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException {
		UserVO u = (UserVO)attributes.get("user");
		// Authorization runs before max_rows is parsed, so an unauthorized caller gets that
		// failure even when max_rows is invalid.
		validateAuthorization(u);
		String maxRows = params.get("max_rows");
		// Without max_rows, five packages are requested. A value of "3" asks for three, while a
		// non-integer such as "abc" produces a 400 with the PARSE_ERROR status name.
		int numRows = 5;

		try {
			if (maxRows != null)
				numRows = Integer.parseInt(maxRows);
		} catch (Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.maxrows.value"), RestErrorStatus.PARSE_ERROR.name());
		}
		
		// The row count and the caller's domains are passed on, which scopes the query to those
		// domains.
		List<PackageVO> list = SecureMailAPI.getTopPackagesBySize(numRows,u.getDomains());
		
		List<PackageInfo> infoList = new ArrayList<PackageInfo>();
		for(PackageVO p: list) {
			PackageInfo i = new PackageInfo();
			
			// The package size is formatted using the system settings' locale, so the response
			// carries display text rather than a byte count.
			i.setSize(FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), p.getPackageSize(), false, true));
			// The status label is looked up as an English message, so this text does not follow
			// the system or request locale.
			i.setStatus(SecureMailMessages.getEnglishString(p.getStatus().getLabel()));
			// The abbreviated forms of the To, Cc and Bcc lists are sent, not the full address
			// lists.
			i.setToAddress(p.getToAddressAbbr());
			// The user name reported for a package is the package's creator.
			i.setUserName(p.getCreatedBy());
			i.setCcAddress(p.getCcAddressAbbr());
			i.setBccAddress(p.getBccAddressAbbr());
						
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
	
	// Row shape written into the gadget response; all six fields are display strings that stay
	// null until they are set.
	class PackageInfo{
		private String userName = null;
		private String toAddress = null;
		private String ccAddress = null;
		private String bccAddress = null;
		private String status = null;
		private String size = null;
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
		 * @return the toAddress
		 */
		public String getToAddress() {
			return toAddress;
		}
		/**
		 * @param toAddress the toAddress to set
		 */
		public void setToAddress(String toAddress) {
			this.toAddress = toAddress;
		}
		/**
		 * @return the ccAddress
		 */
		public String getCcAddress() {
			return ccAddress;
		}
		/**
		 * @param ccAddress the ccAddress to set
		 */
		public void setCcAddress(String ccAddress) {
			this.ccAddress = ccAddress;
		}
		/**
		 * @return the bccAddress
		 */
		public String getBccAddress() {
			return bccAddress;
		}
		/**
		 * @param bccAddress the bccAddress to set
		 */
		public void setBccAddress(String bccAddress) {
			this.bccAddress = bccAddress;
		}
		/**
		 * @return the status
		 */
		public String getStatus() {
			return status;
		}
		/**
		 * @param status the status to set
		 */
		public void setStatus(String status) {
			this.status = status;
		}
		/**
		 * @return the size
		 */
		public String getSize() {
			return size;
		}
		/**
		 * @param size the size to set
		 */
		public void setSize(String size) {
			this.size = size;
		}
	}
}
