/*
 * Reads and writes address-book rows in dpa_addr_book through static methods that each take the
 * caller's JDBC Connection, prepare one statement, bind parameters with a running index and close
 * the statement in finally. Every query result becomes an AddressBookVO through currentRowToVO,
 * which reads columns by position, so each SELECT must list the nine base columns in
 * SELECT_COLUMNS order, optionally followed by the group and contact counts. Most methods map SQL
 * failures to DataIntegrityException when RDBMSDataSource classifies them as integrity violations
 * and to DAOException otherwise. deleteMultiple, getAddressBookCount and getAddressBooks wrap
 * every failure in DAOException. Shared and personal books share the table and are told apart by
 * book_type.
 */
package com.evtenia.ga.data.db.addressbook;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.addressbook.BookType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddressBookDAOImpl {
    /**
     * Also the key for the id sequence in getNextAddressBookId and the table name in the queries
     * built from SELECT_COLUMNS.
     */
    public static final String TABLE_NAME = "dpa_addr_book";

    /**
     * Inserts a new book and returns the id it assigned, which is taken from the sequence before
     * the insert runs; any id already on the VO is ignored. Both timestamps come from the database
     * clock, so a new row starts with created_on equal to modified_on.
     */
    protected static int insert(Connection connection, AddressBookVO bookVO) throws DAOException{
        PreparedStatement insertAddressBookStatement = null;
        try {
            // book_name is bound twice, once as typed and once lowercased into book_name_lc, which
            // find and the book_name sort compare against; created_by and modified_by are
            // lowercased as well.
            insertAddressBookStatement = connection.prepareStatement("insert into dpa_addr_book "
                + "(book_id, book_name, book_name_lc, book_desc, book_type, domain_id, created_by, created_on, modified_by, modified_on) "
                + "values (?,?,lower(?), ?, ?, ?, lower(?), current_timestamp, lower(?), current_timestamp)");
            int bookId = getNextAddressBookId();
            int parameterIndex = 0;
            insertAddressBookStatement.setInt(++parameterIndex, bookId);
            insertAddressBookStatement.setString(++parameterIndex, bookVO.getName());
            insertAddressBookStatement.setString(++parameterIndex, bookVO.getName());
            // The description goes through getEmptyStringAsSpace here and comes back through
            // getSpaceAsEmptyString in currentRowToVO, so the two helpers must stay paired.
            insertAddressBookStatement.setString(++parameterIndex, RDBMSUtilities.getEmptyStringAsSpace(bookVO.getDescription()));
            // A null type throws NullPointerException here, which is not converted to DAOException
            // because only SQLException is caught.
            insertAddressBookStatement.setString(++parameterIndex, bookVO.getType().getCode());
            insertAddressBookStatement.setInt(++parameterIndex, bookVO.getDomainId());
            insertAddressBookStatement.setString(++parameterIndex, bookVO.getCreatedBy());
            insertAddressBookStatement.setString(++parameterIndex, bookVO.getModifiedBy());
            insertAddressBookStatement.executeUpdate();
            return bookId;
        } catch (SQLException ex) {
            if(RDBMSDataSource.isDataIntegrityException(ex)){
                throw new DataIntegrityException(ex);
            } else {
                throw new DAOException(ex.getMessage(), ex);
            }
        } finally {
            RDBMSDataSource.closeStatement(insertAddressBookStatement);
        }
    }

    /**
     * Overwrites name, lowercased name, description, type, domain and modifier of the row with the
     * VO's id, leaving created_by and created_on untouched. The updated-row count is not checked,
     * so an id with no row changes nothing and raises no error.
     */
    protected static void update(Connection connection, AddressBookVO bookVO) throws DAOException{
        PreparedStatement updateAddressBookStatement = null;
        try { 
            
            updateAddressBookStatement = connection.prepareStatement("update dpa_addr_book set book_name=?, book_name_lc=lower(?), book_desc=?, "
                + "book_type=?, domain_id=?, modified_by=?, modified_on=current_timestamp where book_id=?");
            int parameterIndex = 0;
            updateAddressBookStatement.setString(++parameterIndex, bookVO.getName());
            updateAddressBookStatement.setString(++parameterIndex, bookVO.getName());
            updateAddressBookStatement.setString(++parameterIndex, RDBMSUtilities.getEmptyStringAsSpace(bookVO.getDescription()));
            updateAddressBookStatement.setString(++parameterIndex, bookVO.getType().getCode());
            updateAddressBookStatement.setInt(++parameterIndex, bookVO.getDomainId());
            updateAddressBookStatement.setString(++parameterIndex, bookVO.getModifiedBy());
            // The id binds last because book_id=? is the final placeholder; parameterIndex reaches
            // 7 here.
            updateAddressBookStatement.setInt(++parameterIndex, bookVO.getId());
            updateAddressBookStatement.executeUpdate();
        } catch (SQLException ex) {
            if(RDBMSDataSource.isDataIntegrityException(ex)){
                throw new DataIntegrityException(ex);
            } else {
                throw new DAOException(ex.getMessage(), ex);
            }
        } finally {
            RDBMSDataSource.closeStatement(updateAddressBookStatement);
        }
    }

    /**
     * Loads one book together with its group and contact counts, throwing NoDataFoundException
     * when the id has no row.
     */
    protected static AddressBookVO getDetails(Connection conn, int bookId) throws DAOException{
        PreparedStatement sql = null;
        try {
            // The two correlated subqueries count the book's rows in dpa_addr_book_con_group and
            // dpa_addr_book_contact; they are the tenth and eleventh columns that currentRowToVO
            // reads when counts is true.
            sql = conn.prepareStatement("select book_id, book_name, book_desc, book_type, domain_id, created_by,created_on, "
                + "modified_by, modified_on, ( select count(*) from dpa_addr_book_con_group where dpa_addr_book.book_id=book_id) "
                + "con_group_count , ( select count(*) from dpa_addr_book_contact where dpa_addr_book.book_id=book_id) "
                + "contact_count from dpa_addr_book where book_id=? ");
            sql.setInt(1, bookId);
            // The ResultSet is not closed on its own; closing the statement in finally also closes
            // it, as JDBC requires.
            ResultSet rs = sql.executeQuery();
            if (!rs.next()){
                throw new NoDataFoundException("No Address Book data found: " + bookId);
            }
            return currentRowToVO(rs);
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }

    /**
     * Returns the number of rows the single delete removed.
     */
    protected static int delete(Connection conn, int bookId) throws DAOException{
        return deleteMultiple(conn, new int[]{bookId});
    }

    /**
     * Runs one prepared delete per id and sums the affected-row counts. An empty array executes
     * nothing and returns 0, and a repeated id adds 0 on its second pass because its rows are
     * already gone. Ids processed before a failure stay deleted unless the caller's transaction
     * rolls back.
     */
    protected static int deleteMultiple(Connection conn, int[] ids) throws DAOException{
        PreparedStatement deleteStatement = null;
        int nbrDeleted = 0;
        try {
            deleteStatement = conn.prepareStatement("delete from dpa_addr_book where book_id=?");
            for (int i = 0; i < ids.length; i++) {
                deleteStatement.setInt(1, ids[i]);
                nbrDeleted += deleteStatement.executeUpdate();
            }
        } catch (SQLException sqlException) {
            throw new DAOException(sqlException);
        } finally {
            RDBMSDataSource.closeStatement(deleteStatement);
        }
        return nbrDeleted;
    }

    /**
     * Counts shared books that match the given filters and domain list, building its WHERE clause
     * with the same RDBMSUtilities helpers as getAddressBooks.
     */
    protected static int getAddressBookCount(Connection conn, List<BaseFilter> baseFilters, List<DomainVO> userDomains) throws DAOException{
        PreparedStatement rowCountSql = null;
        try {
            String rowCountQuery = "select count(*) from dpa_addr_book where book_type=? " + RDBMSUtilities.getFiltersClause(conn, true, baseFilters);
            rowCountSql = conn.prepareStatement(rowCountQuery + RDBMSUtilities
                .getDomainWhereClause(userDomains, rowCountQuery, true));
            int parameterIndex = 0;
            // Placeholders are bound in the order they appear in the text: book_type first, then
            // the filter values, then the domain values, each step continuing from the index the
            // previous one returned.
            rowCountSql.setString(++parameterIndex, BookType.SHARED.getCode());
            parameterIndex = RDBMSUtilities.setFilterParameters(parameterIndex, rowCountSql, baseFilters);
            RDBMSUtilities.addDomainParameters(parameterIndex, rowCountSql, userDomains);
            ResultSet rowCountResultset = rowCountSql.executeQuery();
            if(rowCountResultset.next()){
                return rowCountResultset.getInt(1);
            } else {
                throw new NoDataFoundException("No data found on count query for address books.");
            }
        } catch (Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(rowCountSql);
        }
    }

    /**
     * Returns one page of shared books with their counts. The query fetches every matching row,
     * and the loop skips the first startRow rows and then keeps at most pageSize of them. For
     * example, startRow 20 with pageSize 10 skips rows 1 to 20 and returns rows 21 to 30.
     */
    protected static List<AddressBookVO> getAddressBooks(Connection connection, List<BaseFilter> filters, List<DomainVO> 
        accessibleDomains, int startRow, int pageSize, String orderBy, SortOrder order) throws DAOException{
        PreparedStatement selectBooksStatement = null;
        try {
        
            // Unlike in getDetails, the table is aliased as book so that the correlated subqueries
            // can refer to book.book_id.
            String whereClause = "select book_id, book_name, book_desc, book_type, domain_id, created_by,created_on, " +
                "modified_by, modified_on, ( select count(*) from dpa_addr_book_con_group where book.book_id=book_id) " +
                "con_group_count , ( select count(*) from dpa_addr_book_contact where book.book_id=book_id) " +
                "contact_count from dpa_addr_book book where book_type = ? " + RDBMSUtilities
                .getFiltersClause(connection, true, filters);
            whereClause = whereClause + RDBMSUtilities.getDomainWhereClause(accessibleDomains, true, true);
            // the sort column is concatenated into the SQL, so only plain column names are accepted
            if(orderBy != null && orderBy.matches("[A-Za-z0-9_.]+")){
                whereClause = whereClause + " order by ";
                // A sort on book_name is redirected to book_name_lc so the order ignores case,
                // while any other accepted column is used as given. order must be non-null
                // whenever a sort column is accepted. When orderBy is null or rejected, no ORDER
                // BY is added and order is not read.
                whereClause = ("book_name".equalsIgnoreCase(orderBy)) ? whereClause + "book_name_lc" : whereClause + orderBy;
                whereClause = whereClause + " " + order.getCode();
            }
            selectBooksStatement = connection.prepareStatement(whereClause);
            // The fetch size is only a hint set to the page size; it does not limit how many rows
            // the query returns.
            selectBooksStatement.setFetchSize(pageSize);
            int parameterIndex = 0;
            selectBooksStatement.setString(++parameterIndex, BookType.SHARED.getCode());
            parameterIndex = RDBMSUtilities.setFilterParameters(parameterIndex, selectBooksStatement, filters);
            RDBMSUtilities.addDomainParameters(parameterIndex, selectBooksStatement, accessibleDomains);
            ResultSet rs = selectBooksStatement.executeQuery();
            List<AddressBookVO> books = new ArrayList<AddressBookVO>(pageSize);
            int rowsAdded = 0;
            int bookOffset = 0;
            // Paging happens here and not in SQL, so the rows before startRow are still read from
            // the database and then skipped.
            while(rs.next()){
                if(bookOffset < startRow){
                    bookOffset++;
                    continue;
                }
                books.add(currentRowToVO(rs));
                rowsAdded++;
                if(rowsAdded >= pageSize){
                    break;
                }
            }
            return books;
        } catch (SQLException exception) {
            throw new DAOException(exception);
        } finally {
            RDBMSDataSource.closeStatement(selectBooksStatement);
        }
    }

    /**
     * The nine base columns, in the order currentRowToVO reads them. Queries built from this
     * constant have no count columns, so they must call currentRowToVO with counts false.
     */
    private static final String SELECT_COLUMNS = "book_id, book_name, book_desc, book_type, domain_id, created_by,"
        + "created_on, modified_by, modified_on";

    /**
     * The new id comes from RDBMSDataSource's sequence named by TABLE_NAME, not from the
     * connection passed to insert.
     */
    private static int getNextAddressBookId() throws DAOException{ 
        return RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
    }

    /**
     * Reads a row that carries the two trailing count columns.
     */
    private static AddressBookVO currentRowToVO(ResultSet rs) throws DAOException{
        return currentRowToVO(rs, true);
    }

    /**
     * Reads columns by position with a running index, so the SELECT's column order is binding: id,
     * name, description, type, domain, created by, created on, modified by, modified on, then the
     * group count and contact count when counts is true. Adding or reordering a column in any
     * query means changing this method too.
     */
    private static AddressBookVO currentRowToVO(ResultSet rs, boolean counts) throws DAOException{
        try {
            int columnIndex = 0;
            AddressBookVO book = new AddressBookVO();
            book.setId(rs.getInt(++columnIndex));
            book.setName(rs.getString(++columnIndex));
            book.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++columnIndex)));
            book.setType(BookType.parse(rs.getString(++columnIndex)));
            book.setDomainId(rs.getInt(++columnIndex));
            book.setCreatedBy(rs.getString(++columnIndex));
            book.setCreatedOn(rs.getTimestamp(++columnIndex));
            book.setModifiedBy(rs.getString(++columnIndex));
            book.setModifiedOn(rs.getTimestamp(++columnIndex));
            if(counts){
                book.setContactGroupCount(rs.getInt(++columnIndex));
                book.setContactCount(rs.getInt(++columnIndex));
            }
            return book;
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        }
    }

    /**
     * Looks up a shared book by name, ignoring case and surrounding whitespace: the input is
     * trimmed, lowercased in SQL and compared with book_name_lc. Only the first matching row is
     * returned, without counts, and no match throws NoDataFoundException.
     */
    protected static AddressBookVO find(Connection conn, String bookName) throws DAOException{
        PreparedStatement sql = null;
        try {
            sql = conn.prepareStatement("select " + SELECT_COLUMNS + " from "
                + TABLE_NAME + " where book_name_lc=lower(?) and book_type=? ");
            sql.setString(1, StringUtilities.safeTrim(bookName));
            sql.setString(2, BookType.SHARED.getCode());
            ResultSet rs = sql.executeQuery();
            if (!rs.next()){
                throw new NoDataFoundException("No Address Book data found: " + bookName);
            }
            return currentRowToVO(rs, false);
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }

    /**
     * The personal book is found by matching book_name_lc to the user's id as decimal text
     * together with the PERSONAL type; for example, user 42 matches the value '42'. No match
     * throws NoDataFoundException carrying the user's name.
     */
    protected static AddressBookVO getPersonalAddressBook(Connection conn, WebUserVO webUser) 
        throws DAOException{
        PreparedStatement sql = null;
        try {
            sql = conn.prepareStatement("select " + SELECT_COLUMNS + " from "
                + TABLE_NAME + " where book_name_lc=? and book_type=? ");
            sql.setString(1, Integer.toString(webUser.getId()));
            sql.setString(2, BookType.PERSONAL.getCode());
            ResultSet rs = sql.executeQuery();
            if (!rs.next()){
                throw new NoDataFoundException("No Personal Address Book data found: " + webUser.getName());
            }
            return currentRowToVO(rs, false);
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }

    /**
     * Lists the shared books in the user's own domain that the user reaches either through a
     * direct entry in dpa_addr_book_wu_map or through any group the user belongs to, ordered by
     * lowercased name. Because both paths are IN tests, a book reachable both ways appears only
     * once.
     */
    protected static List<AddressBookVO> getSharedAddressBooks(Connection conn, WebUserVO webUser) 
        throws DAOException{
        PreparedStatement sql = null;
        try {
            List<AddressBookVO> addressBooks = new ArrayList<AddressBookVO>();
            sql = conn.prepareStatement(" select " + SELECT_COLUMNS + " from "
                + TABLE_NAME + " where book_type=? and domain_id=? and (  book_id in " +
                "(select book_id from dpa_addr_book_wu_map where user_id=?) or  book_id in " +
                "(select book_id from dpa_addr_book_wugroup_map where group_id in (" +
                "       select group_id from dpa_web_user_group where user_id=? ) ) )  order by book_name_lc asc");
            sql.setString(1, BookType.SHARED.getCode());
            // The user id is bound twice, once for the direct map and once for the
            // group-membership lookup.
            sql.setInt(2, webUser.getDomain().getId());
            sql.setInt(3, webUser.getId());
            sql.setInt(4, webUser.getId());
            ResultSet rs = sql.executeQuery();
            while (rs.next()){
                addressBooks.add(currentRowToVO(rs, false));
            }
            return addressBooks;
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }

    /**
     * Counts the same set that getSharedAddressBooks lists, so the two WHERE clauses must be
     * changed together.
     */
    protected static int getSharedAddressBookCount(Connection conn, WebUserVO webUser) 
        throws DAOException{
        PreparedStatement sql = null;
        try {
            sql = conn.prepareStatement(" select count(*) from "
                + TABLE_NAME + " where book_type=? and domain_id=? and (  book_id in " +
                "(select book_id from dpa_addr_book_wu_map where user_id=?) or  book_id in " +
                "(select book_id from dpa_addr_book_wugroup_map where group_id in (" +
                "       select group_id from dpa_web_user_group where user_id=? ) ) ) ");
            sql.setString(1, BookType.SHARED.getCode());
            sql.setInt(2, webUser.getDomain().getId());
            sql.setInt(3, webUser.getId());
            sql.setInt(4, webUser.getId());
            ResultSet rs = sql.executeQuery();
            // A count(*) without GROUP BY returns exactly one row, so this branch is reached only
            // on an unexpected empty result.
            if (!rs.next()){
                throw new NoDataFoundException(
                    "No data found counting shared address books for web user.");
            }
            return rs.getInt(1);
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }

    /**
     * Returns every shared book of the domain regardless of user access, without counts and
     * without ORDER BY, so the row order is left to the database.
     */
    protected static List<AddressBookVO> getAllSharedAddressBooks(Connection conn, DomainVO domainVO) 
        throws DAOException{
        PreparedStatement sql = null;
        try {
            List<AddressBookVO> addressBooks = new ArrayList<AddressBookVO>();
            sql = conn.prepareStatement("select " + SELECT_COLUMNS + " from "
                + TABLE_NAME + " where domain_id=? and book_type=?");
            sql.setInt(1, domainVO.getId());
            sql.setString(2, BookType.SHARED.getCode());
            ResultSet rs = sql.executeQuery();
            while (rs.next()){
                addressBooks.add(currentRowToVO(rs, false));
            }
            return addressBooks;
        } catch (SQLException sqlException) {
            if(RDBMSDataSource.isDataIntegrityException(sqlException)){
                throw new DataIntegrityException(sqlException);
            } else {
                throw new DAOException(sqlException.getMessage(), sqlException);
            }
        } finally {
            RDBMSDataSource.closeStatement(sql);
        }
    }
}
