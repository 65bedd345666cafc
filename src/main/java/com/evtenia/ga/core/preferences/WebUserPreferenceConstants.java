/*
 * Defines the string keys for web-user preferences, each built by joining short private segments
 * into a dot-separated path. The first segment, such as "pref." or "sm.", groups a key. Later
 * segments name a sub-list and then the setting itself, such as sort order, sort field or row
 * count. Changing a segment's value changes every key built from it. PreferencesController reads
 * DEFAULT_SECURE_MAIL_PASSWORD from this set.
 */
package com.evtenia.ga.core.preferences;

public class WebUserPreferenceConstants {
	
	/**
	 * Every prefix segment ends with a dot, so plain concatenation produces dotted keys without
	 * doubled or missing separators.
	 */
	private static final String SESSION_PREFIX 				= "session.";
	private static final String GODRIVE_PREFIX 				= "gd.";
	private static final String TRASHBIN_PREFX 				= "tb.";
	private static final String SECURE_FOLDER_PREFIX	 		= "sfold.";
	private static final String CONFIGURABLE_PREFIX 		= "pref.";
	private static final String SECURE_MAIL_PREFIX 			= "sm.";
	private static final String SECURE_FORMS_PREFIX 		= "sform.";
	private static final String ACTIVITY_REPORT_PREFIX 		= "ar.";
	
	/**
	 * Setting names close a key, so they carry no trailing dot: GODRIVE_SORT_ORDER is "gd." +
	 * "sort.odr" = "gd.sort.odr". SEARCH_PREFIX is a middle segment and does end with a dot.
	 */
	private static final String SORT_ORDER 					= "sort.odr";
	private static final String LAST_SELECTED 				= "last.slct";
	private static final String SORT_BY 					= "sort.by";
	private static final String ROWS_PER_PAGE 				= "rows";
	private static final String SEARCH_PREFIX 				= "search.";
	
	
	/**
	 * Resolves to "session.sfold.wfe". DEFAULT_WFE also ends in "sfold.wfe" but sits under
	 * "pref.", so the two keys stay distinct.
	 */
	public static final String SESSION_WFE							= SESSION_PREFIX + SECURE_FOLDER_PREFIX + "wfe";
	
	//Preferenze impostabili
	public static final String DEFAULT_LANDING_PAGE					= CONFIGURABLE_PREFIX + "dlp";
	public static final String DEFAULT_WFE							= CONFIGURABLE_PREFIX + SECURE_FOLDER_PREFIX + "wfe";
	/**
	 * Resolves to "pref.sm.df.pswd"; PreferencesController decrypts the value found under this key
	 * after loading.
	 */
	public static final String DEFAULT_SECURE_MAIL_PASSWORD			= CONFIGURABLE_PREFIX + SECURE_MAIL_PREFIX + "df.pswd";
	public static final String DEFAULT_SECURE_MAIL_PAGE				= CONFIGURABLE_PREFIX + SECURE_MAIL_PREFIX + "df.page";
	
	/**
	 * Has no area prefix, so the key is just the literal "last.visited.feature".
	 */
	public static final String LAST_VISITED_FEATURE					= "last.visited.feature";
	
	//Sort And Display
	
	public static final String GODRIVE_DISPLAY						= GODRIVE_PREFIX + "display";
	public static final String GODRIVE_SORT_ORDER					= GODRIVE_PREFIX + SORT_ORDER;
	public static final String GODRIVE_SORT_BY						= GODRIVE_PREFIX + SORT_BY;
	/**
	 * Three segments: "gd." + "search." + "rows" gives "gd.search.rows".
	 */
	public static final String GODRIVE_SEARCH_ROWS					= GODRIVE_PREFIX + SEARCH_PREFIX + ROWS_PER_PAGE;
	
