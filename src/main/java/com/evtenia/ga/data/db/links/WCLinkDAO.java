/*
 * Exposes the link table operations as public static methods, each passing its arguments straight
 * to the matching protected method of WCLinkDAOImpl and returning its result unchanged. Callers
 * supply and own the Connection; neither this class nor WCLinkDAOImpl commits or closes it.
 */
package com.evtenia.ga.data.db.links;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.links.LinkType;

import java.sql.Connection;
import java.util.List;

/**
 * Facade used to access the WCLinkDAOImpl.
 */
public class WCLinkDAO
{
  public static void insertLink(Connection connection, LinkVO vo)
    throws DAOException
  {
    WCLinkDAOImpl.insertLink(connection, vo);
  }
  
  public static void updateLink(Connection connection, LinkVO vo)
    throws DAOException
  {
    WCLinkDAOImpl.updateLink(connection, vo);
  }
  
  /**
   * Moves every link whose creator id is createdById to newCreatedById and rewrites the stored
   * creator name to createdBy.
   */
  public static void updateCreatedBy(Connection connection, int createdById, int newCreatedById, String createdBy)
    throws DAOException
  {
    WCLinkDAOImpl.updateCreatedBy(connection, createdById, newCreatedById, createdBy);
  }
  
  public static void deleteLink(Connection connection, String linkUuid)
    throws DAOException
  {
    WCLinkDAOImpl.deleteLink(connection, linkUuid);
  }
  
  /**
   * Removes only this creator's links whose stored type code is '1'; links of other types stay.
   */
  public static void deleteLinks(Connection connection, int createdById)
    throws DAOException
  {
    WCLinkDAOImpl.deleteLinks(connection, createdById);
  }
  
  public static void deleteLinks(Connection connection, String linkRef, int createdById)
    throws DAOException
  {
    WCLinkDAOImpl.deleteLinks(connection, linkRef, createdById);
  }
  
  /**
   * A missing uuid does not return null; the failure comes back as a DAOException wrapping
   * NoDataFoundException.
   */
  public static LinkVO getLink(Connection connection, String linkUuid)
    throws DAOException
  {
    LinkVO result = WCLinkDAOImpl.getLink(connection, linkUuid);
    return result;
  }
  
  public static int getLinkCount(Connection connection, LinkType type, String linkRef)
    throws DAOException
  {
    int result = WCLinkDAOImpl.getLinkCount(connection, type, linkRef);
    return result;
  }
  
  /**
   * Counts rows with this uuid regardless of type or creator, so 0 means the uuid is not yet in
   * the table.
   */
  public static int getLinkUUIDCount(Connection connection, String linkUuid)
    throws DAOException
  {
    int result = WCLinkDAOImpl.getLinkUUIDCount(connection, linkUuid);
    return result;
  }
  
  public static List<LinkVO> getLinks(Connection connection, String linkRef)
    throws DAOException
  {
    List<LinkVO> result = WCLinkDAOImpl.getLinks(connection, linkRef);
    return result;
  }
  
  public static List<LinkVO> getLinks(Connection connection, String linkRef, int createdById)
    throws DAOException
  {
    List<LinkVO> result = WCLinkDAOImpl.getLinks(connection, linkRef, createdById);
    return result;
  }
}
