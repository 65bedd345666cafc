package com.evtenia.ga.core.webusers;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.data.db.webuser.LoginHistoryVO;
import com.evtenia.ga.data.db.webuser.ServiceActivityHistoryVO;
import com.evtenia.ga.data.db.webuser.TransferHistoryVO;
import com.evtenia.ga.ui.core.webusers.ServiceActivityByModuleUI;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.queryparser.classic.ParseException;
import org.primefaces.model.TreeNode;

/**
 * Contains a Collection Web Users related info and methods.
 */
public class WebUserAPI {

	/**
	 * Saves (Inserts/Updates) a web user.<br>
	 * 
	 * @param user	 			The user that performs the operation.
	 * @param webuser			 The Web User to save.
	 * 
	 * @return	status			The saving status code.
	 * 
	 * @throws DAOException					If there was an error inserting the user in the persistence layer.
	 * @throws WebUserCreationException		If there was an error creating the web user.
	 * 
	 * @see {@link #save(UserSession, WebUserVO, boolean)}.
	 */
	public static int save(UserSession user, WebUserVO webuser) throws DAOException,
				WebUserCreationException {
		
		// This is the only overload that returns the status code. It uses defaults: password
		// not updated, no was-enabled check, user id 0, and no share removals or P-Modes.
		return WebUserController.save(user, webuser, false, false, 0, null, null, null, null);
	}

	/**
	 * Saves (Inserts/Updates) a web user.<br>
	 * 
	 * @param user	 					The user that performs the operation.
	 * @param webuser			 		The Web User to save.
	 * @param updatePassword			If true, the password is written and added to the password history.
	 * 
	 * @throws DAOException					If there was an error inserting the user in the persistence layer.
	 * @throws WebUserCreationException		If there was an error creating the web user.
	 * 
	 * @see {@link #save(UserSession, WebUserVO, boolean, boolean, int)}.
	 */
	public static void save(UserSession user, WebUserVO webuser, boolean updatePassword)
			throws DAOException, WebUserCreationException {
		
		// Passes the web user's enabled flag as the wasEnabled argument and -1 as the user
		// id.
		save(user, webuser, updatePassword, webuser.isEnabled(), -1);
	}
	
	/**
	 * Saves (Inserts/Updates) a web user.<br>
	 * 
	 * @param user	 					The user that performs the operation.
	 * @param webuser			 		The Web User to save.
	 * @param updatePassword			If true, the password is written and added to the password history.
	 * @param wasEnabled				If true and the web user is now disabled, a deactivation alert is sent.
	 * @param userId					The id of the user that performs the operation, given to the deactivation alert.
	 * 
	 * @throws DAOException					If there was an error inserting the user in the persistence layer.
	 * @throws WebUserCreationException		If there was an error creating the web user.
	 * 
	 * @see {@link #save(UserSession, WebUserVO, boolean, boolean, int, List)}.
	 */
	public static void save(UserSession user, WebUserVO webuser, boolean updatePassword, boolean wasEnabled, int userId)
			throws DAOException, WebUserCreationException {
		
		// No shares are removed. P-Mode arguments are filled in by the next overload.
		save(user, webuser, updatePassword, wasEnabled, userId, null);
	}
	
	/**
	 * Saves (Inserts/Updates) a web user.<br>
	 * 
	 * @param user	 					The user that performs the operation.
	 * @param webuser			 		The Web User to save.
	 * @param updatePassword			If true, the password is written and added to the password history.
	 * @param wasEnabled				If true and the web user is now disabled, a deactivation alert is sent.
	 * @param userId					The id of the user that performs the operation, given to the deactivation alert.
	 * @param rmShareRequests			List of Shared Files whose shares with the user are removed.
	 * 
	 * @throws DAOException					If there was an error inserting the user in the persistence layer.
	 * @throws WebUserCreationException		If there was an error creating the web user.
	 * 
	 * @see {@link #save(UserSession, WebUserVO, boolean, boolean, int, List, List, List, List)}.
	 */
	public static void save(UserSession user, WebUserVO webuser, boolean updatePassword, boolean wasEnabled, int userId, List<SharedFileVO> rmShareRequests)
			throws DAOException, WebUserCreationException {
		
		// The P-Mode arguments are null, so no P-Mode changes are requested.
		save(user, webuser, updatePassword, wasEnabled, userId, rmShareRequests, null, null, null);
	}
	
