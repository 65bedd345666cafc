/*
 * JDBC access to the dpa_pesit_ptr table of PeSIT partners. Lookups by partner id, by owning user
 * id, by requester id (optionally limited to a domain through the web user table), and by a list
 * of ids or a domain id all select ALL_COLUMNS. Each row is turned into a PesitPartnerVO by
 * resultSetToVo. Inserts and updates also keep requester_id_lc, the lower-cased requester id that
 * find matches on. SQL errors become DAOException, except data integrity violations on insert and
 * update, which become PesitRequesterIdDataIntegrityException.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PesitPartnerDAOImpl {

	/**
	 * resultSetToVo reads these columns by position, so adding or reordering a column here means
	 * changing both places.
	 */
	private static final String ALL_COLUMNS=
			   "p.partner_id, "+
			   "p.user_id, "+
			   "p.preconnect_id, "+
			   "p.preconnect_password, "+
			   "p.preconnect_pwd_alg, "+
			   "p.requester_id, "+
			   "p.requester_password, "+
			   "p.requester_pwd_alg, "+
			   "p.restart_supported, "+
			   "p.sync_window, "+
			   "p.sync_interval ";
	
	/**
	 * Joins each partner to its owning web user, so that filters can use the alias w, such as
	 * w.domain_id.
	 */
	private static final String WEBUSER_INNER_JOIN =
			" inner join dpa_web_user w on p.user_id = w.user_id ";

	public static final String TABLE_NAME = "dpa_pesit_ptr";
	
	/**
	 * Only the first matching row is used. If no row matches, the statement is closed in the
	 * finally block and NoDataFoundException is thrown.
	 */
	protected static PesitPartnerVO getDetails(final Connection conn,int partnerId) throws DAOException {
		String sql = "select "+ALL_COLUMNS+" "+
				" from "+TABLE_NAME+" p "+
				" where p.partner_id=? ";
		PreparedStatement pstmt=null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,partnerId);
			
			ResultSet rs = pstmt.executeQuery();
			if(rs.next())
				return resultSetToVo(rs);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}
		finally{RDBMSDataSource.closeStatement(pstmt);}
		
		throw new NoDataFoundException("No Record(s) Found");
	}
	
	/**
	 * Works like getDetails but is keyed on the owning user id. If a user has several partners,
	 * whichever row the database returns first is taken.
	 */
	protected static PesitPartnerVO getPartner(final Connection conn,int userId) throws DAOException {
		String sql = "select "+ALL_COLUMNS+" "+
				" from "+TABLE_NAME+" p "+
				" where p.user_id=? ";
		PreparedStatement pstmt=null;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,userId);
			ResultSet rs = pstmt.executeQuery();
			if(rs.next())
				return resultSetToVo(rs);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}
		finally{RDBMSDataSource.closeStatement(pstmt);}
		
		throw new NoDataFoundException("No Record(s) Found");
	}
	
	/**
	 * Matches the lower-cased requesterId against requester_id_lc, so the lookup ignores case, and
	 * a null requesterId fails on toLowerCase. With a domain, the web user join and a domain
	 * clause built by RDBMSUtilities on alias w are appended.
	 */
	protected static PesitPartnerVO find(final Connection conn,String requesterId,DomainVO domain) throws DAOException {
		String sql = "select "+ALL_COLUMNS+" "+
				" from "+TABLE_NAME+" p ";
		if(domain!=null)
			sql+=WEBUSER_INNER_JOIN;
		
		sql+=
		" where p.requester_id_lc=? ";
		
		if(domain!=null)
			sql+=RDBMSUtilities.getDomainWhereClause(Arrays.asList(domain),true,true,"w");
		
		PreparedStatement pstmt=null;
		try {
			pstmt = conn.prepareStatement(sql);
			int c = 0;
			pstmt.setString(++c, requesterId.toLowerCase());
			// At this point c is 1, the count of parameters already bound, and it is handed to
			// addDomainParameters together with the domain values.
			if(domain!=null)
				RDBMSUtilities.addDomainParameters(c, pstmt, Arrays.asList(domain));
			
			ResultSet rs = pstmt.executeQuery();
			if(rs.next())
				return resultSetToVo(rs);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}
		finally{RDBMSDataSource.closeStatement(pstmt);}
		
		throw new NoDataFoundException("PeSIT Partner not found.");
	}
	
	protected static List<PesitPartnerVO> getBasicPartners(final Connection conn,List<Integer> partnerIds) throws DAOException {
		List<PesitPartnerVO> partners = new ArrayList<PesitPartnerVO>();
		PreparedStatement ps = null;
		try {
			String sql = "select "+ALL_COLUMNS+" "+
					" from "+TABLE_NAME+" p";
			
			// An empty id list returns the empty list without running any query.
			if(CollectionsUtilities.isEmpty(partnerIds))return partners;
			// Builds one OR term per id. For ids [4, 9] the clause is "where p.partner_id = ? or
			// p.partner_id = ? ", with 4 bound to parameter 1 and 9 to parameter 2. A repeated id
			// only repeats a term, so each row still comes back once.
			sql+=" where ";
			int i = 0;
			for(Integer id:partnerIds){
				if(i!=0)sql+="or ";
				sql+="p.partner_id = ? ";
				i++;
			}
			ps = conn.prepareStatement(sql);
			i = 0;
			for(Integer id:partnerIds){
				ps.setInt(++i, id);
			}
			
			for (ResultSet rs = ps.executeQuery(); rs.next();)
				partners.add(resultSetToVo(rs));
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		return partners;
	}
	
	/**
	 * Returns every partner whose owning web user belongs to domainId; an unknown domain gives an
	 * empty list.
	 */
	protected static List<PesitPartnerVO> getBasicPartners(final Connection conn,int domainId) throws DAOException {
		List<PesitPartnerVO> partners = new ArrayList<PesitPartnerVO>();
		PreparedStatement ps = null;
		try {
			String sql = "select "+ALL_COLUMNS+" "+
					" from "+TABLE_NAME+" p "+
					WEBUSER_INNER_JOIN+
					" where w.domain_id = ?";
			
			ps = conn.prepareStatement(sql);
			int i = 0;
			ps.setInt(++i, domainId);
			for (ResultSet rs = ps.executeQuery(); rs.next();)
				partners.add(resultSetToVo(rs));
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		return partners;
	}
	
	protected static int insert(final Connection conn,int userId,PesitPartnerVO partner) throws DAOException{
		String sql = "insert into "+TABLE_NAME+" (partner_id, "
		+ "user_id,"
		+ "preconnect_id, "
		+ "preconnect_password, "
		+ "preconnect_pwd_alg, "
		+ "requester_id, "
		+ "requester_password, "
		+ "requester_pwd_alg, "
		+ "restart_supported, "
		+ "sync_window, "
		+ "sync_interval, "
		+ "requester_id_lc) "
		+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		PreparedStatement pstmt = null;
		int nextId = 0;
		try {
			pstmt = conn.prepareStatement(sql);
			// The new partner_id comes from the sequence named after the table and is returned to
			// the caller; it is not set on the VO.
			nextId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
			int i = 0;
			pstmt.setInt(++i, nextId);
			pstmt.setInt(++i, userId);
			pstmt.setString(++i, partner.getPreconnectId());
			pstmt.setString(++i, partner.getPreconnectPassword());
			// Both hash algorithm values must be non-null, or getCode() fails.
			pstmt.setInt(++i,partner.getPreconnectPasswordHashAlgorithm().getCode());
			pstmt.setString(++i, partner.getRequesterId());
			pstmt.setString(++i, partner.getRequesterPassword());
			pstmt.setInt(++i,partner.getRequesterPasswordHashAlgorithm().getCode());
			pstmt.setString(++i, RDBMSUtilities.getBooleanAsString(partner.isRestartSupported()));
			pstmt.setInt(++i, partner.getSyncWindow());
			pstmt.setInt(++i, partner.getSyncIntervalSize());
			// Keeps requester_id_lc in step with requester_id, because find searches this column.
			pstmt.setString(++i, partner.getRequesterId().toLowerCase());

			pstmt.executeUpdate();
		} catch (SQLException e) {
			// Integrity violations are raised as PesitRequesterIdDataIntegrityException, so
			// callers can tell them apart from other SQL failures.
			if(RDBMSDataSource.isDataIntegrityException(e)){
				throw new PesitRequesterIdDataIntegrityException(e);
			}
			else{
				throw new DAOException(e.getMessage(), e);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
		return nextId;
	}
	
	/**
	 * Rewrites every stored field except partner_id and user_id, selecting the row by
	 * partner.getPartnerId(). An id with no matching row updates nothing and raises no error.
	 */
	protected static void update(final Connection conn,PesitPartnerVO partner) throws DAOException{
		String sql = "update "+TABLE_NAME+" set "
				   + "preconnect_id=?, "
				   + "preconnect_password=?, "
				   + "preconnect_pwd_alg=?, "
				   + "requester_id=?, "
				   + "requester_password=?, "
				   + "requester_pwd_alg=?, "
				   + "restart_supported=?, "
				   + "sync_window=?, "
				   + "sync_interval=?, "
				   + "requester_id_lc=? "
				   + "where partner_id=?";
		
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(sql);
			int i = 0;
			pstmt.setString(++i, partner.getPreconnectId());
			pstmt.setString(++i, partner.getPreconnectPassword());
			pstmt.setInt(++i,partner.getPreconnectPasswordHashAlgorithm().getCode());
			pstmt.setString(++i, partner.getRequesterId());
			pstmt.setString(++i, partner.getRequesterPassword());
			pstmt.setInt(++i,partner.getRequesterPasswordHashAlgorithm().getCode());
			pstmt.setString(++i, RDBMSUtilities.getBooleanAsString(partner.isRestartSupported()));
			pstmt.setInt(++i, partner.getSyncWindow());
			pstmt.setInt(++i, partner.getSyncIntervalSize());
			pstmt.setString(++i, partner.getRequesterId().toLowerCase());
			pstmt.setInt(++i, partner.getPartnerId());

			pstmt.executeUpdate();
		} catch (SQLException e) {
			if(RDBMSDataSource.isDataIntegrityException(e)){
				throw new PesitRequesterIdDataIntegrityException(e);
			}
			else{
				throw new DAOException(e.getMessage(), e);
			}
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	protected static void delete(final Connection conn,int partnerId) throws DAOException {
		String sql = "delete from "+TABLE_NAME+" where partner_id = ?";
		
		PreparedStatement pstmt = null;
		int i = 0;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(++i,partnerId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally{RDBMSDataSource.closeStatement(pstmt);}
	}
	
	/**
	 * Deletes by owning user id, which removes every partner that user owns.
	 */
	protected static void deletePartner(final Connection conn,int userId) throws DAOException {
		String sql = "delete from "+TABLE_NAME+" where user_id = ?";
		
		PreparedStatement pstmt = null;
		int i = 0;
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(++i,userId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally{RDBMSDataSource.closeStatement(pstmt);}
	}
	
	protected static int getPartnerCount(final Connection conn,int userId)throws DAOException{
		// Counts the partners not owned by userId; the final return 0 only runs if no row comes
		// back.
		String sql = "select count(*) from "+TABLE_NAME+ " where user_id != ?";
		try(PreparedStatement pstmt=conn.prepareStatement(sql)){
			pstmt.setInt(1, userId);
			ResultSet rs = pstmt.executeQuery();
			if(rs.next())
				return rs.getInt(1);
		} catch (SQLException e) {
			throw new DAOException(e);
		}
		return 0;
	}
	
	/**
	 * Reads the columns by position in ALL_COLUMNS order, starting at 1.
	 */
	private static PesitPartnerVO resultSetToVo(ResultSet rs) throws SQLException {
		PesitPartnerVO vo = new PesitPartnerVO();

		int c = 0;
		vo.setPartnerId(rs.getInt(++c));
		vo.setWebUserId(rs.getInt(++c));
		vo.setPreconnectId(rs.getString(++c));
		vo.setPreconnectPassword(rs.getString(++c));
		PasswordHashAlgorithm pa=PasswordHashAlgorithm.parse(rs.getInt(++c));
		// A stored algorithm other than NOT_SPECIFIED marks the password as already hashed, which
		// keeps PesitPartnerDAO.save from hashing it again. Otherwise the hashed flag is left as
		// the new VO sets it.
		if(pa!=PasswordHashAlgorithm.NOT_SPECIFIED)
			vo.setPreconnectPasswordHashed(true);
		vo.setPreconnectPasswordHashAlgorithm(pa);
		vo.setRequesterId(rs.getString(++c));
		vo.setRequesterPassword(rs.getString(++c));
		pa=PasswordHashAlgorithm.parse(rs.getInt(++c));
		if(pa!=PasswordHashAlgorithm.NOT_SPECIFIED)
			vo.setRequesterPasswordHashed(true);
		vo.setRequesterPasswordHashAlgorithm(pa);
		vo.setRestartSupported(RDBMSUtilities.getStringAsBoolean(rs.getString(++c)));
		vo.setSyncWindow(rs.getInt(++c));
		vo.setSyncIntervalSize(rs.getInt(++c));

		return vo;
	}
	
}
