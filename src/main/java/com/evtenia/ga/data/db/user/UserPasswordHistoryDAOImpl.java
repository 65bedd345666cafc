/*
 * Stores each user's password hashes, with the code of the algorithm behind each one, in a history
 * table, and reads them back newest first. insert counts the user's current rows and calls
 * trimUserHistory to cut them to 24 when the cap is reached. It then calls insertNewPassword to
 * add the new row stamped with current_timestamp, which brings the total back to the cap of 25.
 * getPasswords turns up to the requested number of the newest rows into UserPasswordHistoryVO
 * objects. Every method works on a Connection supplied by the caller and closes only its own
 * statements. None of them commits or closes the connection.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class UserPasswordHistoryDAOImpl
{
  private static final String TABLE="dpa_pass_hist";
  /**
   * Cap on history rows per user: getPasswords rejects requests above it, and the insert path
   * trims so that, when created_on values are distinct, no more than this many rows remain.
   */
  private static final int    MAX_PASSWORDS=25;

  protected static List<UserPasswordHistoryVO> getPasswords(final Connection con,final int iUserId,
                                                            final int iNumOfPasswords)
                                                            throws DAOException
  {
    // The check runs before any query, so an oversized request fails with
    // IllegalArgumentException, not DAOException.
    if(iNumOfPasswords>MAX_PASSWORDS)
      throw new IllegalArgumentException("A user can only have at most "+MAX_PASSWORDS+" password(s) stored in the database");

    PreparedStatement ps=null;

    try
    {
      ps=con.prepareStatement("select pass_val, pass_val_alg from "+
                              TABLE+" where user_id=? order by created_on desc");
      ps.setInt(1,iUserId);

      final ResultSet rs=ps.executeQuery();
      final List<UserPasswordHistoryVO> data=new ArrayList<>(iNumOfPasswords);
      // The loop stops at whichever comes first, the requested count or the last row. A user with
      // 3 rows asked for 5 gets a list of 3, and a count of zero gets an empty list.
      for(int i=0;i<iNumOfPasswords && rs.next();i++)
      {
        final UserPasswordHistoryVO uvo=new UserPasswordHistoryVO();
        uvo.setHashedPassword(rs.getString(1));
        // Turns the stored integer code back into an algorithm; if parsing fails, the broad catch
        // below wraps the error as DAOException.
        uvo.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(2)));
        data.add(uvo);
      }
      return data;
    }
    catch(final Exception e)
    {
      throw new DAOException(e.getMessage(),e);
    }
    finally
    {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * insert password and trim user history to MAX_PASSWORDS records
   */
  protected static int insert(final Connection con,
                              final int iUserId,
                              final String sPass,
                              final PasswordHashAlgorithm passwordHashAlgorithm)
                              throws DAOException
  {
    PreparedStatement ps=null;
    try
    {
      /*get max entries persisted */
      ps=con.prepareStatement ("select count(pass_val) from "+TABLE+" where user_id=?");
      ps.setInt(1,iUserId);
      final ResultSet rs=ps.executeQuery();

      //No rows
      if(!rs.next())
        return 0;

      // The row count before the insert; trimUserHistory uses it to decide whether older rows must
      // be deleted.
      final int iMaxEntries = rs.getInt (1);

      // Releases the count statement before the helpers prepare statements of their own on the
      // same connection.
      RDBMSDataSource.closeStatement(ps);

      // Trimming runs before the insert so the cutoff is taken from existing rows only; the number
      // of deleted rows becomes the result of insert.
      final int iRet = trimUserHistory(con, iMaxEntries, iUserId);

      insertNewPassword(con, iUserId, sPass, passwordHashAlgorithm);

      return iRet;
    }
    catch (final SQLException se)
    {
      throw new DAOException(se.getMessage(),se);
    }
    finally
    {RDBMSDataSource.closeStatement(ps);}
  }

  private static int insertNewPassword(final Connection con,
                                       final int iUserId,
                                       final String sPass,
                                       final PasswordHashAlgorithm passwordHashAlgorithm)
                                       throws DAOException
  {
    // A blank password is refused with NoDataFoundException before any statement is prepared.
    if(StringUtilities.isEmpty(sPass))
      throw new NoDataFoundException("No new password to be inserted");

    PreparedStatement ps=null;
    String sSQL="insert into "+TABLE+
                " (hist_id, user_id, pass_val, created_on, pass_val_alg) values (?, ?, ?, current_timestamp, ?)";
    try
    {
      ps=con.prepareStatement(sSQL);
      int iCont=0;
      // hist_id is drawn from the RDBMSDataSource sequence keyed by this table's name.
      ps.setInt(++iCont,RDBMSDataSource.getNextIntForSequence(TABLE));
      ps.setInt(++iCont,iUserId);
      ps.setString(++iCont,sPass);
      ps.setInt(++iCont,passwordHashAlgorithm.getCode());
      ps.executeUpdate();
    }
    catch(final SQLException se)
    {
      throw new DAOException(se);
    }
    finally
    {
      RDBMSDataSource.closeStatement(ps);
    }

    return 0;
  }

  private static int trimUserHistory(final Connection con,
                                     final int iMaxEntries,
                                     final int iUserId)
                                     throws DAOException
  {
    PreparedStatement ps=null;

    try
    {
      /* trim entries */
      if(iMaxEntries<MAX_PASSWORDS)
        return 0;

      // Rows come newest first, so the nth row read is the nth most recent password.
      ps=con.prepareStatement ("select created_on from "+TABLE+" where user_id=? order by created_on desc");
      ps.setInt(1,iUserId);
      final ResultSet rs=ps.executeQuery();

      Timestamp tApplicabeTime=null;
      int iCount=1;

      // find the timestamp of the oldest entry to keep, leaving room for the new one
      while(rs.next())
      {
        // With iCount starting at 1, this fires on the 24th newest row. For 30 rows with distinct
        // times it takes the 24th row's created_on, the delete removes the 6 older rows, and the
        // insert brings the total back to 25.
        if(iCount>=MAX_PASSWORDS-1)
        {
          tApplicabeTime=rs.getTimestamp(1);
          break;
        }
        else
          iCount++;
      }

      // Only rows strictly older than the cutoff are deleted, so rows that share its timestamp are
      // kept.
      final String sSQL="delete from "+TABLE+" where user_id=? and created_on<?";
      RDBMSDataSource.closeStatement(ps);
      ps=con.prepareStatement(sSQL);
      ps.setInt(1,iUserId);
      ps.setTimestamp(2,tApplicabeTime);
      return ps.executeUpdate();
    }
    catch (final SQLException se)
    {
      throw new DAOException(se);
    }
    finally
    {RDBMSDataSource.closeStatement(ps);}
  }
}
