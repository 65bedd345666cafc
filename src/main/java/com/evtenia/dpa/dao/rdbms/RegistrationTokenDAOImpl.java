/*
 * Stores and looks up invitation rows in the dpa_wu_reg_req table over JDBC, mapping each row to
 * or from a RegistrationTokenVO. One shared instance is handed out through a lazily loaded holder
 * class. Each public method takes a connection from RDBMSDataSource, runs one prepared statement
 * and releases it in a finally block; the two methods that accept a caller's Connection close only
 * their own statement. SQL failures are wrapped in DAOException, and on writes a constraint
 * violation recognised by RDBMSDataSource becomes DataIntegrityException. Rows with user_id 0 are
 * the ones the pending-invitation queries return and the only ones updateUserId changes.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RegistrationTokenDAOImpl
    implements RegistrationTokenDAO
{
    /**
     * The private constructor means getInstance is the only way to obtain an instance.
     */
    private RegistrationTokenDAOImpl()
    {
        super();
    }
    
    /**
     * The JVM initialises this nested class only on the first call to getInstance, and class
     * initialisation runs once under the JVM's lock, so INSTANCE is created lazily, exactly once,
     * without explicit synchronisation.
     */
    private static class RegistrationTokenDAOImplHolder
    {
        public final static RegistrationTokenDAOImpl INSTANCE = new RegistrationTokenDAOImpl();
    }
    
    public final static RegistrationTokenDAOImpl getInstance()
    {
        return RegistrationTokenDAOImplHolder.INSTANCE;
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.RegistrationTokenDAO#getDetails(java.lang.String)
     */
    public RegistrationTokenVO getDetails( String token )
        throws DAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        
        // The order of this select list fixes the column indexes read below; adding or reordering
        // a column means shifting every later getXxx(++x) call.
        String query = 
        "select token, email, created_on, invited_by, " +
        "virtual_file_id, recipient_id, " + 
        "user_id, verification_code, " +
        "invited_by_id, gdi_id, gdi_role_id, gdi_shared_name," +
        "sf_id, sf_permissions, sf_name, sf_subfolder_access " +
        "from dpa_wu_reg_req where token=?";
        
        try
        {
            conn = RDBMSDataSource.getConnection();
            stmt = conn.prepareStatement( query );
            stmt.setString(1, token );
            ResultSet rs = stmt.executeQuery();
            // A missing token is reported as NoDataFoundException rather than as a null return, so
            // callers must handle the exception.
            if( !rs.next() )
                throw new NoDataFoundException("No Record(s) Found");
            
            RegistrationTokenVO vo = new RegistrationTokenVO();
            // x is pre-incremented before every read, so the first read uses index 1 (token) and
            // the last uses index 16 (sf_subfolder_access), following the select list one column
            // per call.
            int x = 0;
            vo.setToken( rs.getString(++x) );
            vo.setEmailAddress( rs.getString(++x) );
            Timestamp ts = rs.getTimestamp(++x);
            vo.setCreatedOn( ts );
            vo.setInvitedBy( rs.getString(++x) );
            vo.setVirtualFileId( rs.getInt(++x) );
            vo.setRecipientId( rs.getString(++x) );
            vo.setUserId( rs.getInt(++x) );
            vo.setVerificationCode( rs.getString(++x) );
            vo.setInvitedById( rs.getInt(++x));
            vo.setGoDriveItemId(rs.getInt(++x));
            vo.setGoDriveRoleId(rs.getInt(++x));
            String s1 = rs.getString(++x);
            vo.setGoDriveItemSharedName(s1);
            vo.setShareFolderId(rs.getInt(++x));
            vo.setPermissions(rs.getInt(++x));
            vo.setShareName(rs.getString(++x));
            String s2 = rs.getString(++x);
            // The stored subfolder flag is a string converted by RDBMSUtilities; insert writes it
            // with the matching getBooleanAsString.
            vo.setSubfolderAccess(RDBMSUtilities.getStringAsBoolean(s2));
            
            return vo;
        }
        catch( DAOException e )
        {
            // Rethrown as is so a DAOException raised inside the try is not wrapped a second time
            // by the SQLException handler.
            throw e;
        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally
        {
            // Runs on success and on every exception, returning the connection and statement even
            // when the lookup throws.
            RDBMSDataSource.close( conn, stmt );
        }
    }
    
    /**
     * @see com.evtenia.dpa.dao.RegistrationTokenDAO#getRegistrationTokenByVerificationCode(java.lang.String)
     */
    public RegistrationTokenVO getRegistrationTokenByVerificationCode( String verCode )
        throws DAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        
        final String query = 
            "select token, email, created_on, invited_by, " +
            "virtual_file_id, recipient_id, " +
            "user_id, verification_code, " +
            "invited_by_id, gdi_id, gdi_role_id, gdi_shared_name," +
            "sf_id, sf_permissions, sf_name, sf_subfolder_access " +
            "from dpa_wu_reg_req where verification_code=?";
        
        try
        {
            conn = RDBMSDataSource.getConnection();
            stmt = conn.prepareStatement( query );
            stmt.setString(1, verCode );
            ResultSet rs = stmt.executeQuery();
            if( !rs.next() )
                throw new NoDataFoundException("No Record(s) Found");
            
            RegistrationTokenVO vo = new RegistrationTokenVO();
            int x = 0;
            vo.setToken( rs.getString(++x) );
            vo.setEmailAddress( rs.getString(++x) );
            Timestamp ts = rs.getTimestamp(++x);
            vo.setCreatedOn( ts );
            vo.setInvitedBy( rs.getString(++x) );
            vo.setVirtualFileId( rs.getInt(++x) );
            vo.setRecipientId( rs.getString(++x) );
            vo.setUserId( rs.getInt(++x) );
            vo.setVerificationCode( rs.getString(++x) );
            vo.setInvitedById( rs.getInt(++x));
            vo.setGoDriveItemId(rs.getInt(++x));
            vo.setGoDriveRoleId(rs.getInt(++x));
            String s1 = rs.getString(++x);
            vo.setGoDriveItemSharedName(s1);
            vo.setShareFolderId(rs.getInt(++x));
            vo.setPermissions(rs.getInt(++x));
            vo.setShareName(rs.getString(++x));
            String s2 = rs.getString(++x);
            vo.setSubfolderAccess(RDBMSUtilities.getStringAsBoolean(s2));

            return vo;
        }
        catch( DAOException e )
        {
            throw e;
        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }
    }

    /**
     * Passing a null email drops the email filter, so this returns every pending invitation
     * created after since, oldest first.
     */
    public List<RegistrationTokenVO> getInvitations(Timestamp since) throws DAOException
    {
        return findInvitations(null, since);
    }
    
    /**
     * Passing a null timestamp drops the date filter, so every pending invitation for this email
     * address is returned, in no guaranteed order.
     */
    public List<RegistrationTokenVO> findInvitation(String userEmailAddr) throws DAOException
    {
        return findInvitations(userEmailAddr, null);
    }

    /**
     * Builds the WHERE clause from whichever arguments are non-null; the base condition keeps only
     * rows with an inviter name and user_id 0. With both arguments null every such row is
     * returned.
     */
    public List<RegistrationTokenVO> findInvitations(String userEmailAddr, Timestamp since) throws DAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        List<RegistrationTokenVO> arr = new ArrayList<RegistrationTokenVO>(25);

        try {
            conn = RDBMSDataSource.getConnection();

            String queryStr = 
                "select token, email, created_on, invited_by, " +
                    "virtual_file_id, recipient_id, " +
                    "user_id, verification_code, " +
                    "invited_by_id, gdi_id, gdi_role_id, gdi_shared_name," +
                    "sf_id, sf_permissions, sf_name, sf_subfolder_access " +
                    "from dpa_wu_reg_req where invited_by is not null and user_id=0";
            

            if (userEmailAddr != null) {
                queryStr += " and email=?";
            }

            // The ORDER BY is attached together with the date filter, so rows are sorted by
            // created_on only when since is given.
            if (since != null) {
                queryStr += " and created_on>? order by created_on asc";
            }

            stmt = conn.prepareStatement(queryStr);

            // Parameter indexes follow the order the conditions were appended: with only an email
            // it is index 1; with only since the timestamp is index 1; with both, email is 1 and
            // the timestamp is 2.
            int x = 0;
            if (userEmailAddr != null) stmt.setString(++x, userEmailAddr);
            if (since != null) stmt.setTimestamp(++x, since);

            ResultSet rs = stmt.executeQuery();
            // An empty result raises NoDataFoundException instead of returning an empty list,
            // unlike findPendingInvitations.
            if (!rs.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }

            // A do-while is used because the check above has already advanced the cursor onto the
            // first row; a plain while(rs.next()) would skip it.
            do {

                RegistrationTokenVO vo = new RegistrationTokenVO();
                // The column counter is reset for each row so every row is read from index 1
                // again.
                x = 0;
                vo.setToken(rs.getString(++x));
                vo.setEmailAddress(rs.getString(++x));
                vo.setCreatedOn(rs.getTimestamp(++x));
                vo.setInvitedBy(rs.getString(++x));
                vo.setVirtualFileId(rs.getInt(++x));
                vo.setRecipientId(rs.getString(++x));
                vo.setUserId(rs.getInt(++x));
                vo.setVerificationCode(rs.getString(++x));
                vo.setInvitedById(rs.getInt(++x));
                vo.setGoDriveItemId(rs.getInt(++x));
                vo.setGoDriveRoleId(rs.getInt(++x));
                vo.setGoDriveItemSharedName(rs.getString(++x));
                vo.setShareFolderId(rs.getInt(++x));
                vo.setPermissions(rs.getInt(++x));
                vo.setShareName(rs.getString(++x));
                vo.setSubfolderAccess(RDBMSUtilities.getStringAsBoolean(rs.getString(++x)));
                
                arr.add(vo);
            } while (rs.next());
        
            return arr;
        }
        catch( DAOException e )
        {
            throw e;
        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }
    }

    /**
     * Returns pending invitations for one GoDrive item, optionally limited to those created after
     * since and then sorted by created_on; an empty result gives an empty list rather than an
     * exception.
     */
    public List<RegistrationTokenVO> findPendingInvitations( int folder_id, Timestamp since)
            throws DAOException {
        Connection conn = null;
        PreparedStatement stmt = null;

        List<RegistrationTokenVO> arr = new ArrayList<RegistrationTokenVO>(25);
        try
        {
            conn = RDBMSDataSource.getConnection();

        // Only twelve columns are selected here, so the share-folder fields (sf_id,
        // sf_permissions, sf_name, sf_subfolder_access) are left at whatever defaults
        // RegistrationTokenVO has.
        String queryStr =
            "select token, email, created_on, invited_by, " +
                    "virtual_file_id, recipient_id, " +
                    "user_id, verification_code, " +
                    "invited_by_id, gdi_id, gdi_role_id, gdi_shared_name from dpa_wu_reg_req where invited_by is not null and user_id=0 and gdi_id=?";


        if ( since != null ) {
            queryStr += " and created_on>? order by created_on asc";
        }

        stmt = conn.prepareStatement(queryStr);

        int x = 0;
        // The item id is always parameter 1; the optional timestamp becomes parameter 2.
        stmt.setInt(++x, folder_id);

        if ( since != null ) stmt.setTimestamp(++x, since);

        ResultSet rs = stmt.executeQuery();
        while ( rs.next() ) {

            RegistrationTokenVO vo = new RegistrationTokenVO();
            x = 0;
            vo.setToken( rs.getString(++x) );
            vo.setEmailAddress( rs.getString(++x) );
            Timestamp ts = rs.getTimestamp(++x);
            vo.setCreatedOn( ts );
            vo.setInvitedBy( rs.getString(++x) );
            vo.setVirtualFileId( rs.getInt(++x) );
            vo.setRecipientId( rs.getString(++x) );
            vo.setUserId( rs.getInt(++x) );
            vo.setVerificationCode( rs.getString(++x) );
            vo.setInvitedById( rs.getInt(++x));
            vo.setGoDriveItemId(rs.getInt(++x));
            vo.setGoDriveRoleId(rs.getInt(++x));
            vo.setGoDriveItemSharedName(rs.getString(++x));
            arr.add(vo);
        }
        
        }
        catch( DAOException e )
        {
            throw e;
        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }

        // Reached only when no exception was thrown, after the finally block has released the
        // connection.
        return arr;
    }

    /**
     * Like the two-argument overload but also restricted to one inviter by invited_by_id, and
     * without the invited_by IS NOT NULL condition; parameters are item id (1), inviter id (2)
     * and, if given, since (3).
     */
    public List<RegistrationTokenVO> findPendingInvitations( int folder_id, int invitedById, Timestamp since )
        throws DAOException {
        
        Connection conn = null;
        PreparedStatement stmt = null;

        List<RegistrationTokenVO> arr = new ArrayList<RegistrationTokenVO>(25);
        try
        {
            conn = RDBMSDataSource.getConnection();

        String queryStr =
            "select token, email, created_on, invited_by, " +
                    "virtual_file_id, recipient_id, " +
                    "user_id, verification_code, " +
                    "invited_by_id, gdi_id, gdi_role_id, gdi_shared_name from dpa_wu_reg_req where user_id=0 and gdi_id=? and invited_by_id = ?";


        if ( since != null ) {
            queryStr += " and created_on>? order by created_on asc";
        }

        stmt = conn.prepareStatement(queryStr);

        int x = 0;
        stmt.setInt(++x, folder_id);
        stmt.setInt(++x, invitedById);

        if ( since != null ) stmt.setTimestamp(++x, since);

        ResultSet rs = stmt.executeQuery();
        while ( rs.next() ) {

            RegistrationTokenVO vo = new RegistrationTokenVO();
            x = 0;
            vo.setToken( rs.getString(++x) );
            vo.setEmailAddress( rs.getString(++x) );
            Timestamp ts = rs.getTimestamp(++x);
            vo.setCreatedOn( ts );
            vo.setInvitedBy( rs.getString(++x) );
            vo.setVirtualFileId( rs.getInt(++x) );
            vo.setRecipientId( rs.getString(++x) );
            vo.setUserId( rs.getInt(++x) );
            vo.setVerificationCode( rs.getString(++x) );
            vo.setInvitedById( rs.getInt(++x));
            vo.setGoDriveItemId(rs.getInt(++x));
            vo.setGoDriveRoleId(rs.getInt(++x));
            vo.setGoDriveItemSharedName(rs.getString(++x));
            arr.add(vo);
        }

        }
        catch( DAOException e )
        {
            throw e;
        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }

        return arr;
    }

    /**
     * Finds pending invitations created after since across several GoDrive items in one query and
     * fills in only the item id, inviter id and email of each result.
     */
    public List<RegistrationTokenVO> getPendingInvitationItems(List<GoDriveItemVO> folders, Timestamp since)
        throws DAOException {
        
        Connection conn = null;
        PreparedStatement stmt = null;
        List<RegistrationTokenVO> arr = new ArrayList<RegistrationTokenVO>(25);

        // A null or empty list returns the empty list without touching the database, which also
        // avoids building an empty IN () clause.
        if ( folders == null || folders.size() <= 0) return arr;

        try {
            conn = RDBMSDataSource.getConnection();

            String queryStr =
                "select gdi_id, invited_by_id, email from dpa_wu_reg_req where user_id = 0 and created_on > ? and gdi_id in (";

            // Appends one placeholder per folder; for three folders the clause ends as gdi_id in
            // (?,?,?).
            for(int x = 0; x < folders.size(); x++)
            {
                if (x==0)
                    queryStr = queryStr + "?";
                else
                    queryStr = queryStr + ",?";
            }

            queryStr += ")";

            stmt = conn.prepareStatement(queryStr);

            int x =0;
            // The timestamp takes index 1, so the folder ids fill indexes 2 to folders.size()+1 in
            // list order; for three folders they go to 2, 3 and 4.
            stmt.setTimestamp(++x, since);

            for(GoDriveItemVO f : folders)
                stmt.setInt(++x, f.getItemId());


            ResultSet rs = stmt.executeQuery();
            while ( rs.next() ) {
                RegistrationTokenVO vo = new RegistrationTokenVO();
                x=0;
                vo.setGoDriveItemId(rs.getInt(++x));
                vo.setInvitedById(rs.getInt(++x));
                vo.setEmailAddress(rs.getString(++x));

                arr.add(vo);
            }

        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }

        return arr;
    }

    /**
     * Counts pending invitations for one item created after since; a count query always yields one
     * row, and retval stays 0 if none is returned.
     */
    public int getPendingInvitationCountByItem(int folder_id, Timestamp since) throws DAOException {

        Connection conn = null;
        PreparedStatement stmt = null;
        int retval = 0;

        try
        {
            conn = RDBMSDataSource.getConnection();

            String queryStr = "select count(*) from dpa_wu_reg_req where user_id = 0 and gdi_id = ? and created_on > ?";

            stmt = conn.prepareStatement(queryStr);

            int x = 0;
            stmt.setInt(++x, folder_id);
            stmt.setTimestamp(++x, since);

            ResultSet rs = stmt.executeQuery();
            if ( rs.next() ) {
                x = 0;
                retval = rs.getInt(++x);
            }

        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }

        return retval;
    }

    /**
     * @see com.evtenia.dpa.dao.RegistrationTokenDAO#insert(com.evtenia.dpa.dao.RegistrationTokenVO)
     */
    public int insert( RegistrationTokenVO vo )
        throws DAOException
    {
        Connection conn = null;
        int addedRows = 0;
        try
        {
        	conn = RDBMSDataSource.getConnection();
        	addedRows = insert(conn, vo);
        }
        finally
        {
            RDBMSDataSource.closeConnection( conn );
        }

        return addedRows;
    }
    
    /**
     * The caller owns conn and must close it; this method closes only its statement, so the insert
     * can share a connection with other work the caller does.
     */
    public int insert( Connection conn, RegistrationTokenVO vo )throws DAOException
    {
        PreparedStatement stmt = null;
        // created_on is set by the database clock, not from the VO, and invited_by is stored
        // lower-cased; the fifteen placeholders are bound below in column order, skipping
        // created_on.
        final String query = 
            "insert into dpa_wu_reg_req(token, email, created_on, invited_by, " +
            "virtual_file_id, recipient_id, " +
            "user_id, verification_code, " +
            "invited_by_id, gdi_id, gdi_role_id, gdi_shared_name," +
            "sf_id, sf_permissions, sf_name, sf_subfolder_access) " +
            "values(?, ?, " +
            "current_timestamp, lower(?), " +
            "?, ?, " +
            "?, ?, ?, ?, ?, ?,?, ?, ?, ?)";
        
        try
        {
        	stmt = conn.prepareStatement( query );
            int x = 0;
            stmt.setString(++x, vo.getToken() );
            stmt.setString(++x, vo.getEmailAddress() );
            stmt.setString(++x, vo.getInvitedBy() );
            stmt.setInt(++x, vo.getVirtualFileId() );
            stmt.setString(++x, vo.getRecipientId() );
            stmt.setInt(++x, vo.getUserId() );
            stmt.setString(++x, vo.getVerificationCode() );
            stmt.setInt(++x, vo.getInvitedById());
            stmt.setInt(++x, vo.getGoDriveItemId());
            stmt.setInt(++x, vo.getGoDriveRoleId());
            stmt.setString(++x, vo.getGoDriveItemSharedName());
            stmt.setInt(++x, vo.getShareFolderId());
            stmt.setInt(++x, vo.getPermissions());
            stmt.setString(++x, vo.getShareName());
            stmt.setString(++x, RDBMSUtilities.getBooleanAsString(vo.isSubfolderAccess()));

            return stmt.executeUpdate();
        }
        catch( SQLException sqe ){
        	// Lets callers tell a constraint violation, such as a duplicate key, from other SQL
        	// failures by catching DataIntegrityException.
        	if(RDBMSDataSource.isDataIntegrityException(sqe))
        		throw new DataIntegrityException(sqe);
        	throw new DAOException(sqe);
        }
        finally
        {
        	RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * @see com.evtenia.dpa.dao.RegistrationTokenDAO#updateUserId(com.evtenia.dpa.dao.RegistrationTokenVO)
     */
    public int updateUserId( RegistrationTokenVO vo )
        throws DAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        
        String query = "update dpa_wu_reg_req set user_id=? " +
                    "where lower(email)=lower(?) and user_id=0";
        
        try
        {
            conn = RDBMSDataSource.getConnection();
            stmt = conn.prepareStatement( query );
            int x=0;
            stmt.setInt(++x, vo.getUserId() );
            stmt.setString( ++x, vo.getEmailAddress() );
            return stmt.executeUpdate();
        }
        catch( SQLException sqe ){
        	if(RDBMSDataSource.isDataIntegrityException(sqe))
        		throw new DataIntegrityException(sqe);
        	throw new DAOException(sqe);
        }        
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }
    }

    /**
     * Stores the VO's verification code on the row with the VO's token, first replacing the code
     * with a random UUID string until no row already holds it, so the VO may come back with a
     * different code than was passed in.
     */
    public int updateVerificationCode( RegistrationTokenVO vo )
            throws DAOException{
        Connection conn = null;
        PreparedStatement stmt = null;

        String query = "update dpa_wu_reg_req set verification_code=? " +
                "where token=?";
        
        try
        {
            conn = RDBMSDataSource.getConnection();

            // The check counts every row, including the one being updated, so a code already
            // stored on this same token is also replaced. The uniqueness check and the update are
            // separate statements on the same connection.
            while(!isVerificationCodeUnique(vo.getVerificationCode(), conn))
                vo.setVerificationCode(UUID.randomUUID().toString());

            stmt = conn.prepareStatement( query );
            int x=0;
            stmt.setString(++x, vo.getVerificationCode() );
            stmt.setString( ++x, vo.getToken() );
            return stmt.executeUpdate();
        }
        catch( SQLException sqe ){
        	if(RDBMSDataSource.isDataIntegrityException(sqe))
        		throw new DataIntegrityException(sqe);
        	throw new DAOException(sqe);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }
    }

    /**
     * Returns true when no row has this verification code; it uses the caller's connection and
     * closes only its own statement.
     */
    private boolean isVerificationCodeUnique(String verificationCode, Connection conn)
            throws SQLException {

        PreparedStatement stmt = null;

        try {
            String query = "select token from dpa_wu_reg_req where verification_code=?";

            stmt = conn.prepareStatement(query);
            stmt.setString(1, verificationCode );
            ResultSet rs = stmt.executeQuery();
            return !rs.next();
        } finally {
            if ( stmt != null ) RDBMSDataSource.closeStatement( stmt );
        }
    }
    
    /**
     * @see com.evtenia.dpa.dao.RegistrationTokenDAO#delete(java.lang.String)
     */
    public int delete( String token )
        throws DAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        int recCnt = 0;
        
        try
        {
            conn = RDBMSDataSource.getConnection();

            // Must run before the delete below, because its subquery reads virtual_file_id from
            // the invitation row that the delete removes.
            cleanUpVirtualFile(conn, token);
            
            String query = "delete from dpa_wu_reg_req where token=?";
            stmt = conn.prepareStatement( query );
            stmt.setString( 1, token );
            recCnt = stmt.executeUpdate();
        }
        catch( Throwable ih ){
        	throw new DAOException(ih.getMessage(),ih);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }
        
        return recCnt;
    }

    /**
     * @see com.evtenia.dpa.dao.RegistrationTokenDAO#purge(java.sql.Timestamp)
     */
    public int purge( Timestamp tokenCreationTime )
        throws DAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        int recCnt = 0;
        
        try
        {
            conn = RDBMSDataSource.getConnection();
            String query = "delete from dpa_wu_reg_req where created_on<?";            
            stmt = conn.prepareStatement( query );
            stmt.setTimestamp( 1, tokenCreationTime );
            recCnt = stmt.executeUpdate();
        }
        catch( Throwable ih ){
        	throw new DAOException(ih.getMessage(),ih);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }
        
        return recCnt;
    }

    /**
     * @see com.evtenia.dpa.dao.RegistrationTokenDAO#getExpiredTokensForPurging(java.sql.Timestamp)
     */
    public List<RegistrationTokenVO> getExpiredTokensForPurging( Timestamp tokenCreationTime )
        throws DAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        String query = 
            "select token, email, created_on, invited_by, " +
            "virtual_file_id, recipient_id, " +
            "user_id, verification_code, " +
            "invited_by_id, gdi_id, gdi_role_id, gdi_shared_name, " +
            "sf_id, sf_permissions, sf_name, sf_subfolder_access " +
            "from dpa_wu_reg_req where created_on<? and user_id=0";
    
        try
        {
            conn = RDBMSDataSource.getConnection();
            stmt = conn.prepareStatement( query );
            
            int idx = 0;
            stmt.setTimestamp( ++idx, tokenCreationTime );
            
            ResultSet rset = stmt.executeQuery();
            List<RegistrationTokenVO> arr = new ArrayList<RegistrationTokenVO>(25);
            
            while( rset.next() )
            {
                idx = 0;
                RegistrationTokenVO vo = new RegistrationTokenVO();
                vo.setToken( rset.getString(++idx) );
                vo.setEmailAddress( rset.getString(++idx) );
                vo.setCreatedOn( rset.getTimestamp(++idx) );
                vo.setInvitedBy( rset.getString(++idx) );
                vo.setVirtualFileId( rset.getInt(++idx) );
                vo.setRecipientId( rset.getString(++idx) );
                vo.setUserId( rset.getInt(++idx) );
                vo.setVerificationCode( rset.getString(++idx) );
                vo.setInvitedById( rset.getInt(++idx));
                vo.setGoDriveItemId(rset.getInt(++idx));
                vo.setGoDriveRoleId(rset.getInt(++idx));
                vo.setGoDriveItemSharedName(rset.getString(++idx));
                vo.setShareFolderId(rset.getInt(++idx));
                vo.setPermissions(rset.getInt(++idx));
                vo.setShareName(rset.getString(++idx));
                vo.setSubfolderAccess(RDBMSUtilities.getStringAsBoolean(rset.getString(++idx)));
                
                arr.add( vo );
            }
            
            return arr;
        }
        catch( DAOException e )
        {
            throw e;
        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally
        {
            RDBMSDataSource.close( conn, stmt );
        }
    }

    /**
     * Deletes the dpa_virtual_file row referenced by this token's invitation, but only when
     * virtual_file_id is positive and the invitation still has user_id 0; otherwise nothing is
     * deleted.
     */
    private void cleanUpVirtualFile(Connection conn, String token) throws SQLException {

        PreparedStatement stmt = null;

        try
        {
            final String query = "delete from dpa_virtual_file where vf_id " +
                    "in (select virtual_file_id from dpa_wu_reg_req where token=? and virtual_file_id > 0 and user_id=0)";

            stmt = conn.prepareStatement(query);
            stmt.setString(1, token );
            stmt.executeUpdate();

        } finally {
            RDBMSDataSource.closeStatement( stmt );
        }
    }

    /**
     * Sets the role id on the row for token using the caller's connection, which stays open; only
     * the statement is closed here.
     */
    public void updateGoDriveRoleId(Connection conn, String token, int gd_role_id) throws DAOException {
        
        PreparedStatement stmt = null;

        try {

            final String query = "update dpa_wu_reg_req set gdi_role_id=? where token=?";

            stmt = conn.prepareStatement( query );
            int x=0;
            stmt.setInt(++x, gd_role_id );
            // Advancing x separately and then binding gives the same index 2 as ++x would.
            ++x;
            stmt.setString(x, token );
            stmt.executeUpdate();
        }
        catch( SQLException sqe ){
        	throw new DAOException(sqe);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

}
