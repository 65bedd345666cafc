package com.evtenia.gofast.server;

import com.evtenia.gofast.common.GoFastException;

/**
 * Told of every session and file event of the GoFast server. Each "after" event comes in a
 * success form and in a failure form that carries the exception.
 */
public interface EventListener {
	/**
	 * Fired when a control connection becomes active, before any login; the session has no user
	 * yet.
	 */
	void connect(UserSession session, long eventTime);

	void disconnect(UserSession session, long eventTime);

	/**
	 * loginName is the name the client sent. The failure form gets it too.
	 */
	void afterLogin(UserSession session, long eventTime, String loginName);

	void afterLogin(UserSession session, long eventTime, String loginName, GoFastException e);

	/**
	 * userName is read before the session's user is cleared.
	 */
	void afterLogout(UserSession session, long eventTime, String userName);

	/**
	 * Before events fire after the target is resolved and found to exist, but before the change.
	 * An exception from a listener is logged and does not stop the operation.
	 */
	void beforeFileDelete(UserSession session, String path);

	void afterFileDelete(UserSession session, long eventTime, String path);

	void afterFileDelete(UserSession session, long eventTime, String path, GoFastException e);

	void beforeFolderDelete(UserSession session, String path);

	void afterFolderDelete(UserSession session, long eventTime, String path);

	void afterFolderDelete(UserSession session, long eventTime, String path, GoFastException e);

	void beforeUpload(UserSession session, String path);

	/**
	 * Fired after the data has moved and the file's stream is closed, before the byte count is
	 * sent to the client.
	 */
	void afterUpload(UserSession session, long eventTime, String path);

	void afterUpload(UserSession session, long eventTime, String path, GoFastException e);

	void beforeDownload(UserSession session, String path);

	void afterDownload(UserSession session, long eventTime, String path);

	void afterDownload(UserSession session, long eventTime, String path, GoFastException e);

	void beforeMkdir(UserSession session, String path);

	void afterMkdir(UserSession session, long eventTime, String path);

	void afterMkdir(UserSession session, long eventTime, String path, GoFastException e);

	void beforeFileRename(UserSession session, String oldPath, String newPath);

	void afterFileRename(UserSession session, long eventTime, String oldPath, String newPath);

	void afterFileRename(UserSession session, long eventTime, String oldPath, String newPath, GoFastException e);

	void beforeFolderRename(UserSession session, String oldPath, String newPath);

	void afterFolderRename(UserSession session, long eventTime, String oldPath, String newPath);

	void afterFolderRename(UserSession session, long eventTime, String oldPath, String newPath, GoFastException e);

	void afterChecksum(UserSession session, long eventTime, String path);

	void afterChecksum(UserSession session, long eventTime, String path, GoFastException e);
}
