/*
 * Compares two roles field by field and gathers the differences as DifferenceResult entries under
 * localized labels. compare() checks name and description, flattens each role's groups and users
 * into name lists joined as CSV text, then checks the policy ignoring case. Both roles must be set
 * through the two-argument constructor before compare() runs.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class AdminRoleComparator extends GenericComparator
{
  private RoleVO role1 = null;
  private RoleVO role2 = null;
  
  public AdminRoleComparator()
  {
  }
  
  public AdminRoleComparator(RoleVO user1, RoleVO user2)
  {
    role1 = user1;
    role2 = user2;
  }
  
  @Override
  public List<DifferenceResult> compare() throws DAOException, EncodingException
  {
    checkField("label.name", role1.getName(), role2.getName());
    checkField("label.description", role1.getDescription(), role2.getDescription());
    
    // Capacity is the collection size, or 1 when a role has no group collection; a null collection
    // leaves its list empty, so it compares as an empty CSV string.
    List grpNames = new ArrayList((role1.getGroups() != null) ? role1.getGroups().size() : 1);
    List grpNames2 = new ArrayList((role2.getGroups() != null) ? role2.getGroups().size() : 1);

    if (role1.getGroups() != null)
    {
      for (GroupVO group : role1.getGroups())
        grpNames.add(group.getName());
    }
    
    if (role2.getGroups() != null)
    {
      for (GroupVO group : role2.getGroups())
        grpNames2.add(group.getName());
    }
    
    checkField("label.groups", CollectionsUtilities.listToCSV(grpNames, true), CollectionsUtilities.listToCSV(grpNames2, true));

    // Fresh lists are needed so group names do not carry over into the user comparison.
    grpNames = new ArrayList((role1.getUsers() != null) ? role1.getUsers().size() : 1);
    grpNames2 = new ArrayList((role2.getUsers() != null) ? role2.getUsers().size() : 1);

    if (role1.getUsers() != null)
    {
      for (UserVO user : role1.getUsers())
        grpNames.add(user.getName());
    }
    
    if (role2.getUsers() != null)
    {
      for (UserVO user : role2.getUsers())
        grpNames2.add(user.getName());
    }

    checkField("label.users", CollectionsUtilities.listToCSV(grpNames, true), CollectionsUtilities.listToCSV(grpNames2, true));
    
    // Policy is handled outside checkField: the entry carries a fixed remark rather than both
    // values, and a case-only difference such as "Read" vs "read" is ignored.
    if (!role1.getPolicy().equalsIgnoreCase(role2.getPolicy()))
    {
      result = new DifferenceResult(getBundleString("label.policy"), getBundleString("remark.policy"));
      compareResults.add(result);
    }
    
    return compareResults;
  }

  @Override
  public String getBundleString(String code)
  {
    ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AdminRoleComparator", DPASettings.getCurrentSettings().getSystemLogLocale());
    return rb.getString(code);
  }
}
