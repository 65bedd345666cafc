package com.evtenia.ga.ui.admin.license;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.license.LicenseUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;
import com.evtenia.license.gen2.Feature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicensedFeatureUI extends UIWrapperVO {
    private static final long serialVersionUID = 1842788508342784229L;
    private static final String PROPERTY_FILE = "com.evtenia.ga.ui.admin.license.License";
    /** The object which is wrapped by this UI object */
    private Feature feature = null;

    public LicensedFeatureUI(Feature feature) {
        super(AdminClientUIUtilities.getCurrentLanguage(), PROPERTY_FILE);
        this.feature = feature;
    }

    /**
     * @return the description of the feature in the current locale
     */
    public String getDescription() {
        return LicenseUtilities.getDescription(feature, AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * @return the name of the feature in the current locale
     */
    public String getName() {
        return LicenseUtilities.getName(feature, AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * @return the formatted expiration date
     */
    public String getFormattedExpirationDate() {
        if (feature.getExpiration() == null) {
            return null;
        }

        return DPASettings.getCurrentSettings().getDateFormat().format(feature.getExpiration());
    }

    /**
     * @return true if the feature has not expired, otherwise false
     */
    public boolean isActive() {
        boolean isActive = true;

        Date expirationDate = feature.getExpiration();

        if (expirationDate != null) {
            // The time of day is dropped by formatting today as yyyyMMdd and parsing it back,
            // which gives midnight today. The feature is therefore still active on its expiration
            // day. It becomes inactive only once today's midnight is after the expiration instant.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            String now = df.format(new Date(System.currentTimeMillis()));

            Date date;
            try {
                date = df.parse(now);
            } catch (ParseException e) {
                // If parsing fails, the current instant is used instead. That makes the check
                // stricter on the expiration day itself.
                date = new Date(System.currentTimeMillis());
            }
            if (date.after(expirationDate)) {
                isActive = false;
            }
        }

        return isActive;
    }
}
