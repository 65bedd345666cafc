package com.evtenia.ga.data.db.system;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

/**
 * This class provides methods for accessing the active system table.
 * 
 */
public class ActiveSystemDAO {
   /**
    * Retrieves the record for the specified system.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @param activeSystem the VO object containing the requested primary key value.
    *                     Set the name attribute to the value of the record to retrieve.
    * @return  an active system object (VO) containing all the data.
    * @throws DAOException thrown if a database or system error occurs.
    */
   public static ActiveSystemVO getDetails(Connection con, ActiveSystemVO activeSystem) throws DAOException {
      // Delegates to the implementation, which throws NoDataFoundException when no row matches the
      // name, so a miss never comes back as null.
      return ActiveSystemDAOImpl.getDetails(con, activeSystem); 
   }
   
   /**
    * Retrieves details for all active systems (i.e. have last heart beat
    * within the last 15 seconds).  Each record returned will be in VO 
    * format.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @param includeInactive <code>true</code> causes all configured systems to
    *        be included.  A value of <code>false</code> results in only systems
    *        with recent updates returned.
    * @return  a list of ActiveSystemVO instances.  Each instance has all the
    *          data assocaited with a system.
    * @throws DAOException thrown if a database or system error occurs.
    */
   public static List<ActiveSystemVO> getActiveSystems(Connection con, boolean includeInactive) 
      throws DAOException {
      // Unlike the other list lookups, the implementation throws NoDataFoundException when the
      // table has no rows at all, yet returns an empty list when rows exist but none are active.
      return ActiveSystemDAOImpl.getActiveSystems(con, includeInactive);    
   }

   /**
    * Retrieves details for all active systems with a job ready status of TRUE.
    * Each record returned will be in VO format.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @return  a list of ActiveSystemVO instances.  Each instance has all the
    *          data assocaited with a system.  The list may be empty but it
    *          will not be null.
    * @throws DAOException thrown if a database or system error occurs.
    */   
   public static List<ActiveSystemVO> getJobReadySystems(Connection con) throws DAOException {
      // Filtering happens in two stages: the query keeps rows whose ready flag is '1', then rows
      // whose heart beat is older than the 15 second tolerance are dropped.
      return ActiveSystemDAOImpl.getJobReadySystems(con);
   }
   
   /**
    * Retrieves details for all active systems (i.e. have last heart beat
    * within the last 15 seconds).  Each record returned will be in VO 
    * format.  Only systems with the specified role are returned.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @param role the role of the desired systems.
    * @return  a list of ActiveSystemVO instances.  Each instance has all the
    *          data assocaited with a system.
    * @throws DAOException thrown if a database or system error occurs.
    */   
   public static List<ActiveSystemVO> getActiveSystems(Connection con, ActiveSystemRole role) 
      throws DAOException {
      // The role is matched by its stored code, and only systems with a recent heart beat are
      // kept; an empty list is returned when none match.
      return ActiveSystemDAOImpl.getActiveSystems(con, role);
   }
   
   /**
    * Returns the number of systems with any role except NOT_APPLICABLE.
    * Doesn't matter if the system is active or inactive.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @return  count of systems with recognized active system roles.
    * @throws DAOException thrown if a database or system error occurs.
    */
   public static int getClusterCount(Connection con) throws DAOException {
      // Counts rows whose role code differs from the NOT_APPLICABLE code, with no heart beat
      // check, so stopped cluster members are still counted.
      return ActiveSystemDAOImpl.getClusterCount(con);
   }
   
   /**
    * Insert a record for the specified system.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @param activeSystem the VO providing data values to being inserted.  All
    *                     properties except last heart beat must be set.
    * @return  count of number of records inserted.
    * @throws DataIntegrityException if a record already exists for the specified
    *         system.
    * @throws DAOException thrown if a database or system error occurs.
    */   
   public static int insert(Connection con, ActiveSystemVO activeSystem) throws DAOException {
      // Name, address, port and role must be non-null; the heart beat is stamped by the database
      // clock, not taken from the VO.
      return ActiveSystemDAOImpl.insert(con, activeSystem);     
   }
   
   /**
    * Deletes all records for the specified system.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @param activeSystem the VO object identifying the system to delete.
    * @return  count of number of records deleted.
    * @throws DAOException thrown if a database or system error occurs.
    */   
   public static int delete(Connection con, ActiveSystemVO activeSystem) throws DAOException  {
      // Matching ignores case because the lower-case name column is compared against the lowered
      // argument.
      return ActiveSystemDAOImpl.delete(con, activeSystem);       
   }
   
   /**
    * Updates the specified active system with the values provided.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @param activeSystem the VO object containing new values for the 
    *                     specified system.
    * @return  count of number of records updated.
    * @throws NoDataFoundException if the system does not exist.
    * @throws DAOException thrown if a database or system error occurs.
    */   
   public static int update(Connection con, ActiveSystemVO activeSystem) throws DAOException {
      // Only the role is written, and the heart beat is refreshed to the database time as a side
      // effect.
      return ActiveSystemDAOImpl.update(con, activeSystem); 
   }
   
   /**
    * Updates the job ready status of a system to TRUE.
    * <p>
    * @param con the connection to use in the data base transaction.
    * @param systemName the name of the system to update to ready status.
    * @return  count of number of records updated.
    * @throws DAOException thrown if a database or system error occurs.
    */   
   public static int readyForJobs(Connection con, String systemName) throws DAOException {
      // Returns 0 rather than throwing when no system has the given name, unlike update.
      return ActiveSystemDAOImpl.readyForJobs(con, systemName);      
   }
}
