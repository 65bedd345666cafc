/*
 * Base for one security audit check. init() creates a fresh SecurityAuditVO and has the subclass
 * fill in its check text and PCI section. In the shown checks, execute() then either sets PASSED
 * or calls checkFailed(), which sets FAILED with a recommendation. init() must run before
 * execute() or checkFailed(), since they write into auditCheck. The list helpers turn user names
 * into newline-separated text capped at USER_DISPLAY_LIMIT entries.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAuditCheck {
  /**
   * The most names the list helpers below show; the rest are counted in an overflow line.
   */
  public static final int USER_DISPLAY_LIMIT = 5;
  
  /**
   * Null until init() runs. The same object, with status set by execute(), is what getAuditCheck()
   * hands back.
   */
  protected SecurityAuditVO auditCheck = null;
  
  /**
   * The VO is created first because both define methods write into it.
   */
  public void init() {
    auditCheck = new SecurityAuditVO();
    defineSecurityCheck();
    definePCISection();
  }
  
  public SecurityAuditVO getAuditCheck() {
    return auditCheck;
  }
  
  public void setAuditCheck(SecurityAuditVO auditCheck) {
    this.auditCheck = auditCheck;
  }
  
  protected abstract void defineSecurityCheck();
  
  protected abstract void definePCISection();
  
  public abstract void execute(UserSession session, SecurityAuditData data) throws Exception;
  
  public abstract void checkFailed();
  
  protected String mapWebUsersList(List<String> names) {
    return mapUsersList(names, false);
  }
  
  protected String mapUsersList(List<String> names, boolean adminUsers) {
    // Output always starts with a newline, so a null or empty list yields just a single line
    // break.
    StringBuffer result = new StringBuffer("\n");
    if (names != null) {
      int size = names.size();
      int lastCount = 0;
      // Example: 8 names print the first 5, then "... and 3 other web users". 6 names end with
      // "... and 1 other web user", and with adminUsers true the word "web" is dropped.
      if (names.size() > USER_DISPLAY_LIMIT) {
        size = USER_DISPLAY_LIMIT;
        lastCount = names.size() - USER_DISPLAY_LIMIT;
      } 
      for (int idx = 0; idx < size; idx++) {
        String s = names.get(idx);
        if (idx != 0)
          result.append("\n"); 
        result.append(s);
      } 
      if (lastCount > 0) {
        result.append("\n");
        result.append("... and ");
        result.append(lastCount);
        result.append(" other ");
        if (!adminUsers)
          result.append("web "); 
        result.append("user");
        if (lastCount > 1)
          result.append("s"); 
      } 
    } 
    return result.toString();
  }
  
  /**
   * Builds the same text as mapWebUsersList from each VO's name, in list order. webUsers must not
   * be null, since it is iterated before anything else.
   */
  protected String mapWebUsersListFromVO(List<WebUserVO> webUsers) {
    List<String> names = new ArrayList<>(10);
    for (WebUserVO voIter : webUsers)
      names.add(voIter.getName()); 
    StringBuffer result = new StringBuffer("\n");
    if (names != null) {
      int size = names.size();
      int lastCount = 0;
      if (names.size() > USER_DISPLAY_LIMIT) {
        size = USER_DISPLAY_LIMIT;
        lastCount = names.size() - USER_DISPLAY_LIMIT;
      } 
      for (int idx = 0; idx < size; idx++) {
        String s = names.get(idx);
        if (idx != 0)
          result.append("\n"); 
        result.append(s);
      } 
      if (lastCount > 0) {
        result.append("\n");
        result.append("... and ");
        result.append(lastCount);
        result.append(" other web user");
        if (lastCount > 1)
          result.append("s"); 
      } 
    } 
    return result.toString();
  }
}
