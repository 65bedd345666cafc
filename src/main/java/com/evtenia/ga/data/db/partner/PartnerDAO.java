package com.evtenia.ga.data.db.partner;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainWorker;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

/**
 * Static entry point for partner persistence; composes the partner row, its metadata rows and its
 * domain links, all on the caller's connection.
 */
public class PartnerDAO {

	/**
	 * Save partner
	 * @param connection
	 * @param vo
	 * @return
	 * @throws DAOException
	 */
	public static int save(Connection connection, PartnerVO vo) throws DAOException {
		int partnerId = vo.getId();
		// An id of zero or below means the partner has not been stored yet, so it is inserted and
		// a new id is assigned.
		if (partnerId <= 0) {
			partnerId = PartnerDAOImpl.insert(connection, vo);
			Iterator<PartnerMetadataVO> it = vo.getMetadata().iterator();
			while (it.hasNext()) {
				PartnerMetadataVO metaData = it.next();
				// Metadata rows carry the partner id as a foreign key, so each one gets the
				// freshly assigned id before it is inserted.
				metaData.setPartnerId(partnerId);
				PartnerMetadataDAOImpl.insert(connection, metaData);
			}
		} else {
			PartnerDAOImpl.update(connection, vo);
			Iterator<PartnerMetadataVO> it = vo.getMetadata().iterator();
			while (it.hasNext()) {
				PartnerMetadataVO metaData = it.next();
				// On update, metadata rows are matched by partner id and key prefix; a prefix with
				// no stored row updates nothing and is not inserted.
				PartnerMetadataDAOImpl.update(connection, metaData);
			}
			// Domain links are replaced wholesale: all existing links are deleted here and the
			// full current list is inserted below.
			PartnerDAOImpl.deletePartnerDomains(connection, partnerId);
		}
		// Runs for both new and existing partners, so the domain list must not be null; an empty
		// list leaves the partner with no domains.
		PartnerDAOImpl.insertPartnerDomains(connection, partnerId, vo.getDomains());
		return partnerId;
	}

	/**
	 * Delete partner
	 * @param connection
	 * @param partnerId
	 * @throws DAOException
	 */
	public static void delete(Connection connection, int partnerId) throws DAOException {
		PartnerDAOImpl.delete(connection, partnerId);
	}

	/**
	 * Get partner
	 * @param connection
	 * @param partnerId
	 * @return
	 * @throws DAOException
	 */
	public static PartnerVO getPartnerById(Connection connection, int partnerId) throws DAOException {
		PartnerVO vo = PartnerDAOImpl.getPartnerById(connection, partnerId);
		// getPartnerById throws NoDataFoundException when no row matches, so the partner is never
		// null at this point.
		vo.setMetadata(PartnerDAO.getMetadata(connection, vo.getId()));
		vo.setDomains(DomainWorker.getDomainsForPartner(connection, partnerId));
		return vo;
	}

	/**
	 * Get partner meta-data
	 * @param connection
	 * @param partnerId
	 * @return
	 * @throws DAOException
	 */
	public static List<PartnerMetadataVO> getMetadata(Connection connection, int partnerId) throws DAOException {
		return PartnerMetadataDAOImpl.getMetadata(connection, partnerId);
	}

	/**
	 * Get partner total count
	 * @param connection
	 * @param filters
	 * @return
	 * @throws DAOException
	 */
	public static int getPartnerCount(Connection connection, List<BaseFilter> filters) throws DAOException {
		return PartnerDAOImpl.getPartnerCount(connection, filters);
	}

	/**
	 * Get partner
	 * @param connection
	 * @param filters
	 * @param startIndex
	 * @param limit
	 * @param sortBy
	 * @param sortOrder
	 * @return
	 * @throws DAOException
	 */
	public static List<PartnerVO> getPartners(Connection connection, List<BaseFilter> filters, int startIndex, int limit, String sortBy, SortOrder sortOrder) throws DAOException {
		return PartnerDAOImpl.getPartners(connection, filters, startIndex, limit, sortBy, sortOrder);
	}

	/**
	 * Get all partners
	 * @param connection
	 * @return
	 * @throws DAOException
	 */
	public static List<PartnerVO> getAllPartners(Connection connection) throws DAOException {
		List<PartnerVO> list = PartnerDAOImpl.getAllPartners(connection);
		for (PartnerVO vo : list) {
			// Metadata and domains are loaded with separate queries for each partner, so the query
			// count grows with the number of partners.
			vo.setMetadata(PartnerDAO.getMetadata(connection, vo.getId()));
			vo.setDomains(DomainWorker.getDomainsForPartner(connection, vo.getId()));
		}
		return list;
	}

	/**
	 * Update meta data.
	 * @param connection
	 * @param vo
	 * @throws DAOException
	 */
	public static void updatePartnerMetadata(Connection connection, PartnerMetadataVO vo) throws DAOException {
		PartnerMetadataDAOImpl.update(connection, vo);
	}

	/**
	 * Get partners for a domain
	 * @param connection
	 * @param domainId
	 * @return
	 * @throws DAOException
	 */
	public static List<PartnerVO> getPartnersForDomain(Connection connection, int domainId) throws DAOException {
		return PartnerDAOImpl.getPartnersForDomain(connection, domainId);
	}
	
	

}
