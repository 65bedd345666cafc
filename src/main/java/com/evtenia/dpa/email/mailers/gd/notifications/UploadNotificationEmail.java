/*
 * Upload notification email that passes just the event and site to the UploadNotification
 * template, with sender handling done by its base class.
 */
package com.evtenia.dpa.email.mailers.gd.notifications;

import com.evtenia.dpa.j2ee.Site;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.godrive.email.EmailNotificationEventVariable;

import java.io.File;

public class UploadNotificationEmail extends AbstractNotificationEmail {
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/emailtemplates/godrive/UploadNotification.xml");
	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/emailtemplates/godrive/UploadNotification.xml");
	public UploadNotificationEmail(EmailNotificationEventVariable eventVariable, Site site) {
		super(eventVariable, site);

	}

	  /**
	   * Returns the userdata template if that file exists when called, and otherwise the proddata
	   * template.
	   */
	  protected File getTemplateFile() {
	      return ((USERDATA_TEMPLATE.exists()) ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE);
	  }

}
