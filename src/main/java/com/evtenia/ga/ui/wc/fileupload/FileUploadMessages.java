package com.evtenia.ga.ui.wc.fileupload;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Used to retrieve text Strings based upon locale from the
 * resource bundle describing file upload messages.
 *
 */
public class FileUploadMessages {
    /**
     * The bundle base name shared by every lookup below. A key missing from the bundle makes
     * ResourceBundle.getString throw MissingResourceException.
     */
    public static final String MESSAGE_FILE = "com.evtenia.ga.file.FileUploadMessages";

    /**
     * We dynamically retrieve the locale from the admin interface locale.
     */
    public static String getEnglishString(String key) {
        // Despite the method name, the locale comes from the admin interface setting, so the text
        // is English only when that locale is English.
        return ResourceBundle.getBundle(MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale()).getString(key);
    }

    /**
     * Given a specific key value, this method retrieves a text String from the
     * resource bundle based on the locale of the current request.
     * 
     * @return String bundle.getString(key)
     */
    public static String getLocalizedFacesString(String key) {
        // Retrieve the current request and look up a text string for its
        // locale.
        return getLocalizedString(key, UIUtilities.getRequest());
    }

    /**
     * Given a specific key value, this method retrieves a text String from the
     * resource bundle based on the locale determined by an HttpServletRequest
     * 
     * @return String bundle.getString(key)
     */
    public static String getLocalizedString(String key, HttpServletRequest request) {
        // The request's locale is first mapped to a supported locale before the bundle is loaded.
        Locale locale = WebClientUIUtilities.getSupportedLocale(request);
        return ResourceBundle.getBundle(MESSAGE_FILE, locale).getString(key);
    }
}
