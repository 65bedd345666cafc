/*
 * Stateless static facade that forwards each call unchanged to one of three controllers. Partner
 * lookups and authentication go to PesitPartnerController, file templates and path variables go to
 * FileTemplateController, and server identifications go to PesitIdentificationController. No call
 * depends on an earlier one, and controller exceptions propagate to the caller as thrown.
 */
package com.evtenia.ga.core.pesit;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.PopupVariable;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.pesit.impl.PesitPartnerContextImpl;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.data.db.pesit.PesitIdentificationVO;
import com.evtenia.ga.data.db.pesit.PesitTransferType;
import com.otonet_lab.interfaces.PeSITAuthentication;
import com.otonet_lab.interfaces.contexts.TransferContext;
import com.otonet_lab.interfaces.enums.TransferPriority;
import com.otonet_lab.interfaces.errors.PeSITException;

import java.util.List;
import java.util.Locale;

/**
 * API that centralize access to GoAnywhere PESIT core
 *
 */
public class PesitAPI {
	
	/**
	 * Fetches partners for a single domain; the overload below takes several domain ids in one
	 * call.
	 */
	public static List<BasicVO> getBasicPartners(int domainId) throws DAOException {
		return PesitPartnerController.getBasicPartners(domainId);
		
	}
	
	public static List<BasicVO> getBasicPartners(List<Integer> domainIds) throws DAOException {
		return PesitPartnerController.getBasicPartners(domainIds);
		
	}
	
	/**
	 * Returns nothing on success; any PeSITException from the partner controller reaches the
	 * caller unchanged.
	 */
	public static void authenticate(PesitUserSession session, PeSITAuthentication auth) throws PeSITException {
		PesitPartnerController.authenticate(session, auth);		
		
	}
	
	public static TransferContext verifyAndBuildTransferRequest(PesitPartnerContextImpl context, String fileName, PesitTransferType transferType, int localTransferId, TransferPriority priority) throws PeSITException {
		// Passes the local transfer id, with the file label and free text null.
		return FileTemplateController.verifyAndBuildTransferRequest(context, fileName, transferType, localTransferId, null, null, priority);
		
	}
	
	/**
	 * Calls the same builder as the overload above, but userId goes in the transfer id position
	 * and the two descriptions fill the slots that overload leaves null.
	 */
	public static TransferContext verifyAndBuildTransferRequest(PesitPartnerContextImpl context, String fileName, PesitTransferType transferType, String subInserterDescription, String subRepositoryDescription, int userId, TransferPriority priority) throws PeSITException {
		return FileTemplateController.verifyAndBuildTransferRequest(context, fileName, transferType, userId, subInserterDescription, subRepositoryDescription, priority);
		
	}
	
	public static List<FileTemplateVO> getFileTemplates(List<DomainVO> domains) throws DAOException {
		return FileTemplateController.getFileTemplates(domains);
		
	}
	
	/**
	 * Looks the template up by its numeric id.
	 */
	public static FileTemplateVO getFileTemplate(int id) throws DAOException {
		return FileTemplateController.getFileTemplate(id);
		
	}
	
	/**
	 * Looks the template up by partner name, domain and transfer type rather than by id.
	 */
	public static FileTemplateVO getFileTemplate(String partnerName, int domainId, PesitTransferType transferType) throws DAOException {
		return FileTemplateController.getFileTemplate(partnerName, domainId, transferType);
		
	}
	
	/**
	 * Forwards the session along with the template to the controller's save.
	 */
	public static void save(UserSession session, FileTemplateVO file) throws DAOException {
		FileTemplateController.save(session, file);		
		
	}
	
	public static void deleteFileTemplate(int fileTemplateId) throws DAOException {
		FileTemplateController.deleteFileTemplate(fileTemplateId);
		
	}

	/**
	 * Returns the popup variables the template controller offers for paths of this transfer type
	 * in the given locale.
	 */
	public static List<PopupVariable> getFileTemplatePathVariables(PesitTransferType transferType, Locale locale) throws DAOException {
		return FileTemplateController.getPathVariables(transferType, locale);
		
	}
	
	/**
	 * The identification controller deletes every stored server id before saving these, so the
	 * list replaces the stored set rather than adding to it.
	 */
	public static void updateServerIds(List<PesitIdentificationVO> list) throws DAOException {
		PesitIdentificationController.updateServerIds(list);
		
	}
		
	/**
	 * Reads the stored server ids through the identification controller.
	 */
	public static List<PesitIdentificationVO> getServerIds() throws DAOException {
		return PesitIdentificationController.getServerIds();
		
	}
	
	/**
	 * Runs the filter request through the template controller's search and returns its results
	 * wrapper.
	 */
	public static GenericSearchResults<FileTemplateVO> searchFileTemplates(FilterRequest request) throws DAOException {
		return FileTemplateController.search(request);
		
	}

}
