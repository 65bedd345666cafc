/*
 * Inserts, lists and deletes notification rows through the caller's connection. The column order
 * in NOTIFICATION_TABLE_FIELDS fixes both the insert parameter indexes and the select column
 * indexes used below. Each method closes its statement in finally and wraps any failure, checked
 * or not, in DAOException.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class GoDriveEmailNotificationDAOImpl {
	
	private static final String NOTIFICATION_TABLE = "dpa_gd_notification";
	
	/**
	 * Order here must match the ++count sequence in insertNotification and getNotifications;
	 * reordering a column shifts every later index.
	 */
	private static final String NOTIFICATION_TABLE_FIELDS = 
			  "notification_id, "
			+ "sender_id, "
			+ "recipient_id, "
			+ "gdi_id, "
			+ "notification_type, "
			+ "notification_data";		
	
	protected static int insertNotification(Connection con, GoDriveEmailNotificationVO ob) throws DAOException{
		
		PreparedStatement pstmtInsertItem = null;
		try{
			// The id comes from a sequence keyed by the table name and is written back to ob
			// before the insert runs, so ob keeps it even if executeUpdate then fails.
			int newId = RDBMSDataSource.getNextIntForSequence(NOTIFICATION_TABLE);
			ob.setId(newId);
			
			String stmtInsertItem = "insert into "
					+ NOTIFICATION_TABLE + "("
					+ NOTIFICATION_TABLE_FIELDS + ") "
					+ "values(?, ?, ?, ?, ?, ?)";
			
			pstmtInsertItem = con.prepareStatement(stmtInsertItem);
			
			int count = 0;
			
			//notification_id
			pstmtInsertItem.setInt(++count, ob.getId());
	
			//sender_id
			pstmtInsertItem.setInt(++count, ob.getSenderId());
	
			//recipient_id
			pstmtInsertItem.setInt(++count, ob.getRecipientId());
			
			//gdi_id
			pstmtInsertItem.setInt(++count, ob.getItemId());
			
			//notification_type
			pstmtInsertItem.setString(++count, ob.getNotificationType());
			
			//notification_data
			pstmtInsertItem.setBytes(++count, StringUtilities.toBytes(ob.getNotificationData()));
			
			pstmtInsertItem.executeUpdate();
			
			return newId;
		}catch(Throwable t){
			throw new DAOException(t);
		}finally{
			RDBMSDataSource.closeStatement(pstmtInsertItem);
		}
		
	}

	public static List<GoDriveEmailNotificationVO> getNotifications(Connection con) throws DAOException{
		
		PreparedStatement pstmtGetNotifications = null;
		
		try{
			// Reads every row in the table with no filter or ordering.
			String stmtGetNotifications = "select " + NOTIFICATION_TABLE_FIELDS + " from " + NOTIFICATION_TABLE;
			
			pstmtGetNotifications = con.prepareStatement(stmtGetNotifications);
			
			ResultSet rs = pstmtGetNotifications.executeQuery();
			
			List<GoDriveEmailNotificationVO> result = new ArrayList<GoDriveEmailNotificationVO>();
			
			while(rs.next()){
				int count = 0;
				GoDriveEmailNotificationVO ob = new GoDriveEmailNotificationVO();
				
				//notification_id
				ob.setId(rs.getInt(++count));
								
				//sender_id
				ob.setSenderId(rs.getInt(++count));
				
				//recipient_id
				ob.setRecipientId(rs.getInt(++count));
				
				//gdi_id
				ob.setItemId(rs.getInt(++count));
				
				//notification_type
				ob.setNotificationType(rs.getString(++count));
				
				//notification_data
				ob.setNotificationData(StringUtilities.toProperties(rs.getBytes(++count)));
				
				result.add(ob);				
			}
			
			return result;
		}catch(Throwable t){
			throw new DAOException(t);
		}finally{
			RDBMSDataSource.closeStatement(pstmtGetNotifications);
		}
		
	}
	
	public static int deleteNotifications(Connection con, List<Integer> notificationIds) throws DAOException{
		
		PreparedStatement pstmtDeleteNotifications = null;
		
		try{
			// One prepared statement is reused, rebinding the single placeholder for each id.
			String stmtDeleteNotifications = "delete from " + NOTIFICATION_TABLE + " where notification_id = ?";
			
			pstmtDeleteNotifications = con.prepareStatement(stmtDeleteNotifications);
			
			int deletedCount = 0;
			
			for(Integer i : notificationIds){
				int count = 0;
				
				//where notification_id = ?
				pstmtDeleteNotifications.setInt(++count, i);
			
				// Sums the rows removed per id. An empty list runs nothing and returns 0, and a
				// repeated id adds 0 the second time. Deletes done before a failure are not undone
				// here.
				deletedCount += pstmtDeleteNotifications.executeUpdate();
				
			}
			
			return deletedCount;
			
		}catch(Throwable t){
			throw new DAOException(t);
		}finally{
			RDBMSDataSource.closeStatement(pstmtDeleteNotifications);
		}
		
	}

}
