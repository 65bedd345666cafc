/*
 * Declares the storage operations for registration tokens. These cover finding one token by its
 * token string or verification code, and listing or searching invitations by email, search text,
 * date bounds, goDriveItemId or user. They also cover inserting tokens, updating a token's user
 * id, verification code or role id, and deleting one token or purging by cutoff.
 */
package com.evtenia.dpa.dao;

import com.evtenia.ga.data.db.godrive.GoDriveItemVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public interface RegistrationTokenDAO {
	public RegistrationTokenVO getDetails(String token) throws DAOException;
	public RegistrationTokenVO getRegistrationTokenByVerificationCode(String verificationCode) throws DAOException;
	 /**
	  * Returns invitations.
	  * @param cutoffDate the cutoff date
	  * @return a list of invitations
	  */
	public List<RegistrationTokenVO> getInvitations(Timestamp cutoffDate) throws DAOException;
	public List<RegistrationTokenVO> findInvitation(String email) throws DAOException;
	public List<RegistrationTokenVO> findInvitations(String searchValue, Timestamp cuttoffDate) throws DAOException;
	/**
	 * Takes a whole list of GoDriveItemVO items and a minimum date and returns the pending
	 * invitations for them in one call.
	 */
	public List<RegistrationTokenVO> getPendingInvitationItems(List<GoDriveItemVO> goDriveItems, Timestamp minDate) throws DAOException;
	public int getPendingInvitationCountByItem(int goDriveItemId, Timestamp minDate) throws DAOException;
	public List<RegistrationTokenVO> findPendingInvitations(int goDriveItemId, Timestamp minDate) throws DAOException;
	/**
	 * Same as the two-argument form, with a user id added as an extra filter.
	 */
	public List<RegistrationTokenVO> findPendingInvitations(int goDriveItemId, int userId, Timestamp minDate) throws DAOException;
	public int insert(RegistrationTokenVO registrationToken) throws DAOException;
	/**
	 * Same insert as the single-argument form, but run on a Connection the caller passes in.
	 */
	public int insert(Connection conn, RegistrationTokenVO registrationToken) throws DAOException;
	public int updateUserId(RegistrationTokenVO registrationToken) throws DAOException;
	public int updateVerificationCode(RegistrationTokenVO registrationToken) throws DAOException;
	public int delete(String token) throws DAOException;
	public int purge(Timestamp cutoff) throws DAOException;
	/**
	 * Returns the expired tokens for a cutoff as objects. purge takes a cutoff too but returns
	 * only an int.
	 */
	public List<RegistrationTokenVO> getExpiredTokensForPurging(Timestamp cutoffDate) throws DAOException;
	/**
	 * Changes the role of the token named by its string. Unlike the other updates, it takes no
	 * RegistrationTokenVO.
	 */
	public void updateGoDriveRoleId(Connection connection, String token, int roleId) throws DAOException;
}
