/*
 * Fallback search-result title for log entries with no specific handler; it always reports the
 * event type's name through the shared unhandled-event message.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchDummyResultUI extends GlobalSearchResultUI {

  private static final long serialVersionUID = -860327563441025939L;

  /**
   * Constructor for the GlobalSearchDummyResultUI object
   *
   * @param vo 
   * @param locale 
   */
  public GlobalSearchDummyResultUI(GlobalLogIndexVO vo, Locale locale) {

    // Passes null where the other result classes pass a name, and getTitle uses only
    // getGlobalSearchBundleString.
    super(null,vo,locale);

  }

  /*
   * (non-Javadoc)
   * @see com.evtenia.ga.ui.core.logs.GlobalSearchResultUI#getTitle()
   */
  public String getTitle() {

    return MessageFormat.format(getGlobalSearchBundleString(
        "error.unhandled", this.getLocale()),this.vo.getIndexEvent().name());

  }
}
