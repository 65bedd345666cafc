package com.evtenia.ga.data.db.secureform;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SecureFormSearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

/**
 * Facade over SecureFormDAOImpl. Writes that touch several tables are sequenced here, on a
 * connection the caller supplies and commits.
 */
public class SecureFormDAO
{

  /**
   * secure form name
   */
  public static final String FORM_NAME = "sf_name";
  /**
   * secure form name, lower case
   */
  public static final String FORM_NAME_LC = "sf_name_lc";
  /**
   * domain id
   */
  public static final String DOMAIN = "domain_id";
  /**
   * description
   */
  public static final String DESCRIPTION = "sf_desc";
  /**
   * status
   */
  public static final String STATUS = "status";
  /**
   * public access
   */
  public static final String PUBLIC = "public_access";
  /**
   * created by
   */
  public static final String CREATED_BY = "created_by";
  /**
   * created on
   */
  public static final String CREATED_ON = "created_on";
  /**
   * modified by
   */
  public static final String MODIFIED_BY = "modified_by";
  /**
   * modified on
   */
  public static final String MODIFIED_ON = "modified_on";
  /**
   * project
   */
  public static final String PROJECT = "project";
  /**
   * run user
   */
  public static final String RUN_USER = "run_user";
  /**
   * job name
   */
  public static final String JOB_NAME = "job_name";
  /**
   * submitted on
   */
  public static final String SUBMITTED_ON = "submitted_on";

  /**
   * insert form
   *
   * @param conn
   * @param form
   * @throws DAOException
   */
  public static void insertForm(Connection conn,
                                SecureFormVO form)
      throws DAOException
  {
    // The form row is written before any bindings, since the bindings and project variables belong
    // to that form.
    SecureFormDAOImpl.insertForm(conn,form);

    // Bindings are added only for a non-empty list; an empty or null list writes nothing.
    if (!CollectionsUtilities.isEmpty(form.getWebUsers()))
    {
      SecureFormDAOImpl.addWebUserBindings(conn,form);
    }

    if (!CollectionsUtilities.isEmpty(form.getWebGroups()))
    {
      SecureFormDAOImpl.addWebGroupBindings(conn,form);
    }

    if (!CollectionsUtilities.isEmpty(form.getProjectVariables()))
    {
      // Only the variable list is passed, so each variable must already carry the form id it
      // belongs to.
      SecureFormDAOImpl.insertProjectVariables(conn,form.getProjectVariables());
    }
  }

  /**
   * update form
   *
   * @param conn
   * @param form
   * @throws DAOException
   */
  public static void updateForm(Connection conn,
                                SecureFormVO form)
      throws DAOException
  {
    // Bindings and project variables are replaced rather than merged: each set is deleted and then
    // rewritten from the form. An empty list on the form therefore clears that set.
    SecureFormDAOImpl.updateForm(conn,form);
    // The old bindings are always deleted, even when the new list is empty.
    SecureFormDAOImpl.deleteWebUserBindings(conn,form.getId());

    if (!CollectionsUtilities.isEmpty(form.getWebUsers()))
    {
      SecureFormDAOImpl.addWebUserBindings(conn,form);
    }

    SecureFormDAOImpl.deleteWebGroupBindings(conn,form.getId());

    if (!CollectionsUtilities.isEmpty(form.getWebGroups()))
    {
      SecureFormDAOImpl.addWebGroupBindings(conn,form);
    }

    // Deleted first so that a rewritten set does not leave duplicates next to the old rows.
    SecureFormDAOImpl.deleteProjectVariables(conn,form.getId());

    if (!CollectionsUtilities.isEmpty(form.getProjectVariables()))
    {
      SecureFormDAOImpl.insertProjectVariables(conn,form.getProjectVariables());
    }
  }

  /**
   * get forms
   *
   * @param conn
   * @param request
   * @return
   * @throws DAOException
   */
  public static List<SecureFormVO> search(Connection conn,
                                          SecureFormSearchRequest request)
      throws DAOException
  {
    return SecureFormDAOImpl.search(conn,request);
  }

  /**
   * get count
   *
   * @param conn
   * @param request
   * @return
   * @throws DAOException
   */
  public static int searchCount(Connection conn,
                                SecureFormSearchRequest request)
      throws DAOException
  {
    return SecureFormDAOImpl.searchCount(conn,request);
  }

  /**
   * next seq id
   *
   * @return
   * @throws DAOException
   */
  public static int getNextSequence()
      throws DAOException
  {
    // Takes no connection, unlike the other methods, so the implementation gets its sequence some
    // other way.
    return SecureFormDAOImpl.getNextSequence();
  }

  /**
   * get details
   *
   * @param conn
   * @param id
   * @return
   * @throws DAOException
   */
  public static SecureFormVO getDetails(Connection conn,
                                        int id)
      throws DAOException
  {
    // Same as the three-argument overload with a null domains list.
    return SecureFormDAOImpl.getDetails(conn,id,null);
  }

  /**
   * get details
   *
   * @param conn
   * @param id
   * @param domains
   * @return
   * @throws DAOException
   */
  public static SecureFormVO getDetails(Connection conn,
                                        int id,
                                        List<DomainVO> domains)
      throws DAOException
  {
    return SecureFormDAOImpl.getDetails(conn,id,domains);
  }

  /**
   * get consolidated list
   *
   * @param conn
   * @param webUserId
   * @param groupIds
   * @param showAllForms
   * @return
   * @throws DAOException
   */
  public static List<SecureFormVO> getConsolidatedSecureForms(Connection conn,
                                                              int webUserId,
                                                              int[] groupIds,
                                                              boolean showAllForms)
      throws DAOException
  {
    return SecureFormDAOImpl.getConsolidatedSecureForms(conn,webUserId,
                                                        groupIds,showAllForms);
  }

