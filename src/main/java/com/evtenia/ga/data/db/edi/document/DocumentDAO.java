package com.evtenia.ga.data.db.edi.document;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.common.FilterRequest;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point that delegates every call to DocumentDAOImpl; the String constants are column
 * names usable in filter requests and default column lists.
 */
public class DocumentDAO {
	/**
	 * These constants are public and non-final, so any caller can reassign them and change the
	 * columns used everywhere.
	 */
	public static String DOCUMENT_NAME = "document_name_lc";
	public static String DESCRIPTION = "document_desc";
	public static String PARTNER_ID = "partner_id";
	public static String ENABLED_STATUS = "enabled";
	public static String CREATED_BY = "created_by";
	public static String CREATED_ON = "created_on";
	public static String MODIFIED_BY = "modified_by";
	public static String MODIFIED_ON = "modified_on";
	public static String PROD_TEST_INDICATOR = "prod_test_indicator";
	public static String DOCUMENT_USAGE = "usage_indicator";
	public static String DOCUMENT_VERSION = "document_version";
	public static String STANDARDS_VERSION = "standards_version";
	public static String DOCUMENT_TYPE = "document_type";
	
	/**
	 * Insert a new document in the database.
	 * @param connection
	 * @param vo
	 * @throws DAOException
	 */
	public static int insert(Connection connection, DocumentVO vo) throws DAOException {
		return DocumentDAOImpl.insert(connection, vo);
	}
	
	/**
	 * Retrieves the number of results a given filter can return.
	 * @param connection
	 * @param req
	 * @throws DAOException
	 */
	public static int getDocumentCount(Connection connection, FilterRequest req) throws DAOException {
		return DocumentDAOImpl.getDocumentCount(connection, req);
	}
	
	/**
	 * Retrieve a collection of documents from the database.
	 * @param connection
	 * @param req
	 * @throws DAOException
	 */
	public static List<DocumentVO> search(Connection connection,  FilterRequest req) throws DAOException {
		return DocumentDAOImpl.search(connection, req);
	}
	
	/**
	 * Delete a given document from the database.
	 * @param connection
	 * @param id
	 * @throws DAOException
	 */
	public static void delete(Connection connection, int id) throws DAOException {
		DocumentDAOImpl.delete(connection, id);
	}
	
	/**
	 * Retrieve a document by its identifier.
	 * @param connection
	 * @param id
	 * @throws DAOException
	 */
	public static DocumentVO getDocument(Connection connection, int id) throws DAOException {
		return DocumentDAOImpl.getDocument(connection, id);
	}
	
	/**
	 * Updates a given document information in the database.
	 * @param connection
	 * @param vo
	 * @throws DAOException
	 */	
	public static void updateDocument(Connection connection, DocumentVO vo) throws DAOException {
		DocumentDAOImpl.updateDocument(connection, vo);
	}
	
	/**
	 * Returns a new list on each call, so callers may modify it without affecting other callers.
	 */
	public static List<String> getDefaultColumns(){
		List<String> list = new ArrayList<String>();
		
		list.add(DOCUMENT_NAME);
		list.add(DESCRIPTION);		
		list.add(PARTNER_ID);
		list.add(DOCUMENT_USAGE);
		list.add(DOCUMENT_VERSION);
		list.add(MODIFIED_ON);
		
		return list;
	}
	
	public static List<DocumentVO> getDocumentsForPartner(Connection connection, int partnerId ) throws DAOException {
		// Passes null for the enabled filter, which the implementation receives as a Boolean; the
		// two-argument form is distinct from filtering on true or false.
		return DocumentDAOImpl.getDocumentsForPartner(connection, partnerId, null);
	}
	
	public static List<DocumentVO> getDocumentsForPartner(Connection connection, int partnerId, boolean enabled ) throws DAOException {
		return DocumentDAOImpl.getDocumentsForPartner(connection, partnerId, enabled);
	}
	
	public static List<ProcessedEDIDataVO> findProcessedEDIData(Connection connection, int partnerId, int identifier, Timestamp time) throws DAOException {
		return DocumentDAOImpl.findProcessedEDIData(connection, partnerId, identifier, time);
	}

	public static void insertProcessedDocument( Connection connection, ProcessedEDIDataVO processedEDIDataVO ) throws DAOException {
		// The control numbers are inserted using the key returned by inserting the document
		// itself, so the document row must be written first; both use the same connection.
		DocumentDAOImpl.insertProcessedDocumentCtrlNumbers(
				connection,
				DocumentDAOImpl.insertProcessedDocument(connection, processedEDIDataVO),
				processedEDIDataVO.getControlNumbers() );
	}
	
	public static int purgeProcessedDocs( Connection connection, int documentId, Timestamp time ) throws DAOException {
		return DocumentDAOImpl.purgeProcessedDocs(connection, documentId, time);
	}
	
}
