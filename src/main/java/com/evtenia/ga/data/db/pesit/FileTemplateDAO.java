/*
 * Static entry point for file template persistence: each method passes its arguments straight to
 * the protected method of the same name in FileTemplateDAOImpl, which runs the SQL. The
 * column-name constants are shared with that class, which builds every statement from them. Each
 * method works on the connection the caller supplies and neither commits nor closes it.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

public class FileTemplateDAO {

	public static final String COLUMN_NAME = "file_tmp_name";
	/**
	 * Lowercase copy of the name, filled by SQL lower() on insert and update; it is the default
	 * sort column, so listings ignore case.
	 */
	public static final String COLUMN_NAME_LC = "file_tmp_name_lc";
	public static final String COLUMN_DOMAIN = "domain_id";
	public static final String COLUMN_DESCRIPTION = "file_tmp_desc";
	public static final String COLUMN_TRANSFER_TYPE = "transfer_type";
	public static final String COLUMN_PATH = "file_path";
	public static final String COLUMN_RECORD_LENGTH = "record_length";
	public static final String COLUMN_MAX_BLOCK_LENGTH = "maximum_block_length";
	public static final String COLUMN_DATA_ENCODING_TYPE = "data_encoding_type";
	public static final String COLUMN_COMPRESSION_TYPE = "compression_type";
	public static final String COLUMN_STORAGE_UNIT_TYPE = "storage_unit_type";
	public static final String COLUMN_RECORD_FORMAT_TYPE = "record_format_type";
	public static final String COLUMN_STRUCTURE_TYPE = "file_structure_type";
	public static final String COLUMN_CREATED_BY = "created_by";
	public static final String COLUMN_CREATED_ON = "created_on";
	public static final String COLUMN_MODIFIED_BY = "modified_by";
	public static final String COLUMN_MODIFIED_ON = "modified_on";
	public static final String COLUMN_FILE_LABEL = "file_label";
	public static final String COLUMN_FREE_TEXT = "free_text";

	public static List<FileTemplateVO> getFileTemplates(Connection conn, List<DomainVO> domains) throws DAOException {
		return FileTemplateDAOImpl.getFileTemplates(conn, domains);
	}

	/**
	 * Returns the id allocated for the new row.
	 */
	public static int insert(Connection conn, FileTemplateVO fileTemplate) throws DAOException {
		return FileTemplateDAOImpl.insert(conn, fileTemplate);
	}

	public static void update(Connection conn, FileTemplateVO fileTemplate) throws DAOException {
		FileTemplateDAOImpl.update(conn, fileTemplate);
	}

	public static FileTemplateVO getDetails(Connection conn, int id) throws DAOException {
		return FileTemplateDAOImpl.getDetails(conn, id);
	}

	/**
	 * The name is matched exactly, including case.
	 */
	public static FileTemplateVO getDetails(Connection conn, String name, int domain, PesitTransferType transferType) throws DAOException {
		return FileTemplateDAOImpl.getDetails(conn, name, domain, transferType);
	}

	/**
	 * Returns the number of rows deleted, 0 when the id is unknown.
	 */
	public static int delete(Connection conn, int id) throws DAOException {
		return FileTemplateDAOImpl.delete(conn, id);
	}

	public static int getFileTemplateCount(Connection conn, List<BaseFilter> filters, List<DomainVO> domains) throws DAOException {
		return FileTemplateDAOImpl.getFileTemplateCount(conn, filters, domains);
	}

	/**
	 * Counts by name and domain only, whatever the transfer type, so it can be non-zero while
	 * getDetails for one transfer type finds nothing.
	 */
	public static int getFileTemplateCount(Connection conn, String name, int domain) throws DAOException {
		return FileTemplateDAOImpl.getFileTemplateCount(conn, name, domain);
	}

	/**
	 * The first startIdx matching rows are skipped and at most maxRecs are returned; an unknown
	 * orderBy falls back to the lowercase name.
	 */
	public static List<FileTemplateVO> getFileTemplates(Connection conn, List<BaseFilter> filters, List<DomainVO> domains, int startIdx, int maxRecs, String orderBy, SortOrder order)
			throws DAOException {
		return FileTemplateDAOImpl.getFileTemplates(conn, filters, domains, startIdx, maxRecs, orderBy, order);
	}
}
