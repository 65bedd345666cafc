/*
 * Queues and later delivers notification emails about file and comment activity on shared items.
 * insertFileNotification and insertCommentNotification look up the subscribers of a share item,
 * drop the sender (unless the source is a job) and any subscriber whose subscription bits lack the
 * notification type, and store one row per remaining recipient with its details packed into
 * Properties. sendNotifications later reads every stored row, groups rows by type, sender,
 * recipient and item, and sends each comment alone but merges file rows into one email per sender.
 * It then deletes the handled rows and commits per group, logging each send outcome through
 * handleResponseLogging.
 */
package com.evtenia.ga.core.godrive.email;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.email.mailers.gd.notifications.CommentNotificationEmail;
import com.evtenia.dpa.email.mailers.gd.notifications.DeleteNotificationEmail;
import com.evtenia.dpa.email.mailers.gd.notifications.DownloadNotificationEmail;
import com.evtenia.dpa.email.mailers.gd.notifications.UploadNotificationEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.godrive.comm.request.InsertCommentNotificationRequest;
import com.evtenia.ga.core.godrive.comm.request.InsertFileNotificationRequest;
import com.evtenia.ga.core.godrive.comm.request.SendCommentEmailRequest;
import com.evtenia.ga.core.godrive.comm.request.SendDeleteEmailRequest;
import com.evtenia.ga.core.godrive.comm.request.SendDownloadEmailRequest;
import com.evtenia.ga.core.godrive.comm.request.SendUploadEmailRequest;
import com.evtenia.ga.core.godrive.comm.response.EmailNotificationResponse;
import com.evtenia.ga.core.godrive.comm.response.InsertNotificationResponse;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveEmailNotificationDAO;
import com.evtenia.ga.data.db.godrive.GoDriveEmailNotificationVO;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and no instance state; the shared database connection is obtained and
 * closed inside each public entry point.
 */
public class EmailNotificationController {

	/**
	 * One logger for every method; handleResponseLogging and the catch block of sendNotifications
	 * are its only users.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(EmailNotificationController.class);

	/**
	 * Returns a skipped response when there is no recipient or the recipient has no email,
	 * otherwise a response whose exception is set only if sending failed. Sender, recipient, item
	 * name, shared flag and the merged file list are copied into the template variables.
	 */
	private static EmailNotificationResponse sendDownloadEmail(SendDownloadEmailRequest request) {

		EmailNotificationResponse response = new EmailNotificationResponse();
		WebUserProfile recipientProfile = request.getRecipientProfile();
		if (recipientProfile == null || StringUtilities.isEmpty(recipientProfile.getEmail())) {
			response.setSkipped(true);
			return response;
		}

		EmailNotificationEventVariable emailNotificationVariable = new EmailNotificationEventVariable();
		emailNotificationVariable.setSenderProfile(request.getSenderProfile());
		emailNotificationVariable.setRecipientProfile(request.getRecipientProfile());
		emailNotificationVariable.setSubscribedItemName(request.getSubscribedItemName());
		emailNotificationVariable.setIsSharedItem(request.isFileIsSharedItem());
		emailNotificationVariable.setFileList(request.getFileList());
		// The site URL comes from the recipient's domain, so links in the email point to the
		// recipient's site rather than the sender's.
		DomainVO domain = DomainAPI.getDomain(recipientProfile.getDomainId());

		DownloadNotificationEmail downloadNotificationEmail = new DownloadNotificationEmail(emailNotificationVariable,
				new Site(domain.getSiteUrl()));
		try {
			downloadNotificationEmail.send();
		} catch (Throwable e) {
			// Catching Throwable means even errors thrown by the mailer end up in the response
			// instead of escaping; wrapping keeps the original as cause for the error log.
			response.setException(new Exception(e.getMessage(), e));
		}

		return response;

	}

