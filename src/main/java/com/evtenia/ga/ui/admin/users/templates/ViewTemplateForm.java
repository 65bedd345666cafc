/*
 * Builds a read-only view of a user template once, in its constructor. It resolves the display
 * name of the template's login method, merges the template's own roles and domains with those
 * inherited from its groups, and records the auth type code. The getters then only expose these
 * precomputed values. Any exception during construction is logged and stops the work at that
 * point, so fields not yet filled keep their null defaults.
 */
package com.evtenia.ga.ui.admin.users.templates;

import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;
import com.evtenia.ga.ui.admin.format.Formatter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewTemplateForm implements Serializable
{
  private static final long serialVersionUID = -7681338513145741108L;

  private static final Logger LOGGER = LoggerFactory.getLogger(ViewTemplateForm.class);

  private TemplateVO template = null;
  private List<RoleVO> consolidatedRoles = null;
  private List<DomainVO> consolidatedDomains = null;
  private String loginMethodName = null;
  private int loginMethodId = 0;
  private boolean isDefaultLoginMethod = false;
  private String adminUserAuthType = null;
  private Formatter timestampFormater = new Formatter();

  public ViewTemplateForm()
  {
  }

  public ViewTemplateForm(TemplateVO template)
  {
    this.template = template;
    // A login method of 0 marks the default; the name shown is then that of the configured default
    // admin login method, not of method 0.
    isDefaultLoginMethod = (template.getLoginMethod() == 0);
    try
    {
      if (!isDefaultLoginMethod)
      {
        loginMethodName = LoginMethodAPI.getDetails(template.getLoginMethod()).getName();
      }
      else
      {
        loginMethodName =
            LoginMethodAPI.getDetails(LoginSettings.getInstance().getAdminUserDefaultLoginMethodId()).getName();
      }

      // Consolidate the roles
      Map<Integer, RoleVO> roleMap = new HashMap<Integer, RoleVO>(50);
      // Keying by id removes duplicates. A role with id 7 granted both directly and through a
      // group appears once, and the group's copy replaces the direct one because it is put later.
      for (RoleVO role : template.getRoles())
      {
        roleMap.put(role.getId(), role);
      }

      for (GroupVO group : template.getGroups())
      {
        for (RoleVO role : group.getRoles())
        {
          roleMap.put(role.getId(), role);
        }
      }

      // With no roles at all the list stays null rather than empty, so pages reading it must allow
      // for null.
      if (roleMap.size() > 0)
      {
        consolidatedRoles = new ArrayList<RoleVO>(roleMap.size());
        consolidatedRoles.addAll(roleMap.values());
      }

      // Consolidate the domains
      Map<Integer, DomainVO> domainMap = new HashMap<Integer, DomainVO>(50);
      // Domains are merged the same way as roles, deduplicated by id. The resulting list follows
      // HashMap iteration order, not the order of the input.
      for (DomainVO domain : template.getDomains())
      {
        domainMap.put(domain.getId(), domain);
      }

      for (GroupVO group : template.getGroups())
      {
        for (DomainVO domain : group.getDomains())
        {
          domainMap.put(domain.getId(), domain);
        }
      }

      if (domainMap.size() > 0)
      {
        consolidatedDomains = new ArrayList<DomainVO>(domainMap.size());
        consolidatedDomains.addAll(domainMap.values());
      }

      adminUserAuthType = template.getAuthType().getCode();
    }
    catch (Exception ex)
    {
      LOGGER.error("Error loading template for viewing", ex);
    }
  }

  public TemplateVO getTemplate()
  {
    return template;
  }

  public List<RoleVO> getConsolidatedRoles()
  {
    return consolidatedRoles;
  }

  public List<DomainVO> getConsolidatedDomains()
  {
    return consolidatedDomains;
  }

  public String getFormattedTimestamp(Timestamp timestamp)
  {
    return timestampFormater.formatTimestamp(timestamp);
  }

  public String getLoginMethodName()
  {
    return loginMethodName;
  }

  public int getLoginMethodId()
  {
    return loginMethodId;
  }

  public boolean isDefaultLoginMethod()
  {
    return isDefaultLoginMethod;
  }

  public String getAdminUserAuthType()
  {
    return adminUserAuthType;
  }

}