	/**
	 * Saves (Inserts/Updates) a web user.<br>
	 * 
	 * @param user	 					The user that performs the operation.
	 * @param webuser			 		The Web User to save.
	 * @param pullTreePModes			List of pull P-Mode tree nodes; null leaves the pull P-Modes as they are.
	 * @param pushTreePModes			List of push P-Mode tree nodes; null leaves the push P-Modes as they are.
	 * @param subchannelsToDelete		The IDs of the subchannels to delete (only when pull P-Modes are given).
	 * 
	 * @throws DAOException					If there was an error inserting the user in the persistence layer.
	 * @throws WebUserCreationException		If there was an error creating the web user.
	 * 
	 * @see {@link #save(UserSession, WebUserVO, boolean, boolean, int, List, List, List, List)}.
	 */
	public static void save(UserSession user, WebUserVO webuser, List<TreeNode> pullTreePModes, List<TreeNode> pushTreePModes,
			List<Integer> subchannelsToDelete) throws DAOException, WebUserCreationException {
		
		// Tree-only save. The other options get the same defaults as the two-argument save.
		save(user, webuser, false, false, 0, null, pullTreePModes, pushTreePModes, subchannelsToDelete);
	}
	
	/**
	 * Saves (Inserts/Updates) a web user.<br>
	 * 
	 * @param user	 					The user that performs the operation.
	 * @param webuser			 		The Web User to save.
	 * @param updatePassword			If true, the password is written and added to the password history.
	 * @param wasEnabled				If true and the web user is now disabled, a deactivation alert is sent.
	 * @param userId					The id of the user that performs the operation, given to the deactivation alert.
	 * @param rmShareRequests			List of Shared Files whose shares with the user are removed.
	 * @param pullTreePModes			List of pull P-Mode tree nodes; null leaves the pull P-Modes as they are.
	 * @param pushTreePModes			List of push P-Mode tree nodes; null leaves the push P-Modes as they are.
	 * @param subchannelsToDelete		The IDs of the subchannels to delete (only when pull P-Modes are given).
	 * 
	 * @throws DAOException					If there was an error inserting the user in the persistence layer.
	 * @throws WebUserCreationException		If there was an error creating the web user.
	 */
	public static void save(UserSession user, WebUserVO webuser, boolean updatePassword, boolean wasEnabled,
			int userId, List<SharedFileVO> rmShareRequests, List<TreeNode> pullTreePModes,
			List<TreeNode> pushTreePModes, List<Integer> subchannelsToDelete) throws DAOException, WebUserCreationException {
		
		// All save overloads end up here. Unlike the two-argument save, the result code is
		// discarded.
		WebUserController.save(
			user, webuser, updatePassword, wasEnabled, userId, rmShareRequests, pullTreePModes, pushTreePModes, subchannelsToDelete
		);
	}
	
	/**
	 * Finds a web user by its userName.
	 * 
	 * @param user		 	The user that performs the operation.
	 * @param userName		The user to search.
	 * 
	 * @return 				The Web User if it exists, null if not.
	 * 
	 * @throws DAOException If there was an error retrieving the user. 
	 */
	public static WebUserVO find(UserSession user, String userName) throws DAOException {
		
		// Callers must handle a null result for unknown user names.
		return WebUserController.find(user, userName);
	}
	
	/**
	 * Finds a web user by its device ID.
	 * 
	 * @param deviceId				The device ID of the device
	 * 
	 * @return The Web User if it exists, null if not.
	 * 
	 * @throws DAOException If there was an error retrieving the user.
	 */
	public static WebUserVO findByDeviceId(String deviceId) throws DAOException {
		
		// Lookup needs no session. The result may be null.
		return WebUserController.findByDeviceId(deviceId);
	}
	
	/**
	 * Finds a web user by its userName.
	 * 
	 * @param user			The user that performs the operation. 
	 * @param userName		The user to search.
	 * @param retrievePwd	If the password must be retrieved.
	 * 
	 * @return The Web User if it exists, null if not.
	 * 
	 * @throws DAOException If there was an error retrieving the user.
	 */
	public static WebUserVO find(UserSession user, String userName, boolean retrievePwd) throws DAOException {
		
		// The retrievePwd flag decides whether password data is loaded into the returned object.
		return WebUserController.find(user, userName, retrievePwd);
	}
	
