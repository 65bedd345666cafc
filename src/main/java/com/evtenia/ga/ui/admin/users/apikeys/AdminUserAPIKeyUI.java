package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

/**
 * <p>
 * Wraps an Admin User API Key VO for display.
 * </p>
 */
public class AdminUserAPIKeyUI extends UIWrapperVO {

    private static final long serialVersionUID = -7255802744546319709L;
    private AdminUserAPIKeyVO apiKey = null;

    public AdminUserAPIKeyUI(AdminUserAPIKeyVO apiKey) {
        // Timestamps are formatted in the UI language current when the wrapper is built.
        super(AdminClientUIUtilities.getCurrentLanguage());
        this.apiKey = apiKey;
    }

    public AdminUserAPIKeyVO getAPIKeyVO() {
        return this.apiKey;
    }

    /**
     * @return The value of the apiKey.id property.
     */
    public String getId() {
        // The id is turned into a string so it can serve as the table row key.
        return String.valueOf(this.apiKey.getId());
    }

    /**
     * @return The value of the apiKey.userName property.
     */
    public String getAdminUser() {
        return this.apiKey.getUserName();
    }

    /**
     * @return The value of the apiKey.name property.
     */
    public String getName() {
        return this.apiKey.getName();
    }

    /**
     * @return The value of the apiKey.description property.
     */
    public String getDescription() {
        return this.apiKey.getDescription();
    }

    /**
     * @return The value of the apiKey.neverExpire property.
     */
    public boolean isNeverExpires() {
        return this.apiKey.isNeverExpire();
    }

    /**
     * @return The value of the apiKey.expiresOn property.
     */
    public String getExpiresOn() {
        // Formats the raw expiration value; the never-expires case is not replaced with text here.
        return this.formatTimestamp(this.apiKey.getExpiresOn());
    }

    /**
     * @return The value of the createdOn property.
     */
    public String getCreatedOn() {
        return this.formatTimestamp(this.apiKey.getCreatedOn());
    }
    
    /**
     * @return The value of the createdBy property.
     */
    public String getCreatedBy() {
    	return this.apiKey.getCreatedBy();
    }
}
