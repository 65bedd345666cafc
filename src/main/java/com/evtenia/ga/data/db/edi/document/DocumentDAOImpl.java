/*
 * Reads and writes partner document rows in dpa_partner_document, and records processed EDI
 * interchanges with their group control numbers in dpa_processed_edi_data and
 * dpa_edi_control_number. Each method works on a Connection that the caller supplies, and none of
 * them commits or closes it, so the caller owns transaction scope. Document rows are read back
 * through resultSetToVO, which depends on the column order in COLUMNS. Inserts and updates also
 * store a lowercase copy of the name in document_name_lc. The id returned by
 * insertProcessedDocument is the procId to pass to insertProcessedDocumentCtrlNumbers, and
 * findProcessedEDIData loads those control numbers back for each row it finds.
 */
package com.evtenia.ga.data.db.edi.document;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Document information table methods.
 */
public class DocumentDAOImpl {
    /**
     * Also passed as the key to RDBMSDataSource.getNextIntForSequence when insert needs a new
     * document id.
     */
    protected static final String TABLE_NAME = "dpa_partner_document";

    /**
     * resultSetToVO reads columns by position in exactly this order, so adding or reordering a
     * column here means changing that method as well. getSortColumn also uses this list to check
     * sort column names.
     */
    protected static final String COLUMNS = "document_id, partner_id, " + "document_name, document_desc, enabled, "
            + "created_by, created_on, modified_by, modified_on, prod_test_indicator, "
            + "usage_indicator, addon_uuid, gs_local_partner_id, gs_remote_partner_id, document_data";

    /**
     * The reads in findProcessedEDIData and the binds in insertProcessedDocument both follow this
     * column order.
     */
    protected static final String PROCESSED_EDI_DATA_COLUMNS = "process_id, partner_id,interchange_control_num, process_date, interchange_date, job_id";