	/**
	 * Finds a web user by its HTTPS certificate.
	 * 
	 * @param fingerprint	The HTTPS certificate fingerprint.
	 * 
	 * @return The Web User if it exists, null if not.
	 * 
	 * @throws DAOException	If there was an error retrieving the user.
	 */
	public static WebUserVO findWebUserByHttpsFingerprint(String fingerprint) throws DAOException {
		
		// Matches by the HTTPS certificate fingerprint string. Returns null when no user has it.
		return WebUserController.findWebUserByHttpsFingerprint(fingerprint);
	}
	
	/**
	 * Finds a web user by its AS4 certificate.
	 * 
	 * @param fingerprint	The AS4 certificate fingerprint.
	 * 
	 * @return The Web User if it exists, null if not.
	 * 
	 * @throws DAOException	If there was an error retrieving the user.
	 */
	public static WebUserVO findWebUserByAS4Fingerprint(String fingerprint) throws DAOException {
		
		// Same as the HTTPS lookup, but against the AS4 certificate fingerprint.
		return WebUserController.findWebUserByAS4Fingerprint(fingerprint);
	}
	
	/**
	 * Gets the details of the specified Web User.
	 * 
	 * @param user			The user that performs the operation.
	 * @param userId		The ID of the user to get its details.
	 * @param loadGroups	If true, the user's groups are loaded.
	 * @param loadIpFilters	If true, the user's IP filter entries are loaded.
	 * @param loadCidrs		If true, the user's CIDR entries are loaded.
	 * @param virtualFileDetails	If true, the children of the user's virtual files are loaded.
	 * 
	 * @return The details of the Web User.
	 * 
	 * @throws DAOException If there was an error retrieving Web User details.
	 */
	public static WebUserVO getDetails(UserSession user, int userId, boolean loadGroups,
			boolean loadIpFilters, boolean loadCidrs, boolean virtualFileDetails) throws DAOException {
		
		// Each flag widens or narrows what is loaded. Pass false for data the caller does not
		// need.
		return WebUserController.getDetails(user, userId, loadGroups, loadIpFilters, loadCidrs, virtualFileDetails);
	}
	
	/**
	 * Removes an existing web user.
	 * 
	 * @param user				The user that performs the operation.
	 * @param webuser		 	The Web User to remove.
	 * 
	 * @throws Exception 		If there was an error removing the user.
	 */
	public static void deleteWebUser(UserSession user, WebUserVO webuser) throws Exception {
		
		// Declared to throw any Exception, so callers must catch broadly.
		WebUserController.deleteWebUser(user, webuser);
	}
	
	/**
	 * Retrieves the list of existing Web Users.
	 * 
	 * @return The list of existing Web Users (without their details).
	 * 
	 * @throws DAOException If there was an error retrieving the list of Web Users.
	 */
	public static List<BasicVO> getBasicWebUsers() throws DAOException {
		
		// Returns basic records without details. Use getDetails for full data.
		return WebUserController.getBasicWebUsers();
	}
	
	/**
	 * Retrieves an existing Web User by user id.
	 * 
	 * @param id		The user id.
	 * @param userType 	The user type.
	 * 
	 * @return The Web User if exists, null if not.
	 * 
	 * @throws DAOException If there was an error retrieving the Web User.
	 */
	public static WebUserVO getWebUser(int id, int userType) throws DAOException {
		
		// Both the id and the user type take part in the lookup.
		return WebUserController.getWebUser(id, userType);
	}
	
	/**
	 * Adds a new SSH Public Key for the specified Web User.
	 * 
	 * @param user				The user that performs the operation.
	 * @param vaultId			The ID of the key vault the SSH Public Key is imported into.
	 * @param keyName			The name of the SSH Public Key to ad.
	 * @param description		The comment/description of the SSH Public Key.
	 * @param keyStream			The stream of the SSH Public Key to add.
	 * @param webUserId			The ID of the Web User that owns the SSH Public Key.
	 * 
	 * @throws DAOException If there was an error save the SSH Public Key.
	 */
	public static void addSSHPublicKey(UserSession user, String vaultId, String keyName,
			String description, InputStream keyStream, int webUserId) throws DAOException {
		
		// The key is read from the stream. All arguments are forwarded
		// unchanged.
		WebUserController.addSSHPublicKey(user, vaultId, keyName, description, keyStream, webUserId);
	}
	
