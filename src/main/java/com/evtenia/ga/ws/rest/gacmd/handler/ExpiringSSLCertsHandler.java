/*
 * Serves a GET listing of certificates whose expiry falls inside a date window chosen from the
 * "future" range types. getData authorizes the context user, parses date_range with a default of
 * "30", and builds a DateRange from it. It then asks KeyAPI for certificates in that window,
 * filtered by the user's domains and id. Each ExpiringCertificateKeyVO becomes an
 * ExpiringSSLCertsInfo carrying alias, subject, formatted expiry and vault name. The list is sent
 * inside a GadgetResponseHandler. The expiringKeys field keeps the latest result on the handler
 * instance.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.kms.cert.ExpiringCertificateKeyVO;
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

@RestPath(value = "/v1/system/certificates/expiring")
@SupportedMethods(methods = { HTTPMethod.GET })
/**
 * The REST Service handler, The HttpRequest from the REST Servlet will be delegated to this handler class.
 */
public class ExpiringSSLCertsHandler extends GadgetAbstractHandler 
{
	private static Logger LOGGER = LoggerFactory.getLogger(ExpiringSSLCertsHandler.class);

	// Three IAM actions, one more than the PGP key handler has: KEYVAULTS_MANAGESYSTEM is also
	// listed.
	private static IAMAction authRoles[] = {IAMAction.KEYVAULTS_MANAGEKEYVAULTS, IAMAction.KEYVAULTS_MANAGESYSTEM, IAMAction.FILEBASEDKEYS_MANAGE};
	// Passed to RestDateRangeType with the parsed number to pick a future range type.
	private static String FUTURE_DATE_RANGE = "future";

	private List<ExpiringCertificateKeyVO> expiringKeys = null;

	public ExpiringSSLCertsHandler() {}

	@Override
	protected List<IAMAction> getHandlerActions() 
	{
		// A fixed-size list backed by the static array; structural changes through it throw
		// UnsupportedOperationException.
		return Arrays.asList(authRoles);
	}

	// Every call goes to getData regardless of pMethod.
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

		// Taken from the URL arguments; null or empty becomes "30" below.
		String dataRange = pArgs.get("date_range");

		if(StringUtilities.isEmpty(dataRange)) 
		{
			// set a default value
			dataRange = "30";
		}

		DateRange dr = null;
		try
		{ 		
			// A non-numeric date_range fails in Integer.parseInt. Any exception from the lookup or
			// the DateRange construction is also turned into a 400 with PARSE_ERROR and the
			// invalid.daterange.value message.
			DateRangeType drt = RestDateRangeType.getDateRangeType(Integer.parseInt(dataRange), FUTURE_DATE_RANGE);
			dr = new DateRange(drt);  
		}
		catch(Exception e)
		{
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST,RESTMessages.getString("invalid.daterange.value"), RestErrorStatus.PARSE_ERROR.name());			
		}

		// Cleared before the query, so if KeyAPI throws, the field holds an empty list rather than
		// a previous result.
		this.expiringKeys = new ArrayList<ExpiringCertificateKeyVO>();

		try 
		{
			// The start and end of the DateRange are given in milliseconds, together with the
			// user's domains and id for scoping.
			long expiringTime = dr.getEndTimeInMillis();
			this.expiringKeys = KeyAPI.getExpiringCertificates(dr.getStartTimeInMillis(), expiringTime, user.getDomains(), user.getId());
		} 
		catch (Exception the) 
		{
			// Logs the cause and replaces it with a generic 500 carrying INTERNAL_ERROR, so no
			// detail reaches the client.
			LOGGER.error("Error checking for expiring certificates", the);
			throw new RestException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Unknown Error Occurred", RestErrorStatus.INTERNAL_ERROR.name());			
		}

		List<ExpiringSSLCertsInfo> infoList = new ArrayList<ExpiringSSLCertsInfo>();

		for(ExpiringCertificateKeyVO key: this.expiringKeys)
		{
			ExpiringSSLCertsInfo certKeyInfo = new ExpiringSSLCertsInfo();
			// The certificate's name is exposed as alias, and the expiry goes through the
			// inherited getDateAsString.
			certKeyInfo.setAlias(key.getName());
			certKeyInfo.setExpiresOn(getDateAsString(key.getExpiresOn()));
			certKeyInfo.setSubject(key.getSubject());
			certKeyInfo.setVaultName(key.getVaultName());
			infoList.add(certKeyInfo);
		}

		GadgetResponseHandler grh = new GadgetResponseHandler();
		grh.setData(infoList);
		writeResponse(pResponse,grh);
	}

	// POJO's that gets converted to json
	class ExpiringSSLCertsInfo
	{
		/**
		 * All four fields are strings and stay null unless getData sets them.
		 */
		private String alias = null;
		private String subject = null;
		private String expiresOn = null;
		private String vaultName = null;

		public String getAlias() {
			return alias;
		}
		public void setAlias(String alias) {
			this.alias = alias;
		}
		public String getSubject() {
			return subject;
		}
		public void setSubject(String subject) {
			this.subject = subject;
		}
		public String getExpiresOn() {
			return expiresOn;
		}
		public void setExpiresOn(String expiresOn) {
			this.expiresOn = expiresOn;
		}
		public String getVaultName() {
			return vaultName;
		}
		public void setVaultName(String vaultName) {
			this.vaultName = vaultName;
		}
	}
}
