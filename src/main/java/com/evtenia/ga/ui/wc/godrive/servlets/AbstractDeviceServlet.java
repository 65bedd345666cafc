/*
 * Serves as the base for servlets that talk to remote device clients. It turns an HTTP request
 * into an ExternalDeviceRequest carrying the client address, form or multipart parameters, session
 * attributes and any Bearer token. It writes an ExternalDeviceResponse back as session attributes
 * plus XML or a streamed file. It also identifies the client by User-Agent prefix, checks a client
 * version token, and decides authentication from the session and an OAuth access token. The
 * session attribute webUserVO is the shared marker of an authenticated session.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.autoblacklist.BruteforceAttackMonitor;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.godrive.device.ExternalDeviceDownloadResponse;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.ExternalDeviceUploadRequest;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Questa classe astratta rappresenta la base di riferimento per le servlet
 * di comunicazione tra l'engine e i client remoti.
 * 
 */
public abstract class AbstractDeviceServlet extends HttpServlet {

	private static final long serialVersionUID = -4092930651620143469L;

	private static Logger LOGGER = LoggerFactory.getLogger(AbstractDeviceServlet.class);

	/**
	 * Nome dell'header HTTP di risposta utilizzato per indicare al client
	 * se l'output è relativo alla operazione di download di un file oppure no.
	 */
	private static final String RESPONSE_DOWNLOAD_OUTPUT_HEADER = "GD-DOWNLOAD-OUTPUT-FLAG";

	/**
	 * Compared, ignoring case, by isVersionTokenValid.
	 */
	private final static String CLIENT_TOKEN = "8e14f8a0-1735-11e4-bfe8-b2227cce2b54";
	
	/**
	 * Copied as raw text into upload requests, so the device layer receives the header string, or
	 * null when the header is absent.
	 */
	private final static String CONTENT_LENGTH_HEADER_NAME = "Content-Length";

	protected ExternalDeviceRequest generateRequest(HttpServletRequest request, boolean multipart) throws ServletException, IOException, FileUploadException {

		// Null when the User-Agent matches no known prefix; the request is built anyway.
		DeviceClientType clientType = getDeviceClientType(getUserAgent(request));
		ExternalDeviceRequest deviceRequest = new ExternalDeviceRequest(request.getSession().getId(),
				request.getRemoteAddr(), request.getRemotePort(), request.getLocalAddr(), request.getLocalPort(), clientType);

		if (multipart) {
			// The streaming API of commons-fileupload reads parts in order as they arrive, so each
			// part's stream is consumed before the next part is fetched.
			ServletFileUpload upload = new ServletFileUpload();
			// A part larger than the configured maximum makes reading fail with an exception that
			// reaches the caller.
			upload.setFileSizeMax(GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes());

			FileItemIterator iter = upload.getItemIterator(request);
			String requestXml = null;
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				// Each part's charset comes from its own Content-Type, with UTF-8 as the fallback.
				String charset = findCharset(item.getContentType());
				if (item.isFormField()) {
					String value = Streams.asString(item.openStream(), charset);
					deviceRequest.addParameter(item.getFieldName(), value);
				}
				else if (StringUtilities.isEmpty(requestXml)) {
					requestXml = Streams.asString(item.openStream(), charset);
					deviceRequest.setRequestXML(requestXml);
				}
			}
		}
		else {
			// Non-multipart requests use the container's parsed parameters; when a name has
			// several values, getParameter keeps only the first.
			Enumeration<?> parameterNames = request.getParameterNames();
			while(parameterNames.hasMoreElements()) {
				String parameterName = (String) parameterNames.nextElement();
				deviceRequest.addParameter(parameterName, request.getParameter(parameterName));
			}
		}
		// Every session attribute is copied in, which is how the device layer sees values stored
		// by earlier responses.
		Enumeration<?> attributeNames = request.getSession().getAttributeNames();
		while(attributeNames.hasMoreElements()) {
			String attributeName = (String) attributeNames.nextElement();
			deviceRequest.addSessionItem(attributeName, request.getSession().getAttribute(attributeName));
		}

		/*
		 * Se nell'header Authorization è presente il Bearer token, viene aggiunto
		 * ai parametri della chiamata come AccessToken.
		 */
		String bearerToken = request.getHeader("Authorization");
		// The prefix match ignores case, so a header bearer abc yields AccessToken abc; whatever
		// follows the seven prefix characters is kept as is.
		if (bearerToken != null && bearerToken.toLowerCase().startsWith("Bearer ".toLowerCase())) {
			deviceRequest.addParameter("AccessToken", bearerToken.substring("Bearer ".length()));
		}