	/**
	 * Adds a new SSH Public Key for the specified Web User.
	 * 
	 * @param user			The user that performs the operation.
	 * @param publicKey		The SSH Public Key to add.
	 * @param webUserId		The ID of the Web User that owns the SSH Public Key.
	 * 
	 * @throws DAOException If there was an error save the SSH Public Key.
	 */
	public static void addSSHPublicKey(UserSession user, SSHKeyVO publicKey, int webUserId) throws DAOException {
		
		// Use this overload when the key is already in an SSHKeyVO.
		WebUserController.addSSHPublicKey(user, publicKey, webUserId);
	}
	
	/**
	 * Removes a SSH Public Key.
	 * 
	 * @param user		The user that performs the operation.
	 * @param publicKey	The SSH Public Key to remove.
	 * @param webUserId	The Web User ID that owns the SSH Public Key to remove.
	 * 
	 * @throws DAOException If there was an error remove the SSH Public Key.
	 */
	public static void removeSSHPublicKey(UserSession user, SSHKeyVO publicKey, int webUserId)
			throws DAOException {
		
		// The owning web user id is passed along with the key.
		WebUserController.removeSSHPublicKey(user, publicKey, webUserId);
	}
	
	/**
	 * Retrieves most recent activity.
	 * 
	 * @param modules		The modules of the activity.
	 * @param severities	The severities of the activity.
	 * @param recordsNum	The total number of recent activity records to fetch.
	 * @param domainList	List of user's domains to filter by.
	 * 
	 * @return recent activity.
	 * 
	 * @throws IOException		If an I/O error occurs.
	 * @throws ParseException	If query cannot be parsed.
	 * @throws ReaderException	if there's an error creating the readers.
	 */
	public static List<GlobalLogIndexVO> getRecentActivity(List<GlobalIndexModule> modules,
			List<GlobalIndexSeverity> severities, int recordsNum, List<DomainVO> domainList)
			throws IOException, ParseException, ReaderException {
		
		// recordsNum limits the number of records. The domain list restricts results to those
		// domains.
		return WebUserController.getRecentActivity(modules, severities, recordsNum, domainList);
	}
	
	/**
	 * Retrieves login history.
	 * 
	 * @param protocols		The protocols of the activity.
	 * @param severities	The severities of the activity.
	 * @param recordSNum	The total number of login history records to fetch.
	 * @param domainList	List of user's domains to filter by.
	 * 
	 * @return Login history.
	 * 
	 * @throws IOException		If an I/O error occurs.
	 * @throws ParseException	If query cannot be parsed.
	 * @throws ReaderException	if there's an error creating the readers.
	 */
	public static List<LoginHistoryVO> getLoginHistory(List<GlobalIndexProtocol> protocols,
			List<GlobalIndexSeverity> severities, int recordSNum, List<DomainVO> domainList)
			throws IOException, ParseException, ReaderException {
		
		// Count-limited form. The overload below selects records by a time window instead.
		return WebUserController.getLoginHistory(protocols, severities, recordSNum, domainList);
	}
	
	/**
	 * Retrieves login history.
	 * 
	 * @param protocols		The protocols of the activity.
	 * @param severities	The severities of the activity.
	 * @param dateFrom		Start date.
	 * @param dateTo		End date.
	 * @param domainList	List of user's domains to filter by.
	 * 
	 * @return Login history.
	 * 
	 * @throws IOException		If an I/O error occurs.
	 * @throws ParseException	If query cannot be parsed.
	 * @throws ReaderException	if there's an error creating the readers.
	 */
	public static List<LoginHistoryVO> getLoginHistory(List<GlobalIndexProtocol> protocols,
			List<GlobalIndexSeverity> severities, long dateFrom, long dateTo, List<DomainVO> domainList)
			throws IOException, ParseException, ReaderException {
		
		// dateFrom and dateTo are long values in the same units the controller expects.
		return WebUserController.getLoginHistory(protocols, severities, dateFrom, dateTo, domainList);
	}
	
	/**
	 * Gets the number of bytes transferred through the specified service of the specified Web User.
	 * 
	 * @param dateRange		The date range.
	 * @param modules		The modules of the activity.
	 * @param uploads		true for uploads, false for downloads.
	 * @param justYearly	If true, only the yearly records will be retrieved.
	 * @param userId		The ID of the Web User.
	 * @param domainList	List of user's domains to filter by.
	 * 
	 * @return bytes transferred graphic details.
	 * 
	 * @throws DAOException If there was an error retrieving the information.
	 */
	public static List<TransferHistoryVO> getTransferHistoryBytesTransferred(DateRange dateRange,
			List<GlobalIndexModule> modules, boolean uploads, boolean justYearly, int userId, List<DomainVO> domainList)
					throws DAOException {
		
		// The uploads flag picks the direction. Bytes and transfer counts have separate methods.
		return WebUserController.getTransferHistoryBytesTransferred(
			dateRange, modules, uploads, justYearly, userId, domainList
		);
	}
	
