/*
 * Handles a POST to /v1/package by turning a JSON body into a new secure-mail package owned by the
 * signed-in user. The request must pass four checks in order: secure mail is enabled, the body is
 * JSON, the user may send mail, and the body parses. It is then validated, merged onto a default
 * package by configurePackage, stored through SecureMailAPI, and answered with 201 and the new
 * package id. From input validation onward, every outcome fires a success or failed audit event
 * that carries the start time. configurePackage only builds the PackageVO and never stores it.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.CreatePackageParameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/package")
@SupportedMethods(methods = { HTTPMethod.POST })
public class CreatePackageHandler extends AbstractSecureMailHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(CreatePackageHandler.class);

	@Override
	public void process(HTTPMethod httpMethod, HttpServletRequest httpRequest, HttpServletResponse httpResponse, Map<String, String> pathParameters, Map<String, Object> servletAttributes)
					throws AuthorizationException, Throwable
	{
		// Each check that fails returns at once, so the body is read only for a JSON request from
		// a user who has send permission.
		if (!validateSecureMailEnabled(httpRequest, httpResponse))
			return;

		if (!isContentTypeJSON(httpRequest))
		{
			writeErrorResponse(httpResponse, HttpServletResponse.SC_BAD_REQUEST,
							new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("invalid.contentType")));
			return;
		}

		// The user comes from the servlet attributes under the key "webUserVO" and is passed as is
		// to the permission check.
		WebUserVO webUserVO = (WebUserVO) servletAttributes.get("webUserVO");

		if (!validateSendMailPermission(httpResponse, webUserVO))
			return;

		CreatePackageParameters createPackageParameters = null;

		try
		{
			// LOWER_CASE_WITH_UNDERSCORES makes Gson match JSON keys in snake case, so a key
			// "expires_after" fills a field named expiresAfter.
			createPackageParameters = inflateJSON(httpRequest.getInputStream(), CreatePackageParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		}
		catch (IOException | JsonSyntaxException e)
		{
			// A stream that cannot be read or malformed JSON gets a 400 with no audit event,
			// because timing has not started yet.
			writeErrorResponse(httpResponse, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("invalid.json")));
			return;
		}

		// The clock starts before input validation, so the failure event for a rejected request
		// also covers the time spent validating it.
		long operationStartTime = System.currentTimeMillis();
		PackageVO packageVO = null;

		if (!validatePackageInputs(httpResponse, createPackageParameters, httpRequest.getLocale()))
		{
			// packageVO is still null at this point, so the failure event carries no package.
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, packageVO, RESTMessages.getString("log.error.invalidRequest"));
			return;
		}

		try
		{
			packageVO = configurePackage(webUserVO, createPackageParameters);
			// The id is cleared so that createPackage stores a new package, and the id sent back
			// in the response is read from the same object after createPackage returns.
			packageVO.setId(null);
			SecureMailAPI.createPackage(packageVO, WebUserSessionUtilities.getWebUserSession(httpRequest));
			GHTTPSEventUtilities.fireGhttpsPackageCreateSuccessfulEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, packageVO, SecureMailMessages.getEnglishString("auditRemarks.packageCreateSuccessful"));
			writeSuccessResponse(httpResponse, packageVO.getId());
		}
		catch (Throwable e)
		{
			GHTTPSEventUtilities.fireGhttpsPackageCreateFailedEvent(GHTTPSService.getInstance(), httpRequest, operationStartTime, packageVO, e.getMessage());
			LOGGER.error(e.getMessage(), e);
			writeErrorResponse(httpResponse, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new RestError(RestErrorStatus.UNKNOWN, RESTMessages.getString("error.unknown")));
		}
	}

	// Writes the body {"package_id": id} with status 201. The status and content type are set
	// before the stream is opened.
	private void writeSuccessResponse(HttpServletResponse httpResponse, String id)
	{
		httpResponse.setContentType("application/json");
		httpResponse.setStatus(HttpServletResponse.SC_CREATED);

		ServletOutputStream outputStream = null;

		try
		{
			outputStream = httpResponse.getOutputStream();
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(bufferedOutputStream, "UTF-8"));
			writer.beginObject();
			writer.name("package_id");
			writer.value(id);
			writer.endObject();
			// Closing the writer flushes the chain of writer, buffer and servlet stream, so
			// nothing reaches the client without this call.
			writer.close();
		}
		catch (Throwable t)
		{
			// The 201 status is already set, so a failure while writing is only logged and the
			// client may get an empty or partial body.
			LOGGER.error("Error writing output message", t);
		}
		finally
		{
			// The servlet stream is closed even when building or closing the writer threw.
			IOUtils.closeQuietly(outputStream);
		}
	}

	@Override
	public boolean isGenericAuthentication()
	{
		return true;
	}

	/**
	 * Configure the package with the provided parameters.
	 * 
	 * @param webUserVO
	 * @param createPackageParameters
	 * @return the new package.
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws CryptoException
	 * @throws ServletValidationException
	 */
	public PackageVO configurePackage(WebUserVO webUserVO, CreatePackageParameters createPackageParameters) throws ServletValidationException, NoSuchAlgorithmException,
					InvalidKeySpecException, CryptoException
	{
		PackageVO packageVO = null;

		// A non-empty package type selects the defaults for that type, and otherwise the generic
		// defaults are used. Most optional fields below overwrite a default only when they are
		// non-empty, so a missing key and "" both keep the default.
		if (!StringUtilities.isEmpty(createPackageParameters.getPackageType()))
		{
			PackageType packageType = PackageType.parse(createPackageParameters.getPackageType());
			packageVO = PackageUtilities.getDefaultPackage(packageType);
		}
		else
		{
			packageVO = PackageUtilities.getDefaultPackage();
		}

		if (!StringUtilities.isEmpty(createPackageParameters.getSubject()))
			packageVO.setSubject(createPackageParameters.getSubject());
		if (!StringUtilities.isEmpty(createPackageParameters.getMessage()))
			packageVO.setMessage(createPackageParameters.getMessage());
		// The sender is always the user's own email. The To, Cc and Bcc addresses are copied even
		// when null, so they never keep a default.
		packageVO.setFromAddress(webUserVO.getEmail());
		packageVO.setToAddress(createPackageParameters.getToAddress());
		packageVO.setCcAddress(createPackageParameters.getCcAddress());
		packageVO.setBccAddress(createPackageParameters.getBccAddress());
		if (!StringUtilities.isEmpty(createPackageParameters.getProtectionLevel()))
			packageVO.setProtectionLevel(ProtectionLevel.parse(createPackageParameters.getProtectionLevel()));
		if (!StringUtilities.isEmpty(createPackageParameters.getExpiresAfter()))
			packageVO.setExpiresAfterDays(Integer.parseInt(createPackageParameters.getExpiresAfter()));
		if (StringUtilities.isNotEmpty(createPackageParameters.getReadReceipt()))
			packageVO.setNotifyWhenRead(Boolean.parseBoolean(createPackageParameters.getReadReceipt()));

		packageVO.setDomain(webUserVO.getDomain());
		packageVO.setSendStatus(PackageSendStatus.NOT_SENT);
		if (!StringUtilities.isEmpty(createPackageParameters.getPasswordGeneration()))
			packageVO.setPasswordGeneration(PasswordGeneration.parse(createPackageParameters.getPasswordGeneration()));
		if (!StringUtilities.isEmpty(createPackageParameters.getPassword()))
			packageVO.setPassword(createPackageParameters.getPassword());
		if (!StringUtilities.isEmpty(createPackageParameters.getPasswordNotification()))
			packageVO.setPasswordNotificationOptionCode(createPackageParameters.getPasswordNotification());
		// This check runs after the protection level is set, so it sees either the requested level
		// or the default. For certified delivery, max_downloads is ignored and -1 is stored.
		if (packageVO.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY)
			packageVO.setMaxDownloads(-1);
		else
		{
			if (!StringUtilities.isEmpty(createPackageParameters.getMaxDownloads()))
				packageVO.setMaxDownloads(Integer.parseInt(createPackageParameters.getMaxDownloads()));
		}
		if (StringUtilities.isNotEmpty(createPackageParameters.getReplyAllowed()))
			packageVO.setReplyAllowed(Boolean.parseBoolean(createPackageParameters.getReplyAllowed()));

		return packageVO;
	}
}
