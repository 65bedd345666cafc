/*
 * Compares a new and an old API key by name and description and returns the differences as
 * DifferenceResult entries. The constructor takes the new key first, and each checkField call
 * passes the new value before the old one. Labels come from this class's resource bundle in the
 * system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;

import java.util.List;
import java.util.ResourceBundle;

public class AdminUserAPIKeyComparator extends GenericComparator
{
  private AdminUserAPIKeyVO oldKey = null;
  private AdminUserAPIKeyVO newKey = null;
  
	public AdminUserAPIKeyComparator(AdminUserAPIKeyVO newkey, AdminUserAPIKeyVO oldkey)
	{
	  newKey = newkey;
	  oldKey = oldkey;
	}
	
  @Override
  public List<DifferenceResult> compare()
  {
    checkField("label.name", newKey.getName(), oldKey.getName());
    checkField("label.description", newKey.getDescription(), oldKey.getDescription());
    
		return compareResults;
  }

  @Override
  public String getBundleString(String code)
  {
    ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AdminUserAPIKeyComparator", DPASettings.getCurrentSettings().getSystemLogLocale());
    return rb.getString(code);
  }
}
