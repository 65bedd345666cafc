/*
 * Serves a GET listing of PGP keys whose expiry falls inside a date window chosen from the
 * "future" range types. getData authorizes the user held in the context and turns the date_range
 * argument into a DateRange. It then asks KeyAPI for keys in that window, limited to the user's
 * domains and id. Each result becomes an ExpiringPGPKeyInfo, and the list goes out wrapped in a
 * GadgetResponseHandler through writeResponse. The keys field holds the latest query's result on
 * the handler instance and is replaced on every call.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.crypto.pgp.PGPUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.key.ExpiringPGPKeyVO;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.core.ws.RESTMessages;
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
import com.evtenia.ga.ws.rest.gacmd.RestDateRangeType;
import com.evtenia.gofast.common.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath(value = "/v1/system/pgpkeys/expiring")
@SupportedMethods(methods = { HTTPMethod.GET })
/**
 * The REST Service handler, The HttpRequest from the REST Servlet will be delegated to this handler class.
 */
public class ExpiringOpenPGPKeysHandler extends GadgetAbstractHandler 
{
	private static Logger LOGGER = LoggerFactory.getLogger(ExpiringOpenPGPKeysHandler.class);

	// The IAM actions this endpoint reports through getHandlerActions.
	private static IAMAction authRoles[] = {IAMAction.KEYVAULTS_MANAGEKEYVAULTS, IAMAction.FILEBASEDKEYS_MANAGE};
	// Given to RestDateRangeType with the numeric range to select among its future range types.
	private static String FUTURE_DATE_RANGE = "future";

	private List<ExpiringPGPKeyVO> keys = null;

	public ExpiringOpenPGPKeysHandler() {}

	@Override
	protected List<IAMAction> getHandlerActions() 
	{
		// Arrays.asList gives a fixed-size view backed by the static array; calling add or remove
		// on it throws UnsupportedOperationException.
		return Arrays.asList(authRoles);
	}

	// pMethod is not consulted; every request routed here is handled by getData.
	public void processMethod(HTTPMethod pMethod, HttpServletRequest pRequest, HttpServletResponse pResponse, Map<String,String> pArgs, Map<String,Object> pContext) 
	throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException
	{
		getData(pRequest, pResponse, pArgs, pContext);
	}

	/**
	 * 
	 * @param pRequest - The servlet request - will contain query parameter, etc
	 * @param pResponse - The servlet response - used to return data back to client 
	 * @param pArgs - The arguments passed in the url.
	 * @param pContext - Contains key information such as 'user' and 'userSession'
	 * @throws LoginException
	 * @throws BasicAuthenticationRequiredException
	 * @throws AuthorizationException
	 * @throws DAOException
	 * @throws RestException
	 */
	private void getData(HttpServletRequest pRequest, HttpServletResponse pResponse, Map<String,String> pArgs, Map<String,Object> pContext)
	throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException
	{
		UserVO user = (UserVO)pContext.get("user");
		validateAuthorization(user);

		// Read from the URL argument map, not from request parameters. A null or empty value falls
		// back to "30".
		String dataRange = pArgs.get("date_range");

		if(StringUtilities.isEmpty(dataRange)) 
		{
			// set a default
			dataRange = "30";
		}

		DateRange dr = null;
		try
		{ 		
			// Integer.parseInt rejects text such as "abc" with NumberFormatException. That, or any
			// exception from the range lookup or the DateRange constructor, becomes a 400 with
			// PARSE_ERROR. Example: an absent date_range gives "30", which leads to
			// getDateRangeType(30, "future").
			DateRangeType drt = RestDateRangeType.getDateRangeType(Integer.parseInt(dataRange), FUTURE_DATE_RANGE);
			dr = new DateRange(drt);  
		}
		catch(Exception e)
		{
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST,RESTMessages.getString("invalid.daterange.value"), RestErrorStatus.PARSE_ERROR.name());			
		}

		// Reset before the query, so a failed lookup leaves an empty list in the field instead of
		// an earlier request's keys.
		this.keys = new ArrayList<ExpiringPGPKeyVO>();

		try 
		{
			// Both window bounds are passed in milliseconds. The lookup is scoped to the caller's
			// domains and user id.
			long expiringTime = dr.getEndTimeInMillis();
			this.keys = KeyAPI.getExpiringPGPKeys(dr.getStartTimeInMillis(), expiringTime, user.getDomains(), user.getId());
		} 
		catch (Exception the) 
		{
			// Failure details go only to the log; the client gets a 500 with a fixed message and
			// INTERNAL_ERROR.
			LOGGER.error("Error checking for expiring pgp keys", the);
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Unknown Error Occurred", RestErrorStatus.INTERNAL_ERROR.name());			
		}

		List<ExpiringPGPKeyInfo> infoList = new ArrayList<ExpiringPGPKeyInfo>();

		for(ExpiringPGPKeyVO key: this.keys)
		{
			ExpiringPGPKeyInfo keyInfo = new ExpiringPGPKeyInfo();
			// The expiry is formatted by the inherited getDateAsString, and the stored PGP key id
			// goes through PGPUtilities.parseKeyID into the long keyID.
			keyInfo.setExpiresOn(getDateAsString(key.getExpiresOn()));
			keyInfo.setKeyID(PGPUtilities.parseKeyID(key.getPgpKeyId()));
			keyInfo.setUserName(key.getName());
			keyInfo.setVaultName(key.getVaultName());
			infoList.add(keyInfo);
		}

		GadgetResponseHandler grh = new GadgetResponseHandler();
		grh.setData(infoList);
		writeResponse(pResponse,grh);
	}

	// POJO's that gets converted to json
	class ExpiringPGPKeyInfo
	{
		/**
		 * Holds the value produced by PGPUtilities.parseKeyID; it stays 0 only if it is never set.
		 */
		private long keyID = 0;
		private String userName = null;
		private String expiresOn = null;
		private String vaultName = null;

		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getExpiresOn() {
			return expiresOn;
		}
		public void setExpiresOn(String expiresOn) {
			this.expiresOn = expiresOn;
		}
		public long getKeyID() {
			return keyID;
		}
		public void setKeyID(long keyID) {
			this.keyID = keyID;
		}
		public String getVaultName() {
			return vaultName;
		}
		public void setVaultName(String vaultName) {
			this.vaultName = vaultName;
		}
	}
}