    /**
     * Returns the new document_id, which comes from the sequence before the statement runs rather
     * than from the database after the insert. If the insert fails, that sequence value goes
     * unused.
     */
    protected static int insert(Connection con, DocumentVO vo) throws com.evtenia.dpa.dao.DAOException {
        String query = "insert into " + TABLE_NAME + "(" + COLUMNS + ", document_name_lc" + ") values ";
        // The statement has 14 placeholders. The two current_timestamp values fill created_on and
        // modified_on, and lower(?) fills document_name_lc, so the name is bound twice: once as
        // entered and once lowercased by the database.
        String valuesClause = "(?,?,?,?,?,?,current_timestamp,?,current_timestamp,?,?,?,?,?,?, lower(?))";
        query += valuesClause;
        final int documentId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
        try (PreparedStatement ps = con.prepareStatement(query);) {
            int colIdx = 0;
            ps.setInt(++colIdx, documentId);
            ps.setInt(++colIdx, vo.getPartnerId());
            ps.setString(++colIdx, vo.getName());
            ps.setString(++colIdx, vo.getDescription());
            ps.setString(++colIdx, RDBMSUtilities.getBooleanAsString(vo.isEnabled()));
            ps.setString(++colIdx, vo.getCreatedBy());
            ps.setString(++colIdx, vo.getModifiedBy());
            ps.setString(++colIdx, vo.getProdTestIndicator());
            ps.setString(++colIdx, vo.getUsageIndicator());
            ps.setString(++colIdx, vo.getAddonUUID());
            ps.setString(++colIdx, vo.getLocalGSPartnerID());
            ps.setString(++colIdx, vo.getRemoteGSPartnerID());
            // The document text is stored as UTF-8 bytes, and resultSetToVO decodes it with the
            // same charset.
            ps.setBytes(++colIdx, StringUtilities.getBytes(vo.getDocumentData(), "UTF-8"));
            ps.setString(++colIdx, vo.getName());
            ps.executeUpdate();
            return documentId;
        } catch (SQLException se) {
            // Only this method turns integrity violations such as duplicate keys into
            // DataIntegrityException. Every other SQLException is wrapped in DAOException.
            if (RDBMSDataSource.isDataIntegrityException(se)) {
                throw new DataIntegrityException(se);
            }
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Counts the rows matching the request's filters, ignoring sort and paging, so callers can
     * size pages for search. It returns 0 if the query gives no row.
     */
    protected static int getDocumentCount(Connection con, com.evtenia.ga.core.common.FilterRequest req)
            throws com.evtenia.dpa.dao.DAOException {
        String query = "select count(*) from " + TABLE_NAME;
        query += RDBMSUtilities.getFiltersClause(con, false, req.getFilters());
        try (PreparedStatement ps = con.prepareStatement(query)) {
            // Filter parameters are bound from index 0 because this query has no placeholders
            // before the filter clause.
            RDBMSUtilities.setFilterParameters(0, ps, req.getFilters());
            ResultSet rs = ps.executeQuery();
            int docCount = 0;
            if (rs.next()) {
                docCount = rs.getInt(1);
            }
            return docCount;
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Returns a single page of documents that match the filters, sorted by the requested column
     * and order. The page boundaries come from req.getOffset and req.getItemsPerPage.
     */
    protected static List<DocumentVO> search(Connection con, com.evtenia.ga.core.common.FilterRequest req)
            throws com.evtenia.dpa.dao.DAOException {
        String countClause = "select " + COLUMNS;
        String fromClause = "from " + TABLE_NAME;
        String whereClause = RDBMSUtilities.getFiltersClause(con, false, req.getFilters());
        // The sort column and sort order are added to the SQL as text rather than bound.
        // getSortColumn therefore limits the column to known names, and an unknown name throws
        // IllegalArgumentException before any query runs.
        String otherClause = "order by " + getSortColumn(req.getSortColumn()) + " " + req.getSortOrder().getCode();
        String query = RDBMSUtilities.buildPaginatedQuery(countClause, fromClause, whereClause, otherClause,
                req.getOffset(), req.getItemsPerPage());
        try (PreparedStatement ps = con.prepareStatement(query)) {
            RDBMSUtilities.setFilterParameters(0, ps, req.getFilters());
            ResultSet rs = ps.executeQuery();
            // The initial capacity matches the page size, because the page never returns more rows
            // than that.
            List<DocumentVO> docList = new ArrayList(req.getItemsPerPage());
            while (rs.next()) {
                docList.add(resultSetToVO(rs));
            }
            return docList;
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Matches the trimmed request against COLUMNS plus document_name_lc, ignoring case, and
     * returns the canonical name. For example, " Document_Name " becomes "document_name". A null
     * or unknown name throws.
     */
    private static String getSortColumn(String column) {
        if (column != null) {
            String requested = column.trim();
            for (String col : (COLUMNS + ", document_name_lc").split(",")) {
                if (col.trim().equalsIgnoreCase(requested)) {
                    return col.trim();
                }
            }
        }
        throw new IllegalArgumentException("Invalid sort column: " + column);
    }

    /**
     * Expects the columns in COLUMNS order starting at index 1. A null document_data leaves the
     * value object's document data unset.
     */
    private static DocumentVO resultSetToVO(ResultSet rs) throws SQLException {
        int colIdx = 0;
        DocumentVO vo = new DocumentVO();
        vo.setId(rs.getInt(++colIdx));
        vo.setPartnerId(rs.getInt(++colIdx));
        vo.setName(rs.getString(++colIdx));
        vo.setDescription(rs.getString(++colIdx));
        vo.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++colIdx)));
        vo.setCreatedBy(rs.getString(++colIdx));
        vo.setCreatedOn(rs.getTimestamp(++colIdx));
        vo.setModifiedBy(rs.getString(++colIdx));
        vo.setModifiedOn(rs.getTimestamp(++colIdx));
        vo.setProdTestIndicator(rs.getString(++colIdx));
        vo.setUsageIndicator(rs.getString(++colIdx));
        vo.setAddonUUID(rs.getString(++colIdx));
        vo.setLocalGSPartnerID(rs.getString(++colIdx));
        vo.setRemoteGSPartnerID(rs.getString(++colIdx));
        byte[] docBytes = rs.getBytes(++colIdx);
        if (docBytes != null) {
            try {
                vo.setDocumentData(new String(docBytes, "UTF-8"));
            } catch (UnsupportedEncodingException ue) {
                // Falls back to the platform default charset if UTF-8 is reported as unsupported.
                vo.setDocumentData(new String(docBytes));
            }
        }
        return vo;
    }

    /**
     * Deleting an id that has no row raises no error, because the affected row count is ignored.
     */
    protected static void delete(Connection con, int docId) throws com.evtenia.dpa.dao.DAOException {
        String query = "delete from " + TABLE_NAME + " where document_id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, docId);
            ps.executeUpdate();
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Fetches the document by id. If no row matches, it throws NoDataFoundException, which passes
     * straight through because the catch block only handles SQLException.
     */
    protected static DocumentVO getDocument(Connection con, int docId) throws com.evtenia.dpa.dao.DAOException {
        String query = "select " + COLUMNS + " from " + TABLE_NAME + " where document_id=?";
        try (PreparedStatement ps = con.prepareStatement(query);) {
            ps.setInt(1, docId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return resultSetToVO(rs);
            }
            throw new NoDataFoundException("No Document Found");
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Overwrites every editable column of the row whose document_id equals vo.getId(). partner_id,
     * created_by and created_on are left unchanged, and modified_on is set by the database clock.
     */
    protected static void updateDocument(Connection con, DocumentVO vo) throws com.evtenia.dpa.dao.DAOException {
        String query = "update " + TABLE_NAME + " set document_name=?, "
                + "document_name_lc=lower(?), document_desc=?, " + "enabled=?, "
                + "modified_by=?, modified_on=current_timestamp, prod_test_indicator=?, "
                + "usage_indicator=?, addon_uuid=?, gs_local_partner_id=?, gs_remote_partner_id=?, document_data=?";
        String whereClause = " where document_id=?";
        query += whereClause;
        try (PreparedStatement ps = con.prepareStatement(query);) {
            int colIdx = 0;
            ps.setString(++colIdx, vo.getName());
            // The name is bound a second time so that document_name_lc stays equal to
            // lower(document_name).
            ps.setString(++colIdx, vo.getName());
            ps.setString(++colIdx, vo.getDescription());
            ps.setString(++colIdx, RDBMSUtilities.getBooleanAsString(vo.isEnabled()));
            ps.setString(++colIdx, vo.getModifiedBy());
            ps.setString(++colIdx, vo.getProdTestIndicator());
            ps.setString(++colIdx, vo.getUsageIndicator());
            ps.setString(++colIdx, vo.getAddonUUID());
            ps.setString(++colIdx, vo.getLocalGSPartnerID());
            ps.setString(++colIdx, vo.getRemoteGSPartnerID());
            ps.setBytes(++colIdx, StringUtilities.getBytes(vo.getDocumentData(), "UTF-8"));
            // The id is bound last to fill the WHERE placeholder, which is the twelfth parameter.
            ps.setInt(++colIdx, vo.getId());
            ps.executeUpdate();
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * If onlyEnabled is null, every document for the partner is returned. If it is TRUE or FALSE,
     * only rows whose enabled flag matches are returned. If nothing matches, the result is an
     * empty list.
     */
    protected static List<DocumentVO> getDocumentsForPartner(Connection con, int partnerId, Boolean onlyEnabled)
            throws com.evtenia.dpa.dao.DAOException {
        String query = "select " + COLUMNS + " from " + TABLE_NAME + " where partner_id=?";
        if (onlyEnabled != null) {
            query += " and enabled=?";
        }
        try (PreparedStatement ps = con.prepareStatement(query);) {
            ps.setInt(1, partnerId);
            if (onlyEnabled != null) {
                ps.setString(2, RDBMSUtilities.getBooleanAsString(onlyEnabled));
            }
            ResultSet rs = ps.executeQuery();
            List<DocumentVO> docList = new ArrayList();
            while (rs.next()) {
                docList.add(resultSetToVO(rs));
            }
            return docList;
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Finds processed records for the partner and interchange control number whose process_date is
     * strictly later than dateValue. The grpCtrlNum argument is compared with
     * interchange_control_num.
     */
    protected static List<ProcessedEDIDataVO> findProcessedEDIData(Connection con, int partnerId, int grpCtrlNum,
            Timestamp dateValue) throws com.evtenia.dpa.dao.DAOException {
        String query = "select " + PROCESSED_EDI_DATA_COLUMNS + " from "
                + "dpa_processed_edi_data" + " where partner_id=? and interchange_control_num=? and process_date>?";
        try (PreparedStatement ps = con.prepareStatement(query);) {
            int colIdx = 0;
            ps.setInt(++colIdx, partnerId);
            ps.setInt(++colIdx, grpCtrlNum);
            ps.setTimestamp(++colIdx, dateValue);
            ResultSet rs = ps.executeQuery();
            List<ProcessedEDIDataVO> processedList = new ArrayList();
            while (rs.next()) {
                ProcessedEDIDataVO ediDataVO = new ProcessedEDIDataVO();
                colIdx = 0;
                ediDataVO.setId(rs.getLong(++colIdx));
                ediDataVO.setPartnerId(rs.getInt(++colIdx));
                ediDataVO.setInterchangeControlNumber(rs.getInt(++colIdx));
                ediDataVO.setProcessDate(rs.getTimestamp(++colIdx));
                ediDataVO.setInterchangeDate(rs.getTimestamp(++colIdx));
                ediDataVO.setJobId(rs.getLong(++colIdx));
                // Runs one extra query per row on the same connection while this result set is
                // still open, so each returned record comes with its control number list attached.
                ediDataVO.setControlNumbers(loadControlNumbers(con, ediDataVO.getId()));
                processedList.add(ediDataVO);
            }
            return processedList;
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Returns the group control numbers stored under a single processed record id, or an empty
     * list if there are none.
     */
    private static List<EDIControlNumberVO> loadControlNumbers(Connection con, long processedId)
            throws com.evtenia.dpa.dao.DAOException {
        String query = "select process_id, group_control_number from "
                + "dpa_edi_control_number" + " where process_id=?";
        try (PreparedStatement ps = con.prepareStatement(query);) {
            int colIdx = 0;
            ps.setLong(++colIdx, processedId);
            ResultSet rs = ps.executeQuery();
            List<EDIControlNumberVO> cnList = new ArrayList();
            while (rs.next()) {
                EDIControlNumberVO ediCNVO = new EDIControlNumberVO();
                colIdx = 0;
                ediCNVO.setProcessedId(rs.getLong(++colIdx));
                ediCNVO.setGroupControlNumber(rs.getInt(++colIdx));
                cnList.add(ediCNVO);
            }
            return cnList;
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Stores one processed interchange under an id taken from RDBMSDataSource and returns that id.
     * The id attribute of vo is not read.
     */
    protected static long insertProcessedDocument(Connection con, ProcessedEDIDataVO vo)
            throws com.evtenia.dpa.dao.DAOException {
        String query = "insert into " + "dpa_processed_edi_data" + " ("
                + PROCESSED_EDI_DATA_COLUMNS + ") values(?,?,?,?,?,?)";
        try (PreparedStatement ps = con.prepareStatement(query);) {
            long docId = RDBMSDataSource.getNextLongForProcessedEDIDocID();
            int colIdx = 0;
            ps.setLong(++colIdx, docId);
            ps.setInt(++colIdx, vo.getPartnerId());
            ps.setInt(++colIdx, vo.getInterchangeControlNumber());
            ps.setTimestamp(++colIdx, vo.getProcessDate());
            ps.setTimestamp(++colIdx, vo.getInterchangeDate());
            ps.setLong(++colIdx, vo.getJobId());
            ps.executeUpdate();
            return docId;
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Inserts all control numbers for procId in one JDBC batch.
     */
    protected static void insertProcessedDocumentCtrlNumbers(Connection con, long procId,
            List<EDIControlNumberVO> ctrlList) throws com.evtenia.dpa.dao.DAOException {
        String query = "insert into " + "dpa_edi_control_number" + " (process_id, group_control_number) values (?,?)";
        try (PreparedStatement ps = con.prepareStatement(query);) {
            int colIdx = 0;
            // process_id is bound once before the loop. JDBC keeps a bound parameter across
            // addBatch calls, so every batched row reuses it.
            ps.setLong(++colIdx, procId);
            for (EDIControlNumberVO vo : ctrlList) {
                // Resetting the index to 1 means the increment binds the group control number at
                // index 2.
                colIdx = 1;
                ps.setInt(++colIdx, vo.getGroupControlNumber());
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }

    /**
     * Deletes the partner's processed records with process_date at or before dateValue and returns
     * how many were removed. This is the same boundary that findProcessedEDIData excludes with its
     * strict comparison.
     */
    protected static int purgeProcessedDocs(Connection con, int partnerId, Timestamp dateValue)
            throws com.evtenia.dpa.dao.DAOException {
        String query = "delete from " + "dpa_processed_edi_data"
                + " where partner_id=? and process_date <= ?";
        try (PreparedStatement ps = con.prepareStatement(query);) {
            ps.setInt(1, partnerId);
            ps.setTimestamp(2, dateValue);
            return ps.executeUpdate();
        } catch (SQLException se) {
            throw new com.evtenia.dpa.dao.DAOException(se.getMessage(), se);
        }
    }
}
