package com.evtenia.dpa.dao;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.defs.ColumnDefinition;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.InternetAddress;

/**
 * Deprecated as a whole; the length constants below are kept because other code may still rely on
 * them for field limits.
 */
@Deprecated public interface WebUserDAO {
	/**
	 * Maximum length of a mobile phone number.
	 */
	public static final int MOBILE_PHONE_LENGTH = 15;
	/**
	 * Maximum length of the mobile phone country value.
	 */
	public static final int MOBILE_PHONE_COUNTRY_LENGTH = 60;
	/**
	 * Maximum length of an AS2 identifier.
	 */
	public static final int AS2_ID_LENGTH = 128;
	/**
	 * Named like a directory but used as a length limit, 256, for the AS2 upload directory.
	 */
	public static final int AS2_UPLOAD_DIR = 256;
	
    /**
     * Obtiene la lista de usuarios web dependiendo del dominio si se indica.
     * @param filesOnly Flag que indica si se recuperan los usuarios con archivos virtuales o no.
     * @param userDomains Lista de dominios.
     * @return Lista de usuarios.
     * @throws DAOException
     */
    public List<WebUserVO> getWebUsers(boolean filesOnly, List<DomainVO> userDomains) throws DAOException;
	
	/**
	 * Devuelve los perfiles completos de los usuarios.
	 * 
	 * @return Listado de usuarios con sus archivos y grupos virtuales asociados.
	 * @throws DAOException
	 */
	public List<WebUserProfile> getWebUserProfiles() throws DAOException;

    /**
     * Paged and sorted listing: start is the offset and length the page size; the column
     * definition identifies the sort column, and orderAsc sets the sort direction.
     */
    public List<WebUserVO> getWebUsers(int start, int length, String order, ColumnDefinition column, boolean orderAsc, List<DomainVO> userDomains) throws DAOException;
    public List<WebUserVO> getWebUsers(int start, int length, String order, ColumnDefinition column, List<DomainVO> userDomains) throws DAOException;
    public int getWebUserCount(List<DomainVO> domains) throws DAOException;
    public int getWebUserCount(Connection con, List<DomainVO> domains) throws DAOException;
    public List<WebUserVO> getWebUsersByLoginMethod(int loginMethod) throws DAOException;

    public List<WebUserVO> getWebUsersByLoginMethod(int loginMethod, boolean loadFiles) throws DAOException;

    public List<WebUserVO> getWebUsersByLoginMethod(int loginMethod, int start, int length) throws DAOException;

    public List<WebUserVO> getWebUsersEnabled() throws DAOException;

    public List<WebUserVO> getWebUsersForPwdExp(boolean previousExpiration) throws DAOException;

    public List<WebUserVO> getWebUsersForFolderCreation(int webGroupId) throws DAOException;

    /**
     * Search by the query text, limited to the members of groupId when all is true, paged by
     * startIndex and limit, with sorting controlled by sortOrder and column.
     */
    public List<WebUserVO> search(String query, int groupId, boolean all, int startIndex, int limit, String sortOrder, ColumnDefinition column,
    								List<DomainVO> userDomains) throws DAOException;
    public List<WebUserVO> search(String query, int groupId, boolean all, int startIndex, int limit, String sortOrder, ColumnDefinition column, 
    								boolean includeAnonymous, List<DomainVO> userDomains) throws DAOException;

    /**
     * Reads only the stored password hash, within the caller's connection.
     */
    public String getPasswordHashByUserId(Connection con, int webUserId) throws DAOException;
    
    public String getPasswordHashByUserName(String userName) throws DAOException;

    public WebUserVO getDetails(WebUserVO wu) throws DAOException;

    /**
     * The flags choose which associations are loaded; groupDomainId limits the groups to one
     * domain (-1 for all).
     */
    public WebUserVO getDetails(WebUserVO wu, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails, int groupDomainId) throws DAOException;
    public WebUserVO getDetails(WebUserVO wu, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails, int groupDomainId, boolean loadForms) throws DAOException;
    public WebUserVO getDetails(WebUserVO wu, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails, int groupDomainId, boolean loadForms, boolean loadHomeDirectory) throws DAOException;
    public WebUserVO getDetails(Connection con, WebUserVO wu, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails, int groupDomainId, boolean loadForms, boolean loadHomeDirectory) throws DAOException;
    /**
     * The list form takes only the first four flags; it loads groups of every domain, the forms
     * and the home directory.
     */
    public List<WebUserVO> getDetails(List<WebUserVO> wu, boolean loadGroups, boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails) throws DAOException;
    
    public Timestamp getPasswordChangedOn(int webUserId) throws DAOException;

    public String getAuthType(String userName, int id) throws DAOException;

    public WebUserVO findWebUser(String name) throws DAOException;

    public WebUserVO findWebUser(Connection con, String name) throws DAOException;

    public WebUserVO findWebUser(String name, boolean groups) throws DAOException;

    public WebUserVO findWebUser(String userName, boolean groups, boolean virtualFiles) throws DAOException;

    /**
     * Two String parameters; this overload looks a user up by email, not by user name.
     */
    public WebUserVO findWebUser(String email, String emailId) throws DAOException;
    
