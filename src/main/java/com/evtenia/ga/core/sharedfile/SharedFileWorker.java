/*
 * Shares a file or folder owned by the current web user, both with existing users and with new
 * addresses invited to register, and removes or revokes such shares later. shareAndBuildEmails
 * drives the sharing path. It resolves or creates the shared-file record, creates registration
 * tokens for new addresses and access rows for existing users, fires audit events, refreshes
 * caches through SystemWorkerDispatcher, and sends the emails last. The removal helpers delete
 * access rows or whole shares and return RemoveShareRequest objects describing what changed. Every
 * method is static and works on the caller's Connection, with no shared state besides the logger.
 */
package com.evtenia.ga.core.sharedfile;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.DAOFactory.FactoryType;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.RegistrationRuleVO.RegistrationRuleStatus;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.VirtualFileVO.VirtualFileType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.ShareResponseEmail;
import com.evtenia.dpa.email.mailers.ShareVirtualFileEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.RegistrationFilter;
import com.evtenia.dpa.j2ee.forms.RegistrationRule;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceSharedFile;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.UpdateShareCacheMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.email.EmailActionType;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.data.db.email.EmailTokenDAO;
import com.evtenia.ga.data.db.email.EmailTokenVO;
import com.evtenia.ga.data.db.sharedfile.SharedFileDAO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileDAO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.common.WebClientSettings;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedFileWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(SharedFileWorker.class);
	
	/**
	 * Returns the number of emails sent, and it only returns at all if every send succeeds, since
	 * any failure throws APIException. The steps run in order: reject SMB paths, build or reuse
	 * the SharedFileVO, check invite rights, validate the new addresses, find or insert the share
	 * row, create invite tokens, insert access for existing users, then send. Because sending
	 * comes last, an exception in any earlier step means no email goes out.
	 */
	public static int shareAndBuildEmails(Connection connection, Map<String, List<WebUserVO>> validatedUser, 
			Set<InternetAddress> newUsers, VirtualFileVO sourceVo, String subject, String body, long timeSaved, String filePath)
					throws DAOException, FileSystemException, APIException {

		HttpServletRequest request = UIUtilities.getRequest();
		WebUserVO vo = WebClientUIUtilities.getCurrentUser();
		ServiceFile fileToShare = vo.getFileSystem().getFile(filePath);
		// The prefix test ignores case. Files and folders on SMB paths are both refused; they
		// differ only in the message. The audit failure event is fired before the throw.
		if (sourceVo.getPath().toLowerCase().startsWith("smb://")) {
			ShareVirtualFileMessage errorMessage = null;
			if (sourceVo.getType() == VirtualFileType.FOLDER) {
				errorMessage = new ShareVirtualFileMessage("error.shareFolderNotAllowed");
				LOGGER.error(getEnglishString("log.shareSMBFolderFail"));
			}
			else {
				errorMessage = new ShareVirtualFileMessage("error.shareFileNotAllowed");
				LOGGER.error(getEnglishString("log.shareSMBFileFail"));
			}
			String auditMessage = getEnglishString("auditRemarks.shareSMBFail");
			GHTTPSEventUtilities.fireGhttpsShareFailedEvent(GHTTPSService.getInstance(), request, timeSaved, fileToShare, auditMessage);
			throw new APIException(errorMessage);
		}
		SharedFileVO sharedFileVo = null;
		// An existing shared file keeps its VO and id, but its permissions, name and subfolder
		// flag are overwritten from sourceVo. Otherwise a new VO is built, whose id is not yet
		// assigned.
		if (fileToShare instanceof ServiceSharedFile) {
			sharedFileVo = ((ServiceSharedFile)fileToShare).getVO();
			applySettings(sharedFileVo, sourceVo);
		} else {
			sharedFileVo = createSharedFileVO(fileToShare, sourceVo);
		}
		final WebUserDAO webUserDAO = DAOFactory.getInstance(FactoryType.RDBMS).getWebUserDAO();
		List<ShareVirtualFileEmail> emails = new ArrayList<>();
		// The invite rule only blocks the call when there are new addresses. With an empty
		// newUsers set, existing users can still be given access.
		if (!isInviteAllowed(vo) && newUsers.size() > 0) {
			ShareVirtualFileMessage errorMessage = new ShareVirtualFileMessage("error.inviteNotAllowed");
			LOGGER.error(errorMessage.getMessage(SystemInfo.getAdminInterfaceLocale()));
			throw new APIException(errorMessage);
		}
		// Runs before any insert, so a too-long or denied address aborts the call before a share
		// row or token is created.
		validateNewUsers(newUsers, timeSaved);
		String token = null;
		int sfID = sharedFileVo.getId();
		// A negative id means the VO was never persisted. The share cache is checked by owner and
		// path first, and only on a miss is a row inserted. An ADD message is then dispatched so
		// later lookups find the new id.
		if (sfID < 0) {
			sfID = SharedFileCache.getInstance().getShareId(WebClientUIUtilities.getCurrentUser().getId(), filePath);
			if (sfID < 0) {
				sfID = SharedFileDAO.insert(connection, sharedFileVo.getVirtualFolderId(), sharedFileVo.getPath(), sharedFileVo.getOwnerID(),
						sharedFileVo.getType());
				String path = VirtualFileDAO.getVirtualPath(connection, sharedFileVo.getVirtualFolderId()) + sharedFileVo.getPath();
				// An empty combined virtual path is recorded as "/". This happens, for example,
				// when the relative path built by createSharedFileVO is empty because the shared
				// item is itself a virtual folder.
				if (StringUtilities.isEmpty(path)) {
					path = "/";
				}
				UpdateShareCacheMessage message = new UpdateShareCacheMessage();
				message.setAction(UpdateShareCacheMessage.Action.ADD);
				message.setUserId(sharedFileVo.getOwnerID());
				message.setPath(path);
				message.setSfId(sfID);
				SystemWorkerDispatcher.updateShareCache(message);
			}
		}
		String auditMessage = null;
		for(InternetAddress address : newUsers) {
			// Each invite email gets its own copy of sourceVo.
			VirtualFileVO sharedFileTemp = sourceVo.clone();
			AuditEventupdate : 	{
				try {
					// Only tokens returned for the grace-period window count. An address already
					// holding a token for this share id aborts the whole call, including addresses
					// not yet processed.
					List<RegistrationTokenVO> savedTokens = getTokensWithEmail(address.getAddress());
					// make sure the address has not already been invited to this share
					for (RegistrationTokenVO savedToken : savedTokens) {
						if (savedToken.getShareFolderId() == sfID) {
							ShareVirtualFileMessage errorMessage = new ShareVirtualFileMessage("error.userAlreadyHasAccess", address.getAddress());
							auditMessage = errorMessage.getMessage(SystemInfo.getAdminInterfaceLocale());
							GHTTPSEventUtilities.fireGhttpsShareFailedEvent(GHTTPSService.getInstance(), request, timeSaved, fileToShare, auditMessage);
							LOGGER.error(auditMessage);
							throw new APIException(errorMessage);
						}
					}
					// The inviter name is stored in lower case. The returned token becomes part of
					// the registration link built below.
					token = createToken(connection, address.getAddress(), vo.getName().toLowerCase(),
							vo.getId(),	sfID, sharedFileVo.getPermissions(), 
							sharedFileVo.getShareName(), sharedFileVo.isSubFolderAccess());
					auditMessage = MessageFormat.format(getEnglishString("auditRemarks.shareSuccess"), address.getAddress()); 
					GHTTPSEventUtilities.fireGhttpsShareSuccessfulEvent(GHTTPSService.getInstance(), request, timeSaved, auditMessage, fileToShare);
				} catch (DataIntegrityException dide) {
					ShareVirtualFileMessage errorMessage = new ShareVirtualFileMessage("error.userAlreadyHasAccess", address.getAddress());
					auditMessage = MessageFormat.format(getEnglishString("log.failInvite"), dide.getMessage()); 
					LOGGER.error(auditMessage,dide);
					throw new APIException(errorMessage);
				} catch (DAOException daoe) {
					ShareVirtualFileMessage errorMessage = new ShareVirtualFileMessage("error.genericFail");
					auditMessage = MessageFormat.format(getEnglishString("log.failInvite"), daoe.getMessage()); 
					LOGGER.error(auditMessage,daoe);
					throw new APIException(errorMessage);
				}			
			}
			// The invite link points at "/register" on the inviting user's domain site URL,
			// carrying the new token.
			String inviteUrl = new Site(token, "/register", null, vo.getDomain().getSiteUrl()).getUrl();
			ShareVirtualFileEmail email = new ShareVirtualFileEmail(vo.getEmailAddress(), address.getAddress(), true,
						subject, body, sharedFileTemp, inviteUrl, vo.getFirstName(), vo.getLastName());
			emails.add(email);
		}
		// Each map key is the recipient address for one email that covers every user in its list.
		// ids is sized to that list.
		for(Entry<String, List<WebUserVO>> entry : validatedUser.entrySet()) {
			List<WebUserVO> users = entry.getValue();
			String email = null;
			String domain = null;
			int[] ids = new int[users.size()];
			AuditEventupdate : 	{
				int i = 0;
				for (WebUserVO user : users) {
					try {
						// The reloaded VO supplies the id, name and domain used for the access row
						// and the share link.
						user = webUserDAO.getDetails(user, true, false,
										false, true, user.getDomain().getId());
						SharedFileDAO.insertUser(connection, sfID, user.getId(), WebClientUIUtilities.getCurrentUser().getId(), 
								sharedFileVo.getShareName(), new Timestamp(timeSaved),
								true, sharedFileVo.getPermissions(), sharedFileVo.isSubFolderAccess());
						// email and domain are overwritten on every pass, so the last user in the
						// list decides which domain the share link uses.
						ids[i++] = user.getId();
						email = user.getName();
						domain = user.getDomain().getSiteUrl();
						auditMessage = MessageFormat.format(getEnglishString("auditRemarks.shareSuccess"), user.getEmail());
						GHTTPSEventUtilities.fireGhttpsShareSuccessfulEvent(GHTTPSService.getInstance(), request, timeSaved, auditMessage, fileToShare);						
					} catch (DataIntegrityException dide) {
						ShareVirtualFileMessage message = new ShareVirtualFileMessage("error.userAlreadyHasAccess", user.getEmail());
						auditMessage = message.getMessage(SystemInfo.getAdminInterfaceLocale());
						GHTTPSEventUtilities.fireGhttpsShareFailedEvent(GHTTPSService.getInstance(), request, timeSaved, fileToShare, auditMessage);
						LOGGER.error(message.getMessage(SystemInfo.getAdminInterfaceLocale()));	
						throw new APIException(message);
					} catch (Throwable t) {
						LOGGER.error(t.getMessage(), t);	
						auditMessage = MessageFormat.format(getEnglishString("auditRemarks.failShare"), user.getEmail());
						GHTTPSEventUtilities.fireGhttpsShareFailedEvent(GHTTPSService.getInstance(), request, timeSaved, fileToShare, auditMessage);
						ShareVirtualFileMessage errorMessage = new ShareVirtualFileMessage("error.genericFail");
						throw new APIException(errorMessage);
					}
				}
				// These run once per map entry. updateAccessCache receives every list in
				// validatedUser each time, not only the current entry's list.
				SystemWorkerDispatcher.refreshWebUserVirtualFileCache(ids);
				SystemWorkerDispatcher.updateAccessCache(sourceVo, 
						validatedUser.values());
				// email stays null only when the list is empty, since a failed insert throws. No
				// token or email is created in that case.
				if (email != null) {
					String shareUrl = null;
					// One email token covers all users of the entry. Its "/email" link is built on
					// the domain of the last user processed.
					token = createEmailToken(connection, ids, sfID, timeSaved, sharedFileVo.getShareName());
					shareUrl = new Site(token, "/email", null, domain).getUrl();
					ShareVirtualFileEmail emailVO = new ShareVirtualFileEmail(vo.getEmailAddress(), entry.getKey(), false,
							subject, body, sourceVo, shareUrl, vo.getFirstName(), vo.getLastName());
					emails.add(emailVO);
				}
			}			
		}
		// Emails go out in the order built: invites first, then existing users. The first failed
		// send throws, so emails already sent stay sent and later ones are skipped. A recipient is
		// added to recent contacts only after a successful send.
		for (ShareVirtualFileEmail email : emails) {
			String address = email.getRecipientAddress();
			boolean isInvite = email.isInvite();
			try {
				email.send();
				addRecentUsed(connection, address, vo.getId());
				if (isInvite) {
					auditMessage = MessageFormat.format(getEnglishString("auditRemarks.inviteSuccess"), address);
					GHTTPSEventUtilities.fireGhttpsInvitationSuccessfulEvent(GHTTPSService.getInstance(), request, timeSaved, address, auditMessage);						
				}
			} catch (Exception e) {
				ShareVirtualFileMessage errorMessage = new ShareVirtualFileMessage("error.genericFail");
				auditMessage = MessageFormat.format(getEnglishString("log.failEmail"), address, 
						e.getMessage()); 
				LOGGER.error(auditMessage, e);
				if (isInvite) {
					auditMessage = MessageFormat.format(getEnglishString("auditRemarks.inviteFailed"), address);
					GHTTPSEventUtilities.fireGhttpsInvitationFailedEvent(GHTTPSService.getInstance(), request, timeSaved, address, auditMessage);						
				}
				throw new APIException(errorMessage);
			}			
		}
		return emails.size();
	}
			
	/**
	 * Stores a random UUID token holding the invitee address, the inviter and the share settings,
	 * then returns the token for the link.
	 */
	private static String createToken(Connection connection, String email, String invitedBy, int invitedById, 
			int shareFolderId, int permissions, String shareName, boolean subFolderAccess) throws DAOException {
		RegistrationTokenVO vo = new RegistrationTokenVO();
		vo.setToken(UUID.randomUUID().toString());
		vo.setEmailAddress(email);
		vo.setInvitedBy(invitedBy);
		vo.setInvitedById(invitedById);
		vo.setShareFolderId(shareFolderId);
		vo.setShareName(shareName);
		vo.setPermissions(permissions);
		vo.setSubfolderAccess(subFolderAccess);
		RegistrationTokenDAO tokenDAO = DAOFactory.getInstance(FactoryType.RDBMS).getRegistrationTokenDAO();
		tokenDAO.insert(connection, vo);
		return vo.getToken();
	}
	
	/**
	 * Finds invitations for the address created after a cutoff derived from the self-registration
	 * grace period. NoDataFoundException is turned into an empty list, so callers can simply loop
	 * over the result.
	 */
	protected static List<RegistrationTokenVO> getTokensWithEmail(String emailAddress) throws DAOException {
		RegistrationTokenDAO tokenDAO = DAOFactory.getInstance(FactoryType.RDBMS).getRegistrationTokenDAO();
		int days = SelfRegistrationSettings.getInstance().getRegistrationEmailVerificationGracePeriod();
		Timestamp after = new Timestamp(Calendar.getInstance().getTime().getTime() - ((1000 * 60 * 60) * (long)days));
		try {
			return tokenDAO.findInvitations(emailAddress, after);
		} catch (NoDataFoundException e) {
			//Nothing was found keep moving...
		}
		
		return new ArrayList<>();
	}
	
	/**
	 * Packs the share id, the user ids as a CSV string and the share name into an email token of
	 * type WEB_USER_SHARE, stamped with timeSaved. A DAO failure is logged and rethrown as a
	 * generic APIException.
	 */
	private static String createEmailToken(Connection connection, int[] ids, int sfID, long timeSaved, String shareName) throws APIException {
		String[] userIds = Arrays.stream(ids).mapToObj(String::valueOf).toArray(String[]::new);
		EmailTokenVO vo = new EmailTokenVO();
		vo.setActionType(EmailActionType.WEB_USER_SHARE);
		vo.setToken(UUID.randomUUID().toString());
		vo.setCreatedOn(new Timestamp(timeSaved));
		Map<String, String> keyValues = new HashMap<>();
		String csv = StringUtilities.stringArrayToCSV(userIds);
		keyValues.put("shareFileId","" + sfID);
		keyValues.put("userIds",csv);
		keyValues.put("shareName",shareName);
		vo.setKeyValues(keyValues);
		try {
			EmailTokenDAO.insert(connection, vo);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage());
			ShareVirtualFileMessage errorMessage = new ShareVirtualFileMessage("error.genericFail");
			throw new APIException(errorMessage);
		}
		return vo.getToken();
	}
	
	/**
	 * Both the user's own invite permission and site-wide self-registration must be on.
	 */
	private static boolean isInviteAllowed(WebUserVO vo) {
		return vo.isInviteUserAllowed() && WebClientSettings.getInstance().isSelfRegistrationEnabled();
	}
	
	/**
	 * Addresses are checked in set order, and the first bad one aborts. A 129-character address
	 * fails the length test; one of exactly 128 passes.
	 */
	private static void validateNewUsers(Set<InternetAddress> newUsers, long timeSaved) throws APIException {
		RegistrationFilter filter = WebClientSettings.getInstance().getRegistrationFilter();
		for(InternetAddress address : newUsers) {		
			String email = address.getAddress();
			if (email.length() > 128) {
				ShareVirtualFileMessage ediMessage = new ShareVirtualFileMessage("error.emailAddressTooLong", email);
				LOGGER.error(ediMessage.getMessage(SystemInfo.getAdminInterfaceLocale()));
				throw new APIException(ediMessage);
			}
			RegistrationRule rule = filter.getRule(email);
			// A DENY rule from the registration filter also fires an invitation-failed audit event
			// before throwing.
			if (rule.getStatus().equals(RegistrationRuleStatus.DENY)) {
			    ShareVirtualFileMessage ediMessage = new ShareVirtualFileMessage("error.failShare", email);
				String fail = MessageFormat.format(getEnglishString("error.failShare"), email); 
				GHTTPSEventUtilities.fireGhttpsInvitationFailedEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(), timeSaved, email, fail);
				LOGGER.error(ediMessage.getMessage(SystemInfo.getAdminInterfaceLocale()));
			    throw new APIException(ediMessage);
		    }
		}
	}

	/**
	 * Joins the strings with a trailing comma, for example ["a@x", "b@y"] becomes "a@x,b@y,".
	 * InternetAddress.parse then throws AddressException on malformed input.
	 */
	protected static InternetAddress[] getAddresses(List<String> stringAddresses) throws AddressException {
		InternetAddress[] addresses = null;
		String commaSeparatedAddress = "";
		for (String address : stringAddresses) {
			commaSeparatedAddress += address + ",";
		}
		addresses = InternetAddress.parse(commaSeparatedAddress);
		return addresses;
	}
	
	/**
	 * Type comes from the service file itself. The path is rebuilt by walking up the parents until
	 * the enclosing virtual file is reached. For example, b.txt inside folder a of a virtual
	 * folder yields "/a/b.txt", and the virtual folder's id becomes the VO's folder id.
	 */
	private static SharedFileVO createSharedFileVO(ServiceFile shareFile, VirtualFileVO sourceVo) throws FileSystemException {
		SharedFileVO vo = new SharedFileVO();
		if (shareFile.isDirectory()) {
			vo.setType(VirtualFileType.FOLDER);
		} else {
			vo.setType(VirtualFileType.FILE);
		}
		String filePath = "";
		// Assumes some ancestor is a ServiceVirtualFile. If the shared item is one itself, the
		// loop never runs and the path stays empty.
		while (!(shareFile instanceof ServiceVirtualFile)) {
			filePath = "/" + shareFile.getName() + filePath;
			shareFile = shareFile.getParentFile();
		}
		vo.setVirtualFolderId(((ServiceVirtualFile)shareFile).getVirtualFileVO().getId());
		vo.setOwnerID(WebClientUIUtilities.getCurrentUser().getId());
		vo.setPath(filePath);
		applySettings(vo, sourceVo);
		return vo;
	}

	/**
	 * The choice between folder and file permissions follows sourceVo's type, not the type of the
	 * SharedFileVO.
	 */
	private static void applySettings(SharedFileVO sharedFileVo, VirtualFileVO sourceVo) {
		if (sourceVo.getType() == VirtualFileType.FOLDER) {
			sharedFileVo.setPermissions(sourceVo.getFolderPermissions());
		} else {
			sharedFileVo.setPermissions(sourceVo.getFilePermissions());
		}
		sharedFileVo.setShareName(sourceVo.getAlias());
		sharedFileVo.setSubFolderAccess(sourceVo.isApplyToSubfolders());
	}
	
	/**
	 * Records the address as a recent contact of the user through the DAO's update call.
	 */
	private static void addRecentUsed(Connection connection, String itemEmail, int userId) throws DAOException {
		DAOFactory factory = DAOFactory.getInstance(FactoryType.RDBMS);
		RecentContactVO vo = new RecentContactVO();
		vo.setEmail(itemEmail);
		vo.setUserId(userId);
		factory.getRecentContactDAO().update(connection, vo);
	}
	
	/**
	 * Sends the response email only when removedPaths is not empty.
	 */
	protected static void sendResponse(WebUserProfile profile, String removedPaths, List<SharedFileVO> shareFileVos,
			boolean remove) throws DecodingException, IOException, MessagingException {
		if (!StringUtilities.isEmpty(removedPaths)) {
			new ShareResponseEmail(profile, removedPaths, remove, shareFileVos).send();
		}
	}
	
	/**
	 * Reads the key from the ShareVirtualFile bundle in the admin interface locale. A missing key
	 * makes getString throw MissingResourceException.
	 */
	private static String getEnglishString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.ShareVirtualFile",
				SystemInfo.getAdminInterfaceLocale());
		return bundle.getString(key);
	}
	
	/**
	 * Returns false as soon as any item matches the user's email, ignoring case. An empty list
	 * returns true.
	 */
	protected static boolean validateSendToSelf(List<String> items, WebUserVO vo) {
		for (String string : items) {
			if (string.equalsIgnoreCase(vo.getEmail())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Uses the same cutoff computation as getTokensWithEmail. resetOriginalFile uses it to decide
	 * which invitations still count as pending.
	 */
	protected static Timestamp getInvitationExpiration() {
		int days = SelfRegistrationSettings.getInstance().getRegistrationEmailVerificationGracePeriod();
		return new Timestamp(
				Calendar.getInstance().getTime().getTime() - ((1000 * 60 * 60) * (long)days));
	}
	
	/**
	 * An access record takes precedence over a token, and with both null nothing happens. The
	 * result tells whether the share row itself was deleted because nothing referenced it any
	 * more.
	 */
	protected static boolean revokeShare(Connection connection, SharedFileVO vo, RegistrationTokenVO tokenVo) throws DAOException {
		if (vo != null) {
			SharedFileDAO.removeSharedAccess(connection, vo.getId(), vo.getUserId());
			return resetOriginalFile(connection, vo.getId());
		} else if (tokenVo != null) {
			com.evtenia.ga.data.db.registrationtoken.RegistrationTokenDAO.delete(connection, tokenVo.getToken());
			return resetOriginalFile(connection, tokenVo.getShareFolderId());
		}
		return false;
	}
	
	/**
	 * Deletes the share only when it has no access rows and no pending invitations after the
	 * expiration cutoff. For example, one remaining user or one recent token keeps it. Returns
	 * true only when the delete ran.
	 */
	protected static boolean resetOriginalFile(Connection connection, int sharedFileId) throws DAOException {
		boolean change = false;
		if (SharedFileDAO.getSharedUserCount(connection, sharedFileId) == 0 && 
				com.evtenia.ga.data.db.registrationtoken.RegistrationTokenDAO.findPendingInvitationsForSharedFile(connection, sharedFileId, SharedFileWorker.getInvitationExpiration()).isEmpty()) {
			SharedFileDAO.deleteSharedFile(connection, sharedFileId);
			change = true;
		}
		return change;
	}
	
	/**
	 * A record owned by shareFileUserId removes the whole share. Otherwise only that user's access
	 * is removed, and if the share is now unused a second request is added for the owner with
	 * cleanedUpOnReset set. So an orphaned share yields two requests with the same share id.
	 */
	public static List<RemoveShareRequest> removeShares(Connection connection, List<SharedFileVO> removeAccessVO, int shareFileUserId) throws DAOException {
		List<RemoveShareRequest> requests = new ArrayList<>();
		for (SharedFileVO vo : removeAccessVO) {
			if (vo.getOwnerID() == shareFileUserId) {
				SharedFileDAO.deleteSharedFile(connection, vo.getId());
				requests.add(new RemoveShareRequest(vo.getId(), vo.getUserId(), vo.getVirtualFolderId()));
			} else {
				SharedFileDAO.removeSharedAccess(connection, vo.getId(), shareFileUserId);
				requests.add(new RemoveShareRequest(vo.getId(), vo.getUserId(), vo.getVirtualFolderId()));
				if (resetOriginalFile(connection, vo.getId())) {
					RemoveShareRequest request = new RemoveShareRequest(vo.getId(), vo.getOwnerID(), vo.getVirtualFolderId());
					request.setCleanedUpOnReset(true);
					requests.add(request);
				}
			}
		}
		return requests;
	}
	
	/*
	 * User has been removed. 
	 */
	public static List<RemoveShareRequest> removeAllUserShares(Connection connection, int userId) throws DAOException {
		// Passes userId as shareFileUserId, so the owner branch of removeShares is taken only for
		// records the user owns.
		List<SharedFileVO> sharedFileRecords = SharedFileDAO.getSharedInFiles(connection, userId);
		return removeShares(connection, sharedFileRecords, userId);
	}
	
	/*
	 * User has been removed. 
	 */
	public static List<RemoveShareRequest> removeUserRecords(Connection connection, int userId) throws DAOException {
		// Looks up shares the user owns. Each becomes one request per access holder before it is
		// deleted, so a share with no holders is deleted without any request.
		List<SharedFileVO> sharedFiles = SharedFileDAO.getSharedOutFiles(connection, userId);
		List<RemoveShareRequest> requests = new ArrayList<>();
		// collect a remove request for every user who had access, then delete the share
		for (SharedFileVO vo : sharedFiles) {
			List<SharedFileVO> usersWhoHadWebUserAccess = SharedFileDAO.getUsersWithAccess(connection, vo.getId());
			for (SharedFileVO innerVo : usersWhoHadWebUserAccess) {
				requests.add(new RemoveShareRequest(innerVo.getId(), innerVo.getUserId(), innerVo.getVirtualFolderId()));
			}
			SharedFileDAO.deleteSharedFile(connection, vo.getId());
		}
		return requests;
	}
}
