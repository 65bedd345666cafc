/*
 * Builds the one-line localized search-result title for FTPS entries of the global log index,
 * using the same event cases and record fields as the FTP result but its own message bundle. Each
 * handled event type formats one message with a single record field and appends a space and the
 * module name. Any other type gets the shared unhandled-event message.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchFTPSResultUI extends GlobalSearchResultUI {

  private final static long serialVersionUID = 2354833416098038580L;

  /**
   * Constructor for the GlobalSearchFTPSResultUI object
   *
   */
  public GlobalSearchFTPSResultUI(GlobalLogIndexVO vo, Locale locale) {

    super("com.evtenia.ga.ui.admin.logs.GlobalSearchFTPSResult", vo, locale);

  }

  /**
   * Return the FTPS logging summary description
   *
   * @return String
   */
  public String getTitle() {

    String title_1 = "", title_2 = "", title_3 = "";

    // The username feeds password change, login and logout; the remote IP feeds connect and
    // disconnect; the destination name feeds checksum, chmod, directory creation, delete,
    // download, rename and upload.
    switch (this.vo.getIndexEvent()) {

      case CHANGE_PASSWORD:

        title_1 = MessageFormat.format(this.getBundleString("info.password.change"), this.vo.getUsername());
        // The trailing space separates the formatted text from the module name. For example, a
        // login for user1 becomes the login text, a space, then the module.
        title_1 += " ";
        break;

      case CHECKSUM:

        title_1 = MessageFormat.format(this.getBundleString("info.checksum.validated"), this.vo.getDestinationName());
        title_1 += " ";
        break;

      case CHMOD:

        title_1 = MessageFormat.format(this.getBundleString("info.chmod"), this.vo.getDestinationName());
        title_1 += " ";
        break;

      case CONNECT:

        title_1 = MessageFormat.format(this.getBundleString("info.connect"), this.vo.getRemoteIP());
        title_1 += " ";
        break;

      case CREATE_DIRECTORY:

        title_1 = MessageFormat.format(this.getBundleString("info.create.directory"), this.vo.getDestinationName());
        title_1 += " ";
        break;

      case DELETE:

        title_1 = MessageFormat.format(this.getBundleString("info.delete"), this.vo.getDestinationName());
        title_1 += " ";
        break;

      case DISCONNECT:

        title_1 = MessageFormat.format(this.getBundleString("info.disconnect"), this.vo.getRemoteIP());
        title_1 += " ";
        break;

      case DOWNLOAD:

        title_1 = MessageFormat.format(this.getBundleString("info.download"), this.vo.getDestinationName());
        title_1 += " ";
        break;

      case LOGIN:

        title_1 = MessageFormat.format(this.getBundleString("info.login"), this.vo.getUsername());
        title_1 += " ";
        break;

      case LOGOUT:

        title_1 = MessageFormat.format(this.getBundleString("info.logout"), this.vo.getUsername());
        title_1 += " ";
        break;

      case RENAME:

        title_1 = MessageFormat.format(this.getBundleString("info.rename"), this.vo.getDestinationName());
        title_1 += " ";
        break;

      case UPLOAD:

        title_1 = MessageFormat.format(this.getBundleString("info.upload"), this.vo.getDestinationName());
        title_1 += " ";
        break;

      default:
        break;
    }

    // The title is empty here only through the default branch. The fallback message is looked up
    // with the locale from the shared global-search bundle instead of this class's bundle, so it
    // works for any event type.
    if (StringUtilities.isEmpty(title_1)) {
      return MessageFormat.format(getGlobalSearchBundleString(
          "error.unhandled", this.getLocale()), this.vo.getIndexEvent().name());
    }

    return title_1 + this.getModule();
  }
}
