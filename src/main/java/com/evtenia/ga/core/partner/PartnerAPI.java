/*
 * Static entry points for partner operations: every method hands its arguments, in order, to the
 * same-named PartnerController method and returns or rethrows what it gives, adding no logic of
 * its own.
 */
package com.evtenia.ga.core.partner;

import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.PartnerException;
import com.evtenia.ga.data.db.partner.PartnerVO;

import java.util.List;
import java.util.Locale;

public class PartnerAPI
{
	/**
	 * Takes the session first, while the two delete methods take it last.
	 */
	public static void save(UserSession session, PartnerVO partner, List<PartnerMetadata> metadataList) 
		throws DAOException, ValidationException
	{
		PartnerController.save(session, partner, metadataList);
	}
	
	public static void deletePartner(PartnerVO partner, UserSession session)
		throws DAOException
	{
		PartnerController.deletePartner(partner, session);
	}
	
	public static void deletePartners(List<PartnerVO> partners, UserSession session) 
		throws DAOException	
	{
		PartnerController.deletePartners(partners, session);
	}
	
	/**
	 * Only save and the two delete methods take a UserSession; this and the other lookups pass
	 * none.
	 */
	public static PartnerVO getPartnerById(int partnerId)
		throws DAOException
	{
		return PartnerController.getPartnerById(partnerId);
	}
	
	public static PartnerSearchResults search(PartnerSearchRequest searchCriteria) throws DAOException
	{
		return PartnerController.search(searchCriteria);
	}
	
	public static List<PartnerVO> getAllPartners() throws DAOException
	{
		return PartnerController.getAllPartners();
	}
	
	public static List<PartnerVO> getPartnersForDomain(int domainId)
		throws DAOException
	{
		return PartnerController.getPartnersForDomain(domainId);
	}
	
	/**
	 * The partner is identified by id and the metadata entry by metadataName rather than by a
	 * PartnerVO.
	 */
	public static void updatePartnerMetadata(int partnerId, String metadataName, PartnerMetadata metadata)
		throws DAOException
	{
		PartnerController.updatePartnerMetadata(partnerId, metadataName, metadata);
	}
	
	public static List<PartnerMetadata> expandMetadata(PartnerVO partner) 
		throws DAOException
	{
		return PartnerController.expandMetadata(partner);
	}
	
	/**
	 * Looks a partner up by its trading qualifier and id and internal qualifier and id within one
	 * domain; the controller does not use the locale.
	 */
	public static PartnerVO getPartnerByLookupKey(String tradingQualifier, String tradingId, String internalQualifier, 
		String internalId, Locale locale, int domainId)
			throws PartnerException, DAOException
	{
		// All four lookup strings share one type, so swapping the trading and internal pairs
		// compiles but queries a different partner.
		return PartnerController.getPartnerByLookupKey(tradingQualifier, tradingId, internalQualifier, internalId, locale, domainId);
	}
}