	/**
	 * Trash bin keys nest under the drive prefix, giving "gd.tb.sort.odr" and "gd.tb.sort.by".
	 */
	public static final String GODRIVE_TRASHBIN_SORT_ORDER			= GODRIVE_PREFIX + TRASHBIN_PREFX + SORT_ORDER;
	public static final String GODRIVE_TRASHBIN_SORT_BY				= GODRIVE_PREFIX + TRASHBIN_PREFX + SORT_BY;
	
	
	private static final String INBOX_PREFIX				= "ib.";
	/**
	 * Each secure-mail list below gets the same three settings under "sm." plus its own segment,
	 * for example "sm.ib.sort.odr", "sm.ib.sort.by" and "sm.ib.rows".
	 */
	public static final String SECURE_MAIL_INBOX_SORT_ORDER			= SECURE_MAIL_PREFIX + INBOX_PREFIX + SORT_ORDER;
	public static final String SECURE_MAIL_INBOX_SORT_BY			= SECURE_MAIL_PREFIX + INBOX_PREFIX + SORT_BY;
	public static final String SECURE_MAIL_INBOX_ROWS				= SECURE_MAIL_PREFIX + INBOX_PREFIX + ROWS_PER_PAGE;
	
	private static final String OUTBOX_PREFIX						= "out.";
	public static final String SECURE_MAIL_OUTBOX_SORT_ORDER		= SECURE_MAIL_PREFIX + OUTBOX_PREFIX + SORT_ORDER;
	public static final String SECURE_MAIL_OUTBOX_SORT_BY			= SECURE_MAIL_PREFIX + OUTBOX_PREFIX + SORT_BY;
	public static final String SECURE_MAIL_OUTBOX_ROWS				= SECURE_MAIL_PREFIX + OUTBOX_PREFIX + ROWS_PER_PAGE;
	
	/**
	 * DRAFTS_PREFIX is also reused by the secure-forms draft keys, where the leading "sform."
	 * keeps them apart from "sm.dr." keys.
	 */
	private static final String DRAFTS_PREFIX						= "dr.";
	public static final String SECURE_MAIL_DRAFTS_SORT_ORDER		= SECURE_MAIL_PREFIX + DRAFTS_PREFIX + SORT_ORDER;
	public static final String SECURE_MAIL_DRAFTS_SORT_BY			= SECURE_MAIL_PREFIX + DRAFTS_PREFIX + SORT_BY;
	public static final String SECURE_MAIL_DRAFTS_ROWS				= SECURE_MAIL_PREFIX + DRAFTS_PREFIX + ROWS_PER_PAGE;
	
	private static final String TEMPLATES_PREFIX					= "temp.";
	public static final String SECURE_MAIL_TEMPLATES_SORT_ORDER		= SECURE_MAIL_PREFIX + TEMPLATES_PREFIX + SORT_ORDER;
	public static final String SECURE_MAIL_TEMPLATES_SORT_BY		= SECURE_MAIL_PREFIX + TEMPLATES_PREFIX + SORT_BY;
	public static final String SECURE_MAIL_TEMPLATES_ROWS			= SECURE_MAIL_PREFIX + TEMPLATES_PREFIX + ROWS_PER_PAGE;

	
	private static final String SENT_ITEMS_PREFIX					= "si.";
	public static final String SECURE_MAIL_SENT_ITEMS_SORT_ORDER	= SECURE_MAIL_PREFIX + SENT_ITEMS_PREFIX + SORT_ORDER;
	public static final String SECURE_MAIL_SENT_ITEMS_SORT_BY		= SECURE_MAIL_PREFIX + SENT_ITEMS_PREFIX + SORT_BY;
	public static final String SECURE_MAIL_SENT_ITEMS_ROWS			= SECURE_MAIL_PREFIX + SENT_ITEMS_PREFIX + ROWS_PER_PAGE;
	
	/**
	 * Address book keys add a further level: "sm." + "ab." + a sub-list segment + setting, for
	 * example "sm.ab.ru.sort.odr".
	 */
	private static final String ADDRESS_BOOK_PREFIX					= "ab.";
	
	//RECENT USED
	private static final String RECENT_USED_PREFIX					= "ru.";
	public static final String ADDRESS_BOOK_RECENT_USED_SORT_ORDER	= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + RECENT_USED_PREFIX + SORT_ORDER;
	/**
	 * Has no sub-list segment, so it resolves to "sm.ab.last.slct".
	 */
	public static final String ADDRESS_BOOK_LAST_SELECTED			= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + LAST_SELECTED;
	public static final String ADDRESS_BOOK_RECENT_USED_SORT_BY		= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + RECENT_USED_PREFIX + SORT_BY;
	