	/**
	 * Gets the number of transfers done through the specified service of the specified Web User.
	 * 
	 * @param dateRange		The date range.
	 * @param modules		The modules of the activity.
	 * @param uploads		true for uploads, false for downloads.
	 * @param justYearly	If true, only the yearly records will be retrieved.
	 * @param userId		The ID of the Web User.
	 * @param domainList	List of user's domains to filter by.
	 * 
	 * @return transfers information details.
	 * 
	 * @throws DAOException If there was an error retrieving the information.
	 */
	public static List<TransferHistoryVO> getTransferHistoryNumberOfTransfers(DateRange dateRange,
			List<GlobalIndexModule> modules, boolean uploads, boolean justYearly, int userId,
			List<DomainVO> domainList) throws DAOException {
		
		// Same arguments as the bytes method, but returns transfer counts.
		return WebUserController.getTransferHistoryNumberOfTransfers(
			dateRange, modules, uploads, justYearly, userId, domainList
		);
	}
	
	/**
	 * Add a list of recent destinations or sources for a given user in database.
	 * 
	 * @param recentUsed	The list with the destinations/sources.
	 * @param userId		The ID of the user that owns the destinations/sources.
	 * @throws DAOException	If there was an error adding recent destinations or sources.
	 */
	public static void addRecentUsed(List<String> recentUsed, int userId) throws DAOException {
		
		// Stores recent sources or destinations for the given user id.
		WebUserController.addRecentUsed(recentUsed, userId);
	}
	
	/**
	 * Generate automatically keys for all webusers that don't have keys.
	 * 
	 * @throws DAOException If there was an error retrieving the keys information or an error saving the new keys.
	 */
	public static void autoGenerateUserKeys() throws DAOException {
		
		// Covers every web user without keys, not a single user.
		WebUserController.autoGenerateUserKeys();
	}
	
	/**
	 * Retrieves encryption information of the specified webusers.
	 * 
	 * @param userIds	The IDs of the webusers to retrieve.
	 * 
	 * @return encryption information of the specified webusers.
	 * 
	 * @throws DAOException	If there was an error retrieving the encryption information.
	 */
	public static Map<Integer,EncryptionInfo> getWebUserEncryptionInfo(int[] userIds) throws DAOException {
		
		// The result map is keyed by web user id.
		return WebUserController.getWebUserEncryptionInfo(userIds);
	}
	
	/**
	 * Gets a list of users that are disabled due to inactivity in an specified range of days.
	 * 
	 * @param days 					The number of days of inactivity for the users. 
	 * 
	 * @return A list with the userNames of the users that are disabled due to inactivity.
	 * 
	 * @throws DAOException 		If there was an error retrieving the list.
	 */
	public static List<String> getDormantUsers(int days) throws DAOException {
		// Returns user names, not full records.
		return WebUserController.getDormantUsers(days);
	}
	
	/**
	 * Gets a list of users that are disabled due to inactivity in an specified number of days.
	 * 
	 * @param dormantPeriod 		The number of days a user must be disabled.
	 * 
	 * @return A list of the users that are disabled due to inactivity.
	 * 
	 * @throws DAOException 		If there was an error retrieving the list.
	 */
	public static List<WebUserVO> getUsersDisabledAfterOverriddedNumDays(int dormantPeriod) throws DAOException {
		// Returns full WebUserVO records, unlike getDormantUsers.
		return WebUserController.getUsersDisabledAfterOverriddedNumDays(dormantPeriod);
	}
	
