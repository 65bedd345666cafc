/*
 * Compares two user templates and collects their differences as DifferenceResult entries under
 * localized labels. compare() checks name and description, default versus chosen login method,
 * two-factor type, role, group and domain name lists as CSV text, home directory kind, path,
 * restriction and permission, and authentication type. Most values are first turned into localized
 * display strings by the private helpers, which all resolve text through getBundleString. Both
 * templates must be supplied by the two-argument constructor before compare() runs.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class AdminTemplateComparator extends GenericComparator
{
  private TemplateVO template1 = null;
  private TemplateVO template2 = null;
  
  public AdminTemplateComparator()
  {
  }
  
  public AdminTemplateComparator(TemplateVO user1, TemplateVO user2)
  {
    template1 = user1;
    template2 = user2;
  }
  
  @Override
  public List<DifferenceResult> compare() throws DAOException, EncodingException
  {
    checkField("label.name", template1.getName(), template2.getName());
    checkField("label.description", template1.getDescription(), template2.getDescription());
    
    // b1 and b2 become false when the template's login method id is not 0, so true means the
    // default login.
    boolean b1 = true;
    boolean b2 = true;
    
    String name1 = "";
    String name2 = "";
    
    if (template1.getLoginMethod() != 0)
     b1 = false;
    
    if (template2.getLoginMethod() != 0)
     b2 = false;
    
    checkField("label.defaultLogin", b1, b2);
    
    // The method names are looked up only when the first template has a non-default method; with
    // ids 4 and 0, the name of method 4 is compared with an empty string.
    if (!b1)
    {
      name1 = LoginMethodAPI.getDetails(template1.getLoginMethod()).getName();
      
      if (!b2)
      {
        name2 = LoginMethodAPI.getDetails(template2.getLoginMethod()).getName();
      }
      
      checkField("label.loginMethod", name1, name2);
    }
    
    checkField("label.twoFactor", getTwoFactorAuthTypeLabel(template1.getTwoFactorAuthType()), getTwoFactorAuthTypeLabel(template2.getTwoFactorAuthType()));
    
    // Capacity is the collection size, or 1 when null; a null collection yields an empty list and
    // so an empty CSV string.
    List roleNames = new ArrayList((template1.getRoles() != null) ? template1.getRoles().size() : 1);
    List roleNames2 = new ArrayList((template2.getRoles() != null) ? template2.getRoles().size() : 1);

    if (template1.getRoles() != null)
    {
      for (RoleVO vo : template1.getRoles())
        roleNames.add(vo.getName());
    }
    
    if (template2.getRoles() != null)
    {
      for (RoleVO vo : template2.getRoles())
        roleNames2.add(vo.getName());
    }
    
    checkField("label.roles", CollectionsUtilities.listToCSV(roleNames, true), CollectionsUtilities.listToCSV(roleNames2, true));

    // The role list variables are reused for groups and then domains, each time with fresh lists
    // so earlier names do not carry over.
    roleNames = new ArrayList((template1.getGroups() != null) ? template1.getGroups().size() : 1);
    roleNames2 = new ArrayList((template2.getGroups() != null) ? template2.getGroups().size() : 1);

    // group id 101 is left out of the comparison
    if (template1.getGroups() != null)
    {
      for (GroupVO vo : template1.getGroups())
      {
        if (vo.getId() != 101)
          roleNames.add(vo.getName());
      }
    }
    
    if (template2.getGroups() != null)
    {
      for (GroupVO vo : template2.getGroups())
      {
        if (vo.getId() != 101)
          roleNames2.add(vo.getName());
      }
    }

    checkField("label.groups", CollectionsUtilities.listToCSV(roleNames, true), CollectionsUtilities.listToCSV(roleNames2, true));

    roleNames = new ArrayList((template1.getDomains() != null) ? template1.getDomains().size() : 1);
    roleNames2 = new ArrayList((template2.getDomains() != null) ? template2.getDomains().size() : 1);

    if (template1.getDomains() != null)
    {
      for (DomainVO vo : template1.getDomains())
        roleNames.add(vo.getName());
    }
    
    if (template2.getDomains() != null)
    {
      for (DomainVO vo : template2.getDomains())
        roleNames2.add(vo.getName());
    }

    checkField("label.domains", CollectionsUtilities.listToCSV(roleNames, true), CollectionsUtilities.listToCSV(roleNames2, true));
    
    // The home directory is compared in two steps: first its localized kind, then the literal
    // path, which is kept only for other directories so default and document-root templates both
    // give an empty path.
    name1 = getHomeDirectorySettingString(template1.getHomeDirectory());
    name2 = getHomeDirectorySettingString(template2.getHomeDirectory());
    
    checkField("label.homedir", name1, name2);
    name1 = getHomeDirectoryPathString(template1.getHomeDirectory());
    name2 = getHomeDirectoryPathString(template2.getHomeDirectory());
    
    checkField("label.homedir.other", name1, name2);
    // The restriction flag is compared as localized true/false text rather than as a boolean.
    checkField("label.homedir.restrict", getBooleanString(template1.isRestrictedToHomeDir()), getBooleanString(template2.isRestrictedToHomeDir()));
    
    name1 = getFilePermissionString(template1.getFilePermissions());
    name2 = getFilePermissionString(template2.getFilePermissions());
    
    checkField("label.homedir.permission", name1, name2);
    checkField("label.authType", getAuthenticationTypeString(template1.getAuthType()), getAuthenticationTypeString(template2.getAuthType()));
    
    return compareResults;
  }

  private String getBooleanString(boolean b)
  {
    String s = "";
    
    if (b)
      s = getBundleString("label.true");
    else
      s = getBundleString("label.false");
    
    return s;
  }
  
  /**
   * isOther is tested before the DEFAULT and DOCROOT constants, which match ignoring case; a value
   * matching none yields an empty string.
   */
  private String getHomeDirectorySettingString(String value)
  {
    String s = "";
    
    if (HomeDirectory.isOther(value))
      s = getBundleString("option.homedir.other");
    else if (value.equalsIgnoreCase(HomeDirectory.DEFAULT))
      s = getBundleString("option.homedir.docuser");
    else if (value.equalsIgnoreCase(HomeDirectory.DOCROOT))
      s = getBundleString("option.homedir.docroot");
    
    return s;
  }
  
  private String getHomeDirectoryPathString(String value)
  {
    String s = "";
    
    if (HomeDirectory.isOther(value))
      s = value;
    
    return s;
  }
  
  /**
   * Only value 3 selects the read-write label; any other value, such as 1 or 0, shows as
   * read-only.
   */
  private String getFilePermissionString(int perm)
  {
    String s = getBundleString("option.homedirperm.r");
    
    if (perm == 3)
      s = getBundleString("option.homedirperm.rw");
    
    return s;
  }
  
  @Override
  public String getBundleString(String code)
  {
    ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AdminTemplateComparator", DPASettings.getCurrentSettings().getSystemLogLocale());
    return rb.getString(code);
  }
  
  /**
   * Codes match the two-factor type codes ignoring case; an empty or unrecognized code yields an
   * empty label, so two templates without two-factor compare equal.
   */
  private String getTwoFactorAuthTypeLabel(String type)
  {
    String label = "";
    
    if (!StringUtilities.isEmpty(type))
    {
      if (type.equalsIgnoreCase(TwoFactorAuthType.RADIUS.getCode()))
        label = getBundleString("label.twoFactorRadius");
      else if (type.equalsIgnoreCase(TwoFactorAuthType.TOTP.getCode()))
        label = getBundleString("label.twoFactorTOTP");
      else if (type.equalsIgnoreCase(TwoFactorAuthType.GOTP.getCode()))
        label = getBundleString("label.twoFactorGOTP");
    }
    
    return label;
  }

  /**
   * Matches by enum identity; null or any other constant yields an empty string.
   */
  private String getAuthenticationTypeString(AdminUserAuthType type)
  {
    String s = "";

    if (type == AdminUserAuthType.PASSWORD)
      s = getBundleString("option.authType.password");
    else if (type == AdminUserAuthType.CERTIFICATE)
      s = getBundleString("option.authType.certificate");
    else if (type == AdminUserAuthType.EITHER)
      s = getBundleString("option.authType.either");

    return s;
  }
}