		return deviceRequest;
	}

	protected ExternalDeviceUploadRequest generateUploadRequest(HttpServletRequest request) {
		DeviceClientType clientType = getDeviceClientType(getUserAgent(request));
		ExternalDeviceUploadRequest deviceRequest = new ExternalDeviceUploadRequest(request.getSession().getId(),
				request.getRemoteAddr(), request.getRemotePort(), request.getLocalAddr(), request.getLocalPort(), clientType);
		deviceRequest.setContentLength(request.getHeader(AbstractDeviceServlet.CONTENT_LENGTH_HEADER_NAME));

		Enumeration<?> attributeNames = request.getSession().getAttributeNames();
		while(attributeNames.hasMoreElements()) {
			String attributeName = (String) attributeNames.nextElement();
			deviceRequest.addSessionItem(attributeName, request.getSession().getAttribute(attributeName));
		}
		return deviceRequest;
	}

	/** 
	 * Utility method that extracts the charset from the content type of the form
	 * part. This in turn is used to select a proper encoding when the parameter
	 * value is extracted as String.
	 * @param contentType
	 * @return
	 */
	protected String findCharset(String contentType) {
		// Defaults to UTF-8 when the content type is null or names no charset.
		String charset = "UTF-8";
		String toFound = "charset=";
		if (contentType != null) {
			int start = contentType.indexOf(toFound);
			if (start > -1) {
				// Example: text/plain; charset=ISO-8859-1; x=y gives ISO-8859-1; with no semicolon
				// after the charset, the rest of the string is taken.
				int end = contentType.indexOf(';', start);
				charset = contentType.substring(start + toFound.length(), end>-1?end:contentType.length());
			}
		}
		return charset;
	}

	protected String getUserAgent(HttpServletRequest request) {
		return request.getHeader("User-Agent");
	}

	protected void processResponse(ExternalDeviceResponse response, HttpSession session, HttpServletResponse servletResponse) throws IOException {

		// Session items returned by the device layer overwrite attributes of the same name, and
		// generateRequest copies them into the next request.
		if (response.getSessionItems() != null && response.getSessionItems().size() > 0) {
			for(String name : response.getSessionItems().keySet()) {
				session.setAttribute(name, response.getSessionItems().get(name));
			}
		}
		if (!StringUtilities.isEmpty(response.getResponseXML())) {
			// The XML is encoded with the response's own character encoding, and that same name is
			// declared in the Content-Type so the two match.
			String charSet = servletResponse.getCharacterEncoding();
			servletResponse.setContentType("text/xml;charset=" + charSet);

			ServletOutputStream out = servletResponse.getOutputStream();
			out.write(response.getResponseXML().getBytes(charSet));
			out.close();
		}
	}

	protected void processResponse(ExternalDeviceDownloadResponse response, HttpSession session,
			HttpServletResponse servletResponse) throws IOException {

		// The flag is 1 when the body is XML describing a failure and 0 when it is file content.
		if(!response.isSuccess()) {
			servletResponse.setHeader(RESPONSE_DOWNLOAD_OUTPUT_HEADER, "1");
		}
		else {
			servletResponse.setHeader(RESPONSE_DOWNLOAD_OUTPUT_HEADER, "0");
		}
		/*
		 * In base al risultato della request di download, si procedere alla gestione come risposta normale (in assenza di errori) o come
		 * risposta strutturata in XML (in caso di errori).
		 */
		processResponse((ExternalDeviceResponse) response, session, servletResponse);

		/*
		 * Scrituta del Content del file, solo se l'operazione ha avuto successo
		 */
		if(response.isSuccess()) {
			// The start time is taken before streaming so the success or failure event carries the
			// transfer duration.
			long startTime = System.currentTimeMillis();
			GoDriveEventIssuer eventIssuer = new GoDriveEventIssuer(response.getUserSession());
			
			InputStream in = null;
			ServletOutputStream out = null;

			try {

				in = response.getInputStream();
				servletResponse.setContentType(response.getContentType());
				// The disposition type comes from the response and the file name is appended in
				// quotes; for a type attachment and file a.txt the header is
				// attachment;filename="a.txt".
				servletResponse.setHeader("Content-Disposition", response.getContentDisposition() + ";filename=\"" +  response.getFileName() + "\"");
				// The length comes from the stored file size, not from counting the bytes copied.
				servletResponse.setHeader("Content-Length", String.valueOf(response.getFileSize()));

				out = servletResponse.getOutputStream();
				FileUtilities.copy(in, out);
				eventIssuer.fireFileDownloadSuccessfulEvent(startTime, System.currentTimeMillis(), response.getFileItem());
			} catch (Exception e) {
				LOGGER.error("Error downloading file", e);
				eventIssuer.fireFileDownloadFailedEvent(startTime, System.currentTimeMillis(), response.getFileItem(), e);
			} finally {
				// Both streams are closed whether or not the copy succeeded.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
		}
	}
	
	protected static void writeOutput(HttpServletResponse response, String description) {

		OutputStream out = null;
		// Writes the text as UTF-8 and closes the stream; an empty description gives an empty
		// body, and write errors are only logged.
		try {
			out = response.getOutputStream();
			out.write(description.getBytes("UTF-8"));
		} catch (Throwable th) {
			LOGGER.error("Error writing output message", th);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}


	/**
	 * Verifica se una versione del client risulta supportata dal Gateway, oppure no.
	 * 
	 * @param clientToken
	 * @return
	 */
	protected boolean isVersionTokenValid(String clientToken) {

		boolean supported = false;
		// Null or empty tokens are rejected; otherwise the match ignores case.
		if(!StringUtilities.isEmpty(clientToken) && (clientToken.equalsIgnoreCase(CLIENT_TOKEN))){
			supported = true;
		}

		return supported;
	}


	protected boolean isSupportedUserAgent(String userAgent) {

		boolean supported = false;
		if(!StringUtilities.isEmpty(userAgent)) {
			DeviceClientType[] clientTypes = DeviceClientType.values();

			for(DeviceClientType clientType : clientTypes) {
				// Stops at the first prefix match.
				if (userAgent.startsWith(clientType.getUserAgentPrefix())) {
					supported = true;
					break;
				}
			}
		}

		return supported;
	}

	protected DeviceClientType getDeviceClientType(String userAgent) {

		DeviceClientType deviceClientType = null;
		if (!StringUtilities.isEmpty(userAgent)) {
			DeviceClientType[] clientTypes = DeviceClientType.values();

			// Constants are tried in declaration order, so when prefixes overlap the earlier
			// constant wins; the result is null when none match.
			for (DeviceClientType clientType : clientTypes) {
				if (userAgent.startsWith(clientType.getUserAgentPrefix())) {
					deviceClientType = clientType;
					break;
				}
			}
		}

		return deviceClientType;
	}

	protected boolean isClientAuthenticated(HttpServletRequest request) throws ExpiredAccessTokenException,
			ReverifyCredentialsException, InvalidTokenException, DAOException,
			BearerAuthenticationRequiredException, InvalidDeviceStatusException {

		boolean authenticated = false;
		HttpSession session = request.getSession();
		// Only the text true, in any case, turns OAuth on; a missing attribute parses to false.
		boolean oauthRequired = Boolean.parseBoolean((String) session.getAttribute(SessionAttributes.OAUTH_ACCESS_TOKEN_REQUIRED.getAttributeKey()));

		if(oauthRequired) {
			String authorizationHeader = request.getHeader("Authorization");
			// Without a Bearer header, an OAuth caller gets BearerAuthenticationRequiredException
			// rather than a false result.
			if((authorizationHeader != null) && (authorizationHeader.toUpperCase().startsWith("Bearer ".toUpperCase()))) {

				String accessToken = authorizationHeader.substring("Bearer ".length());
				boolean loadUser = false;
				/*
				 * L'utente collegato al token viene caricato e salvato in sessione
				 * solo se non è già presente (prima chiamata).
				 */
				if(session.getAttribute("webUserVO") == null) {
					loadUser = true;
				}
				WebUserVO webUserVO = AuthenticationAPI.authenticateAccessToken(accessToken, loadUser);
				if(loadUser) {
					session.setAttribute("webUserVO", webUserVO);
				}
			}
			else {
				throw new BearerAuthenticationRequiredException();
			}
		}

		// Authenticated means a user record is in the session, whether stored by the token check
		// above or already present; with OAuth off this is the only test.
		if(session.getAttribute("webUserVO") != null) {
			authenticated = true;
		}

		return authenticated;
	}

	protected void processBruteforceAttack(HttpServletRequest request, String errorDescription, InvalidTokenException e) {
		String sessionId = request.getSession().getId();
		// Builds a session record with user id -1 and null user fields, so the failed attempt is
		// tied only to the session and the two addresses.
		WebUserSession wus = new WebUserSession(sessionId, GHTTPSService.getInstance().getTrackingId(sessionId), -1, null, null,
				request.getLocalAddr(), request.getLocalPort(), request.getRemoteAddr(), request.getRemotePort(), request.getLocale());

		LoginFailedEvent loginFailedEvent = new LoginFailedEvent(GHTTPSService.getInstance(), wus, -1, System.currentTimeMillis(), errorDescription, e);
		// Reports the invalid token to the monitor as a failed login.
		BruteforceAttackMonitor.getInstance().afterLogin(loginFailedEvent);
	}

}