	/**
	 * Gets the Service Activity History.
	 * 
	 * @param modules		The services to search in.
	 * @param severities	The severities of the activity.
	 * @param dateTimeFrom	From date.
	 * @param dateTimeTo	To date.
	 * @param recordsNum	The total number of Service Activity History records to fetch.
	 * @param domainList	List of user's domains to filter by.
	 * 
	 * @return Service Activity History.
	 * 
	 * @throws IOException		If an I/O error occurs.
	 * @throws ParseException If query cannot be parsed.
	 * @throws ReaderException if there's an error creating the readers.
	 */
	public static List<ServiceActivityHistoryVO> getServiceActivityHistory(List<GlobalIndexModule> modules,
			List<GlobalIndexSeverity> severities, long dateTimeFrom, long dateTimeTo, int recordsNum,
			List<DomainVO> domainList) throws IOException, ParseException, ReaderException {
		
		// Combines a time window with a record limit.
		return WebUserController.getServiceActivityHistory(
			modules, severities, dateTimeFrom, dateTimeTo, recordsNum, domainList
		);
	}
	
	/**
	 * Gets the service activity grouped by module.
	 * 
	 * @param dateRange		The date range.
	 * @param modules		The services to search in.
	 * @param uploads		true for uploads, false for downloads.
	 * @param justYearly	If true, only the yearly records will be retrieved.
	 * @param domainList	List of user's domains to filter by.
	 * @param locale		The locale used for drop downs.
	 * 
	 * @return service activity grouped by module.
	 * 
	 * @throws DAOException If there was an error retrieving the information.
	 */
	public static List<ServiceActivityByModuleUI> getServiceActivityByModule(
			DateRange dateRange, List<GlobalIndexModule> modules, boolean uploads, boolean justYearly,
			List<DomainVO> domainList, Locale locale) throws DAOException {
		
		// The locale is used only for the drop-down labels in the result.
		return WebUserController.getServiceActivityByModule(dateRange, modules, uploads, justYearly, domainList, locale);
	}
	
	/**
	 * Resets a specific web user's credentials.
	 * 
	 * @param user		The user that performs the operation.
	 * @param webUser	The reference user.
	 * 
	 * @throws DAOException	If an error occurs while updating database.
	 */
	public static void resetCredentials(UserSession user, WebUserVO webUser)
			throws DAOException {
		
		// The acting session is passed along with the target user.
		WebUserController.resetCredentials(user, webUser);
	}
	
	/**
	 * Approves a Web User.
	 * 
	 * @param user			The user who wants to approve the user.
	 * @param webUser		The Web User to approve.
	 * @param approvalRole	Role with allow approval applied.
	 * 
	 * @throws DAOException	If an error occurs while updating database.
	 */
	public static void approveWebUser(UserSession user, WebUserVO webUser, String approvalRole)
			throws DAOException {
		
		// The approval role names the role that grants approval.
		WebUserController.approveWebUser(user, webUser, approvalRole);
	}
	
	/**
	 * Get the information of the specified web use template (if available).
	 * 
	 * @param template	The template to retrieve.
	 * 
	 * @return the information of the specified web use template (if available).
	 * 
	 * @throws DAOException If there was an error retrieving the information.
	 */
	public static WebUserTemplateVO getTemplateDetails(WebUserTemplateVO template) throws DAOException {
		
		// Uses the template controller, not the web user controller.
		return WebUserTemplateController.getDetails(template);
	}
	
	/**
	 * Get the information of the specified web use template (if available).
	 * 
	 * @param template				The template to retrieve.
	 * @param retrieveMetadata		Flag that indicates if the metadata must be retrieved.
	 * 
	 * @return the information of the specified web use template (if available).
	 * 
	 * @throws DAOException If there was an error retrieving the information.
	 */
	public static WebUserTemplateVO getTemplateDetails(WebUserTemplateVO template, boolean retrieveMetadata, boolean needed)
			throws DAOException {
		
		// The extra needed flag is forwarded as given.
		return WebUserTemplateController.getDetails(template, retrieveMetadata, needed);
	}
	
	/**
	 * Finds a Web User Template by its name.
	 * 
	 * @param name				The name of the Web User Template.
	 * 
	 * @return The Web User Template found.
	 * 
	 * @throws DAOException If there was an error retrieving the template.
	 */
	public static WebUserTemplateVO findTemplate(String name) throws DAOException {
		
		// Lookup by template name.
		return WebUserTemplateController.find(name);
	}
	
	/**
	 * Inserts a new web user template.
	 * 
	 * @param user			The user that performs the operation.
	 * @param template		The web user template to insert.
	 * 
	 * @return The ID assigned for the newly inserted template.
	 * 
	 * @throws DAOException	If there was an error inserting the web user template. 
	 */
	public static int insertTemplate(UserSession user, WebUserTemplateVO template)
			throws DAOException {
		
		// Returns the id assigned to the new template.
		return WebUserTemplateController.insert(user, template);
	}
	
