/*
 * Backs the change-history page of one project, working over the log entries held in the inherited
 * logs list. Viewing a log entry decompresses the project definition stored in it, compiles it
 * with a design compiler and opens it for viewing. It also sets session attributes for whether
 * restore is allowed and for the original project name. Restoring hands the matching entry, the
 * project and this form to a RestoreProjectForm placed in the request. Both actions clear the
 * cached logs, and refreshForm reloads them through loadLogs.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogUtilities;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * backing bean of UI form based component change history logs
 */
public class ProjectChangeHistoryForm extends ChangeHistoryDataTableForm
  implements ReturnFormInterface {
  private static Logger LOGGER = LoggerFactory.getLogger(ProjectChangeHistoryForm.class);
  private static final long serialVersionUID = -2457025441142540332L;
  
  private ProjectVO projectVO = null;
  
  /**
   * Leaves projectVO null until setProject is called.
   */
  public ProjectChangeHistoryForm() {}
  
  public ProjectChangeHistoryForm(ProjectVO _projectVO) {
	  // The project's id and name go to the history base together with ComponentType.PROJECT; a
	  // null project throws here before any field is set.
	  super(_projectVO.getId(),ComponentType.PROJECT,_projectVO.getName());
	  this.projectVO = _projectVO;
  }
  
  public ProjectVO getProject() { return this.projectVO; }
  
  public void setProject(ProjectVO _projectVO) { this.projectVO = _projectVO; }
  
  public String viewProject(long logId) {
    try {
      AdminLogUI log = null;
      // log stays null when no entry has this id, and it is passed on as null to the viewing call.
      for (AdminLogUI cVO : this.logs) {
        if (cVO.getId() == logId) {
          log = cVO;
          break;
        } 
      } 
      // Besides compiling, constructProject sets selectedLog, which the viewing call below reads
      // for the component id.
      Project prj = constructProject(logId);
      if (prj == null)
        return null; 
      
      //open the selected project version for viewing
      ProjectUIUtilities.startProjectViewing(prj,this.selectedLog.getVo().getComponentId(),log,null);

      // Restore is allowed only when the viewed entry is not the first one in logs and the user
      // holds restore permission; this has to run before logs is cleared.
      if (logId != this.logs.get(0).getId() && this.restorePermission) {
        UIUtilities.getSession().setAttribute(SessionAttributes.ALLOW_RESTORE.getAttributeKey(), true);
      } else {
        UIUtilities.getSession().setAttribute(SessionAttributes.ALLOW_RESTORE.getAttributeKey(), false);
      } 
      UIUtilities.getSession().setAttribute(SessionAttributes.ORIGINAL_PROJECT_NAME.getAttributeKey(), this.originalComponentName);
      // Cleared only after every read of the list above.
      this.logs = null;
      return "viewProjectComponent";
    } catch (Throwable t) {
      UIUtilities.addError(t);
      return null;
    } 
  }
  
  private Project constructProject(long logId) {
    // The loop has no break, so with repeated ids the last match wins; with no match, selectedLog
    // keeps whatever it held before.
    for (AdminLogUI cVO : this.logs) {
      if (cVO.getId() == logId) {
        this.selectedLog = cVO;
      }
    } 
    try {
      String prjXML = AdminLogUtilities.uncompressObject(this.selectedLog.getComponentDefinition());
      // A stored definition without a declaration, e.g. one starting with "<project", gets the
      // UTF-8 XML declaration and a newline put in front of it.
      if (!prjXML.startsWith("<?xml"))
        prjXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + prjXML; 
      CategoryVO category = (CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
      int agentId = 0;
      int agentGroupId = 0;
      // Outside agent mode both the agent id and the agent group id are passed to the compiler as
      // 0.
      if (AdminClientUIUtilities.isAgentMode()) {
        AgentConsoleSession aSession = AdminClientUIUtilities.getAgentConsole();
        agentId = aSession.getAgentId();
        agentGroupId = aSession.getAgentGroupId();
      } 
      Project prj = CompilerFactory.getCompiler(
    		  	CompilerType.DESIGN, agentId, agentGroupId, 
    		  	AdminClientUIUtilities.getCurrentPrincipal().getId(), 
    		  	category.getDomain(), AdminClientUIUtilities.getCurrentLanguage()).compile(prjXML, null);
      // The compiled snapshot gets no location.
      prj.setLocation(null);
      return prj;
    } catch (AdminLogException e) {
      String message = MessageFormat.format(getBundleString("error.failedOpenFile"), new Object[] { this.selectedLog.getName() });
      UIUtilities.addError(message);
      LOGGER.error(message,e.getCause());
      return null;
    } 
  }
  
  public String restore(long logId) {
    AdminLogUI log = null;
    for (AdminLogUI cVO : this.logs) {
      if (cVO.getId() == logId) {
        log = cVO;
        break;
      } 
    } 
    // Logs are cleared whether or not a matching entry was found.
    this.logs = null;
    if (log != null) {
      // This form is passed as the third argument, as the ReturnFormInterface whose outcome is
      // "projectChangeHistory".
      RestoreProjectForm restoreProjectForm = new RestoreProjectForm(this.projectVO, log, this);
      UIUtilities.getRequest().setAttribute("restoreProjectForm", restoreProjectForm);
      return "restoreProject";
    } 
    return null;
  }
  
  @Override
  public boolean showView(AdminLogUI log) { return true; }
  
  @Override
  public boolean isShowSpacers() { return true; }
  
  /**
   * The restore control shows for every entry except the current version, and only with restore
   * permission.
   */
  @Override
  public boolean showRestore(AdminLogUI log) { return (log.getId() != getCurrentVersionId() && isRestorePermission()); }
  
  @Override
  public String getNavigationReturnOutcome() { return "projectChangeHistory"; }
  
  @Override
  public void refreshForm() { loadLogs(); }
}
