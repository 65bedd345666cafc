/*
 * Holds the string keys that name the detail fields a notification can carry, such as sender and
 * recipient ids, file name and size, the comment and the source type. Code that writes and code
 * that reads these details share these names.
 */
package com.evtenia.ga.core.godrive.email;

public class EmailNotificationConstants {

	public static final String ND_SENDER_ID = "sender.id";
	public static final String ND_RECIPIENT_ID = "recipient.id";
	public static final String ND_SUBSCRIPTION_ITEM_NAME = "subscription.item.name";
	public static final String ND_URL = "url";
	public static final String ND_FILE_NAME = "file.name";
	public static final String ND_FILE_SIZE = "file.size";
	public static final String ND_COMMENT = "comment";
	public static final String ND_FILE_IS_SHARED_ITEM = "file.isSharedItem";
        public static final String ND_SOURCE_TYPE = "source.type";
}
