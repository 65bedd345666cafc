package com.evtenia.ga.projects;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.admin.projects.designer.ComponentLibraryForm;
import com.evtenia.ga.ui.admin.projects.designer.ConfigureProjectForm;
import com.evtenia.ga.ui.admin.projects.designer.ProjectDesignerContext;
import com.evtenia.ga.ui.admin.projects.designer.ProjectOutlineForm;
import com.evtenia.ga.ui.admin.projects.explorer.ProjectListForm;
import com.evtenia.ga.ui.admin.projects.explorer.ViewProjectComponentForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;

import javax.servlet.http.HttpSession;

/**
 * Utility class with static methods.  There methods handle common functions
 *    within the JSF web interface, so we are trying to keep the number of
 *    lines within the backing value classes down and the functionality
 *    in this class.
 */
public class ProjectUIUtilities
{
   /**
    * Returns the current project folder
    */
   public static String getCurrentProjectFolder()
   {
      // Returns null when no folder has been selected in this session; callers that take
      // substring(1) of the result will fail on null.
      return (String)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey());
   }
   
   /**
    * Computes an absolute file object for a particular category. The root category
    *   returns the top level projects location from within domain attributes. 
    *   
    * @param context Category to compute location from.
    * @return File object representing the category's location.
    */
   public static File getCategoryDirectory(CategoryVO context)
   {
      // A DAOException is handled like the root category: the path becomes empty and the domain's
      // projects directory is returned.
      String categoryLocation = null;
      try
      {
         categoryLocation = CategoryAPI.getAbsolutePath(
               AdminClientUIUtilities.getAdminUserSession(), context);
      }
      catch (DAOException dao)
      {
         categoryLocation = "";
      }
      
      // A category path is taken to start with a '/' separator, so the first character is removed
      // and the rest is made relative to the projects directory. For example, "/a/b" becomes "a" +
      // separator + "b".
      if (categoryLocation.trim().length() > 0)
      {
         categoryLocation = categoryLocation.substring(1).replace('/', File.separatorChar);

         // A path of whitespace only goes to the root branch, but any other path keeps its inner
         // spaces.
         return new File(context.getDomain().getProjectsDirectory(), categoryLocation);
      }
      // If there is no category location, then we must be dealing with the root category
      else return context.getDomain().getProjectsDirectory();
   }
   
   /**
    * Computes the file system location for where a project is stored.
    * 
    * @param projectName - String name of project to compute location for.
    * @return File system location for specified project.
    */
   public static File computeProjectAbsoluteLocation(String projectName)
   {
      // get the folder and user
      String folderName = (String)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey());
      // Both session attributes must be set, as linkToProjects does; if either is missing this
      // throws NullPointerException.
      CategoryVO categoryVO = (CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());

      // The folder path starts with '/', so "/reports" and the project "daily" resolve to
      // "reports/daily.xml" under the projects directory.
      String categoryPath = folderName.substring(1);  // remove the first '/'
      String location = categoryPath + "/" + projectName + ".xml";
      
      return new File(categoryVO.getDomain().getProjectsDirectory(), location);
   }
   
   /**
    * Computes the absolute location of a file relative to some domain.
    * 
    * @param categoryPath - The category path of the project.
    * @param projectName - The name of the project.
    * @param domain - The domain to resolve the absolute location from.
    * @return File system location for the project.
    */
   public static File computeProjectAbsoluteLocation(String categoryPath, String projectName, DomainVO domain)
   {
      // Unlike the session-based overload, categoryPath is used as given, so a leading '/' is
      // kept. java.io.File treats a child that starts with a separator as relative to the parent.
      String location = categoryPath + "/" + projectName + ".xml";
      return new File(domain.getProjectsDirectory(), location);
   }
   
   /**
    * Computes the absolute location of a folder relative to some domain.
    * 
    * @param folderName - Name of the folder we want to create.
    * @param categoryPath - The category path of the category we want to create.
    * @param domain - The domain to resolve the absolute location from.
    * @return File system location for the folder.
    */
   public static File computeCategoryAbsoluteLocation(String folderName, String categoryPath, DomainVO domain)
   {
      String location = null;
      // An empty or blank path means the root category, so the folder is created directly under
      // the projects directory. Any other path must start with '/', which is stripped.
      if (categoryPath.trim().length() > 0)
      {
         categoryPath = categoryPath.substring(1);
         location = categoryPath + "/" + folderName;
      }
      else
         location = folderName;  // Handle the root category
      
      return new File(domain.getProjectsDirectory(), location);
   }
   
   /**
    * Decompiles and saves a project to disk.  The file 
    *    is saved to the file system using the absolute project location 
    *    from the project.
    *    
    * @param projectToSave - The project to save off to disk
    */
   public static void saveProjectToFile(Project projectToSave) throws IOException
   {
      // The project is turned back into XML text using the current UI language. An XML declaration
      // naming UTF-8 is then added to the front.
      Decompiler decompiler = new Decompiler(AdminClientUIUtilities.getCurrentLanguage());
      
      String projectContents = decompiler.decompile(projectToSave);
      
      // The header always says UTF-8, but the writer below uses the configured character encoding.
      // The two only agree when that setting is UTF-8.
      projectContents = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + projectContents;
      
      File destinationProject = new File(projectToSave.getLocation());
      File destinationFolder = destinationProject.getParentFile();
      // Missing parent folders are created first. If that fails, an error is shown and the method
      // returns without writing and without throwing, so the caller cannot tell this apart from
      // success.
      if (!destinationFolder.exists())
      {
         boolean success = destinationFolder.mkdirs();
         
         if (!success)
         {
            UIUtilities.addError("Failed to create the directory: " + destinationFolder);
            return;
         }
      }
      
      BufferedWriter bw = null;
      try
      {
         // The file is overwritten if it exists. Closing in finally releases the handle even when
         // write fails; an IOException from write or close goes to the caller.
         bw = new BufferedWriter (new OutputStreamWriter(new FileOutputStream(destinationProject),
               DPASettings.getCurrentSettings().getCharacterEncoding()));
         bw.write(projectContents);
      }
      finally
      {
         if (bw != null)
            bw.close();
      }
   }

   /**
    * Decompiles and saves the current project to disk.  The file is saved
    *    to the file system using the absolute project location from the
    *    project.
    */
   public static void saveProjectToFile()
      throws IOException
   {
      // Throws NullPointerException if no project is open in the session.
      Project projectToSave = (Project)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey());
      saveProjectToFile(projectToSave);
   }

   /**
    * Folds up the current editing object, and handles making the appropriate XHTML
    *    backing object changes to put the new component into edit mode.
    *    
    * @param projectComponent - The new component to load edit controls for.
    * @param killOutline - Boolean flag that indicates that we should kill the outline
    * form to force it to reload.
    */
   public static void prepareForEditing(ProjectComponentInterface projectComponent, boolean killOutline)
   {
      // Never replaces an existing configure form; it refreshes it and updates the outline unless
      // killOutline is set.
      prepareForEditing(projectComponent,false,killOutline);
   }
   
   public static void prepareForEditing(ProjectComponentInterface projectComponent, boolean refreshConfigForm,
         boolean killOutline)
   {
      // Outline link tracking is updated by default.
      prepareForEditing(projectComponent,refreshConfigForm,killOutline,true);
   }
   
   /**
    * Folds up the current editing object, and handles making the appropriate XHTML
    *    backing object changes to put the new component into edit mode.
    *    
    * @param projectComponent - The new component to load edit controls for.
    * @param refreshConfigForm - Boolean flag used to set the reloadConfigForm
    * boolean flag value.  Determines whether a new configure form is created, or the old one is refreshed.
    * @param killOutline - Boolean flag that indicates that we should kill the outline
    * form to force it to reload.
    * @param updateOutline - Boolean flag used to indicate if we should update the outline
    * link tracking values when refreshing the outline form.
    */
   public static void prepareForEditing(ProjectComponentInterface projectComponent, boolean refreshConfigForm,
         boolean killOutline, boolean updateOutline)
   {
      // The component is stored in the session before the forms are touched, because the forms
      // read the current component.
      UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey(),projectComponent);
      
      ComponentLibraryForm clf = (ComponentLibraryForm)UIUtilities.getRequest().getAttribute("componentLibraryForm");
      if (clf != null)
         clf.updateAddButtons();

      ConfigureProjectForm cpf = (ConfigureProjectForm)UIUtilities.getRequest().getAttribute("configureProjectForm");
      // A new form is built when none exists in this request, or when a rebuild is asked for.
      // Otherwise the existing form is refreshed in place.
      if (cpf == null || refreshConfigForm)
      {
         cpf = new ConfigureProjectForm();
         UIUtilities.getRequest().setAttribute("configureProjectForm", cpf);
      }
      else
      {
         cpf.refresh();
      }
      
      // Removing the outline form makes it reload fully. That takes priority over updateOutline,
      // which then has no effect.
      if (killOutline)
         UIUtilities.getRequest().removeAttribute("projectOutlineForm");
      else if (updateOutline)
      {
         // Update the outline form
         ProjectOutlineForm pof = (ProjectOutlineForm)UIUtilities.getRequest().getAttribute("projectOutlineForm");
         if (pof != null)
            pof.handleNodeUpdate(projectComponent);
      }
   }
   
   /**
    * Closes the current project which removes all session related data
    *    and removes request related data.
    */
   public static void closeProject()
   {
      SessionUtilities.closeProject(UIUtilities.getSession());
   }

   /**
    * Prepares an instance of the ViewProjectComponentForm for the 
    *   interface components to bind against.
    *   
    * @param projectComponent - The new component to load view controls for.
    */
   public static void prepareForViewing(ProjectComponentInterface projectComponent)
   {
      UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey(),projectComponent);
   }

   /**
    * Starts the viewing process of a project in the browser.  A 
    *   ViewProjectComponentForm is created so that an instance of 
    *   an object is available to bind against when a project is 
    *   first loaded.  The outline tree is also created.
    *   
    * @param loadedProject - The loaded project instance.
    * @param agentId - Agent associated with the loaded project if it exists.
    * @param changeHistory - Change history instance that holds the outcome messages for the scan log.
    */
   public static void startProjectViewing(Project loadedProject, int agentId, AdminLogUI changeHistory, 
         String selectedCategoryPath)
   {
      // Opens the project in the normal mode where it can be executed.
      startProjectViewing(loadedProject, agentId, changeHistory, selectedCategoryPath, false);
   }
   
   /**
    * Starts the viewing process of a project in the browser.  A
    *   ViewProjectComponentForm is created so that an instance of
    *   an object is available to bind against when a project is
    *   first loaded.  The outline tree is also created.
    *
    * @param loadedProject - The loaded project instance.
    * @param agentId - Agent associated with the loaded project if it exists.
    * @param changeHistory - Change history instance that holds the outcome messages for the scan log.
    * @param selectedCategoryPath - Path of the category that the project was loaded from.
    * @param viewOnly - Boolean flag used to view the project in "view only" mode.  Project can't be executed in this mode.
    */    
   public static void startProjectViewing(Project loadedProject, int agentId, AdminLogUI changeHistory, 
         String selectedCategoryPath, boolean viewOnly)
   {
      // The agent id is stored under the CURRENT_PROJECT_ID key.
      UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey(), loadedProject);
      UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey(), agentId);
      UIUtilities.getSession().setAttribute(SessionAttributes.CHANGE_HISTORY.getAttributeKey(), changeHistory);
 
      // A null path keeps the category path already in the session, so the previous folder stays
      // current.
      if ((selectedCategoryPath != null))
      {
         UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey(), selectedCategoryPath);
      }
      // Tells the page to reset its bound values when a project is first loaded.
      UIUtilities.getRequest().setAttribute("resetValue", true);

      // The view form is created before the current component is set; prepareForViewing only
      // updates the session.
      ViewProjectComponentForm vpcf = new ViewProjectComponentForm(viewOnly);
      UIUtilities.getRequest().setAttribute("viewProjectComponentForm", vpcf);
      
      prepareForViewing(loadedProject);
   }
   
   /**
    * Starts the editing process of a project in the browser.  A 
    *   ConfigureProjectForm is created so that an instance of 
    *   an object is available to bind against when a project is 
    *   first loaded.  The current component and project are set 
    *   to the params passed into the method.
    *   
    * @param loadedProject - The loaded project instance.
    * @param projectNew - Boolean flag used to indicate that we are creating a new project.
    * @param projectVersion - Current project model version for this edit session.
    */
   public static void startProjectEditing(Project loadedProject, boolean projectNew, int projectVersion, 
         ProjectDesignerContext projectDesignerContext)
   {
      // The project itself starts out as the component being edited.
      UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey(), loadedProject);
      UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey(), loadedProject);
      UIUtilities.getSession().setAttribute(SessionAttributes.DESIGNER_CONTEXT.getAttributeKey(), projectDesignerContext);
      // An add-on's id is kept under the project id, as when it is viewed, for the designer's later posts.
      if (projectNew)
         UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey(), projectVersion);
         
      ConfigureProjectForm cpf = new ConfigureProjectForm(projectNew, projectDesignerContext);
      // The project model version is passed to the form through setAddonId.
      cpf.setAddonId(projectVersion);
      UIUtilities.getRequest().setAttribute("configureProjectForm", cpf);
      UIUtilities.getRequest().setAttribute("resetValue", true);
   }
   
   /**
    * Forwards the request to the Projects JSP tree for a specific project
    *    at a certain location in the folder hierarchy.
    * 
    * @param forEdit - Boolean flag indicating if the JSP links to the editing or viewing mode of the project.
    * @param projectLocation - The ProjectLocation instance associated with the JSP.
    * @param navigationForm - Navigation form from the JSP request context.
    */
   public static String linkToProjects(boolean forEdit, ProjectLocation projectLocation, BaseNavigationForm navigationForm)
   {
      CategoryVO category = null;
      
      String location = projectLocation.getLocation();
      String parentFolder = projectLocation.getFolder();
      String projectName = projectLocation.getName();
      // Defaults to the domain's root category. In agent mode the agent console's root is used
      // instead, so folders are looked up under that agent's tree.
      int rootCatId = projectLocation.getDomain().getRootCategory();
      try
      {
         // Try and get the category for the project that was found
         if (AdminClientUIUtilities.isAgentMode())
         {           
            rootCatId = AdminClientUIUtilities.getAgentConsole().getRootCategory().getId();
         }
         category = CategoryAPI.getDetails(parentFolder, rootCatId);
      }
      catch (DAOException dao)
      {
         // The folder name is joined into the pattern before formatting. A quote or brace in the
         // name can change the output; the doubled quotes print as single quotes.
         UIUtilities.addError(MessageFormat.format("Folder ''" + parentFolder + "'' does not exist.",
            AdminClientUIUtilities.getCurrentUser()));
         return null;
      }
      
      // The cached category tree is dropped so it is rebuilt around the new current category.
      UIUtilities.getSession().removeAttribute("categoryTree");
      // Set the links to go to the project editor
      HttpSession session = UIUtilities.getSession();
      session.setAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey(),category);
      session.setAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey(),parentFolder);
      // Make the tree show the current category as the root
      AdminClientUIUtilities.getUserPreferences().getCategoryTreePreferences().setCategoryIdElement(category.getId());
      
      // When viewing, or after a failed lookup or load, the result is the browse page.
      if (forEdit)
      {
         // Load the project so we can get the project id
         ProjectVO loadedProject = null;
         try
         {
            // Editing needs both edit permission on the project and category management rights in
            // the project's domain.
            loadedProject = ProjectAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),location,rootCatId);
            ProjectListForm plf = new ProjectListForm();
            
            // Make sure the user has the correct permission for the project.
            if (!AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT, new ProjectVO[] { loadedProject })
                  || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, loadedProject.getDomain()))
            {
               UIUtilities.addError(MessageFormat.format("You are not authorized to edit ''" + projectName + "''.",
                  AdminClientUIUtilities.getCurrentUser()));     
               return "browseProjects";
            }
            
            // Make the project the selected element
            plf.setProject(loadedProject);
         
            // Make the navigation form the one from the reference designer control
            UIUtilities.getRequest().setAttribute("navigationForm", navigationForm);
            // The navigation form is set before editProject, so the editor returns to the calling
            // designer control.
            return plf.editProject();
         }
         catch (DAOException dao)
         {
            UIUtilities.addError(MessageFormat.format("Project ''" + projectName + "'' does not exist.",
               AdminClientUIUtilities.getCurrentUser()));
         }
      }
      
      return "browseProjects";
   }
}
