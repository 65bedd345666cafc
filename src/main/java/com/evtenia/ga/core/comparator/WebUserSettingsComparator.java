package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * User settings compare.
 */
public class WebUserSettingsComparator extends AbstractSettingsComparator {

  /**
   * Create web user settings comparator.
   * 
   * @param firstSet
   *          first set of settings.
   * @param secondSet
   *          second set of settings.
   * @param locale
   *          locale.
   */
  public WebUserSettingsComparator(Map<String, String> firstSet,
      Map<String, String> secondSet, Locale locale) {
    super(firstSet, secondSet, locale);
  }

  /**
   * @return the compare results.
   */
  @Override
  public List<DifferenceResult> compare() {
    // Only keys in the old settings are visited, so a key present only in the new set is never
    // compared.
    for (Map.Entry<String, String> entry : oldSettings.entrySet()) {
      compare(entry.getKey());
    }
    return compareResults;
  }

  /**
   * @see com.evtenia.ga.core.comparator.GenericComparator#getBundleString(java.lang.String)
   */
  @Override
  public String getBundleString(String key) {
    // This reads the security settings bundle and uses the locale given to the constructor.
    return ResourceBundle.getBundle(
        "com.evtenia.ga.core.comparator.WebUserSecuritySettingsComparator",
        locale).getString(key);
  }
}