	/**
	 * Same skip rule, variable setup and error capture as sendDownloadEmail, but sends the upload
	 * template.
	 */
	private static EmailNotificationResponse sendUploadEmail(SendUploadEmailRequest request) {

		EmailNotificationResponse response = new EmailNotificationResponse();
		WebUserProfile recipientProfile = request.getRecipientProfile();

		if (recipientProfile == null || StringUtilities.isEmpty(recipientProfile.getEmail())) {
			response.setSkipped(true);
			return response;
		}

		EmailNotificationEventVariable emailNotificationVariable = new EmailNotificationEventVariable();
		emailNotificationVariable.setSenderProfile(request.getSenderProfile());
		emailNotificationVariable.setRecipientProfile(request.getRecipientProfile());
		emailNotificationVariable.setSubscribedItemName(request.getSubscribedItemName());
		emailNotificationVariable.setIsSharedItem(request.isFileIsSharedItem());
		emailNotificationVariable.setFileList(request.getFileList());
		DomainVO domain = DomainAPI.getDomain(recipientProfile.getDomainId());

		UploadNotificationEmail uploadEmail = new UploadNotificationEmail(emailNotificationVariable,
				new Site(domain.getSiteUrl()));
		try {
			uploadEmail.send();
		} catch (Throwable e) {
			response.setException(new Exception(e.getMessage(), e));
		}

		return response;

	}

	/**
	 * Unlike the file senders, this passes a single file and the comment text instead of a file
	 * list, since comments are mailed one at a time.
	 */
	private static EmailNotificationResponse sendCommentEmail(SendCommentEmailRequest request) {

		EmailNotificationResponse response = new EmailNotificationResponse();
		WebUserProfile recipientProfile = request.getRecipientProfile();

		if (recipientProfile == null || StringUtilities.isEmpty(recipientProfile.getEmail())) {
			response.setSkipped(true);
			return response;
		}

		EmailNotificationEventVariable emailNotificationVariable = new EmailNotificationEventVariable();
		emailNotificationVariable.setSenderProfile(request.getSenderProfile());
		emailNotificationVariable.setRecipientProfile(request.getRecipientProfile());
		emailNotificationVariable.setSubscribedItemName(request.getSubscribedItemName());
		emailNotificationVariable.setIsSharedItem(request.isFileIsSharedItem());
		emailNotificationVariable.setFile(request.getFile());
		emailNotificationVariable.setComment(request.getComment());
		DomainVO domain = DomainAPI.getDomain(recipientProfile.getDomainId());

		CommentNotificationEmail commentEmail = new CommentNotificationEmail(emailNotificationVariable,
				new Site(domain.getSiteUrl()));
		try {
			commentEmail.send();
		} catch (Throwable e) {
			response.setException(new Exception(e.getMessage(), e));
		}

		return response;

	}

	/**
	 * Same flow as sendUploadEmail with the delete template; the file list holds every deleted
	 * file from one sender.
	 */
	private static EmailNotificationResponse sendDeleteEmail(SendDeleteEmailRequest request) {

		EmailNotificationResponse response = new EmailNotificationResponse();
		WebUserProfile recipientProfile = request.getRecipientProfile();

		if (recipientProfile == null || StringUtilities.isEmpty(recipientProfile.getEmail())) {
			response.setSkipped(true);
			return response;
		}

		EmailNotificationEventVariable emailNotificationVariable = new EmailNotificationEventVariable();
		emailNotificationVariable.setSenderProfile(request.getSenderProfile());
		emailNotificationVariable.setRecipientProfile(request.getRecipientProfile());
		emailNotificationVariable.setSubscribedItemName(request.getSubscribedItemName());
		emailNotificationVariable.setIsSharedItem(request.isFileIsSharedItem());
		emailNotificationVariable.setFileList(request.getFileList());
		DomainVO domain = DomainAPI.getDomain(recipientProfile.getDomainId());

		DeleteNotificationEmail deleteEmail = new DeleteNotificationEmail(emailNotificationVariable,
				new Site(domain.getSiteUrl()));
		try {
			deleteEmail.send();
		} catch (Throwable e) {
			response.setException(new Exception(e.getMessage(), e));
		}

		return response;

	}

