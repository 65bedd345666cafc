/*
 * Facade over PesitPartnerDAOImpl and PesitPartnerTemplateDAOImpl that pairs each partner row with
 * its list of associated file template ids. Reads fetch the partner first and then attach the
 * template ids found by its partner id. Save hashes the passwords, then writes the partner row and
 * rewrites its template links. Each method runs on the connection it is given, and no commit or
 * rollback is issued here.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

public class PesitPartnerDAO {

	public static PesitPartnerVO getDetails(final Connection conn,int partnerId) throws DAOException {
		// If no partner has this id, the Impl throws NoDataFoundException, so the template lookup
		// is never reached.
		PesitPartnerVO partner = PesitPartnerDAOImpl.getDetails(conn, partnerId);
		List<Integer> templateIds = PesitPartnerTemplateDAOImpl.getAssociatedFileTemplateIDs(conn, partner.getPartnerId());
		partner.setTemplates(templateIds);
		return partner;
	}

	public static PesitPartnerVO getPartner(final Connection conn,int userId) throws DAOException {
		PesitPartnerVO partner = PesitPartnerDAOImpl.getPartner(conn, userId);
		List<Integer> templateIds = PesitPartnerTemplateDAOImpl.getAssociatedFileTemplateIDs(conn, partner.getPartnerId());
		partner.setTemplates(templateIds);
		return partner;
	}
	
	public static PesitPartnerVO find(final Connection conn,String requesterId,DomainVO domain) throws DAOException {
		return PesitPartnerDAOImpl.find(conn, requesterId, domain);
	}
	public static List<PesitPartnerVO> getBasicPartners(final Connection conn,List<Integer> partnerIds) throws DAOException {
		return PesitPartnerDAOImpl.getBasicPartners(conn, partnerIds);
	}
	public static List<PesitPartnerVO> getBasicPartners(final Connection conn,int domainId) throws DAOException {
		return PesitPartnerDAOImpl.getBasicPartners(conn, domainId);
	}
	
	public static void save(final Connection conn,int userId,PesitPartnerVO partner) throws DAOException {
		// A non-empty password that is not yet hashed is replaced by its hash under the system's
		// configured algorithm, and that algorithm is recorded. A password already marked as
		// hashed, as a loaded one is, is kept as it is. An empty password gets NOT_SPECIFIED,
		// which later loads treat as not hashed.
		if(StringUtilities.isNotEmpty(partner.getPreconnectPassword())){
			if(!partner.isPreconnectPasswordHashed()){
				partner.setPreconnectPassword(PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(),SystemInfo.getProviderName()).hash(partner.getPreconnectPassword()));
				partner.setPreconnectPasswordHashAlgorithm(SystemInfo.getPasswordHashAlgorithm());
			}
		}else{
			partner.setPreconnectPasswordHashAlgorithm(PasswordHashAlgorithm.NOT_SPECIFIED);
		}
		if(StringUtilities.isNotEmpty(partner.getRequesterPassword())){
			if(!partner.isRequesterPasswordHashed()){
				partner.setRequesterPassword(PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(),SystemInfo.getProviderName()).hash(partner.getRequesterPassword()));
				partner.setRequesterPasswordHashAlgorithm(SystemInfo.getPasswordHashAlgorithm());
			}
		}else{
			partner.setRequesterPasswordHashAlgorithm(PasswordHashAlgorithm.NOT_SPECIFIED);
		}
		// A positive id means an existing row. Its template links are deleted and then re-added,
		// so the stored set becomes exactly partner.getTemplates().
		if(partner.getPartnerId()>0){
			PesitPartnerDAOImpl.update(conn,partner);
			PesitPartnerTemplateDAOImpl.deleteFileTemplates(conn, partner.getPartnerId());
			PesitPartnerTemplateDAOImpl.associateFileTemplates(conn, partner.getPartnerId(), partner.getTemplates());
		}
		else{
			// insert returns the new id without writing it into partner, so the returned value is
			// the one used for the links.
			int partnerId = PesitPartnerDAOImpl.insert(conn, userId, partner);
			PesitPartnerTemplateDAOImpl.associateFileTemplates(conn, partnerId, partner.getTemplates());
		}
	}

	public static void delete(final Connection conn,int partnerId) throws DAOException {
		// Removes only the partner row; the template associations are not touched here.
		PesitPartnerDAOImpl.delete(conn,partnerId);
	}
	
	public static int getPartnerCount(final Connection conn,int userId)throws DAOException{
		return PesitPartnerDAOImpl.getPartnerCount(conn, userId);
	}
	
	public static void deletePartner(final Connection conn,int userId) throws DAOException {
		PesitPartnerDAOImpl.deletePartner(conn,userId);
	}

}