	/**
	 * Updates an existing web user template.
	 * 
	 * @param user		The user that performs the operation.
	 * @param template	The web user template to update.
	 * 
	 * @throws DAOException	If there was an error updating the web user template.
	 */
	public static void updateTemplate(UserSession user, WebUserTemplateVO template) throws DAOException {
		
		// Updates an existing template through the template controller.
		WebUserTemplateController.update(user, template);
	}
	
	/**
	 * Deletes an existing web user template.
	 * 
	 * @param user		The user that performs the operation.
	 * @param template	The web user template to remove.
	 * 
	 * @throws DAOException	If there was an error deleting the web user template.
	 */
	public static int deleteTemplate(UserSession user, WebUserTemplateVO template)
			throws DAOException {
		
		// Returns the integer result from the template controller.
		return WebUserTemplateController.delete(user, template);
	}
	
	/**
	 * Searches for web users.
	 * 
	 * @param searchRequest	The search request to find web users.
	 * 
	 * @return The list of web users that match the search request.
	 * 
	 * @throws DAOException	If there was an error while processing the search.
	 */
	public static WebUserSearchResults search(WebUserSearchRequest searchRequest)
			throws DAOException {
		
		// Paging, sorting and the anonymous-user option come from the request object.
		return WebUserController.search(searchRequest);
	}
	
	/**
	 * Disables a user.
	 * 
	 * @param user				The user that performs the operation.
	 * @param webUser			The web user to disable.
	 * @param reason			The reason given in the deactivation alert.
	 * @param forceSessionTermination	If true, the user's device sessions are terminated too.
	 * 
	 * @throws DAOException	If there was an error updating the database.
	 */
	public static void disableUser(UserSession user, WebUserVO webUser,
			String reason, boolean forceSessionTermination) throws DAOException {
		
		// reason is the text of the deactivation alert.
		WebUserController.disableUser(user, webUser, reason, forceSessionTermination);
	}
	
	/**
	 * 
	 * Update two factor authentication information for selected user.
	 * @param user
	 */
	public static void updateWebUserTwoFactorTOTPSecret(WebUserVO user) throws DAOException {
		
		// Updates the TOTP secret held in the given user object. No session is passed.
		WebUserController.updateWebUserTwoFactorTOTPSecret(user);
	}
	
	/**
	 * Remove two factor authentication information for selected user.
	 * @param session
	 * @param user
	 */
	public static void removeWebUserTwoFactorTOTPSecret(UserSession session, WebUserVO user)
			throws DAOException {
		
		// Unlike the update, removal takes the acting session.
		WebUserController.removeWebUserTwoFactorTOTPSecret(session, user);
	}
	
	/**
	 * Update email for selected user.
	 * 
	 * @param selectedUserId
	 * @param email
	 * 
	 * @throws DAOException
	 */
	public static void updateEmail(int selectedUserId, String email) throws DAOException {
		
		// Updates by user id only, with no session.
		WebUserController.updateEmail(selectedUserId, email);
	}
	
	/**
	 * Update mobile phone details for selected user.
	 * 
	 * @param selectedUserId
	 * @param mobilePhoneIntlCode
	 * @param mobilePhone
	 * 
	 * @throws DAOException
	 */
	public static void updateMobilePhone(int selectedUserId, String mobilePhoneIntlCode, String mobilePhone)
			throws DAOException {
		
		// The international code and the number are stored as separate strings.
		WebUserController.updateMobilePhone(selectedUserId, mobilePhoneIntlCode, mobilePhone);
	}
	
	/**
	 * Change the password for the selected user.
	 * 
	 * @param selectedUserId
	 * @param hashAlgorithm
	 * @param oldPassword
	 * @param password
	 * @param verifyPassword
	 * 
	 * @throws DAOException
	 */
	public static boolean changePassword(int selectedUserId, PasswordHashAlgorithm hashAlgorithm,
			String oldPassword, String password, String verifyPassword) throws DAOException {
		
		// Returns the controller's boolean outcome. A false result is not reported as an
		// exception.
		return WebUserController.changePassword(selectedUserId, hashAlgorithm, oldPassword, password, verifyPassword);
	}
	
