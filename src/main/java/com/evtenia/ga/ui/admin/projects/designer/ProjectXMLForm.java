/*
 * Backs a page where the session's current project is edited as raw XML text and then saved, run
 * or left. initialize fills the text once from the project stored in the session. Each save path
 * and executeProject compile the text into a new Project, persist it through ProjectAPI, write it
 * to disk when not in agent mode, and then replace the session's project with it. Failures become
 * UI messages instead of exceptions. jobNumber holds the job started by executeProject so that
 * showJobLog can open it.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.ConfigureProjectComponentMessages;
import com.evtenia.ga.projects.Decompiler;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.ProjectV1;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectXMLForm implements SaveHandler
{

  
  private static final Logger LOGGER = LoggerFactory.getLogger(ProjectXMLForm.class);

  /**
   * Text the user edits; it stays null until initialize runs, and whatever setProjectXML last
   * stored is what gets compiled.
   */
  private String projectXML = null;
  /**
   * Zero means no job; save, executeProject and a failed saveRedirect reset it before anything
   * else.
   */
  private long jobNumber = 0;
  /**
   * When non-empty, finish returns this outcome ahead of any other navigation rule.
   */
  private String returnOutcome = null;
  private boolean initialized = false;
  private boolean hasChanges = false;
  private String navigateTo = null;
  private String projectName = null;
  /**
   * Captured from the original project in initialize and passed to the compiler, so initialize
   * must run before any save; the cast needs the session project to be a ProjectV1.
   */
  private DomainVO domain=null;
  
  public void initialize()
  {
    // Only the first call loads from the session, so later calls keep the user's unsaved edits.
    if (!initialized)
    {
      Project currentProject = (Project) UIUtilities
          .getSession()
          .getAttribute(
              SessionAttributes.CURRENT_PROJECT.getAttributeKey());
      Decompiler decompiler = new Decompiler(AdminClientUIUtilities
          .getCurrentLanguage());
      this.projectXML = decompiler.decompile(currentProject);
      initialized = true;
      projectName = currentProject.getName();
      domain=((ProjectV1)currentProject).getDomain();
    }
  }
  /**
   * @return the projectXML
   */
  public final String getProjectXML()
  {
    return projectXML;
  }

  /**
   * @param projectXML
   *          the projectXML to set
   */
  public final void setProjectXML(String projectXML)
  {
    this.projectXML = projectXML;
  }

  /**
   * @return the jobNumber
   */
  public long getJobNumber()
  {
    return jobNumber;
  }

  /**
   * @param jobNumber
   *          the jobNumber to set
   */
  public void setJobNumber(long jobNumber)
  {
    this.jobNumber = jobNumber;
  }

  /**
   * Tries three outcomes in order: returnOutcome if set, then the rule of a "navigationForm"
   * request attribute, and otherwise it closes the project and goes to "browseProjects"; only that
   * last branch closes the project.
   */
  public String finish()
  {
    if (!StringUtilities.isEmpty(returnOutcome))
      return returnOutcome;

    BaseNavigationForm navigationForm = (BaseNavigationForm) UIUtilities
        .getRequest().getAttribute("navigationForm");
    if (navigationForm != null)
      return navigationForm.getNavigationRule();

    ProjectUIUtilities.closeProject();
    return "browseProjects";
  }

  /**
   * A null result keeps the user on the page when saving fails; with navigateTo set, a successful
   * save closes the project and goes to that path instead of using finish.
   */
  public String saveFinish()
  {
    if (saveProject())
    {
      if (!StringUtilities.isEmpty(navigateTo))
      {
        ProjectUIUtilities.closeProject();
        return SaveHandlerUtilities.getReturnPath(navigateTo);
      }
      return finish();
    }
    return null;
  }

  public String save()
  {
    jobNumber = 0;
    saveProject();
    return null;
  }

  @Override
  public String saveRedirect()
  {
    if (saveProject())
    {
      SaveHandlerUtilities.addMessagesToSession();
      UIUtilities.addCallbackParam("continueNav", true);
    } else
    {
      jobNumber = 0;
      UIUtilities.update("projectMessages", "jobLogPanel");
      UIUtilities.addCallbackParam("continueNav", false);
    }
    return "showProjectXML";
  }

  /**
   * Returns true only when compiling reports no errors and persisting completes; a
   * DataIntegrityException gets a bundle message, and any other Throwable is logged and shown.
   */
  private boolean saveProject()
  {
    try
    {
      Project project = compileTempProject();
      if (project == null)
        return false;

      saveProject(project);
      UIUtilities.addInfo(MessageFormat.format(
          ConfigureProjectComponentMessages.getUIString("info.saved",
              AdminClientUIUtilities.getCurrentLanguage()),
          project.getName()));
      return true;
    } catch (DataIntegrityException die)
    {
      UIUtilities.addError(getBundleString("error.dataIntegrity"));
    } catch (Throwable ex)
    {
      LOGGER.error(ex.getMessage(), ex);
      UIUtilities.addError(ex);
    }

    return false;
  }

  /**
   * Returns null after adding UI messages when the text is empty or the compiler reports errors;
   * an IOException goes to the caller.
   */
  private Project compileTempProject() throws IOException
  {
    if (StringUtilities.isEmpty(this.projectXML))
    {
      UIUtilities.addError(getBundleString("error.projectXMLRequired"));
      return null;
    }
    String projectXML = this.projectXML;
    // The check is an exact prefix match, so "<project>" becomes the UTF-8 declaration, a newline,
    // then "<project>"; text with leading blanks also gets the declaration added.
    if (!this.projectXML.startsWith("<?xml"))
      projectXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + this.projectXML;
    int agentId = 0;
    int agentGroupId = 0;
    // Outside agent mode both ids stay 0 when passed to the compiler.
    if (AdminClientUIUtilities.isAgentMode())
    {
      AgentConsoleSession agentConsole = AdminClientUIUtilities
          .getAgentConsole();
      agentId = agentConsole.getAgentId();
      agentGroupId = agentConsole.getAgentGroupId();
    }

    com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(CompilerType.DESIGN,
        agentId, agentGroupId, AdminClientUIUtilities.getCurrentPrincipal()
            .getId(), domain,AdminClientUIUtilities.getCurrentLanguage());
    Project project = compiler.compile(projectXML, null);
    if (compiler.hasErrors())
    {
      UIUtilities.addMessages(compiler.getErrors());
      return null;
    }
    return project;
  }

  /**
   * Needs CURRENT_PROJECT, CURRENT_PROJECT_ID and CURRENT_CATEGORY in the session; a missing id
   * fails when unboxed. The steps run in order: database update, file handling, then the session
   * swap.
   */
  private void saveProject(Project newProject) throws DAOException,
      IOException
  {
    boolean agentMode = AdminClientUIUtilities.isAgentMode();
    Project currentProject = (Project) UIUtilities
        .getSession()
        .getAttribute(
            SessionAttributes.CURRENT_PROJECT.getAttributeKey());
    String oldName = currentProject.getName();
    String oldLocation = currentProject.getLocation();

    String newName = newProject.getName();
    String newDescription = newProject.getDescription();
    boolean changeLocation = false;
    // A new name means the project directory must move to the location computed from that name.
    if (!oldName.equals(newName))
      changeLocation = true;

    HttpSession session = UIUtilities.getSession();

    ProjectVO pvo = new ProjectVO();
    int projectId = (Integer) session
        .getAttribute(SessionAttributes.CURRENT_PROJECT_ID
            .getAttributeKey());
    int categoryId = ((CategoryVO) session
        .getAttribute(SessionAttributes.CURRENT_CATEGORY
            .getAttributeKey())).getId();
    pvo.setId(projectId);
    pvo.setName(newName);
    pvo.setCategoryId(categoryId);
    pvo.setDescription(newDescription);
    pvo.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
    pvo.setDomain(((ProjectV1)newProject).getDomain());

    ProjectAPI.update(AdminClientUIUtilities.getAdminUserSession(), pvo,
        newProject, agentMode);

    if (!agentMode)
    {
      if (changeLocation)
      {
        File oldLocationDir = new File(oldLocation);
        File newLocationDir = ProjectUIUtilities
            .computeProjectAbsoluteLocation(newName);
        // File.renameTo returns false rather than throwing; that case only adds an error message,
        // and the file is still saved afterwards.
        if (oldLocationDir.renameTo(newLocationDir))
          newProject.setLocation(newLocationDir.getPath());
        else
          UIUtilities
              .addError(MessageFormat.format(
                  getBundleString("error.projectFileRenameFailed"),
                  oldLocationDir, newLocationDir));
      } else
        newProject.setLocation(oldLocation);
      ProjectUIUtilities.saveProjectToFile(newProject);

    }

    // From here on the session holds the new project, so the next save compares names against it.
    session.setAttribute(SessionAttributes.CURRENT_PROJECT
        .getAttributeKey(), newProject);
    newProject.setCategoryId(categoryId);

    ProjectUIUtilities.prepareForEditing(newProject, true, true);

    // The dirty flag is cleared only after every step above succeeds.
    hasChanges = false;
  }

  /**
   * Saves first, then hands off to the request's ConfigureProjectForm; jobNumber stays 0 if
   * compiling or saving fails.
   */
  public void executeProject()
  {
    jobNumber = 0;
    Project newProject = null;
    try
    {
      newProject = compileTempProject();
      if (newProject == null)
        return;

      saveProject(newProject);

      // If this request attribute is absent, the resulting exception is caught below and shown as
      // an error.
      ConfigureProjectForm configureProjectForm = (ConfigureProjectForm) UIUtilities
          .getRequest().getAttribute("configureProjectForm");
      configureProjectForm.executeProject();
      this.jobNumber = configureProjectForm.getJobNumber();

    } catch (DataIntegrityException die)
    {
      UIUtilities.addError(getBundleString("error.dataIntegrity"));
    } catch (Throwable ex)
    {
      LOGGER.error(ex.getMessage(), ex);
      UIUtilities.addError(ex);
    }
  }

  /**
   * Loads the job with id jobNumber and passes a JobLogForm through the request, marked with this
   * view as its caller; a DAO failure returns null and keeps the page.
   */
  public String showJobLog()
  {
    JobVO jvo = new JobVO();
    jvo.setId(jobNumber);
    try
    {
      jvo = JobAPI.getDetails(AdminClientUIUtilities
          .getAdminUserSession(), jvo);
    } catch (DAOException daoex)
    {
      UIUtilities.addError(daoex);
      LOGGER.error(daoex.getMessage(), daoex);
      return null;
    }
    JobLogForm form = new JobLogForm(jvo);
    form.setCallerViewId("showProjectXML");
    UIUtilities.getRequest().setAttribute("jobLogForm", form);

    return "jobLog";
  }

  /**
   * @return the returnOutcome
   */
  public String getReturnOutcome()
  {
    return returnOutcome;
  }

  /**
   * @param returnOutcome
   *          the returnOutcome to set
   */
  public void setReturnOutcome(String returnOutcome)
  {
    this.returnOutcome = returnOutcome;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.evtenia.ga.ui.core.forms.SaveHandler#isChangesMade()
   */
  @Override
  public boolean isChangesMade()
  {
    return hasChanges;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.evtenia.ga.ui.core.forms.SaveHandler#changesMade()
   */
  @Override
  public void changesMade()
  {
    // Set when the user edits; only a completed saveProject clears it.
    hasChanges = true;
  }

  /**
   * @return the navigateTo
   */
  @Override
  public String getNavigateTo()
  {
    return navigateTo;
  }

  /**
   * @param navigateTo
   *          the navigateTo to set
   */
  @Override
  public void setNavigateTo(String navigateTo)
  {
    this.navigateTo = navigateTo;
  }

  public String getProjectName()
  {
    return projectName;
  }

  /**
   * ResourceBundle.getString throws MissingResourceException when the key is absent.
   */
  private static String getBundleString(String key)
  {
    return ResourceBundle.getBundle(
        "com.evtenia.ga.ui.admin.projects.ShowProjectXML",
        AdminClientUIUtilities.getCurrentLanguage()).getString(key);
  }

}
