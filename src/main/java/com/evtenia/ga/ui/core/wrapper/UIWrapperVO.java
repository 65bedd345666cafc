/*
 * Base for display wrappers around value objects. It holds a locale and an optional
 * resource-bundle name. The formatting helpers pass that locale to UIFormatter and
 * FileSizeFormatter, and bundle lookups use it too, so setLocale affects every later call.
 */
package com.evtenia.ga.ui.core.wrapper;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * <b>Used for: </b>
 * Base class for all UI wrappers for V.O. classes.
 * This particular impl doesn't extend UIVO.
 * </p>
 *
 */
public abstract class UIWrapperVO implements Serializable {

	private static final long serialVersionUID = 6399201493520900954L;
	private String bundleFileName = null;
	private Locale locale = null;	
	
	public UIWrapperVO(String bundleFileName) {
		this.bundleFileName = bundleFileName;
		// With this constructor the locale comes from SystemInfo's admin interface setting.
		this.locale = SystemInfo.getAdminInterfaceLocale();
	}
	
	public UIWrapperVO(Locale locale) {
		// bundleFileName stays null here.
		this.locale = locale;
	}
	
	public UIWrapperVO(Locale locale, String bundleFileName) {
		this.bundleFileName = bundleFileName;
		this.locale = locale;
	}
	
	protected String formatTimestamp(Timestamp timestamp){
		return UIFormatter.formatTimestamp(locale, timestamp);
	}
	
	protected String formatDate(Timestamp timestamp){
		return UIFormatter.formatTimestampToDate(locale, timestamp);
	}
	
	protected String formatSize(double size, boolean removeUnitOfMeasure, boolean removeDecimal) {
		return FileSizeFormatter.format(locale, size, removeUnitOfMeasure, removeDecimal);
	}
	
	protected String getBundleString(String key) {
		// getBundleString needs a bundle name: ResourceBundle.getBundle throws
		// NullPointerException for a null name, and getString throws MissingResourceException for
		// an unknown key. The bundle is requested on every call.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleFileName, locale);
		return bundle.getString(key);
	}
	
	public Locale getLocale() {
		return locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