	/**
	 * Get the user credentials DTO.
	 * 
	 * @param userName
	 * 
	 * @return The credentials.
	 * 
	 * @throws DAOException
	 */
	public static WebUserCredentialResponse getWebUserCredentials(String userName)
			throws DAOException {

		// Lookup by user name.
		return WebUserController.getWebUserCredentials(userName);
	}
	
	/**
	 * Users at the ignored locations are passed to the controller for exclusion.
	 */
	public static List<WebUserVO> getNonMutliFactorWebUsers(List<String> ignoredLocations) throws DAOException {
		return WebUserController.getNonMultiFactorWebUsers(ignoredLocations);
	}
	
	/**
	 * Validates a Secure Mail License activation according to the web user policies.
	 * 
	 * @param licenseKey	The license key to validate.
	 * 
	 * @throws DAOException		If there was an unexpected error validating the Secure Mail License.
	 * @throws LicenseException	If the license is not valid for activation.
	 */
	public static void validateSecureMailLicenseActivation(String licenseKey)
			throws DAOException, LicenseException {
		
		// An invalid license surfaces as LicenseException, not as a return value.
		WebUserController.validateSecureMailLicenseActivation(licenseKey);
	}
	
	/**
	 * Removes a Secure Mail License from a Web User.
	 * 
	 * @param user			The user that performs the action.
	 * @param webUserVO		The Web User to update. 
	 * 
	 * @throws DAOException	If there was an unexpected error removing the Secure Mail License.
	 */
	public static void removeSecureMailLicense(UserSession user, WebUserVO webUserVO)
			throws DAOException {
		
		// Removes the Secure Mail License from the given web user.
		WebUserController.removeSecureMailLicense(user, webUserVO);
	}
	
	/**
	 * Get the latest device activity date for the specified user, if exists.
	 * 
	 * @param userId		Web user's ID
	 * @return latest registered date associated to an activity for the specified user.
	 * @throws DAOException	If there was an error retrieving the date. 
	 */
	public static Timestamp getLatestDeviceActivityDate(int userId) throws DAOException {
		
		// May return null when the user has no recorded device activity.
		return WebUserController.getLatestDeviceActivityDate(userId);
	}
	
	/**
	 * Gets all associated PUSH Processing Modes to web user.
	 * 
	 * @param userId			The ID of the web user.
	 * 
	 * @return The PUSH Processing Modes.
	 * 
	 * @throws DAOException		If there was an unexpected error getting the User PUSH Processing Modes.
	 */
	public static List<PushProcessingModeVO> getPushPModes(int userId) throws DAOException {
		
		// Returns the PUSH modes linked to this user.
		return WebUserController.getPushPModes(userId);
	}
	
	/**
	 * Gets all associated PULL Processing Modes to web user.
	 * 
	 * @param userId			The ID of the web user.
	 * 
	 * @return The PULL Processing Modes.
	 * 
	 * @throws DAOException		If there was an unexpected error getting the PullProcessingModes.
	 */
	public static List<PullProcessingModeVO> getPullPModes(int userId) throws DAOException {
		
		// Returns the PULL modes linked to this user.
		return WebUserController.getPullPModes(userId);
	}
	
	/**
	 * Gets the Anonymous web user reference.
	 * 
	 * @return the Anonymous web user reference.
	 * 
	 * @throws DAOException	If there was an error retrieving details.
	 */
	public static WebUserVO getAnonymousWebUser() throws DAOException {
		
		// Returns the anonymous web user.
		return WebUserController.getAnonymousWebUser();
	}

	/**
	 * Finds a web user by its userName.
	 * 
	 * @param userName		The userName to search for.
	 * 
	 * @return The web user if it exists, null any other case.
	 * 
	 * @throws DAOException	If there was an error finding the web user.
	 */
	public static WebUserVO findWebUserForLogin(String userName) throws DAOException {
		
		// SSH keys are not loaded by default.
		return findWebUserForLogin(userName, false);
	}

	/**
	 * Finds a web user by its userName.
	 * 
	 * @param userName		The userName to search for.
	 * @param includeSSHKeys If SSH Keys collection will be also loaded.
	 * 
	 * @return The web user if it exists, null any other case.
	 * 
	 * @throws DAOException	If there was an error finding the web user.
	 */
	public static WebUserVO findWebUserForLogin(String userName, boolean includeSSHKeys) throws DAOException {
		
		// Pass includeSSHKeys as true only when the login needs key authentication.
		return WebUserController.findWebUserForLogin(userName, includeSSHKeys);
	}
}
