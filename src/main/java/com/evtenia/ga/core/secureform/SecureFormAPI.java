/*
 * Stateless static entry point for secure forms: each method forwards its arguments to
 * SecureFormController for form definitions, to PayloadController for submitted payloads and their
 * files, or to the FormComponentCategories singleton for categories. Some overloads fix a flag
 * instead of taking it from the caller, so two methods can reach the same controller call with
 * different settings, as with insertPayload and insertPayloadDraft. Checked exceptions pass
 * through unchanged; nothing is caught here.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadResultVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.ui.admin.secureform.FormComponentCategories;
import com.evtenia.ga.ui.admin.secureform.FormComponentCategory;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SecureFormAPI
{
	/**
	 * Both flags are forwarded unchanged; new and existing forms go through the same controller
	 * call, told apart only by newForm.
	 */
	public static void saveForm (SecureFormVO form, boolean newForm, boolean draftsToDelete, UserSession session)
		throws DAOException, BasicValidationException
	{
		SecureFormController.saveForm (form, newForm, draftsToDelete, session);
	}
	
	public static SecureFormSearchResults search (SecureFormSearchRequest request) throws DAOException
	{
		return (SecureFormController.search (request));
	}
	
	public static SecureFormVO createForm (SFType sfType, int domainId, UserSession session)
	{
		return (SecureFormController.createForm (sfType, domainId, session));
	}
	
	/**
	 * Matching argument positions with the four-argument overload below, this fixes
	 * includeComponents to true and includeAttributes to false; the third argument is null in
	 * both.
	 */
	public static SecureFormVO getDetails (int formId, Locale locale) throws DAOException
	{
		return (SecureFormController.getDetails (formId, true, null, false, locale));
	}
	
	/**
	 * Reaches a different controller overload that receives only the context.
	 */
	public static SecureFormVO getDetails (SecureFormContext context) throws DAOException
	{
		return (SecureFormController.getDetails (context));
	}

	public static SecureFormVO getDetails (int formId, boolean includeComponents,
		boolean includeAttributes, Locale locale) throws DAOException
	{
		return (SecureFormController.getDetails (formId, includeComponents, null, includeAttributes, locale));
	}
	
	public static void addFormVariablesAndComponents (SecureFormVO form, SecureFormContext sfContext) throws DAOException
	{
		SecureFormController.addFormVariablesAndComponents (form, sfContext);
	}
	
	/**
	 * Passes no status; the overload further down adds an SFStatus argument.
	 */
	public static SecureFormVO getFormByURI (String realtimeURI) throws DAOException
	{
		return (SecureFormController.getFormByURI (realtimeURI));
	}
	
	/**
	 * The list overload below returns the controller's int instead of void.
	 */
	public static void updateFormStatus (UserSession session, SFStatus status, SecureFormVO form)
		throws DAOException, BasicValidationException
	{
		SecureFormController.updateFormStatus (session, status, form);
	}

	public static int updateFormStatus (UserSession session, SFStatus status, List<SecureFormVO> forms)
		throws DAOException, BasicValidationException
	{
		return (SecureFormController.updateFormStatus (session, status, forms));
	}
	
	public static List<SecureFormVO> getConsolidatedSecureForms (int userId,
		List<WebGroupVO> groups, boolean includeInactiveForms) throws DAOException
	{
		return (SecureFormController.getConsolidatedSecureForms (userId, groups, includeInactiveForms));
	}
	
	/**
	 * Adds includeMarkup; the three-argument overload above calls a controller method without it.
	 */
	public static List<SecureFormVO> getConsolidatedSecureForms (int userId,
		List<WebGroupVO> groups, boolean includeInactiveForms, boolean includeMarkup)
		throws DAOException
	{
		return (SecureFormController.getConsolidatedSecureForms (userId, groups,
			includeInactiveForms, includeMarkup));
	}
	
	/**
	 * Same arguments as getConsolidatedSecureForms but a different controller method.
	 */
	public static List<SecureFormVO> getSortedSecureForms (int userId,
		List<WebGroupVO> groups, boolean includeInactiveForms)
		throws DAOException
	{
		return (SecureFormController.getSortedSecureForms (userId, groups,
			includeInactiveForms));
	}
	
	/**
	 * Same as the three-argument overload with removeFromProject set to false.
	 */
	public static void deleteForm (UserSession session, SecureFormVO form) throws DAOException,
		BasicValidationException
	{
		SecureFormController.deleteForm (session, form, false);
	}
	
	public static void deleteForm (UserSession session, SecureFormVO form, boolean removeFromProject)
		throws DAOException, BasicValidationException
	{
		SecureFormController.deleteForm (session, form, removeFromProject);
	}
	
	/**
	 * Unlike deleteForm, declares no BasicValidationException and returns the controller's
	 * SecureFormDeleteResponse.
	 */
	public static SecureFormDeleteResponse deleteForms (UserSession session, List<SecureFormVO> forms)
		throws DAOException
	{
		return (SecureFormController.deleteForms (session, forms));
	}
	
	/**
	 * Final argument false; insertPayloadDraft passes true, and that is the only difference
	 * between them. Callers must handle the crypto exceptions as well as DAOException.
	 */
	public static PayloadVO insertPayload (WebUserSession session, SecureFormVO sf, WebUserVO user)
		throws DAOException, NoSuchAlgorithmException, InvalidKeySpecException, CryptoException
	{
		return (PayloadController.insertPayload (session, sf, user, false));
	}
	
	public static PayloadVO insertPayloadDraft (WebUserSession session, SecureFormVO sf, WebUserVO user)
		throws DAOException, NoSuchAlgorithmException, InvalidKeySpecException, CryptoException
	{
		return (PayloadController.insertPayload (session, sf, user, true));
	}
	
	/**
	 * Uses a separate controller method from the two inserts above, with the same four checked
	 * exceptions.
	 */
	public static PayloadVO insertTempPayload (WebUserSession session, SecureFormVO sf, WebUserVO user)
		throws DAOException, CryptoException, InvalidKeySpecException, NoSuchAlgorithmException
	{
		return (PayloadController.insertTempPayload (session, sf, user));
	}
	
	public static void insertPayloadFile (PayloadFileVO payloadFile)
		throws DAOException
	{
		PayloadController.insertPayloadFile (payloadFile);
	}
	
	public static void updatePayloadFileSize (long fileSize, String payloadId,
		String fileName) throws DAOException
	{
		PayloadController.updatePayloadFileSize (fileSize, payloadId, fileName);
	}
	
	/**
	 * The count can be narrowed by component id and by SFFileType, INPUT or OUTPUT.
	 */
	public static int getPayloadFileCount (String payloadId, String componentId,
		SFFileType fileType)
		throws DAOException
	{
		return (PayloadController.getPayloadFileCount (payloadId, componentId, fileType));
	}
	
	/**
	 * Final argument false and the updated PayloadVO is returned; updatePayloadDraft passes true
	 * and drops the result.
	 */
	public static PayloadVO updatePayload (SecureFormVO sf, String payloadId)
		throws DAOException
	{
		return (PayloadController.updatePayload (sf, payloadId, false));
	}
	
	/**
	 * Called by PayloadJobIDHandler.jobIdSet to store a newly assigned job id.
	 */
	public static void updatePayload (String payloadId, long jobId)
		throws DAOException
	{
		PayloadController.updatePayload (payloadId, jobId);
	}
	
	public static void updatePayloadDraft (SecureFormVO sf, String payloadId)
		throws DAOException
	{
		PayloadController.updatePayload (sf, payloadId, true);
	}
	
	public static void updatePayloadModifiedDate (String payloadId) throws DAOException
	{
		PayloadController.updatePayloadModifiedDate (payloadId);
	}
	
	/**
	 * Without a SubmitSourceType this calls a separate controller overload; the wait flag is
	 * passed through in both.
	 */
	public static SecureFormResponseWrapper submitPayload (PayloadVO payload,
		SecureFormVO sf, WebUserSession session, boolean wait)
			throws DAOException, JobFailedException, FileSystemException
	{
		return (PayloadController.submitPayload (payload, sf, session, wait));
	}
	
	public static SecureFormResponseWrapper submitPayload (PayloadVO payload, SecureFormVO sf,
		WebUserSession session, SubmitSourceType sourceType, boolean wait)
			throws DAOException, JobFailedException, FileSystemException
	{
		return (PayloadController.submitPayload (payload, sf, session, sourceType, wait));
	}
	
	public static PayloadVO getPayloadDetails (String payloadId) throws DAOException
	{
		return (PayloadController.getPayloadDetails (payloadId));
	}
	
	/**
	 * Criteria come from PayloadSearchRequest; getPayloadCount takes the same request type.
	 */
	public static List<PayloadVO> getPayloads (PayloadSearchRequest request) throws DAOException
	{
		return (PayloadController.getPayloads (request));
	}
	
	public static int getPayloadCount (PayloadSearchRequest request) throws DAOException
	{
		return (PayloadController.getPayloadCount (request));
	}
	
	public static List<PayloadVariableVO> getPayloadVariables (String payloadId, boolean decrypt) throws DAOException
	{
		return (PayloadController.getPayloadVariables (payloadId, decrypt));
	}
	
	/**
	 * Same as passing decrypt true to the overload above.
	 */
	public static List<PayloadVariableVO> getPayloadVariables (String payloadId)
		throws DAOException
	{
		return (PayloadController.getPayloadVariables (payloadId, true));
	}
	
	/**
	 * Result searches use PayloadResultSearchRequest, a different type from the payload searches
	 * above.
	 */
	public static List<PayloadResultVO> getPayloadResults (PayloadResultSearchRequest request)
		throws DAOException
	{
		return (PayloadController.getPayloadResults (request));
	}
	
	public static int getPayloadResultCount (PayloadResultSearchRequest request)
		throws DAOException
	{
		return (PayloadController.getPayloadResultCount (request));
	}
	
	/**
	 * Declares plain Exception, so callers must catch or declare Exception; the session and domain
	 * id travel with the payload id.
	 */
	public static void deletePayload (WebUserSession session, int domainId, String payloadId) throws Exception
	{
		PayloadController.deletePayload (session, domainId, payloadId);
	}
	
	/**
	 * Batch form of deletePayload with the same Exception contract.
	 */
	public static void deletePayloads (WebUserSession session, int domainId, List<String> payloadIds)
		throws Exception
	{
		PayloadController.deletePayloads (session, domainId, payloadIds);
	}
	
	public static void deletePayloadFile (String payloadId, String filename)
		throws DAOException
	{
		PayloadController.deletePayloadFile (payloadId, filename);
	}
	
	/**
	 * Two overloads: this one selects temporary drafts by creator name, the other by a map of
	 * PayloadVO keyed by string.
	 */
	public static void deleteTempDrafts (String createdBy)
		throws DAOException, FileSystemException
	{
		PayloadController.deleteTempDrafts (createdBy);
	}
	
	public static void deleteTempDrafts (Map<String, PayloadVO> payloadMap)
		throws DAOException, FileSystemException
	{
		PayloadController.deleteTempDrafts (payloadMap);
	}
	
	/**
	 * The only method that reaches no controller; it reads the shared FormComponentCategories
	 * instance and declares no exceptions.
	 */
	public static List<FormComponentCategory> getCategories ()
	{
		return (FormComponentCategories.getInstance ().getCategories ());
	}
	
	public static SecureFormVO prepareForCopy (SecureFormVO sf, UserSession session)
		throws DAOException
	{
		return (SecureFormController.prepareForCopy (sf, session));
	}
	
	/**
	 * Declares no checked exceptions, unlike the other form lookups.
	 */
	public static boolean isPublicURLInUse (String publicURI, int formId)
	{
		return (SecureFormController.isPublicURLInUse (publicURI, formId));
	}
	
	public static List<PayloadFileVO> getOutputFiles (String payloadId) throws DAOException
	{
		return (PayloadController.getOutputFiles (payloadId));
	}
	
	/**
	 * Returns the controller's int result; both DAOException and FileSystemException can reach the
	 * caller.
	 */
	public static int purgePayloads (Date cutoffDate) throws DAOException, FileSystemException
	{
		return (PayloadController.purgePayloads (cutoffDate));
	}
	
	public static SecureFormVO getFormByName (String formName) throws DAOException
	{
		return (SecureFormController.getFormByName (formName));
	}
	
	public static SecureFormVO getFormByURI (String uri, SFStatus status) throws DAOException
	{
		return (SecureFormController.getFormByURI (uri, status));
	}
	
	public static List<SecureFormVO> getFormsByUser (UserSession session, String user)
		throws DAOException
	{
		return (SecureFormController.getFormsByUser (session, user));
	}
	
	public static List<SecureFormVO> getFormsByProjectLocation (UserSession session,
		String projectLocation, DomainVO domain) throws DAOException
	{
		return (SecureFormController.getFormsByProjectLocation (session, projectLocation, domain));
	}
	
	public static int updateUserPassword (UserSession session, String userName, String password)
		throws DAOException
	{
		return (SecureFormController.updateUserPassword (session, userName, password));
	}
	
	/**
	 * Declares no checked exceptions, so any checked failure must be dealt with inside the
	 * controller.
	 */
	public static void checkForAbandonedForms (String droppedNode)
	{
		PayloadController.checkForAbandonedForms (droppedNode);
	}

	public static SecureFormVO find (String name, List<DomainVO> domains, Locale locale)
		throws DAOException
	{
		return (SecureFormController.find (name, domains, locale));
	}

	public static int getNextFormId () throws DAOException
	{
		return (SecureFormController.getNextFormId ());
	}

	/**
	 * Gives a payload's directory as a ServiceFile, the type PayloadVariable takes for its
	 * payloadDirectory.
	 */
	public static ServiceFile getPayloadDirectory (PayloadVO payload) throws FileSystemException
	{
		return (PayloadController.getPayloadDirectory (payload));
	}
}
