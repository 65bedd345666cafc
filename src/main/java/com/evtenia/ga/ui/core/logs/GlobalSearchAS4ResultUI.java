/*
 * Builds the one-line localized search-result title for AS4 entries of the global log index.
 * getTitle switches on the entry's event type. Push and pull events are worded by buildPushTitle
 * and buildPullTitle, which choose among multiple-files, single-file and no-file texts by severity
 * and record fields. Receipt, error and login events take a fixed or username-formatted message.
 * Handled titles are followed by a space and the module name, and other event types fall back to
 * the shared unhandled-event message.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchAS4ResultUI extends GlobalSearchResultUI {

  private final static long serialVersionUID = -6097284151525094104L;
  
  /**
   * Construct the GlobalSearchAS4ResultUI object.
   *
   * @param vo
   * @param locale
   */
  public GlobalSearchAS4ResultUI(GlobalLogIndexVO vo, Locale locale) {
    super("com.evtenia.ga.ui.admin.logs.GlobalSearchAS4Result",vo,locale);
  }

  /*
   * (non-Javadoc)
   * @see com.evtenia.ga.ui.core.logs.GlobalSearchResultUI#getTitle()
   */
  public String getTitle() {

    String  title_1 = "", title_2 = "", title_3 = "";

    // Every handled case leaves a trailing space before the module name that is added at the end.
    switch (this.vo.getIndexEvent()) {

      case PUSH:

        title_1 = this.buildPushTitle();
        title_1 += " ";
        break;

      case PULL:

        title_1 = this.buildPullTitle();
        title_1 += " ";
        break;

      case RECEIPT_RECEIVED:
        title_1 = this.getBundleString("info.receipt.received");
        title_1 += " ";
        break;

      case ERROR_RECEIVED:
        title_1 = this.getBundleString("info.error.received");
        title_1 += " ";
        break;

      case LOGIN:

        title_1 = MessageFormat.format(this.getBundleString("info.login"),this.vo.getUsername());
        title_1 += " ";
        break;

        default:
          break;
    }

    // Only the default branch leaves title_1 empty. For example, an UPLOAD entry reaching this
    // class gets error.unhandled formatted with "UPLOAD".
    if (StringUtilities.isEmpty(title_1))
      return MessageFormat.format(getGlobalSearchBundleString(
          "error.unhandled", this.getLocale()),this.vo.getIndexEvent().name());

    return title_1 + this.getModule();
  }

  /*
   * Build text for an push event.
   */
  private String buildPushTitle() {

    StringBuffer    b = new StringBuffer();

    // On success the multiple-files flag alone decides the wording. A null flag counts as
    // single-file, and it is checked first because unboxing a null Boolean throws.
    if (this.vo.getSeverity() == GlobalIndexSeverity.SUCCESS) {

      if (this.vo.getMultipleFiles() != null &&
          this.vo.getMultipleFiles()) {

        b.append(this.getBundleString("info.push.multiple"));

      } else {

        b.append(MessageFormat.format(this.getBundleString("info.push.file"),
            this.vo.getDestinationName()));

      }

    } else {

      if (this.vo.getMultipleFiles() != null &&
          this.vo.getMultipleFiles()) {

        b.append(this.getBundleString("info.push.multiple"));

      } else {

        // A failed single-file push names the destination only when a destination path was
        // recorded; otherwise info.push.none is used.
        if (!StringUtilities.isEmpty(this.vo.getDestinationPath())) {

          b.append(MessageFormat.format(this.getBundleString("info.push.file"),
              this.vo.getDestinationName()));

        } else {

          b.append(this.getBundleString("info.push.none"));

        }

      }

    }

    return b.toString();
  }

  /*
   * Build text for an pull event.
   */
  private String buildPullTitle() {

    StringBuffer    b = new StringBuffer();

    // Same decision as buildPushTitle but with the pull message keys: success names the file
    // unless several were moved, and a failure without a destination path uses info.pull.none.
    if (this.vo.getSeverity() == GlobalIndexSeverity.SUCCESS) {

      if (this.vo.getMultipleFiles() != null &&
          this.vo.getMultipleFiles()) {

        b.append(this.getBundleString("info.pull.multiple"));

      } else {

        b.append(MessageFormat.format(this.getBundleString("info.pull.file"),
            this.vo.getDestinationName()));

      }

    } else {

      if (this.vo.getMultipleFiles() != null &&
          this.vo.getMultipleFiles()) {

        b.append(this.getBundleString("info.pull.multiple"));

      } else {

        if (!StringUtilities.isEmpty(this.vo.getDestinationPath())) {

          b.append(MessageFormat.format(this.getBundleString("info.pull.file"),
              this.vo.getDestinationName()));

        } else {

          b.append(this.getBundleString("info.pull.none"));

        }

      }

    }

    return b.toString();
  }
}
