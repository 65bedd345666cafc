/*
 * Turns one AS2 entry of the global log index into a one-line localized title for search results.
 * getTitle picks a message by the entry's event type, fills it from fields of the index record
 * held in the inherited vo, and appends the module name. Upload events get their text from
 * buildUploadTitle, which also looks at severity and the multiple-files flag. Event types with no
 * case here fall back to a shared unhandled-event message.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchAS2ResultUI extends GlobalSearchResultUI {

  private final static long serialVersionUID = -7227990176338014349L;

  /**
   * Construct the GlobalSearchAS2ResultUI object.
   *
   * @param vo
   * @param locale
   */
  public GlobalSearchAS2ResultUI(GlobalLogIndexVO vo, Locale locale) {

    super("com.evtenia.ga.ui.admin.logs.GlobalSearchAS2Result", vo, locale);

  }

  /*
   * (non-Javadoc)
   *
   * @see com.evtenia.ga.ui.core.logs.GlobalSearchResultUI#getTitle()
   */
  public String getTitle() {

    String  title_1 = "", title_2 = "", title_3 = "";

    // Each handled case ends its text with a space so the module name appended below reads as a
    // separate word. For example, LOGIN for user1 gives the formatted login text, a space, then
    // the module.
    switch (this.vo.getIndexEvent()) {

      case LOGIN:

        title_1 = MessageFormat.format(this.getBundleString("info.login"),this.vo.getUsername());
        title_1 += " ";
        break;

      case UPLOAD:

        title_1 = this.buildUploadTitle();
        title_1 += " ";
        break;

      case MDNRECEIVED:
        title_1 = this.getBundleString("info.mdn.received");
        title_1 += " ";
        break;

        default:
          break;
    }

    // Only the default branch leaves title_1 empty, so an event type with no case here, such as
    // PUSH, is reported through the shared error.unhandled message with its enum name filled in.
    if (StringUtilities.isEmpty(title_1))
      return MessageFormat.format(getGlobalSearchBundleString(
          "error.unhandled", this.getLocale()),this.vo.getIndexEvent().name());

    return title_1 + this.getModule();

  }

  /*
   * Build text for an upload event.
   */
  private String buildUploadTitle() {

    StringBuffer    b = new StringBuffer();

    if (this.vo.getSeverity() == GlobalIndexSeverity.SUCCESS) {

      if (this.vo.getMultipleFiles() != null &&
          this.vo.getMultipleFiles()) {

        b.append(this.getBundleString("info.upload.multiple"));

      } else {

        b.append(MessageFormat.format(this.getBundleString("info.upload.file"),
            this.vo.getDestinationName()));

      }

    } else {

      if (this.vo.getMultipleFiles() != null &&
          this.vo.getMultipleFiles()) {

        b.append(this.getBundleString("info.upload.multiple"));

      } else {

        if (!StringUtilities.isEmpty(this.vo.getDestinationPath())) {

          b.append(MessageFormat.format(this.getBundleString("info.upload.file"),
              this.vo.getDestinationName()));

        } else {

          b.append(this.getBundleString("info.upload.none"));

        }

      }

    }

    return b.toString();
  }
}
