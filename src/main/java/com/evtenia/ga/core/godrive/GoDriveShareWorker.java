/*
 * Shares drive items (files, or folders for which isWorkspace is true) with existing web users and
 * with new email addresses, and builds the notification emails. shareAndBuildEmails runs every
 * check first: the invite permission, that the item is not inside a shared folder, that a folder
 * has no shared descendants, the rules for new addresses, drive permission for existing users, and
 * existing or pending access conflicts. Only then does it write share rows and registration or
 * email tokens on the given Connection. sendEmails delivers the list it returns. Other helpers
 * remove access recursively, reset an item to unshared once one user remains, and total the file
 * sizes in a folder.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.gd.ShareFileEmail;
import com.evtenia.dpa.email.mailers.gd.ShareResponseEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.RegistrationFilter;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.GenericMessage;
import com.evtenia.ga.core.IMessage;
import com.evtenia.ga.core.email.EmailActionType;
import com.evtenia.ga.core.godrive.exceptions.ItemAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.ItemChildAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.PendingItemAccessAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemContainsSharedChildrenException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemInSharedFolderException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.email.EmailTokenDAO;
import com.evtenia.ga.data.db.email.EmailTokenVO;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;
import com.evtenia.ga.ui.wc.common.WebClientSettings;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and keep no state between calls apart from the logger, so all shared
 * state lives in the database rows reached through the Connection or the DAO factory.
 */
public class GoDriveShareWorker {
	protected static final Logger LOGGER = LoggerFactory.getLogger(GoDriveShareWorker.class);
	
	/**
	 * Collects every error before throwing, so one APIException reports a missing recipient list
	 * and a bad subject together; a subject of exactly 255 characters passes, and 256 fails.
	 */
	protected static void validate(List<String> to, String subject) throws APIException
	{
		List<IMessage> msgs = new ArrayList<IMessage>();
		if(to == null || to.size() == 0)
			msgs.add(new GoDriveShareMessage("error.toRequired"));
		if(StringUtilities.isEmpty(subject))
			msgs.add(new GoDriveShareMessage("error.subjectRequired"));
		else if(subject.length() > 255)
			msgs.add(new GoDriveShareMessage("error.subjectToLong"));
		
		if(msgs.size() > 0)
			throw new APIException(msgs);
	}
	
	/**
	 * Joins the addresses into one comma-separated string, leaving a trailing comma, and parses it
	 * in a single call, so one malformed entry fails the whole list with an AddressException.
	 */
	protected static InternetAddress[] getAddresses(List<String> to) throws AddressException
	{
		InternetAddress[] recipients = null;
		String csv = "";
		
		for(String address: to)
			csv += address + ",";
		
		recipients = InternetAddress.parse(csv);			
		
		return recipients;
	}
	
