/*
 * Pass-through facade in which each method forwards unchanged to PesitPartnerTemplateDAOImpl. It
 * exposes the partner-to-file-template links from both sides: by partner id and by template id.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class PesitPartnerTemplateDAO {
	
	//Related to PesitPartners
	public static List<Integer> getAssociatedFileTemplateIDs(final Connection conn,int partnerId) throws DAOException {
		return PesitPartnerTemplateDAOImpl.getAssociatedFileTemplateIDs(conn, partnerId);
	}
	
	//Related to PesitTemplates
	public static List<Integer> getAssociatedPartnerIDs(final Connection conn,int templateId) throws DAOException {
		return PesitPartnerTemplateDAOImpl.getAssociatedPartnerIDs(conn, templateId);
	}
	
	/**
	 * PesitPartnerDAO.save calls the Impl directly and runs deleteFileTemplates before this call
	 * on updates, so the stored set is replaced.
	 */
	public static void associateFileTemplates(final Connection conn,int partnerId,List<Integer> templateIds) throws DAOException{
		PesitPartnerTemplateDAOImpl.associateFileTemplates(conn, partnerId, templateIds);
	}
	
	public static void associatePartners(final Connection conn,int templateId,List<Integer> partnerIds) throws DAOException{
		PesitPartnerTemplateDAOImpl.associatePartners(conn, templateId, partnerIds);
	}
	
	public static void deleteFileTemplates(final Connection conn,int partnerId) throws DAOException {
		PesitPartnerTemplateDAOImpl.deleteFileTemplates(conn, partnerId);
	}
	
	/**
	 * deletePartners is keyed by template id, while deleteFileTemplates is keyed by partner id.
	 */
	public static void deletePartners(final Connection conn,int templateId) throws DAOException {
		PesitPartnerTemplateDAOImpl.deletePartners(conn, templateId);
	}

}
