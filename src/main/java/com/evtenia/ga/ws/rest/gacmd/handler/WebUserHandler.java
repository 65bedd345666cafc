/*
 * Serves a single web user addressed by username over REST: GET exports it as XML, PUT applies a
 * partial update from a JSON body, and DELETE removes it. Each path builds a command-center action
 * from the path variables or the parsed body, hands it to the inherited execute with the matching
 * SupportedCommand, and then sets the HTTP status. Only the export writes a response body.
 * Optional inputs are copied one at a time, so anything absent leaves the matching action element
 * unset rather than cleared.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteWebUserAction;
import com.evtenia.dpa.commandcenter.action.ExportWebUserAction;
import com.evtenia.dpa.commandcenter.action.UpdateWebUserAction;
import com.evtenia.dpa.commandcenter.codec.LimitedDayCodec;
import com.evtenia.dpa.commandcenter.codec.ServicePermissionCodec;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.UpdateWebUserParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The :username segment of this route matches the username key that all three operations read from
 * pathVariables.
 */
@RestPath("/v1/webusers/:username")
@SupportedMethods(methods={HTTPMethod.DELETE, HTTPMethod.GET, HTTPMethod.PUT})
public class WebUserHandler 
	extends AbstractGACMDHandler 
{
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws AuthorizationException, Throwable
	{
		// The cases mirror the methods listed in @SupportedMethods. There is no default, so any
		// other method returns without touching the response.
		switch(method) {
		case GET:
			processExport(response, pathVariables, context);
			break;
		case PUT:
			processUpdate(request, response, pathVariables, context);
			break;
		case DELETE:
			processDelete(response, pathVariables, context);
			break;
		}
	}
	
	// Exports one user, or the users matched by search filters, by filling an ExportWebUserAction
	// from pathVariables, executing it, and writing the webUser response property back as XML with
	// status 200.
	public void processExport(HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws Throwable
	{
		ExportWebUserAction action = new ExportWebUserAction();
		
		// Each lookup is guarded by containsKey, so only keys the caller supplied are copied. A
		// missing key leaves that element unset instead of setting it to null. For example, a map
		// holding only username=alice sets just the username element.
		if ( pathVariables.containsKey( "username" ) )
			action.setUsernameElement(pathVariables.get( "username" ));
		
		if ( pathVariables.containsKey( "usernameSearch" ) )
			action.setUsernameSearchElement(pathVariables.get( "usernameSearch" ));
		
		if ( pathVariables.containsKey( "statusSearch" ) )
			action.setStatusSearchElement(pathVariables.get( "statusSearch" ));
		
		if ( pathVariables.containsKey( "firstNameSearch" ) )
			action.setFirstNameSearchElement(pathVariables.get( "firstNameSearch" ));
		
		if ( pathVariables.containsKey( "lastNameSearch" ) )
			action.setLastNameSearchElement(pathVariables.get( "lastNameSearch" ));
		
		if ( pathVariables.containsKey( "organizationSearch" ) )
			action.setOrganizationSearchElement(pathVariables.get( "organizationSearch" ));
		
		if ( pathVariables.containsKey( "emailSearch" ) )
			action.setEmailSearchElement(pathVariables.get( "emailSearch" ));
		
		// The webUser entry is read from the action's response properties only after execute has
		// run with this action.
		execute(SupportedCommand.EXPORT_WEB_USER, action, context);
		
		String webUserXml = action.getResponseProperties().get( "webUser" );

		// Content type and status go before the body is written, since servlet headers cannot
		// change once output is committed.
		response.setContentType("application/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		RestHandlerServlet.writeOutput( response, webUserXml );
	}
	
	// Applies a partial update to the user named in the path. It parses the JSON body into
	// UpdateWebUserParameters, copies each supplied field onto an UpdateWebUserAction, runs
	// UPDATE_WEB_USER, and answers 200 with no body.
	public void processUpdate(HttpServletRequest request, HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws Throwable
	{
		UpdateWebUserAction action = new UpdateWebUserAction();
		
		// The content type is checked before the body stream is opened, so parsing only starts
		// once that check has returned.
		validateContentTypeIsJSON(request);
		
		if ( pathVariables.containsKey( "username" ) )
			action.setUserNameElement(pathVariables.get( "username" ));
		
		UpdateWebUserParameters parameters = null;
		// Any IOException while reading or parsing the body is replaced by an
		// IllegalArgumentException with a fixed message, and the original exception is not
		// attached to it.
		try {
			parameters = inflateJSON(request.getInputStream(), UpdateWebUserParameters.class);
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Invalid json request");
		}

		// String fields are copied only when StringUtilities.isEmpty reports them non-empty. A
		// field left out of the JSON and one sent empty are therefore handled alike. Example:
		// {"firstName":"Ann","lastName":""} sets only the first-name element.
		if(!StringUtilities.isEmpty(parameters.getFirstName()))
			action.setFirstNameElement(parameters.getFirstName());
		
		if(!StringUtilities.isEmpty(parameters.getLastName()))
			action.setLastNameElement(parameters.getLastName());
		
		if(!StringUtilities.isEmpty(parameters.getDescription()))
			action.setDescriptionElement(parameters.getDescription());
		
		if(!StringUtilities.isEmpty(parameters.getEmail()))
			action.setEmailElement(parameters.getEmail());

		if(!StringUtilities.isEmpty(parameters.getOrganization()))
			action.setOrganizationElement(parameters.getOrganization());
		
		if(!StringUtilities.isEmpty(parameters.getPhoneNumber()))
			action.setPhoneNumberElement(parameters.getPhoneNumber());

		// Enabled is checked only against null, not with isEmpty, so any value the body carries
		// for it is copied.
		if (parameters.getEnabled() != null)
			action.setEnabledElement(parameters.getEnabled());

		if (!StringUtilities.isEmpty(parameters.getMobilePhoneCountry()))
			action.setMobilePhoneCountry(parameters.getMobilePhoneCountry());

		if (!StringUtilities.isEmpty(parameters.getMobilePhoneNumber()))
			action.setMobilePhoneNumber(parameters.getMobilePhoneNumber());

		if (!StringUtilities.isEmpty(parameters.getLoginMethod()))
			action.setLoginMethod(parameters.getLoginMethod());

		// The interval is passed on as the string from the body; no numeric parsing or range check
		// happens here.
		if (!StringUtilities.isEmpty(parameters.getPasswordExpirationInterval()))
			action.setPasswordExpirationInterval(parameters.getPasswordExpirationInterval());

		if (!StringUtilities.isEmpty(parameters.getAuthCertificateKeyLocation()))
			action.setAuthCertificateKeyLocation(parameters.getAuthCertificateKeyLocation());

		if (!StringUtilities.isEmpty(parameters.getAuthCertificateKeyVault()))
			action.setAuthCertificateKeyVault(parameters.getAuthCertificateKeyVault());

		if (!StringUtilities.isEmpty(parameters.getHttpsAuthType()))
			action.setHttpsAuthType(parameters.getHttpsAuthType());

		if (!StringUtilities.isEmpty(parameters.getAs2AuthType()))
			action.setAs2AuthType(parameters.getAs2AuthType());

		if (!StringUtilities.isEmpty(parameters.getAs4AuthType()))
			action.setAs4AuthType(parameters.getAs4AuthType());

		if (!StringUtilities.isEmpty(parameters.getFtpesAuthType()))
			action.setFtpesAuthType(parameters.getFtpesAuthType());

		if (!StringUtilities.isEmpty(parameters.getFtpsAuthType()))
			action.setFtpsAuthType(parameters.getFtpsAuthType());

		if (!StringUtilities.isEmpty(parameters.getGofastAuthType()))
			action.setGofastAuthType(parameters.getGofastAuthType());

		if (!StringUtilities.isEmpty(parameters.getSftpAuthType()))
			action.setSftpAuthType(parameters.getSftpAuthType());

		if (!StringUtilities.isEmpty(parameters.getPesitAuthType()))
			action.setPesitAuthType(parameters.getPesitAuthType());

		// The per-protocol fingerprints are each copied independently, so a request may set one
		// protocol's fingerprint without touching the others.
		if (!StringUtilities.isEmpty(parameters.getHttpsFingerprint()))
			action.setHttpsFingerprint(parameters.getHttpsFingerprint());

		if (!StringUtilities.isEmpty(parameters.getAs2Fingerprint()))
			action.setAs2Fingerprint(parameters.getAs2Fingerprint());

		if (!StringUtilities.isEmpty(parameters.getAs4Fingerprint()))
			action.setAs4Fingerprint(parameters.getAs4Fingerprint());

		if (!StringUtilities.isEmpty(parameters.getFtpesFingerprint()))
			action.setFtpesFingerprint(parameters.getFtpesFingerprint());

		if (!StringUtilities.isEmpty(parameters.getFtpsFingerprint()))
			action.setFtpsFingerprint(parameters.getFtpsFingerprint());

		if (!StringUtilities.isEmpty(parameters.getGofastFingerprint()))
			action.setGofastFingerprint(parameters.getGofastFingerprint());

		if (!StringUtilities.isEmpty(parameters.getPesitFingerprint()))
			action.setPesitFingerprint(parameters.getPesitFingerprint());

		if (!StringUtilities.isEmpty(parameters.getHttpsTwoFactorAuthType()))
			action.setHttpsTwoFactorAuthType(parameters.getHttpsTwoFactorAuthType());

		if (!StringUtilities.isEmpty(parameters.getGoDriveAccess()))
			action.setGoDriveAccess(parameters.getGoDriveAccess());

		if (!StringUtilities.isEmpty(parameters.getGoDriveDiskSpaceLimit()))
			action.setGoDriveDiskSpaceLimit(parameters.getGoDriveDiskSpaceLimit());

		if (!StringUtilities.isEmpty(parameters.getMaxConcurrentSessions()))
			action.setMaxConcurrentSessions(parameters.getMaxConcurrentSessions());

		if (!StringUtilities.isEmpty(parameters.getIpFilterType()))
			action.setIpFilterType(parameters.getIpFilterType());

		if (!StringUtilities.isEmpty(parameters.getAccountExpiresOn()))
			action.setAccountExpiresOn(parameters.getAccountExpiresOn());

		if (!StringUtilities.isEmpty(parameters.getLimitTimeOfDay()))
			action.setLimitTimeOfDay(parameters.getLimitTimeOfDay());

		if (!StringUtilities.isEmpty(parameters.getInactiveDays()))
			action.setInactiveDays(parameters.getInactiveDays());

		if (!StringUtilities.isEmpty(parameters.getAs2Id()))
			action.setAs2Id(parameters.getAs2Id());

		// Location, vault, name and password for the decryption key are each copied on their own.
		// Nothing here requires them to arrive together.
		if (!StringUtilities.isEmpty(parameters.getAs2MessageDecryptionKeyLocation()))
			action.setAs2MessageDecryptionKeyLocation(parameters.getAs2MessageDecryptionKeyLocation());

		if (!StringUtilities.isEmpty(parameters.getAs2MessageDecryptionKeyVault()))
			action.setAs2MessageDecryptionKeyVault(parameters.getAs2MessageDecryptionKeyVault());

		if (!StringUtilities.isEmpty(parameters.getAs2MessageDecryptionKeyName()))
			action.setAs2MessageDecryptionKeyName(parameters.getAs2MessageDecryptionKeyName());

		// The password follows the same non-empty rule, so an empty password in the body is simply
		// not forwarded.
		if (!StringUtilities.isEmpty(parameters.getAs2MessageDecryptionKeyPassword()))
			action.setAs2MessageDecryptionKeyPassword(parameters.getAs2MessageDecryptionKeyPassword());

		if (!StringUtilities.isEmpty(parameters.getAs2SignatureKeyLocation()))
			action.setAs2SignatureKeyLocation(parameters.getAs2SignatureKeyLocation());

		if (!StringUtilities.isEmpty(parameters.getAs2SignatureKeyVault()))
			action.setAs2SignatureKeyVault(parameters.getAs2SignatureKeyVault());

		if (!StringUtilities.isEmpty(parameters.getAs2SignatureKeyName()))
			action.setAs2SignatureKeyName(parameters.getAs2SignatureKeyName());

		if (!StringUtilities.isEmpty(parameters.getAs2DefaultUploadFolder()))
			action.setAs2DefaultUploadFolder(parameters.getAs2DefaultUploadFolder());

		if (!StringUtilities.isEmpty(parameters.getAs2WhenFileExists()))
			action.setAs2WhenFileExists(parameters.getAs2WhenFileExists());

		if (!StringUtilities.isEmpty(parameters.getAs2RequireEncryption()))
			action.setAs2RequireEncryption(parameters.getAs2RequireEncryption());

		if (!StringUtilities.isEmpty(parameters.getAs2RequireSignature()))
			action.setAs2RequireSignature(parameters.getAs2RequireSignature());

		if (!StringUtilities.isEmpty(parameters.getAs2RequireAuthentication()))
			action.setAs2RequireAuthentication(parameters.getAs2RequireAuthentication());

		if (!StringUtilities.isEmpty(parameters.getAs2AsynchronousMDNApproval()))
			action.setAs2AsynchronousMDNApproval(parameters.getAs2AsynchronousMDNApproval());

		// The MDN signature key fields follow the same independent copy rule as the decryption key
		// fields above.
		if (!StringUtilities.isEmpty(parameters.getAs2MDNSignatureKeyLocation()))
			action.setAs2MDNSignatureKeyLocation(parameters.getAs2MDNSignatureKeyLocation());

		if (!StringUtilities.isEmpty(parameters.getAs2MDNSignatureKeyVault()))
			action.setAs2MDNSignatureKeyVault(parameters.getAs2MDNSignatureKeyVault());

		if (!StringUtilities.isEmpty(parameters.getAs2MDNSignatureKeyName()))
			action.setAs2MDNSignatureKeyName(parameters.getAs2MDNSignatureKeyName());

		if (!StringUtilities.isEmpty(parameters.getAs2MDNSignatureKeyPassword()))
			action.setAs2MDNSignatureKeyPassword(parameters.getAs2MDNSignatureKeyPassword());

		if (!StringUtilities.isEmpty(parameters.getAs2SignatureAlgorithmFormat()))
			action.setAs2SignatureAlgorithmFormat(parameters.getAs2SignatureAlgorithmFormat());

		// A non-null list creates the container element even when the list is empty. So [] yields
		// an empty servicePermissions element, while omitting the field creates none. Each string
		// becomes its own ServicePermissionCodec, added in list order; for example, ["a","b"] adds
		// two codecs, a then b.
		if (parameters.getServicePermissions() != null) {
			action.createServicePermissionsElement();
			for (String servicePermission : parameters.getServicePermissions()) {
				ServicePermissionCodec servicePermissionCodec = new ServicePermissionCodec();
				servicePermissionCodec.setValueElement(servicePermission);
				action.addServicePermission(servicePermissionCodec);
			}
		}

		// Limited days follow the same rule: the container is created for any non-null list, with
		// one LimitedDayCodec per entry in list order.
		if (parameters.getLimitedDays() != null) {
			action.createLimitedDaysElement();
			for (String limitedDays : parameters.getLimitedDays()) {
				LimitedDayCodec limitedDayCodec = new LimitedDayCodec();
				limitedDayCodec.setValueElement(limitedDays);
				action.addLimitedDay(limitedDayCodec);
			}
		}

		// These flags are checked only against null, so null means the flag was absent from the
		// body. Every value that is present, whatever it is, is copied onto the action.
		if (parameters.isAllowUserToChangePassword() != null)
			action.setAllowUserToChangePasswordElement(parameters.isAllowUserToChangePassword());

		if (parameters.isGoDrivePermission() != null)
			action.setGoDrivePermissionElement(parameters.isGoDrivePermission());

		if (parameters.isGoDriveLinkPermission() != null)
			action.setGoDriveLinkPermissionElement(parameters.isGoDriveLinkPermission());

		if (parameters.isSecureFoldersPermission() != null)
			action.setSecureFoldersPermissionElement(parameters.isSecureFoldersPermission());

		if (parameters.isSecureFormsPermission() != null)
			action.setSecureFormsPermissionElement(parameters.isSecureFormsPermission());

		if (parameters.isSendSecureMailPermission() != null)
			action.setSendSecureMailPermissionElement(parameters.isSendSecureMailPermission());

		if (parameters.isSendInvitationsPermission() != null)
			action.setSendInvitationsPermissionElement(parameters.isSendInvitationsPermission());

		if (parameters.isViewActivityReportPermission() != null)
			action.setViewActivityReportPermissionElement(parameters.isViewActivityReportPermission());

		if (parameters.isEnableIpFilter() != null)
			action.setEnableIpFilterElement(parameters.isEnableIpFilter());

		if (parameters.isAddressBookPersonal() != null)
			action.setAddressBookPersonalElement(parameters.isAddressBookPersonal());

		// These two also use only a null check, so a value present in the body is copied even if
		// it is an empty string.
		if (parameters.getAddressBookRestrictShared() != null)
			action.setAddressBookRestrictSharedElement(parameters.getAddressBookRestrictShared());

		if (parameters.getAuthenticationAlias() != null)
			action.setAuthenticationAliasElement(parameters.getAuthenticationAlias());

		// The status is set only after execute returns. If execute throws, this line is never
		// reached.
		execute(SupportedCommand.UPDATE_WEB_USER, action, context);
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
	// Deletes the user named in the path. No body is read and none is written; only status 200 is
	// set, once execute returns.
	public void processDelete(HttpServletResponse response, Map<String,String> pathVariables, Map<String,Object> context)
		throws Throwable
	{
		DeleteWebUserAction action = new DeleteWebUserAction();
		
		// Without a username key, the action is executed with no user name element set.
		if ( pathVariables.containsKey( "username" ) )
			action.setUserNameElement(pathVariables.get( "username" ));
		
		execute(SupportedCommand.DELETE_WEB_USER, action, context);
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
