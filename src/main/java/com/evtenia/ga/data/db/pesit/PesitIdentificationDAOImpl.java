/*
 * Stores and reads rows of the dpa_pesit_identification table, each holding a numeric id, a server
 * id and a lower-cased copy of that server id. All methods are static, use the connection the
 * caller passes in, and wrap any SQLException in a DAOException that carries the same message.
 */
package com.evtenia.ga.data.db.pesit;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PesitIdentificationDAOImpl {

	private static final String TABLE_NAME = "dpa_pesit_identification";

	private static final String ALL_COLUMNS = "identification_id, "
			+ "server_id, "
			+ "server_id_lc";

	protected static void insert(Connection conn, PesitIdentificationVO idVo)
			throws DAOException {
		String sql = "insert into " + TABLE_NAME + " (" + ALL_COLUMNS
				+ ") values(?,?,?)";
		int nextId;
		// An id of zero or less means none has been assigned yet, so one is drawn from the table's
		// sequence and written back into the VO, where the caller can read it after the call.
		if (idVo.getId() <= 0) {
			nextId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
			idVo.setId(nextId);
		}
		try (PreparedStatement statement=conn.prepareStatement(sql)) {
			statement.setInt(1, idVo.getId());
			statement.setString(2, idVo.getServerId());
			// The server id must be non-null, because its lower-cased copy fills server_id_lc.
			statement.setString(3, idVo.getServerId().toLowerCase());
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
	}
	
	protected static List<PesitIdentificationVO> getServerIds(Connection conn) throws DAOException {
		String sql = "select "+ALL_COLUMNS+" from "+TABLE_NAME;
		try(PreparedStatement pstmt = conn.prepareStatement(sql)){
			ResultSet rs = pstmt.executeQuery();
			List<PesitIdentificationVO> serverIds = new ArrayList<>();
			while(rs.next()){
				PesitIdentificationVO idVo = new PesitIdentificationVO();
				idVo.setId(rs.getInt(1));
				// The server_id_lc column is selected but never read back into the VO.
				idVo.setServerId(rs.getString(2));
				serverIds.add(idVo);
			}
			return serverIds;
		}catch(SQLException e){
			throw new DAOException(e.getMessage(),e);
		}
	}
	
	protected static void deleteAllServerIds(Connection conn) throws DAOException {
		// Removes every row in the table, since the statement has no where clause.
		String sql = "delete from "+TABLE_NAME;
		try(Statement stmt = conn.createStatement()){
			stmt.execute(sql);
		}catch(SQLException e){
			throw new DAOException(e.getMessage(),e);
		}
	}

}
