/*
 * Static facade over ResourceDAOImpl for reading and writing resource records. Every method passes
 * its arguments unchanged to the same-named ResourceDAOImpl method and returns that method's
 * result, if any, adding no logic of its own. Callers supply the open Connection, so transaction
 * scope and closing stay with them. Both value objects (ResourceVO) and project-level Resource
 * objects can be stored.
 */
package com.evtenia.ga.data.db.resource;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.resources.Resource;

import java.sql.Connection;
import java.util.List;

/**
 * Static entry points that delegate to ResourceDAOImpl.
 */
public class ResourceDAO
{
  /**
   * Paged listing. start and limit select the page, and field and direction the sort;
   * ResourceDAOImpl applies these, along with the session, domain list and filter.
   */
  public static List<ResourceVO> getResources(Connection con,String sessionId,List<DomainVO> domains,
          int start,int limit,String field,String direction,String filter) throws DAOException
  {
    return(ResourceDAOImpl.getResources(con,sessionId,domains,start,limit,field,direction,filter));
  }
  
  /**
   * Lists the resources for one agent id, without paging.
   */
  public static List<ResourceVO> getResources(Connection con,int agentId) throws DAOException
  {
    return(ResourceDAOImpl.getResources(con,agentId));
  }
  
  public static int getMFTResourceCount(Connection con,String userName) throws DAOException
  {
    return(ResourceDAOImpl.getMFTResourceCount(con,userName));
  }

  /**
   * Looks up details from a ResourceVO already in hand; the overload below finds the same by name,
   * type, domain id and agent id.
   */
  public static ResourceVO getDetails(Connection con,ResourceVO resource) throws DAOException
  {
    return(ResourceDAOImpl.getDetails(con,resource));
  }
  
  public static ResourceVO getDetails(Connection con,String resourceName,String resourceType,int domainId,int agentId)
          throws DAOException
  {
    return(ResourceDAOImpl.getDetails(con,resourceName,resourceType,domainId,agentId));
  }
  
  /**
   * Like getDetails, but keyed by agent id only, without a domain id.
   */
  public static ResourceVO findAgentResource(Connection con,String resourceName,String resourceType,int agentId)
          throws DAOException
  {
    return(ResourceDAOImpl.findAgentResource(con,resourceName,resourceType,agentId));
  }
  
  public static String getResourceXML(Connection con,ResourceVO resource) throws DAOException
  {
    return(ResourceDAOImpl.getResourceXML(con,resource));
  }

  public static int insert(Connection con,ResourceVO resource) throws DAOException
  {
    return(ResourceDAOImpl.insert(con,resource));
  }

  public static void update(Connection con,ResourceVO resource) throws DAOException
  {
    ResourceDAOImpl.update(con,resource);
  }

  public static int delete(Connection con,int[] resources) throws DAOException
  {
    return(ResourceDAOImpl.delete(con,resources));
  }
  
  /**
   * Removes the resources of one agent and agent group pair, unlike the id-based overload.
   */
  public static void delete(Connection con,int agentId,int agentGroupId) throws DAOException
  {
    ResourceDAOImpl.delete(con,agentId,agentGroupId);
  }

  /**
   * searchResources and countResources take the same session, name, domain, agent and queue
   * manager criteria, so a caller can pair a page from one with the total from the other.
   */
  public static List<ResourceVO> searchResources(Connection con,String sessionId,String resourceName,
                                   List<DomainVO> domains,int start,int limit,
                                   int agentId,int queueMgrId,String field,String direction) throws DAOException
  {
    return(ResourceDAOImpl.searchResources(con,sessionId,resourceName,domains,
            start,limit,agentId,queueMgrId,field,direction));
  }

  public static int countResources(Connection con,String sessionId,String resourceName,
                                   List<DomainVO> domains,int agentId,int queueMgrId) throws DAOException
  {
    return(ResourceDAOImpl.countResources(con,sessionId,resourceName,domains,agentId,queueMgrId));
  }

  /**
   * Stores a project-level Resource under the given domain id, whereas insert takes a ResourceVO.
   */
  public static void insertResourceObject(Connection con,int domainId,Resource resource) throws DAOException
  {
    ResourceDAOImpl.insertResourceObject(con,domainId,resource);
  }

  public static void updateResourceObject(Connection con,int domainId,Resource resourceGroup) throws DAOException
  {
    ResourceDAOImpl.updateResourceObject(con,domainId,resourceGroup);
  }

  public static void switchDomain(Connection con,int agentId,int agentGroupId,int domainId) throws
          DAOException
  {
    ResourceDAOImpl.switchDomain(con,agentId,agentGroupId,domainId);
  }
}