  /**
   * get consolidated list
   *
   * @param conn
   * @param webUserId
   * @param groupIds
   * @param showAllForms
   * @param onlyActiveForms
   * @return
   * @throws DAOException
   */
  public static List<SecureFormVO> getConsolidatedSecureForms(Connection conn,
                                                              int webUserId,
                                                              int[] groupIds,
                                                              boolean showAllForms,
                                                              boolean onlyActiveForms)
      throws DAOException
  {
    return SecureFormDAOImpl.getConsolidatedSecureForms(conn,webUserId,
                                                        groupIds,
                                                        showAllForms,onlyActiveForms);
  }

  /**
   * update form status
   *
   * @param conn
   * @param status
   * @param secureFormId
   * @throws DAOException
   */
  public static void updateStatus(Connection conn,
                                  SFStatus status,
                                  int secureFormId)
      throws DAOException
  {
    SecureFormDAOImpl.updateStatus(conn,status,secureFormId);
  }

  /**
   * delete form
   *
   * @param conn
   * @param secureFormId
   * @throws DAOException
   */
  public static void deleteForm(Connection conn,
                                int secureFormId)
      throws DAOException
  {
    // Child rows are removed before the form row so that none is left pointing at a deleted form.
    // Keep this order.
    SecureFormDAOImpl.deleteWebUserBindings(conn,secureFormId);
    SecureFormDAOImpl.deleteWebGroupBindings(conn,secureFormId);
    SecureFormDAOImpl.deleteProjectVariables(conn,secureFormId);
    // The form row is removed last. If an earlier step throws, it is not reached, and the caller
    // rolls back.
    SecureFormDAOImpl.deleteForm(conn,secureFormId);
  }

  /**
   * get secure form by uri
   *
   * @param conn
   * @param uri
   * @return
   * @throws DAOException
   */
  public static SecureFormVO getFormByURI(Connection conn,
                                          String uri)
      throws DAOException
  {
    return SecureFormDAOImpl.getFormByURI(conn,uri);
  }

  /**
   * get public url count
   *
   * @param conn
   * @param uri
   * @param secureFormId
   * @return
   * @throws DAOException
   */
  public static int getPublicURLCount(Connection conn,
                                      String uri,
                                      int secureFormId)
      throws DAOException
  {
    // Takes the form id as well as the uri, so the implementation can count the uri against other
    // forms.
    return SecureFormDAOImpl.getPublicURLCount(conn,uri,secureFormId);
  }

  /**
   * get secure form by name
   *
   * @param conn
   * @param name
   * @return
   * @throws DAOException
   */
  public static SecureFormVO getFormByName(Connection conn,
                                           String name)
      throws DAOException
  {
    return SecureFormDAOImpl.getFormByName(conn,name);
  }

  /**
   * get secure form by uri
   *
   * @param conn
   * @param uri
   * @param status
   * @return
   * @throws DAOException
   */
  public static SecureFormVO getFormByURI(Connection conn,
                                          String uri,
                                          SFStatus status)
      throws DAOException
  {
    return SecureFormDAOImpl.getFormByURI(conn,uri,status);
  }

  /**
   * get count of active secure forms
   *
   * @param conn
   * @return
   * @throws DAOException
   */
  public static int getActiveSecureFormCount(Connection conn)
      throws DAOException
  {
    return SecureFormDAOImpl.getActiveSecureFormCount(conn);
  }


  /**
   * get count of all secure forms
   *
   * @param conn
   * @return
   * @throws DAOException
   */
  public static int getSecureFormCount(Connection conn)
      throws DAOException
  {
    return SecureFormDAOImpl.getSecureFormCount(conn);
  }

  /**
   * get secure forms for a user
   *
   * @param conn
   * @param userId
   * @return
   * @throws DAOException
   */
  public static List<SecureFormVO> getFormsByUser(Connection conn,
                                                  String userId)
      throws DAOException
  {
    return SecureFormDAOImpl.getFormsByUser(conn,userId);
  }

  /**
   * update a user's password
   *
   * @param conn
   * @param runUser
   * @param password
   * @param modifiedBy
   * @return
   * @throws DAOException
   */
  public static int updateUserPassword(Connection conn,
                                       String runUser,
                                       String password,
                                       String modifiedBy)
      throws DAOException
  {
    // The run user, the password and the modifying user go to the implementation; the int it
    // returns is handed back unchanged.
    return SecureFormDAOImpl.updateUserPassword(conn,runUser,password,
                                                modifiedBy);
  }

  /**
   * num forms by domain and project location
   *
   * @param conn
   * @param domainId
   * @param projectLocation
   * @return
   * @throws DAOException
   */
  public static int getCountByProjectLocation(Connection conn,
                                              int domainId,
                                              String projectLocation)
      throws DAOException
  {
    return SecureFormDAOImpl.getCountByProjectLocation(conn,domainId,projectLocation);
  }

  /**
   * forms by domain, project location
   *
   * @param conn
   * @param projectLocation
   * @param domain
   * @return
   * @throws DAOException
   */
  public static List<SecureFormVO> getFormsByProjectLocation(Connection conn,
                                                             String projectLocation,
                                                             DomainVO domain)
      throws DAOException
  {
    return SecureFormDAOImpl.getFormsByProjectLocation(conn,projectLocation,
                                                       domain);
  }

  /**
   * find form
   *
   * @param conn
   * @param uri
   * @param domains
   * @return
   * @throws DAOException
   */
  public static SecureFormVO find(Connection conn,
                                  String uri,
                                  List<DomainVO> domains)
      throws DAOException
  {
    return SecureFormDAOImpl.find(conn,uri,domains);
  }
}