	/**
	 * Returns false as soon as any recipient matches the user's own email, ignoring case, and true
	 * otherwise, which includes an empty array.
	 */
	protected static boolean validateSendToSelf(InternetAddress[] emailAddresses, WebUserVO vo) {
		for(InternetAddress email : emailAddresses) {
			if(email.getAddress().equalsIgnoreCase(vo.getEmail())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * existingUsers is keyed by the string that shareExistingUsers later uses as the recipient
	 * address, so each key gets one email covering all the users listed under it. The flattened
	 * list exists only for the validations. Every check runs before any database write, so a
	 * validation failure leaves no share rows or tokens behind. The emails are returned unsent.
	 */
	protected static List<ShareFileEmail> shareAndBuildEmails(
			GoDriveItemVO item, Map<String, List<WebUserVO>> existingUsers,
			Set<InternetAddress> newUsers, String subject, String message,
			WebUserSession session, int roleId, long timestamp, Connection con) throws Exception {
		
		List<ShareFileEmail> emails = new ArrayList<ShareFileEmail>();
		List<WebUserVO> existingUsersList = new ArrayList<WebUserVO>();
		
		for (Map.Entry<String, List<WebUserVO>> set : existingUsers.entrySet()) {
			existingUsersList.addAll(set.getValue());
        }

		// The invite check only blocks when there are new addresses, so a share with only existing
		// users passes even when the user may not invite.
		if(!isInviteAllowed(session.getUser()) && newUsers.size() > 0) {
			IMessage invitesNotAllowed = new GoDriveShareMessage("error.inviteNotAllowed");
			throw new APIException(invitesNotAllowed);
		}
		
		validateItemIsNotInSharedFolder(con, session, item);
		
		if (item.isWorkspace()) {
			validateFolderChildrenNotShared(con, session, item);
		}
		
		validateNewUsers(newUsers, timestamp, session);
		validateExistingUsers(existingUsersList);
		validateAccessConflictForSharedItem(session, con, item, existingUsersList, newUsers);
		
		// Existing users are shared before new ones. A DAOException in either loop becomes an
		// APIException, but rows written earlier on the same connection are not undone here.
		emails.addAll(shareExistingUsers(con, item, roleId, existingUsers,
				subject, message, timestamp, session));
		
		emails.addAll(shareNewUsers(con, item, roleId, newUsers, subject,
				message, timestamp, session));
		
		// Runs only on the first share. It marks the item shared, records its shared name and, for
		// a folder, stamps the item id as the share id on every descendant. Sharing an already
		// shared item again skips all of this.
		if(!GoDriveDAO.isItemShared(con, item.getItemId())) {
			GoDriveDAO.updateItemAsShared(con, item.getItemId());
			
			GoDriveDAO.updateSharedName(con, item.getItemUserId(), item.getName());
			
			if (item.isWorkspace()) {
				setSharedIdOnChildren(con, item, item.getItemId());
			}
		}
		
		return emails;
	}
	
	/**
	 * Wraps the single item in a one-element list and delegates to the list overload.
	 */
	protected static void sendShareResponse(WebUserProfile owner,
			WebUserProfile sharedWith, GoDriveItemVO vo, boolean accepted)
			throws DecodingException, IOException, MessagingException {
		List<GoDriveItemVO> list = new ArrayList<GoDriveItemVO>(1);
		list.add(vo);
		
		sendShareResponse(owner, sharedWith, list, accepted);
	}
	
	protected static void sendShareResponse(WebUserProfile owner,
			WebUserProfile sharedWith, List<GoDriveItemVO> items, boolean accepted)
			throws DecodingException, IOException, MessagingException {
		
		// The response goes to the sharedWith user's address and carries the owner's profile, the
		// accepted flag and every item in the list.
		new ShareResponseEmail(owner, sharedWith.getEmailAddress().getAddress(), accepted, items)
		.send();	
	}
	
	/**
	 * Walks the parent owner's copy of the folder depth-first and passes the same shareId
	 * unchanged to every level. For example, sharing folder 10 sets share id 10 on its subfolders
	 * and on their files.
	 */
	protected static void setSharedIdOnChildren(Connection con, GoDriveItemVO parent, int shareId) throws DAOException {
			List<GoDriveItemVO> itemList = 
					GoDriveDAO.getWorkspaceChildren(con, parent.getItemId(), parent.getUserId(), false);
			
			for (GoDriveItemVO item: itemList) {
				GoDriveDAO.updateUserItemShareId(con, item.getItemUserId(), shareId);
				
				if (item.isWorkspace()) {
					setSharedIdOnChildren(con, item, shareId);
				}
			}
	}
	
	/**
	 * Collects errors for all addresses before throwing once. A single address can produce both
	 * the too-long error and the denied-by-registration-rule error.
	 */
	protected static void validateNewUsers(Set<InternetAddress> newUsers, 
			long timestamp, WebUserSession session) throws APIException {
		RegistrationFilter filter = 
				WebClientSettings.getInstance().getRegistrationFilter();
		String addr = null;
		List<IMessage> msgs = new ArrayList<IMessage>();
		
		for(InternetAddress address: newUsers) {
			addr = address.getAddress();
			
			// An address of exactly 128 characters is accepted.
			if(addr.length() > 128)
				msgs.add(new GoDriveShareMessage("error.emailAddressTooLong", addr));
			
			if(filter.getRule(addr).getStatus().equals(RegistrationRuleVO.RegistrationRuleStatus.DENY))
				msgs.add(new GoDriveShareMessage("error.failShare", addr));
		}
		
		if(msgs.size() > 0) {
			throw new APIException(msgs);
		}
	}
	
	/**
	 * Reloads each user's details in that user's own domain and rejects those without drive
	 * access. A lookup that throws is logged and turned into a generic message carrying the
	 * exception text, so the remaining users are still checked.
	 */
	protected static void validateExistingUsers(List<WebUserVO> existingUsers) throws APIException {
		List<IMessage> msgs  = new ArrayList<IMessage>();
		WebUserVO existingUser = null;
		
		WebUserDAO userDAO = null;
		
		for (WebUserVO user : existingUsers) {
			userDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
			
			try {				
				existingUser = userDAO.getDetails(user, true, false, false, false, user.getDomain().getId());
				
				if(!existingUser.isGoDriveAllowed()) {
					msgs.add(new GoDriveShareMessage("error.share.godrive.permission", existingUser.getEmail()));
				}
			} catch(Throwable th) {
				LOGGER.error(th.getMessage(), th);
				msgs.add(new GenericMessage(th.getMessage()));
			}
		}
		
		if(msgs.size() > 0)
			throw new APIException(msgs);
	}
	
	/**
	 * Invitations need both the user's own invite flag and the global self-registration setting.
	 */
	protected static boolean isInviteAllowed(WebUserVO vo) {
		return vo.isInviteUserAllowed() && 
				WebClientSettings.getInstance().isSelfRegistrationEnabled();
	}
	
	protected static void validateItemIsNotInSharedFolder(Connection con, UserSession session, 
			GoDriveItemVO item) throws SharedItemInSharedFolderException, DAOException {
		// The lookup uses the sharer's per-user row id (itemUserId), not the item id.
		if (GoDriveDAO.isItemInSharedFolder(con, item.getItemUserId())) {
			throw new SharedItemInSharedFolderException(
					GoDriveSystemMessages.getBundleString("error.shared.item.in.shared.folder"));
		}
	}
	
	protected static void validateFolderChildrenNotShared(Connection con, UserSession session, 
			GoDriveItemVO item) throws DAOException, SharedItemContainsSharedChildrenException {
		checkForSharedChildren(con, session, item);
	}
	
	/**
	 * Recurses into a subfolder before looking at that subfolder's own shared flag, so the deepest
	 * shared descendant reached first triggers the exception. The item passed in is never checked
	 * itself.
	 */
	protected static void checkForSharedChildren(Connection con, UserSession session, 
			GoDriveItemVO item) throws DAOException, SharedItemContainsSharedChildrenException {
		List<GoDriveItemVO> children =
				GoDriveDAO.getWorkspaceChildren(con, item.getItemId(), item.getUserId(), false);
		
		for (GoDriveItemVO child : children) {
			if (child.isWorkspace()) {
				checkForSharedChildren(con, session, child);
			}
			
			if (child.isShared()) {
				throw new SharedItemContainsSharedChildrenException(
						GoDriveSystemMessages.getBundleString("error.shared.item.has.shared.children"));
			}
		}
	}
	
	/**
	 * Creates one registration token per address and builds an invitation whose link opens
	 * /register on the sharer's domain site, passing true where shareExistingUsers passes false.
	 * The first token failure aborts the loop with a generic error.
	 */
	protected static List<ShareFileEmail> shareNewUsers(Connection con,  
			GoDriveItemVO vo, int roleId, Set<InternetAddress> addresses,  
			String subject, String message, long timestamp, WebUserSession session)
					throws APIException, DAOException, GoDriveLockException, PendingItemAccessAlreadyExistsException {
		List<ShareFileEmail> emails = new ArrayList<ShareFileEmail>();
		WebUserVO currentUser = session.getUser();
		
		for(InternetAddress address: addresses) {
			
			IMessage failOnToken = null;
			String tokenID = null;
			
			try {
				// The inviter name is stored lower-cased, together with the inviter's id, the item
				// id, the role and the item's current name.
				tokenID = createToken(con, address.getAddress(), 
						currentUser.getName().toLowerCase(), vo.getItemId(), roleId,
						currentUser.getId(), vo.getName());
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				
				failOnToken = new GoDriveShareMessage("error.genericFail");
				
				throw new APIException(failOnToken);
			}
			
			String link = new Site(tokenID, "/register", null, 
					currentUser.getDomain().getSiteUrl()).getUrl();
			
			emails.add(new ShareFileEmail(currentUser.getEmailAddress(), 
					address.getAddress(), true, subject, message, vo, link));
		}
		
		return emails;		
	}
	
	/**
	 * Returns every descendant in pre-order, each folder followed by its own contents, with the
	 * item itself left out. For example, folder A holding [B, d], where B holds c, gives [B, c,
	 * d].
	 */
	protected static List<GoDriveItemVO> getChildrenForTokenItem(GoDriveItemVO vo) 
			throws DAOException {
		List<GoDriveItemVO> children = new ArrayList<GoDriveItemVO>(1);	
		
		for (GoDriveItemVO child : GoDriveAPI.getWorkspaceChildren(vo.getItemId(), vo.getUserId())) {
			children.add(child);
			
			if (child.isWorkspace()) {
				children.addAll(getChildrenForTokenItem(child));
			}
		}
		
		return children;
	}
	
	/**
	 * Computes the same cutoff as getInvitationExpiration: the grace period in hours is converted
	 * to milliseconds as a long and subtracted from now. When the DAO reports no data the result
	 * is null rather than an empty list, and getPendingSharedItemReferences handles that null.
	 */
	protected static List<RegistrationTokenVO> getTokensWithEmail(String emailAddress) throws DAOException {		
		RegistrationTokenDAO tokenDAO = 
				DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();

		int gracePeriod = SelfRegistrationSettings.getInstance().getRegistrationEmailVerificationGracePeriod();
		
		Timestamp exp = 
				new Timestamp(Calendar.getInstance().getTime().getTime() - gracePeriod * 1000l * 60l * 60l);
		
		List<RegistrationTokenVO> tokens = null;
		
		try {
			tokens = tokenDAO.findInvitations(emailAddress, exp);
			
		} catch (NoDataFoundException e) {
			tokens = null;
		}
		
		return tokens;
	}
	
	/**
	 * The token is a random UUID string inserted on the caller's connection. The returned value
	 * becomes the path part of the registration link built in shareNewUsers.
	 */
	protected static String createToken(Connection con, String emailAddress, 
			String invitedBy, int itemId, int roleId, int invitedById, 
			String sharedName) throws DAOException {		
		RegistrationTokenVO token = new RegistrationTokenVO();
		token.setToken(UUID.randomUUID().toString());
		token.setEmailAddress(emailAddress);
		token.setInvitedBy(invitedBy);
		token.setGoDriveItemId(itemId);
		token.setGoDriveRoleId(roleId);
		token.setInvitedById(invitedById);
		token.setGoDriveItemSharedName(sharedName);
		RegistrationTokenDAO tokenDAO = 
				DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();
		tokenDAO.insert(con, token);
		
		return token.getToken();
	}
	
	/**
	 * For each key, shares the item with every user listed under it, then creates one email token
	 * holding all their ids and sends one email to the key address with a link to /email on the
	 * domain site. A DAOException becomes a generic APIException; the already-exists and license
	 * exceptions pass through as thrown.
	 */
	protected static List<ShareFileEmail> shareExistingUsers(Connection con, GoDriveItemVO item, int roleId, Map<String, List<WebUserVO>> existingUsers, String subject, String message, long timestamp, WebUserSession session)
			throws APIException, ItemAccessAlreadyExistsException, ItemChildAccessAlreadyExistsException, LicenseException {
		List<ShareFileEmail> recipients = new ArrayList<ShareFileEmail>();
		
		String shareEmailTokenId = null;
		IMessage failOnToken = null;
		DomainVO domain = null;
		
		for (Map.Entry<String, List<WebUserVO>> set : existingUsers.entrySet()) {
			// Reset per group so that a key with an empty user list keeps domain null and gets
			// neither a token nor an email, instead of reusing the previous group's domain.
			domain = null;
			
			String[] userIds = new String[set.getValue().size()];
			
			int i = 0;
			for (WebUserVO vo : set.getValue()) {
				try {
					shareItem(con, item, vo.getId(), roleId, timestamp, session);
					
					// The site URL comes from the last user in the group, so all users under one
					// key are assumed to share a domain.
					domain = vo.getDomain();
					userIds[i++] = String.valueOf(vo.getId());
					
				} catch(DAOException e) {
					LOGGER.error(e.getMessage(), e);
					
					failOnToken = new GoDriveShareMessage("error.genericFail");
					
					throw new APIException(failOnToken);
				}
			}
			
			if (domain != null) {
				shareEmailTokenId = createEmailToken(con, userIds, item.getItemId(), timestamp);
				
				String link = new Site(shareEmailTokenId, "/email", null, 
						domain.getSiteUrl()).getUrl();
				
				recipients.add(new ShareFileEmail(session.getUser().getEmailAddress(), 
						set.getKey(), false, subject, message, item, link));	
			}
		}
		return recipients;
	}
	
	/**
	 * Stores a GODRIVE_SHARE_ITEM token dated with the share timestamp. Its key values hold the
	 * item id and the user ids joined by StringUtilities.stringArrayToCSV, which is enough for the
	 * /email link to identify the item and its recipients. Insert failures are logged by message
	 * only and rethrown as a generic APIException.
	 */
	private static String createEmailToken(Connection con, String[] userIds, int itemId, long timestamp) 
			throws APIException {
		EmailTokenVO token = new EmailTokenVO();
		token.setActionType(EmailActionType.GODRIVE_SHARE_ITEM);
		token.setToken(UUID.randomUUID().toString());
		token.setCreatedOn(new Timestamp(timestamp));
		
		Map<String, String> itemParameter = new HashMap<String, String>(2);
		String userIdsCsv = StringUtilities.stringArrayToCSV(userIds);
		itemParameter.put("itemId", String.valueOf(itemId));
		itemParameter.put("userIds", userIdsCsv);
		token.setKeyValues(itemParameter);
		
		try {
			EmailTokenDAO.insert(con, token);
			
		} catch (DAOException e) {
			LOGGER.error(e.getMessage());
			
			IMessage failOnToken = new GoDriveShareMessage("error.genericFail");
			
			throw new APIException(failOnToken);
		}
		
		return token.getToken();
	}
	
	/**
	 * Sends the emails in list order and stops at the first failure. Earlier emails are already
	 * sent at that point, and the recent-used list is updated only when every send succeeds.
	 */
	protected static void sendEmails(List<ShareFileEmail> emails, WebUserSession session, 
			long timestamp) throws APIException, DAOException {
	
		List<String> successfulEmails = new ArrayList<String>();
		
		for(ShareFileEmail email: emails) {
			String addr = email.getRecipientAddress();
			email.isInvite();
			
			try {
				email.send();
				
				successfulEmails.add(addr);
				
			} catch (Exception e) {
				// The detailed message is logged in the admin interface locale, while the
				// APIException carries a shorter per-address error.
				GoDriveShareMessage failOnEmail = 
						new GoDriveShareMessage("log.failEmail", addr, e.getMessage());
				LOGGER.error(failOnEmail.getMessage(
						SystemInfo.getAdminInterfaceLocale()), e);
				
				failOnEmail = new GoDriveShareMessage("error.emailFail", addr);
				
				throw new APIException(failOnEmail);
			}
		}
		
		WebUserAPI.addRecentUsed(successfulEmails, session.getUser().getId());
	}
	
	/**
	 * Places the share in the recipient's root folder, using the recipient's encryption info from
	 * the cache. sharedById is the user id on the given item row, so the caller should pass the
	 * owner's copy of the item.
	 */
	protected static void shareItem(Connection con, GoDriveItemVO item, int userId, int roleId, 
			long timestamp, WebUserSession session) throws DAOException, 
				ItemAccessAlreadyExistsException, ItemChildAccessAlreadyExistsException, LicenseException {
		
		GoDriveItemVO userRoot = GoDriveController.getRootFolder(con, session, userId);
		
		EncryptionInfo userEncInfo = WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(userId);
		
		share(con, item, userRoot.getItemId(), userId, userEncInfo, roleId, 
				timestamp, item.getUserId(), true);
	}
	
	protected static void share(Connection con, GoDriveItemVO item, int rootItemId, 
			int userId, EncryptionInfo userEncInfo, int roleId, long timestamp, int sharedById, boolean pendingShare) 
			throws DAOException, ItemAccessAlreadyExistsException, ItemChildAccessAlreadyExistsException {
		
		// Folders are shared without key material; files also receive the item's encryption info
		// and the recipient's.
		if (item.isWorkspace()) {
			GoDriveDAO.shareFolder(con, item.getItemId(), rootItemId, item.getName(), userId, roleId, 
					timestamp, sharedById);
		} else {
			GoDriveDAO.shareFile(con, item.getItemId(), rootItemId, item.getName(), userId, roleId, 
					timestamp, sharedById, item.getEncryptionInfo(), userEncInfo);
		}
	}
	
	/**
	 * Walks the folder as seen by sharedById. For each child it clones the item-user row,
	 * re-targets it to userId, shareItemId and roleId, and inserts a folder or file user row, with
	 * encryption info for files. Trashed children still get rows but are left out of the returned
	 * clones. A trashed folder is still recursed, so its live contents do appear in the result.
	 */
	protected static List<GoDriveItemVO> addWorkspaceChildrenAccessForUser(Connection con, GoDriveItemVO item,
			int roleId, int userId, int sharedById, int shareItemId, EncryptionInfo userEncInfo) throws DAOException, 
				CloneNotSupportedException {
		List<GoDriveItemVO> newChildren = new ArrayList<GoDriveItemVO>(3);
		
		List<GoDriveItemVO> children =  GoDriveDAO.getWorkspaceChildren(con, item.getItemId(), sharedById);
		GoDriveItemUserVO newUserVO = null;
		
		for (GoDriveItemVO child : children) {
			newUserVO = (GoDriveItemUserVO)child.getItemUser().clone();
			newUserVO.setUserId(userId);
			newUserVO.setShareItemId(shareItemId);
			newUserVO.setRoleId(roleId);
			
			if (child.isWorkspace()) {
				GoDriveDAO.insertFolderUser(con, userId, newUserVO.getItemId(), shareItemId,
						newUserVO.getParentItemId(), newUserVO.getRoleId());
				
				if (!child.isTrashed()) {
					GoDriveItemVO newChild = (GoDriveItemVO)child.clone();
					newChild.setItemUser(newUserVO);
					newChildren.add(newChild);
				}
				
				newChildren.addAll(addWorkspaceChildrenAccessForUser(con, child, roleId, userId, sharedById, shareItemId,
						userEncInfo));
				
			} else {
				GoDriveDAO.insertFileUser(con, userId, newUserVO.getItemId(), shareItemId,
						newUserVO.getParentItemId(), newUserVO.getRoleId(), child.getEncryptionInfo(), userEncInfo);
				
				if (!child.isTrashed()) {
					GoDriveItemVO newChild = (GoDriveItemVO)child.clone();
					newChild.setItemUser(newUserVO);
					newChildren.add(newChild);
				}
			}
		}
		
		return newChildren;
	}
	
	/**
	 * For a pending share only the item's own user row is removed and the list comes back empty.
	 * Otherwise a folder's descendants are removed first and the item is appended last.
	 */
	protected static List<GoDriveItemVO> removeShareAccessFromItem(Connection con, GoDriveItemVO item,
			int sharedBy) throws DAOException, CloneNotSupportedException {
		List<GoDriveItemVO> deletedChildren = new ArrayList<GoDriveItemVO>(5);
		
		if (!item.isSharePending() && item.isWorkspace()) {
			deletedChildren.addAll(removeShareAccessFromChildren(con, item));
		}
		
		GoDriveDAO.removeUserFromItem(con, item.getItemUserId());
		
		if (!item.isSharePending()) {
			deletedChildren.add(item);
		}
		
		return deletedChildren;
	}
	
	/**
	 * Removes each subfolder's contents before the subfolder itself, in post-order, and returns
	 * only the children that are not trashed, although trashed ones lose access too.
	 */
	private static List<GoDriveItemVO> removeShareAccessFromChildren(Connection con, GoDriveItemVO item) throws DAOException {
		List<GoDriveItemVO> deletedChildren = new ArrayList<GoDriveItemVO>(5);
		
		List<GoDriveItemVO> children =  GoDriveDAO.getWorkspaceChildren(
				con, item.getItemId(), item.getUserId());
		
		for (GoDriveItemVO child : children) {
			if (child.isWorkspace()) {
				deletedChildren.addAll(removeShareAccessFromChildren(con, child));
			}
			
			GoDriveDAO.removeUserFromItem(con, child.getItemUserId());
			
			if (!child.isTrashed()) {
				deletedChildren.add(child);
			}
		}
		
		return deletedChildren;
	}
	
	/**
	 * Returns null unless the item was actually reset. A non-null result is re-read after the
	 * update, so it reflects the not-shared state of the remaining user's row.
	 */
	protected static GoDriveItemVO resetItem(Connection con, GoDriveItemVO item) throws DAOException {
		GoDriveItemVO resetItem = null;
		
		RegistrationTokenDAO rlvDAO = 
				DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();
		
		List<Integer> userIdList = GoDriveDAO.getUserIdListForItem(con, item.getItemId(), false);
		
		//If there are no more pending tokens and if there is only one user remaining then update the item as
		//not shared
		if(rlvDAO.getPendingInvitationCountByItem(item.getItemId(), getInvitationExpiration()) == 0 &&
				userIdList.size() == 1 && item.isShared()) {
			
			//Update the item as not shared
			GoDriveItemVO singleUser = GoDriveDAO.getItemByUser(con, item.getItemId(), userIdList.get(0), false, false);

			GoDriveDAO.updateItemAsNotShared(
					con, singleUser.getItemId(), singleUser.getItemUserId(), singleUser.getName());
			
			//Return the item with the updated flag
			resetItem = GoDriveDAO.getItemByUser(con, item.getItemId(), userIdList.get(0), false, false);
		}
		
		return resetItem;
	}
	
	/**
	 * Cutoff equals now minus the grace period in hours. For example, a grace period of 24 gives
	 * 24 × 3,600,000 = 86,400,000 ms before now.
	 */
	protected static Timestamp getInvitationExpiration() {
		int gracePeriod = SelfRegistrationSettings.getInstance().getRegistrationEmailVerificationGracePeriod();
		
		Timestamp exp = 
				new Timestamp(Calendar.getInstance().getTime().getTime() - gracePeriod * 1000l * 60l * 60l);		
		
		return exp;
	}
	
	/**
	 * Adds the current size of each file and recurses into every non-file child, so an empty
	 * folder totals 0 and nested folders count at every depth for that user's view.
	 */
	public static long getFolderContentSizeInBytes(Connection con, int folderId, int userId) throws DAOException {
		long sum = 0;
		
		for (GoDriveItemVO vo : GoDriveDAO.getWorkspaceChildren(con, folderId, userId)) {
			if (vo.isFile()) {
				sum += vo.getCurrentFileSize();
			} else {
				sum += getFolderContentSizeInBytes(con, vo.getItemId(), userId);
			}
		}
		
		return sum;
	}
	
	/**
	 * Deletes the user rows of a folder's contents depth-first before the folder's own row, so no
	 * child row outlives its parent's.
	 */
	public static void removeUserFromItem(Connection con, GoDriveItemVO item) throws DAOException {
		if (item.isWorkspace()) {
			List<GoDriveItemVO> children = 
					GoDriveDAO.getWorkspaceChildren(con, item.getItemId(), item.getUserId());
			
			for (GoDriveItemVO child : children) {
				if (child.isWorkspace()) {
					removeUserFromItem(con, child);
				} else {
					GoDriveDAO.removeUserFromItem(con, child.getItemUserId());
				}
			}
			
			GoDriveDAO.removeUserFromItem(con, item.getItemUserId());
		} else {
			GoDriveDAO.removeUserFromItem(con, item.getItemUserId());
		}
	}
	
	/**
	 * Builds the descendant map once, empty for a file, and reuses it for both checks. Existing
	 * users are checked before new addresses, and the first conflict found throws.
	 */
	private static void validateAccessConflictForSharedItem(UserSession session, Connection con, GoDriveItemVO item,
			List<WebUserVO> existingUsers, Set<InternetAddress> newUsers) throws DAOException, 
				ItemAccessAlreadyExistsException, ItemChildAccessAlreadyExistsException, GoDriveLockException, 
					PendingItemAccessAlreadyExistsException {
		
		Map<Integer, GoDriveItemVO> reference = 
				new HashMap<Integer, GoDriveItemVO>(5);
		
		reference = getSharedItemReferences(con, item);
		
		if (existingUsers != null && existingUsers.size() > 0) {
			validateExistingUsersAccessToItem(session, con, item, reference, existingUsers);
		}
		
		if (newUsers != null && newUsers.size() > 0) {
			validateNewUsersAccessToItem(session, con, item, reference, newUsers);
		}
	}
	
	private static void validateExistingUsersAccessToItem(UserSession session, Connection con, GoDriveItemVO item, 
			Map<Integer, GoDriveItemVO> reference, List<WebUserVO> users) throws DAOException, 
				ItemAccessAlreadyExistsException, ItemChildAccessAlreadyExistsException {
		for (WebUserVO user : users) {
			validateExistingUserAccessToItem(session, con, item, reference, user);
		}
	}
	
	private static void validateNewUsersAccessToItem(UserSession session, Connection con, GoDriveItemVO item,
			Map<Integer, GoDriveItemVO> reference, Set<InternetAddress> newUsers) throws DAOException, 
				GoDriveLockException, PendingItemAccessAlreadyExistsException {
		for (InternetAddress addr : newUsers) {
			validateNewUserAccessToItem(session, con, item, reference, addr);
		}
	}
	
	/**
	 * The first check rejects a user who already has the item itself. For a folder, any descendant
	 * the user can already reach is rejected, naming that child.
	 */
	private static void validateExistingUserAccessToItem(UserSession session, Connection con, GoDriveItemVO item, 
			Map<Integer, GoDriveItemVO> reference, WebUserVO user) throws DAOException, ItemAccessAlreadyExistsException, 
				ItemChildAccessAlreadyExistsException {
		List<Integer> itemIdList = GoDriveDAO.getItemIdListForUser(con, user.getId());
		
		if (itemIdList.contains(item.getItemId())) {
			throw new ItemAccessAlreadyExistsException(user.getId(), 
					GoDriveSystemMessages.getBundleString("error.shared.item.access.exists"));
		}
		
		if (item.isWorkspace()) {
			for (Integer id : reference.keySet()) {
				GoDriveItemVO child = reference.get(id);
				
				if (itemIdList.contains(id)) {
					throw new ItemChildAccessAlreadyExistsException(user.getId(), child.getName(), 
							GoDriveSystemMessages.getBundleString("error.shared.item.child.access.exists"));
				}
			}
		}
	}
	
	/**
	 * Because pendingReference also holds the descendants of invited folders, the first check also
	 * catches an item that sits inside a folder already pending for this address. The loop covers
	 * the reverse case, where a descendant of the folder being shared is already pending.
	 */
	private static void validateNewUserAccessToItem(UserSession session, Connection con, GoDriveItemVO item, 
			Map<Integer, GoDriveItemVO> reference, InternetAddress addr) throws DAOException, GoDriveLockException, 
				PendingItemAccessAlreadyExistsException {
		List<RegistrationTokenVO> tokens = getTokensWithEmail(addr.getAddress());

		Map<Integer, GoDriveItemVO> pendingReference = 
				getPendingSharedItemReferences(con,	tokens);
		
		if (pendingReference.containsKey(item.getItemId())) {
			throw new PendingItemAccessAlreadyExistsException(addr.getAddress(), 
					GoDriveSystemMessages.getBundleString("error.shared.item.pending.access.exists"));
		}
		
		if (item.isWorkspace()) {
			for (Integer id : reference.keySet()) {
				if (pendingReference.containsKey(id)) {
					throw new PendingItemAccessAlreadyExistsException(addr.getAddress(), 
							GoDriveSystemMessages.getBundleString("error.shared.item.pending.child.access.exists"));
				}
			}
		}
	}
	
	/**
	 * Returns an empty map for a null or empty token list. Otherwise each invited item, loaded as
	 * the inviter sees it with no lock check, is added with all its descendants.
	 */
	private static Map<Integer, GoDriveItemVO> getPendingSharedItemReferences(Connection con,
			List<RegistrationTokenVO> tokens) throws DAOException, GoDriveLockException {
		Map<Integer, GoDriveItemVO> reference = 
				new HashMap<Integer, GoDriveItemVO>(10);
		
		if (tokens == null || tokens.size() <= 0) {
			return reference;
		}
		
		GoDriveItemVO item = null;
		for (RegistrationTokenVO token : tokens) {
			// A token with item id 0 carries no item and adds nothing to the map.
			if (token.getGoDriveItemId() == 0) {continue;}
			
			item = GoDriveController.getItemByUser(con, token.getGoDriveItemId(), 
					token.getInvitedById(), false, false, GoDriveLockCheckType.NONE);
			
			reference.put(item.getItemId(), item);
			
			if (item.isWorkspace()) {
				reference.putAll(getSharedItemReferences(con, item));
			}
		}
		
		return reference;
	}
	
	/**
	 * Maps item id to item for every descendant at any depth, excluding the item itself. Ids are
	 * unique, so a duplicate key just overwrites the same entry.
	 */
	private static Map<Integer, GoDriveItemVO> getSharedItemReferences(Connection con, GoDriveItemVO item) throws DAOException {
		Map<Integer, GoDriveItemVO> reference = 
				new HashMap<Integer, GoDriveItemVO>(10);
		
		if (item.isWorkspace()) {
			List<GoDriveItemVO> myItems = 
					GoDriveDAO.getWorkspaceChildren(con, item.getItemId(), item.getUserId(), false);
			
			for (GoDriveItemVO myItem : myItems) {
				reference.put(myItem.getItemId(), myItem);
				
				if(myItem.isWorkspace()) {
					reference.putAll(getSharedItemReferences(con, myItem));
				}
			}
		}
		
		return reference;
	}
	
	/**
	 * Same traversal as getSharedItemReferences, but returns an ordered pre-order list that
	 * excludes the item itself and is empty for a file.
	 */
	protected static List<GoDriveItemVO> getAllChildren(Connection con, GoDriveItemVO item) throws DAOException {
		List<GoDriveItemVO> list = new ArrayList<GoDriveItemVO>(10);
		
		if (item.isWorkspace()) {
			List<GoDriveItemVO> myItems = 
					GoDriveDAO.getWorkspaceChildren(con, item.getItemId(), item.getUserId(), false);
			
			for (GoDriveItemVO myItem : myItems) {
				list.add(myItem);
				
				if(myItem.isWorkspace()) {
					list.addAll(getAllChildren(con, myItem));
				}
			}
		}
		
		return list;
	}
}
