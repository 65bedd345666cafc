/*
 * Builds the search-result title for antivirus scan entries of the global log index. It picks one
 * of three messages, chosen by whether the scanner was unreachable or the scan was skipped, and
 * formats it with the destination name.
 */
package com.evtenia.ga.ui.core.logs;

import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;

import java.text.MessageFormat;
import java.util.Locale;

public class GlobalSearchAntivirusResultUI extends GlobalSearchResultUI {

  private final static long serialVersionUID = 5622175984187411061L;

  /**
   * Construct the GlobalSearchAntivirusResultUI object.
   *
   * @param vo
   * @param locale
   */
  public GlobalSearchAntivirusResultUI(GlobalLogIndexVO vo, Locale locale) {

    super("com.evtenia.ga.ui.admin.logs.GlobalSearchAntivirusResult",vo,locale);

  }

  /* (non-Javadoc)
   * @see com.evtenia.ga.ui.core.logs.GlobalSearchResultUI#getTitle()
   */
  public String getTitle() {

    StringBuffer  b = new StringBuffer();
    String        title = null;

    // Unreachable is checked before skipped, so an entry with both flags reads as unreachable.
    // Unlike the other result titles, no module name is appended.
    if (this.vo.getContentScannerUnreachable())
      title = this.getBundleString("info.antivirus.unreachable");

    else if (this.vo.getContentScanSkipped())
      title = this.getBundleString("info.antivirus.skipped");

    else
      title = this.getBundleString("info.antivirus.scan");

    b.append(MessageFormat.format(title,this.vo.getDestinationName()));

    return b.toString();
  }
}