    /**
     * Determines if the given email is unique among users. On edition 
     * of a user, we should provide the user id.
     * 
     * @param email Email to search.
     * @param userId User ID (when editing a user).
     * @return <tt>true</tt> if provided email is unique.
     * @throws DAOException
     */
    public boolean isEmailUnique(String email, String userId) throws DAOException;

    public WebUserVO findWebUserByAS2Fingerprint(String as2Identifier, String as2PartnerChannel) throws DAOException;

    public List<WebUserVO> findWebUsersByAS2ID(String as2ID) throws DAOException;

    public void updateLastLoginDate(WebUserVO wu) throws DAOException;

    public void updatePwdExpSentOn(WebUserVO wu) throws DAOException;

    public void incrementLoginAttempts(WebUserVO user) throws DAOException;

    /**
     * Disables users according to the given login-attempt threshold and returns how many were
     * affected.
     */
    public int disableUsers(final int loginAttempts) throws DAOException;
    public void resetLoginAttempts(int webUserId) throws DAOException;
    public void addUEK(Connection con, int webUserId, EncryptionInfo ei) throws DAOException;
    public void updateProfile(WebUserVO wu) throws DAOException;
    public void approveWebUser(Connection con, WebUserVO wu, String password) throws DAOException;
    /**
     * Stores a new password together with its hash algorithm id and an extra attribute. The
     * boolean result is the implementation's success flag.
     */
    public boolean changePassword(Connection con, int webUserId, String password, int algorithmId, String sAttribute) throws DAOException;
    public boolean changePassword(WebUserVO pInfo, String password) throws DAOException;
    public void resetCredentials(Connection con, WebUserVO wu) throws DAOException;

    /**
     * Rewrites a user's stored hash details when the hash algorithm changes.
     */
    public void updatePasswordHash(int userId, String sAttr, PasswordHashAlgorithm pha) throws DAOException;

    public int delete(Connection con, int id) throws DAOException;

    public int delete(Connection con, int[] ids) throws DAOException;

    public Set<CIDR> getCIDREntries(WebUserVO wu) throws DAOException;

    public WebUserVO getWebUserGroups(String userName) throws DAOException;

    public void validate(WebUserVO e) throws ValidationException;

    public void validate(WebUserVO e, boolean checkWebUserId) throws ValidationException;

    public WebUserVO getWebUserFileSystem(WebUserVO wu) throws DAOException;

    public String getWebUserUserName(int webUserId) throws DAOException;

    public String getEmailForWebUser(int webUserId) throws DAOException;
    
    public List<WebUserVO> getWebUsersByEmail(String email) throws DAOException;

    public Map<String, List<WebUserVO>> getWebUsersByEmails(InternetAddress[] recipients) throws DAOException;

    public int insertVirtualFile(WebUserVO wu, VirtualFileVO vFile) throws DAOException;

    public void bindVirtualFiles(WebUserVO wu, List<VirtualFileVO> virtualFiles) throws DAOException;

    public List<VirtualFileVO> getVirtualFilesById(int[] virtualFileIds) throws DAOException;

    public Map<Integer, EncryptionInfo> getEncryptionInfoMap() throws DAOException;

    public int getGoDriveActiveUserCount() throws DAOException;
    
    public void updateGoDriveLicenseActivation(int webUserId, Timestamp lockedOn) throws DAOException;
    public void updateGoDriveLicenseActivation(Connection con, int webuserid, Timestamp lockedOn) throws DAOException;
    /**
     * Resets GoDrive users that are active over the licence, using the given login-attempt
     * threshold.
     */
    public void resetActiveGoDriveUsersOverLicense(int loginAttempts) throws DAOException;

    public Map<Integer, String> getUsersWithoutUEK() throws DAOException;
    
    public Map<Integer, EncryptionInfo> getWebUserEncryptionInfo(final int[] virtualFileIds) throws DAOException;

    public List<String> getDormantUsers(final Timestamp date) throws DAOException;
    public List<WebUserVO> getUsersDisabledAfterOverriddedNumDays(int numDays) throws DAOException;
    
    public int getWebUsersWithAS2Count(WebUserVO user) throws DAOException;
    public List<WebUserVO> getWebUsersWithAS2() throws DAOException;
    
    public List<String> getWebUserNamesConfiguredWithFileBasedKeys(Connection con, int virtualFileId) throws DAOException;
    
    public void updatePastExpiration(boolean previousExpiration, int webUserId) throws DAOException;

    public List<WebUserVO> getExpiredWebUsers() throws DAOException;
    
    public void deleteVirtualFiles(Connection con, int webUserId) throws DAOException, SQLException;

    /**
     * Inserta una serie de archivos virtuales para el usuario web.
     * 
     * @param con Conexión.
     * @param webUserId Identificador del usuario web
     * @param vFile Archivo virtual con la información del nuevo archivo.
     * @return Lista de archivos que se han creado en la BBDD.
     * 
     * @throws DAOException
     */
    public List<VirtualFileVO> insertVirtualFiles(Connection con, int webUserId, VirtualFileVO vFile) throws DAOException;
    /**
     * Same as the overload above but takes the whole user instead of its id.
     */
    public List<VirtualFileVO> insertVirtualFiles(Connection con, WebUserVO webUser, VirtualFileVO vFile) throws DAOException;
}
