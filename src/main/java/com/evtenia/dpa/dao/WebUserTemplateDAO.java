/*
 * Declares data access for web-user templates: listing them by domain or login method, counting
 * them, and loading details with optional virtual files and groups. It also covers insert, update,
 * deletion by one id or many, and attaching virtual files. Most methods take a caller-supplied
 * Connection.
 */
package com.evtenia.dpa.dao;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;

public interface WebUserTemplateDAO {

    public List<WebUserTemplateVO> getWebUserTemplates(List<DomainVO> domains) throws DAOException;
    
    public List<WebUserTemplateVO> getWebUserTemplates(Connection con, List<DomainVO> domains) throws DAOException;
    
    public List<WebUserTemplateVO> getWebUserTemplatesByLoginMethod(int loginMethod) throws DAOException;

    public List<WebUserTemplateVO> getWebUserTemplatesByLoginMethod(int loginMethod, boolean inDatabase) throws DAOException;

    public List<String> getWebUserTemplateNamesConfiguredWithFileBasedKeys(Connection con, int virtualFileId) throws DAOException; 
    
    public int getWebUserTemplateCount(Connection con) throws DAOException;

    public WebUserTemplateVO getDetails(Connection con, WebUserTemplateVO wut) throws DAOException;

    /**
     * The two flags choose whether virtual files and groups are loaded into the returned template;
     * the shorter overload takes no flags.
     */
    public WebUserTemplateVO getDetails(Connection con, WebUserTemplateVO wut, boolean virtualFiles, boolean groups) throws DAOException;

    public int insert(Connection con, WebUserTemplateVO wut) throws DAOException;

    public void update(Connection con, WebUserTemplateVO wut) throws DAOException;

    public int delete(Connection con, int id) throws DAOException;
    
    public int delete(Connection con, int[] ids) throws DAOException;

    public List<WebGroupVO> getGroups(Connection con, WebUserTemplateVO wut) throws DAOException;
    
    /**
     * Returns nothing, unlike the group and user DAOs' insertVirtualFiles, which return the list
     * of created VirtualFileVO entries.
     */
    public void insertVirtualFiles(Connection con, WebUserTemplateVO webUser, VirtualFileVO vFile) throws DAOException;
}
