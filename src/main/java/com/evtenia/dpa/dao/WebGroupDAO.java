/*
 * Declares the data-access contract for web groups: listing and paging groups by domain or login
 * method, loading a group's users, files and forms, and inserting, updating and deleting groups
 * with their linked user, virtual-file and form rows. Some operations take a caller-supplied
 * Connection while others take none, so several of them can be run on one connection the caller
 * chooses.
 */
package com.evtenia.dpa.dao;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface WebGroupDAO {

	public List<WebGroupVO> getGroups(List<DomainVO> domains, boolean member) throws DAOException; 

    public List<WebGroupVO> getGroups(int start, int length, List<DomainVO>  domains) throws DAOException;

    public List<WebGroupVO> getGroupsByLoginMethod(int loginMethod) throws DAOException;

    public List<WebGroupVO> getGroupsByLoginMethod(int loginMethod, boolean inDb) throws DAOException;

    /**
     * The boolean flags choose which associations are loaded into the returned group: users and
     * files here, plus forms in the longer overloads.
     */
    public WebGroupVO getDetails(WebGroupVO group, boolean users, boolean files) throws DAOException;
    
    public WebGroupVO getDetails(WebGroupVO group, boolean users, boolean files, boolean forms) throws DAOException;

    public WebGroupVO getDetails(Connection con, WebGroupVO group, boolean users, boolean files, boolean forms) throws DAOException;

    public int insert(Connection con, WebGroupVO group) throws DAOException;

    public void update(Connection con, WebGroupVO group) throws DAOException;

    public void addUserToGroup(int groupId, int userId) throws DAOException;

    public void removeUserFromGroup(int groupId, int userId) throws DAOException;

    public int delete(Connection con, int id) throws DAOException;
    
    public int delete(Connection con, int[] ids) throws DAOException;

    public WebGroupVO findWebGroup(String name) throws DAOException;

    public List<WebGroupVO> getGroups(String group, int type, List<DomainVO> domains, boolean extensions) throws DAOException;

    public List<WebUserVO> getUsers(WebGroupVO g) throws DAOException;

    /**
     * Validation failures surface as ValidationException rather than DAOException; the second
     * overload adds a checkWebUserId flag.
     */
    public void validate(WebGroupVO e) throws ValidationException;

    public void validate(WebGroupVO e, boolean checkWebUserId) throws ValidationException;

    /**
     * Obtiene la lista de archivos virtuales que se crearan al dar de alta un usuario en un grupo.
     */
    public List<VirtualFileVO> getGroupVirtualFilesForCreation(WebUserVO user) throws DAOException;

    public void insertGroupUsers(Connection con, WebGroupVO group) throws DAOException;

    public List<VirtualFileVO> insertVirtualFiles(Connection con, WebGroupVO webUser, VirtualFileVO vFile) throws DAOException;

    public void deleteGroupUsers(Connection con, int webGroupId) throws DAOException;

    /**
     * Unlike its neighbours, this method also declares SQLException, so callers must handle it as
     * well as DAOException.
     */
    public void deleteVirtualFiles(Connection con, int webGroupId) throws DAOException, SQLException;

    public int getWebGroupCount(Connection con, List<DomainVO> domains) throws DAOException;

    public void deleteGroupForms(Connection con, int webGroupId) throws DAOException;

    public void insertGroupForms(Connection con, WebGroupVO wu) throws DAOException;
    
    public VirtualFileVO getVirtualFiles(Connection con, WebGroupVO group) throws DAOException;
}