	/**
	 * Creates pending notification rows for a file event and returns them in the response; a
	 * database or lookup failure is stored as the response exception instead of being thrown, and
	 * the connection is closed in every case.
	 */
	protected static InsertNotificationResponse insertFileNotification(InsertFileNotificationRequest request) {
		InsertNotificationResponse response = new InsertNotificationResponse();

		Connection dbConnection = null;

		try {

			dbConnection = RDBMSDataSource.getConnection();

			List<GoDriveEmailNotificationVO> notificationVOList = new ArrayList<GoDriveEmailNotificationVO>();

			// A file size of zero or less creates no rows; the response then carries an empty list
			// rather than none.
			if (request.getFileSize() > 0) {

				int shareItemId = request.getShareItemId();

				// find the subscribers
				List<EmailNotificationInfo> subscribers = GoDriveDAO.getSubscribers(dbConnection, shareItemId);
				for (EmailNotificationInfo info : subscribers) {

					// verify if the notification should be sent to subscriber
					// For WEB_USER be sure that the sender and recipient aren't the same.
					if (!shouldSendToSubscriber(request.getSenderId(), request.getSourceType(), info.getRecipientId())) {
						continue;
					}

					// The subscriber's stored bitmask must contain this notification type's bit,
					// see isValidSubscription.
					if (isValidSubscription(info.getSubscription(), request.getNotificationType())) {

						// Full recipient details are loaded only to read the domain site URL
						// stored below under "url".
						WebUserVO recipient = WebUserAPI.getDetails(new SystemSession(), info.getRecipientId(), false,
								false, false, false);

						Properties notificationData = new Properties();
						notificationData.setProperty("subscription.item.name", info.getSubscribedItemName());
						// True only when the changed item is the shared item itself; for example
						// share item 40 and item 40 store "true", while file 57 inside shared
						// folder 40 stores "false".
						notificationData.setProperty("file.isSharedItem", String.valueOf(shareItemId == request
								.getItemId()));
						notificationData.setProperty("url", recipient.getDomain().getSiteUrl());
						notificationData.setProperty("file.name", request.getFileName());
						notificationData.setProperty("file.size", String.valueOf(request.getFileSize()));
						// The source type is saved so sendFileEmailNotification can later tell
						// job-made changes apart from user changes when it merges files.
						notificationData.setProperty("source.type", String.valueOf(request.getSourceType().getCode()));

						GoDriveEmailNotificationVO notificationVO = new GoDriveEmailNotificationVO();
						notificationVO.setItemId(shareItemId);
						notificationVO.setSenderId(request.getSenderId());
						notificationVO.setRecipientId(info.getRecipientId());
						notificationVO.setNotificationType(request.getNotificationType().getCode());
						notificationVO.setNotificationData(notificationData);

						// Each recipient gets its own row on the same connection; the value object
						// is also returned so callers see what was queued.
						GoDriveEmailNotificationDAO.insertNotification(dbConnection, notificationVO);
						notificationVOList.add(notificationVO);
					}
				}
			}
			response.setNotifications(notificationVOList);
		} catch (Exception e) {
			response.setException(e);
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}

		return response;

	}

	/**
	 * Works like insertFileNotification but has no file size check and stores the comment instead
	 * of a size, so the comment email later reads its file size as 0.
	 */
	protected static InsertNotificationResponse insertCommentNotification(InsertCommentNotificationRequest request) {
		InsertNotificationResponse response = new InsertNotificationResponse();

		Connection dbConnection = null;

		try {

			dbConnection = RDBMSDataSource.getConnection();

			// all the comments must have an explicit parent.
			int shareItemId = request.getShareItemId();

			// A share item id of zero returns a fresh response without a notification list; the
			// finally block still closes the connection.
			if (shareItemId == 0)
				return new InsertNotificationResponse();

			// find the subscribers
			List<EmailNotificationInfo> subscribers = GoDriveDAO.getSubscribers(dbConnection, shareItemId);

			List<GoDriveEmailNotificationVO> notificationVOList = new ArrayList<GoDriveEmailNotificationVO>();
			for (EmailNotificationInfo info : subscribers) {

				// verify if the notification should be sent to subscriber
				// For WEB_USER be sure that the sender and recipient aren't the same.
				if (!shouldSendToSubscriber(request.getSenderId(), request.getSourceType(), info.getRecipientId())) {
					continue;
				}

				if (isValidSubscription(info.getSubscription(), request.getNotificationType())) {

					WebUserVO recipient = WebUserAPI.getDetails(new SystemSession(), info.getRecipientId(), false,
							false, false, false);

					Properties notificationData = new Properties();
					notificationData.setProperty("subscription.item.name", info.getSubscribedItemName());
					notificationData.setProperty("file.isSharedItem", String.valueOf(shareItemId == request.getItemId()));
					notificationData.setProperty("url", recipient.getDomain().getSiteUrl());
					notificationData.setProperty("file.name", request.getFileName());
					// String.valueOf turns a null comment into the text "null", since Properties,
					// being a Hashtable, does not accept null values.
					notificationData.setProperty("comment", String.valueOf(request.getComment()));
					notificationData.setProperty("source.type", String.valueOf(request.getSourceType().getCode()));

					GoDriveEmailNotificationVO notificationVO = new GoDriveEmailNotificationVO();
					notificationVO.setItemId(shareItemId);
					notificationVO.setSenderId(request.getSenderId());
					notificationVO.setRecipientId(info.getRecipientId());
					notificationVO.setNotificationType(request.getNotificationType().getCode());
					notificationVO.setNotificationData(notificationData);

					GoDriveEmailNotificationDAO.insertNotification(dbConnection, notificationVO);
					notificationVOList.add(notificationVO);
				}
			}
			response.setNotifications(notificationVOList);
		} catch (Exception e) {
			response.setException(e);
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}

		return response;

	}

