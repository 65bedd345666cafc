/*
 * Declares storage for forgot-password entries: lookup by id or username, an existence check on
 * security text plus IP address, insert-or-update, deletion by id, entry or username, and a purge
 * against a given timestamp.
 */
package com.evtenia.dpa.dao;

import java.sql.Timestamp;

public interface WebUserForgotPasswordDAO {

    public int delete(int id) throws DAOException;

    public int delete(WebUserForgotPasswordVO entry) throws DAOException;

    public int delete(String username) throws DAOException;

    public boolean entryExists(String securityText, String ipAddress) throws DAOException;

    public WebUserForgotPasswordVO getDetails(int id) throws DAOException;

    public WebUserForgotPasswordVO getDetails(String username) throws DAOException;

    public void insertOrUpdate(WebUserForgotPasswordVO entry) throws DAOException;

    public int purge(Timestamp now) throws DAOException;
}