	//CONTACTS
	private static final String CONTACTS_PREFIX						= "contact.";
	public static final String ADDRESS_BOOK_CONTACTS_SORT_ORDER		= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + CONTACTS_PREFIX + SORT_ORDER;
	/**
	 * Resolves to "sm.ab.contact.rows", since its last segment is ROWS_PER_PAGE.
	 */
	public static final String ADDRESS_BOOK_CONTACTS_PER_PAGE		= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + CONTACTS_PREFIX + ROWS_PER_PAGE;
	public static final String ADDRESS_BOOK_CONTACTS_SORT_BY		= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + CONTACTS_PREFIX + SORT_BY;
	
	//GROUPS
	private static final String GROUPS_PREFIX						= "group.";
	public static final String ADDRESS_BOOK_GROUP_SORT_ORDER		= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + GROUPS_PREFIX + SORT_ORDER;
	public static final String ADDRESS_BOOK_GROUPS_PER_PAGE			= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + GROUPS_PREFIX + ROWS_PER_PAGE;
	public static final String ADDRESS_BOOK_GROUP_SORT_BY			= SECURE_MAIL_PREFIX + ADDRESS_BOOK_PREFIX + GROUPS_PREFIX + SORT_BY;
	
	public static final String SECURE_FOLDER_SORT_ORDER				= SECURE_FOLDER_PREFIX + SORT_ORDER;
	public static final String SECURE_FOLDER_SORT_BY				= SECURE_FOLDER_PREFIX + SORT_BY;
	
	/**
	 * Search keys share the "sfold." area with SECURE_FOLDER_SORT_ORDER and add "search.", giving
	 * "sfold.search.sort.odr" as opposed to "sfold.sort.odr".
	 */
	public static final String SECURE_FOLDER_SEARCH_SORT_ORDER		= SECURE_FOLDER_PREFIX + SEARCH_PREFIX + SORT_ORDER;
	public static final String SECURE_FOLDER_SEARCH_SORT_BY			= SECURE_FOLDER_PREFIX + SEARCH_PREFIX + SORT_BY;
	public static final String SECURE_FOLDER_SEARCH_ROWS			= SECURE_FOLDER_PREFIX + SEARCH_PREFIX + ROWS_PER_PAGE;
	
	
	public static final String SECURE_FORMS_DRAFTS_SORT_ORDER		= SECURE_FORMS_PREFIX + DRAFTS_PREFIX + SORT_ORDER;
	public static final String SECURE_FORMS_DRAFTS_SORT_BY			= SECURE_FORMS_PREFIX + DRAFTS_PREFIX + SORT_BY;
	public static final String SECURE_FORMS_DRAFTS_ROWS				= SECURE_FORMS_PREFIX + DRAFTS_PREFIX + ROWS_PER_PAGE;
	
	private static final String SUBMITTED_PREFIX 					= "sub.";
	
	/**
	 * These three resolve to "sform.sub.sort.odr", "sform.sub.sort.by" and "sform.sub.rows".
	 */
	public static final String SECURE_FORMS_SUBMITTED_SORT_ORDER	= SECURE_FORMS_PREFIX + SUBMITTED_PREFIX + SORT_ORDER;
	public static final String SECURE_FORMS_SUBMITTED_SORT_BY		= SECURE_FORMS_PREFIX + SUBMITTED_PREFIX + SORT_BY;
	public static final String SECURE_FORMS_SUBMITTED_ROWS			= SECURE_FORMS_PREFIX + SUBMITTED_PREFIX + ROWS_PER_PAGE;
	
	//Activity report
	public static final String ACTIVITY_REPORT_PROTOCOL				= ACTIVITY_REPORT_PREFIX + "prot";
	/**
	 * Uses the literal "rows" rather than ROWS_PER_PAGE; both hold "rows", so the key is
	 * "ar.rows".
	 */
	public static final String ACTIVITY_REPORT_ROWS					= ACTIVITY_REPORT_PREFIX + "rows";
	
}