	/**
	 * Drains the pending notification table: each group is sent, its row ids are deleted and the
	 * deletion is committed before the next group starts. The first exception is logged, the
	 * current group's uncommitted deletion is rolled back, and the remaining groups are left for a
	 * later run.
	 */
	protected static void sendNotifications() {

		Connection dbConnection = null;

		try {

			// Opened with getConnection(false) and paired with the explicit commit and rollback
			// calls below, so row deletions take effect per group.
			dbConnection = RDBMSDataSource.getConnection(false);

			List<GoDriveEmailNotificationVO> notifications = GoDriveEmailNotificationDAO.getNotifications(dbConnection);

			// group the notification info.
			Map<EmailNotificationKey, List<GoDriveEmailNotificationVO>> groupList = groupNotifications(notifications);

			for (Map.Entry<EmailNotificationKey, List<GoDriveEmailNotificationVO>> record : groupList.entrySet()) {

				EmailNotificationKey key = record.getKey();
				List<GoDriveEmailNotificationVO> notificationList = record.getValue();
				// Turns the stored integer code back into the enum that selects the send path.
				EmailNotificationType notificationType = EmailNotificationType.parseCode(key.getNotificationType());

				WebUserProfile recipientProfile = WebUserProfileCache.getInstance().getProfile(key.getRecipientId());
				// Used only for log messages; it is null when the cache has no profile for the
				// recipient.
				String recipientEmail = recipientProfile == null ? null : recipientProfile.getEmail();

				List<EmailNotificationResponse> responseValues = null;
				List<Integer> ids = new ArrayList<Integer>();

				switch (notificationType) {
				case COMMENT:

					// group don't support comments. The email of comment must be send alone.
					for (GoDriveEmailNotificationVO notificationVO : notificationList) {

						// send individually the comments
						EmailNotificationResponse response = sendCommentEmailNotification(notificationVO);
						// The id is recorded whatever the outcome, so a failed or skipped comment
						// email is still deleted after the group completes.
						ids.add(notificationVO.getId());

						handleResponseLogging(response, notificationType, recipientEmail);
					}

					break;

				default:

					// This call fills ids with every row in the group as it merges them, so the
					// delete below covers all of them.
					responseValues = sendFileEmailNotification(notificationList, notificationType, key, ids);

					for (EmailNotificationResponse response : responseValues) {
						handleResponseLogging(response, notificationType, recipientEmail);
					}

					break;
				}

				// remove the notification from the database
				GoDriveEmailNotificationDAO.deleteNotifications(dbConnection, ids);
				// Committing per group means groups already handled stay deleted even if a later
				// group throws.
				RDBMSDataSource.commit(dbConnection);

			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			// Only the current group's deletion is undone; emails already sent for that group are
			// not, and their rows stay queued.
			RDBMSDataSource.rollback(dbConnection);
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	/**
	 * A skipped response logs nothing, a successful send logs at debug level, and a failure logs
	 * at error level with the captured exception. Both messages are formatted from message keys
	 * with the notification type and the recipient email as the two arguments.
	 */
	private static void handleResponseLogging(EmailNotificationResponse response,
			EmailNotificationType notificationType, String recipientEmail) {

		if (response.isSuccessful()) {
			if (!response.isSkipped() && LOGGER.isDebugEnabled()) {
				Object[] data = { notificationType, recipientEmail };
				String debugMessage = MessageFormat.format(EmailNotificationMessages
						.getSystemString("info.emailSent"), data);
				LOGGER.debug(debugMessage);
			}
		} else {
			Object[] data = { notificationType, recipientEmail };
			String errorMessage = MessageFormat.format(EmailNotificationMessages
					.getSystemString("error.emailFailed"), data);
			LOGGER.error(errorMessage, response.getException());
		}

	}

	/**
	 * Rebuilds a comment email request from one stored row. Comment rows store no "file.size", so
	 * the size resolves to 0, and a missing shared flag resolves to false. Both profiles come from
	 * the cache; a missing recipient profile leads sendCommentEmail to skip.
	 */
	private static EmailNotificationResponse sendCommentEmailNotification(GoDriveEmailNotificationVO notificationVO) {

		List<Integer> commentIds = new ArrayList<Integer>();
		commentIds.add(notificationVO.getId());

		Properties notificationData = notificationVO.getNotificationData();
		String subscribedItemName = notificationData.getProperty("subscription.item.name");

		boolean isSharedItem = false;
		String isSharedItemValue = notificationData.getProperty("file.isSharedItem");
		if (!StringUtilities.isEmpty(isSharedItemValue))
			isSharedItem = Boolean.parseBoolean(isSharedItemValue);

		String fileName = notificationData.getProperty("file.name");

		long fileSize = 0;
		String fileSizeValue = notificationData.getProperty("file.size");
		if (!StringUtilities.isEmpty(fileSizeValue))
			fileSize = Long.parseLong(fileSizeValue);

		String comment = notificationData.getProperty("comment");

		SendCommentEmailRequest commentRequest = new SendCommentEmailRequest(WebUserProfileCache.getInstance()
				.getProfile(notificationVO.getSenderId()), WebUserProfileCache.getInstance().getProfile(
				notificationVO.getRecipientId()), subscribedItemName, isSharedItem, fileName, fileSize, comment);

		return sendCommentEmail(commentRequest);
	}

	/**
	 * Merges all rows of one group into per-sender file lists and sends one email per list,
	 * returning one response each. Item name and shared flag are taken from the last row that
	 * supplies them, and every row id is appended to ids before any email is sent. For example,
	 * two uploads by user 12 and one by a job give {12: [a, b], -1: [c]} and two emails.
	 */
	private static List<EmailNotificationResponse> sendFileEmailNotification(
			List<GoDriveEmailNotificationVO> notificationList, EmailNotificationType notificationType,
			EmailNotificationKey key, List<Integer> ids) {

		String subscribedItemName = null;
		boolean isSharedItem = false;

		Map<Integer, List<EmailNotificationFile>> senderFiles = new HashMap<Integer, List<EmailNotificationFile>>(5);

		for (GoDriveEmailNotificationVO notificationVO : notificationList) {

			Properties notificationData = notificationVO.getNotificationData();
			subscribedItemName = notificationData.getProperty("subscription.item.name");

			String isSharedItemValue = notificationData.getProperty("file.isSharedItem");
			if (!StringUtilities.isEmpty(isSharedItemValue))
				isSharedItem = Boolean.parseBoolean(isSharedItemValue);

			ids.add(notificationVO.getId());

			String fileName = notificationData.getProperty("file.name");

			String fileSizeValue = notificationData.getProperty("file.size");
			long fileSize = 0;
			if (!StringUtilities.isEmpty(fileSizeValue))
				fileSize = Long.parseLong(fileSizeValue);

			String sourceTypeValue = notificationData.getProperty("source.type");
			GoDriveSourceType sourceType = GoDriveSourceType.WEB_USER;
			if (!StringUtilities.isEmpty(sourceTypeValue))
				sourceType = GoDriveSourceType.parse(sourceTypeValue);

			// The group key already fixes the sender, so every non-job row in this loop shares
			// key.getSenderId().
			int senderId = key.getSenderId();
			if (sourceType == GoDriveSourceType.JOB) {
				// A job row is filed under -1, so its files go into a separate email from the
				// user's files even when both share a group.
				senderId = -1;// force that's a different sender.
			}

			EmailNotificationFile emailFile = new EmailNotificationFile();
			emailFile.setFileName(fileName);
			emailFile.setFileSize(fileSize);

			if (senderFiles.containsKey(senderId)) {
				senderFiles.get(senderId).add(emailFile);
			} else {
				List<EmailNotificationFile> files = new ArrayList<EmailNotificationFile>();
				files.add(emailFile);
				senderFiles.put(senderId, files);
			}
		}

		List<EmailNotificationResponse> responseValues = new ArrayList<EmailNotificationResponse>(5);

		// HashMap iteration order is unspecified, so the order in which the per-sender emails go
		// out is not fixed.
		for (Integer senderId : senderFiles.keySet()) {

			List<EmailNotificationFile> files = senderFiles.get(senderId);

			WebUserProfile senderProfile = null;

			// if is from job, then it's administrator sent it.
			if (senderId == -1) {
				// Job changes are presented as coming from a profile named "Administrator" built
				// on the spot rather than read from the cache.
				senderProfile = new WebUserProfile();
				senderProfile.setUserName("Administrator");
				senderProfile.generateDisplayName();
			} else {
				// Equal to the loop's senderId here, because only job rows are moved to the -1
				// entry.
				senderProfile = WebUserProfileCache.getInstance().getProfile(key.getSenderId());
			}

			EmailNotificationResponse response = null;

			switch (notificationType) {

			case UPLOAD:

				SendUploadEmailRequest uploadRequest = new SendUploadEmailRequest(senderProfile, WebUserProfileCache
						.getInstance().getProfile(key.getRecipientId()), subscribedItemName, isSharedItem, files);

				response = sendUploadEmail(uploadRequest);
				responseValues.add(response);

				break;
			case DOWNLOAD:

				SendDownloadEmailRequest downloadRequest = new SendDownloadEmailRequest(senderProfile,
						WebUserProfileCache.getInstance().getProfile(key.getRecipientId()), subscribedItemName,
						isSharedItem, files);

				response = sendDownloadEmail(downloadRequest);
				responseValues.add(response);

				break;
			case DELETE:

				SendDeleteEmailRequest deleteRequest = new SendDeleteEmailRequest(senderProfile, WebUserProfileCache
						.getInstance().getProfile(key.getRecipientId()), subscribedItemName, isSharedItem, files);

				response = sendDeleteEmail(deleteRequest);
				responseValues.add(response);

				break;
			// COMMENT is routed elsewhere by sendNotifications; any other type reaching this point
			// throws, which that method catches and rolls back.
			default:
				throw new IllegalArgumentException("Invalid email notification type");
			}
		}

		return responseValues;

	}

	/**
	 * Rows with equal type, sender, recipient and item end up in one list, kept in the order the
	 * DAO returned them; this depends on how EmailNotificationKey compares keys.
	 */
	private static Map<EmailNotificationKey, List<GoDriveEmailNotificationVO>> groupNotifications(
			List<GoDriveEmailNotificationVO> notifications) {

		Map<EmailNotificationKey, List<GoDriveEmailNotificationVO>> groupList = new HashMap<EmailNotificationKey, List<GoDriveEmailNotificationVO>>();

		for (GoDriveEmailNotificationVO notificationVO : notifications) {

			// group by notification type, sender, recipient and item
			EmailNotificationKey key = new EmailNotificationKey(notificationVO.getNotificationType(),
					notificationVO.getSenderId(), notificationVO.getRecipientId(), notificationVO.getItemId());

			if (groupList.get(key) != null) {

				groupList.get(key).add(notificationVO);

			} else {

				List<GoDriveEmailNotificationVO> notificationList = new ArrayList<GoDriveEmailNotificationVO>();
				notificationList.add(notificationVO);
				groupList.put(key, notificationList);
			}
		}

		return groupList;
	}

	private static boolean isValidSubscription(int subValue, EmailNotificationType emailNotificationType) {

		// The type's number string is parsed and ANDed with the subscription bits; for example
		// subscription 5 (binary 101) matches a type number 4 (result 4) but not 2 (result 0).
		if ((subValue & Integer.parseInt(emailNotificationType.getNumber())) > 0) {
			return true;
		}

		return false;

	}

	/**
	 * A job-sourced event reaches every subscriber; a user event reaches everyone except the user
	 * who caused it.
	 */
	private static boolean shouldSendToSubscriber(int senderId, GoDriveSourceType sourceType, int recipientId) {
		if (sourceType == GoDriveSourceType.JOB)
			return true;// job email is always sent.
		if (senderId != recipientId)
			return true;
		return false;
	}

}
