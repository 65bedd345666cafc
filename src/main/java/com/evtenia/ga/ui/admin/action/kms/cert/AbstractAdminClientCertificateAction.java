/*
 * Base for the certificate admin actions: they share one message bundle and look up localized
 * strings from it by key and locale.
 */
package com.evtenia.ga.ui.admin.action.kms.cert;

import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractAdminClientCertificateAction extends AbstractAdminClientAction {
  protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.kms.Certificates";

  /**
   * The bundle is loaded for the given locale on each call, and getString throws
   * MissingResourceException when the key is absent.
   */
  protected static String getBundleString(String key, Locale locale) {
    return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).getString(key);
  }
}
