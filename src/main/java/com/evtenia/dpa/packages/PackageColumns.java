/*
 * Names the package list columns as string constants and supplies a default set of eight. Callers
 * refer to columns by these strings, and getDefaultPackageColumns gives them a starting selection
 * in a fixed order.
 */
package com.evtenia.dpa.packages;

import java.util.ArrayList;
import java.util.List;

public class PackageColumns {

    public static final String COLUMN_PACKAGE_ID = "package_id";
    public static final String COLUMN_FROM_ADDRESS = "from_address";
    public static final String COLUMN_PROTECTION_LEVEL = "protection_level";
    public static final String COLUMN_MAX_DOWNLOADS = "max_downloads";
    public static final String COLUMN_CREATED_BY = "created_by";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_TO_ADDRESS_ABBR = "to_address_abbr";
    public static final String COLUMN_STATUS = "package_status";
    public static final String COLUMN_SEND_STATUS = "send_status";
    public static final String COLUMN_SENT_ON = "sent_on";
    public static final String COLUMN_MODIFIED_ON = "modified_on";
    public static final String COLUMN_EXPIRES_ON = "expires_on";
    public static final String COLUMN_SEND_PASSWORD = "send_password";
    public static final String COLUMN_NOTIFY_WHEN_READ = "notify_when_read";
    public static final String COLUMN_FILES_PURGED = "files_purged";
    public static final String COLUMN_INACTIVATED_ON = "inactivated_on";
    public static final String COLUMN_CREATED_ON = "created_on";
    public static final String COLUMN_PACKAGE_SIZE = "package_size";
    public static final String COLUMN_REPLY_ALLOWED = "reply_allowed";
    public static final String COLUMN_DOMAIN = "domain_id";

    /**
     * Unlike its neighbours this constant has no COLUMN_ prefix, so searching for COLUMN_ names
     * will miss it.
     */
    public static final String TEMPLATE_NAME = "template_name";
    public static final String COLUMN_CC_ADDRESS_ABBR = "cc_address_abbr";
    public static final String COLUMN_BCC_ADDRESS_ABBR = "bcc_address_abbr";

    /**
     * Builds a new list on each call, so a caller may add, drop or reorder entries without
     * affecting later callers.
     */
    public static List<String> getDefaultPackageColumns() {

        // The capacity of 8 matches the eight columns added below; adding more columns only makes
        // the list grow.
        List<String> columns = new ArrayList<String>(8);

        // The order of these adds is the order returned, starting with created_by and ending with
        // modified_on.
        columns.add(COLUMN_CREATED_BY);
        columns.add(COLUMN_TO_ADDRESS_ABBR);
        columns.add(COLUMN_STATUS);
        columns.add(COLUMN_SENT_ON);
        columns.add(COLUMN_PROTECTION_LEVEL);
        columns.add(COLUMN_EXPIRES_ON);
        columns.add(COLUMN_PACKAGE_SIZE);
        columns.add(COLUMN_MODIFIED_ON);

        return columns;

    }

}
