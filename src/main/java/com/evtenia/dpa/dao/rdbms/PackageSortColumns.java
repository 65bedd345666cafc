package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * The dpa_package columns Secure Mail package lists may be sorted by. Only the names listed here pass sort validation (the sort column is concatenated into
 * the SQL).
 */
public class PackageSortColumns extends SortColumns
{
    /**
     * Each value goes into the SQL as is, so it must match the dpa_package column name.
     */
    public static final String PACKAGE_ID = "package_id";
    public static final String PACKAGE_STATUS = "package_status";
    public static final String SEND_STATUS = "send_status";
    public static final String FROM_ADDRESS = "from_address";
    public static final String TO_ADDRESS_ABBR = "to_address_abbr";
    public static final String SUBJECT = "subject";
    public static final String PROTECTION_LEVEL = "protection_level";
    public static final String PASSWORD_GENERATION = "password_generation";
    public static final String MAX_DOWNLOADS = "max_downloads";
    public static final String EXPIRES_AFTER_DAYS = "expires_after_days";
    public static final String EXPIRES_ON = "expires_on";
    public static final String PACKAGE_SIZE = "package_size";
    public static final String CREATED_BY = "created_by";
    public static final String CREATED_ON = "created_on";
    public static final String MODIFIED_ON = "modified_on";
    public static final String SENT_ON = "sent_on";
    public static final String INACTIVATED_ON = "inactivated_on";
    public static final String REPLY_ALLOWED = "reply_allowed";
    public static final String DOMAIN_ID = "domain_id";
    public static final String PACKAGE_TYPE = "package_type";
    public static final String TEMPLATE_NAME = "template_name";

    private PackageSortColumns()
    {
    }

    /**
     * The instance is built on the first getInstance call, and class initialization makes that
     * thread safe.
     */
    private static class Holder {
        public static final PackageSortColumns INSTANCE = new PackageSortColumns();
    }

    public static PackageSortColumns getInstance()
    {
        return Holder.INSTANCE;
    }

    /**
     * A name outside this list fails sort validation. A new sortable column needs both a constant
     * above and an entry here.
     */
    protected void buildColumnList()
    {
    	List<String> l=new ArrayList<String>();
    	l.add(PACKAGE_ID);
    	l.add(PACKAGE_STATUS);
    	l.add(SEND_STATUS);
    	l.add(FROM_ADDRESS);
    	l.add(TO_ADDRESS_ABBR);
    	l.add(SUBJECT);
    	l.add(PROTECTION_LEVEL);
    	l.add(PASSWORD_GENERATION);
    	l.add(MAX_DOWNLOADS);
    	l.add(EXPIRES_AFTER_DAYS);
    	l.add(EXPIRES_ON);
    	l.add(PACKAGE_SIZE);
    	l.add(CREATED_BY);
    	l.add(CREATED_ON);
    	l.add(MODIFIED_ON);
    	l.add(SENT_ON);
    	l.add(INACTIVATED_ON);
    	l.add(REPLY_ALLOWED);
    	l.add(DOMAIN_ID);
    	l.add(PACKAGE_TYPE);
    	l.add(TEMPLATE_NAME);
        columns=l;
    }
}
