/*
 * Backs the designer page for a project or a cloud-connector add-on. It reads the component
 * selected in the session, builds the sub-element menu, the edit menu and the attribute tab panels
 * that describe that component, and writes posted field values back into the component through
 * reflective write methods. Edit commands from the menus reach createSubelement, which applies the
 * form values, changes the component tree and, in add-on mode, mirrors the change on the outline
 * form held in the request. Save, finish, compile, run, debug, upgrade and resource creation all
 * run updateComponent and then commitChanges before doing anything else. The session holds the
 * shared state (current project, component, id, category and designer context). getReturnPath
 * turns any error-level message into an outcome that keeps the designer view.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.OperatorType;
import com.evtenia.commons.expressions.OtherOperatorType;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.commons.util.ValueOption;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.beans.Condition;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.Clipboard;
import com.evtenia.dpa.j2ee.ComplexProjectComponentAttribute;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.ProjectComponentAttribute;
import com.evtenia.dpa.j2ee.ProjectComponentPanelBar;
import com.evtenia.dpa.j2ee.ProjectComponentPanelBarItem;
import com.evtenia.dpa.j2ee.ProjectComponentTab;
import com.evtenia.dpa.j2ee.ProjectComponentTabPanel;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.prefs.ProjectDesignerPreferences;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.expressions.ProjectFunctionFactory;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.resource.ResourceTypeVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.AbstractInputVar;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.ConfigureProjectComponentMessages;
import com.evtenia.ga.projects.Else;
import com.evtenia.ga.projects.If;
import com.evtenia.ga.projects.ImportElement;
import com.evtenia.ga.projects.InbuiltVariables;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.MoveResponse;
import com.evtenia.ga.projects.OutputVariable;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ProjectV1;
import com.evtenia.ga.projects.SimpleElement;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.TextElement;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.VariableComparator;
import com.evtenia.ga.projects.XMLCommentElement;
import com.evtenia.ga.projects.addons.Addon;
import com.evtenia.ga.projects.addons.AddonAction;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.projects.addons.CloudConnectorTask;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.ComplexElementDescriptor;
import com.evtenia.ga.projects.descriptors.ElementDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarItemDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabPanelDescriptor;
import com.evtenia.ga.projects.descriptors.ProjectComponentDescriptor;
import com.evtenia.ga.projects.descriptors.ResourceDescriptor;
import com.evtenia.ga.projects.map.DataMap;
import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.MappedComponent;
import com.evtenia.ga.projects.map.nodes.Category;
import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.projects.resources.CloudConnectorResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.runtime.CallAgentProjectResponse;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.projects.tasks.agent.CallAgentGroupProjectTask;
import com.evtenia.ga.projects.tasks.agent.CallAgentProjectTask;
import com.evtenia.ga.projects.tasks.execssh.ExecSSHTask;
import com.evtenia.ga.projects.tasks.filecatalyst.task.FileCatalystTask;
import com.evtenia.ga.projects.tasks.ftp.AbstractFTPTask;
import com.evtenia.ga.projects.tasks.ftp.AbstractSSHTask;
import com.evtenia.ga.projects.tasks.ftp.FTPSTask;
import com.evtenia.ga.projects.tasks.ftp.FTPTask;
import com.evtenia.ga.projects.tasks.ftp.SFTPTask;
import com.evtenia.ga.projects.tasks.ghttps.GHTTPSTask;
import com.evtenia.ga.projects.tasks.gofast.GoFastTask;
import com.evtenia.ga.projects.tasks.pgp.DecryptTask;
import com.evtenia.ga.projects.tasks.pgp.EncryptTask;
import com.evtenia.ga.projects.tasks.pgp.SignTask;
import com.evtenia.ga.projects.tasks.pgp.VerifyTask;
import com.evtenia.ga.projects.tasks.s3.S3Task;
import com.evtenia.ga.projects.tasks.sql.SQLTask;
import com.evtenia.ga.projects.tasks.webservices.soap.SOAPTask;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.admin.resources.ConfigureResourceForm;
import com.evtenia.ga.ui.admin.tools.filecatalyst.ChooserFormFileType;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamap.DataMapConfiguration;
import com.evtenia.ga.ui.core.datamap.DataUIMap;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.DataModel;
import javax.servlet.http.HttpSession;

import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSeparator;
import org.primefaces.model.menu.MenuModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureProjectForm implements Serializable, BaseNavigationForm, SaveHandler, ExpressionWizardForm {
    private static final long serialVersionUID = -4383666099726728509L;

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureProjectForm.class);

    public static final String ATTR_USER_AGENT = "userAgent";
    public static final String VAR_WEB_HELP = "variables_ProjectsVarsSystem";

    /**
     * Project name captured when the form was built. saveProject compares the current name against
     * it to decide whether the project file must be renamed, and it moves to the new name only
     * after the rename succeeds.
     */
    private String originalProjectName = null;
    private Project project = null;
    /**
     * Component being edited. refresh and refreshComp reload it from the session, and
     * createSubelement repoints it at the command's target before dispatching. Every menu, panel
     * and command in this form reads it.
     */
    private ProjectComponentInterface comp = null;
    /**
     * Heading text. For a CloudConnectorTask it is the task's full name, and for any other
     * component it is the descriptor label.
     */
    private String label = null;
    /**
     * Descriptor looked up for the runtime class of comp in the current language. Its sub-element
     * and tab-panel lists drive loadSubelements and loadAttributes.
     */
    private ProjectComponentDescriptor pcd = null;
    /**
     * Rebuilt from scratch by loadSubelements each time component info is reloaded.
     */
    private MenuModel subElementsMenu = null;
    /**
     * Rebuilt by loadEditMenuItems after clipboard operations, so the paste entries reflect the
     * current clipboard.
     */
    private MenuModel editMenu = null;
    /**
     * Cached merge of project variables and inbuilt variables. It is nulled by reloadVariables and
     * createSubelement, and the next access rebuilds it.
     */
    private List<Variable> variables = null;
    /**
     * Replaced on every loadVariables call, even when the cached list is kept.
     */
    private VariableDataModel variablesModel = null;
    private List<FunctionInterface> functions = null;
    private List<OperatorType> operators = null;
    private List<OtherOperatorType> otherOperators = null;
    /**
     * Number of the last job run from the designer, used by showJobLog to open its log.
     * updateComponent with resetJobNumber, delete and encrypt set it back to 0.
     */
    private long jobNumber = 0;
    private int selectedTab = 0;
    /**
     * Set by execute only outside agent mode. debugProject clears it first and then opens a
     * debugger only if execute produced a job.
     */
    private Job job = null;
    /**
     * One panel per tab-panel descriptor, built by loadAttributes. findAttribute, getAttributes,
     * updateRenderedTabs and isConditionalSource walk it, so it must be loaded before any of them
     * runs.
     */
    private List<ProjectComponentTabPanel> tabPanels = null;
    /**
     * Raised by changesMade(), which the page or createSubelement calls. It is cleared only after
     * a successful commit, and while it is false commitChanges skips both the lock check and the
     * save.
     */
    private boolean changesMade = false;
    /**
     * Outcome name that finish prefers over navigateBack when it is not empty.
     */
    private String navigateTo = null;
    /**
     * Set by saveRedirect so that preRender leaves the messages queued in the session for the page
     * being navigated to.
     */
    private boolean leavingPage = false;
    private ProjectDesignerPreferences preferences = null;
    /**
     * Created once in the constructor and handed to every tab panel that loadAttributes builds, so
     * panels rebuilt later keep sharing the same map.
     */
    private Map<String, ProjectComponentAttribute> keyVaultAttributes = null;
    private boolean addonMode = false;
    /**
     * Add-on id posted with the page. hasWriteLock compares it with the session's current project
     * id in add-on mode.
     */
    private int addonId = 0;
    private ProjectDesignerContext designerContext = null;
    
    /**
     * Attribute name that the FTP, GHTTPS, GoFast and FileCatalyst choosers treat as a directory
     * pick whatever its field type.
     */
    private static final String FILESET_ATTRIBUTE_NAME = "fileset";

    /**
     * Component data loads only when a project is in the session. Without one, comp, pcd and
     * tabPanels stay null and most page methods cannot run.
     */
    public ConfigureProjectForm(boolean addonMode, ProjectDesignerContext designerContext){
        super();
        this.addonMode = addonMode;
        this.project = (Project)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey());
        this.designerContext = designerContext;
        // Designer preferences come from the user's preference object, so the panel toggles below
        // change that object rather than a field of this form.
        preferences = AdminClientUIUtilities.getUserPreferences().getProjectDesignerPreferences();
        keyVaultAttributes = new HashMap<>();
        
        if(project != null){
            originalProjectName = this.project.getName();
            refresh();
        }
    }
    
    // The designer's later posts: ProjectUIUtilities.startProjectEditing keeps the add-on mode and id in the session.
    public ConfigureProjectForm(){
        // Both arguments read the same session attribute. A missing context gives addonMode false
        // and a null designerContext.
        this(UIUtilities.getSession().getAttribute(SessionAttributes.DESIGNER_CONTEXT.getAttributeKey()) instanceof AddonProjectDesignerContext,
            (ProjectDesignerContext)UIUtilities.getSession().getAttribute(SessionAttributes.DESIGNER_CONTEXT.getAttributeKey()));
        if(addonMode){
            // In add-on mode the session must hold CURRENT_PROJECT_ID, otherwise the unboxing of
            // the Integer throws a NullPointerException.
            addonId = (Integer)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey());
        }
    }
    
    /**
     * Pushes posted values into the component without clearing jobNumber. The outline form is
     * dropped from the request only outside add-on mode.
     */
    public void applyValues(){
        updateComponent(false, !addonMode);
    }
    
    /**
     * Drains the messages queued in the session (for instance by saveRedirect on an earlier
     * request) into this request so they are shown once. It skips this while leavingPage is set,
     * and it returns early without publishing the form when there is no session.
     */
    public void preRender(){
        if(!leavingPage ){
          HttpSession session = UIUtilities.getSession();
          
          if(session == null) {
              return;
          }
          
          // Unchecked cast. The attribute is expected to be a List of FacesMessage or null.
          List<FacesMessage> msgs = (List<FacesMessage>)session.getAttribute(SessionAttributes.MESSAGES.getAttributeKey());
          if(msgs != null){
              for(FacesMessage fm : msgs){
                  FacesContext.getCurrentInstance().addMessage(null, fm);  
              }
          }
          // Removed even when no list was present, so a message is never shown twice.
          session.removeAttribute(SessionAttributes.MESSAGES.getAttributeKey());
          
        }
        // Registered on every render so the expression wizard dialog can reach this form through
        // the request.
        UIUtilities.getRequest().setAttribute("expressionWizardForm",this);
    }
    
    public List<ProjectComponentTabPanel> getTabPanels(){
        return tabPanels;
    }

    public String getOriginalProjectName() {
		return originalProjectName;
	}

	public void setOriginalProjectName(String originalProjectName) {
		this.originalProjectName = originalProjectName;
	}

	/**
	 * Reloads comp from the session and rebuilds the descriptor, label, both menus and the tab
	 * panels.
	 */
	public void refresh() {
        comp = (ProjectComponent) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
        loadProjectComponentBeanInfo();
    }
    
    /**
     * Reloads only the component reference. The menus and panels stay as they were, which
     * afterPaste relies on.
     */
    public void refreshComp() {
        comp = (ProjectComponent) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
    }
    
    public String getLabel(){
        return label;
    }

    /**
     * Needs pcd, which is null until a component has been loaded.
     */
    public String getHelpTopicId(){
        return pcd.getHelpTopicId();
    }
    
    public MenuModel getSubElementsMenu(){
        return subElementsMenu;
    }

    public MenuModel getEditMenu(){
        return editMenu;
    }

    /**
     * Rebuilds the sorted list and its model on each call through loadVariables. Only the merging
     * of the lists is cached.
     */
    public List<Variable> getVariables() {
        loadVariables();
        return variables;
    }
    
    /**
     * Built lazily on the first read, and a setter call can replace it.
     */
    public List<FunctionInterface> getFunctions() {
        if(functions == null){
            loadFunctions();
        }
        return functions;
    }

    public void setFunctions(List<FunctionInterface> functions) {
        this.functions = functions;
    }

    public List<OperatorType> getOperators() {
        if(operators == null){
            loadOperators();
        }
        return operators;
    }

    public void setOperators(List<OperatorType> operators) {
        this.operators = operators;
    }

    public List<OtherOperatorType> getOtherOperators() {
        if(otherOperators == null){
            loadOtherOperators();
        }
        return otherOperators;
    }

    public void setOtherOperators(List<OtherOperatorType> otherOperators) {
        this.otherOperators = otherOperators;
    }

    /**
     * The root project cannot be deleted or moved, so the three links depend only on whether comp
     * is the Project.
     */
    public boolean isRenderDeleteLink(){
        return !(comp instanceof Project);
    }

    public boolean isRenderMoveUpLink(){
        return !(comp instanceof Project);
    }

    public boolean isRenderMoveDownLink(){
        return !(comp instanceof Project);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }
    
    /**
     * Order matters: the descriptor is fetched first because the label, both menus and the tab
     * panels all read pcd. Only IntrospectionException and IllegalArgumentException are caught
     * here, and they are reported both on the page and in the log.
     */
    private void loadProjectComponentBeanInfo() {
        try {
            pcd = ProjectComponentIntrospector.getProjectComponentDescriptor(comp.getClass(),AdminClientUIUtilities.getCurrentLanguage());
            // CloudConnectorTask labels come from the task so each connector action shows its own
            // name instead of the shared descriptor label.
            if(comp instanceof CloudConnectorTask){
            	label =((CloudConnectorTask)comp).getFullName();
            }else{
            	label = pcd.getLabel();
            }
            
            // Menus are built before the attributes, but both only read pcd and comp, so neither
            // depends on the other.
            loadSubelements();
            loadEditMenuItems();
            loadAttributes();
        } catch(IntrospectionException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
        } catch(IllegalArgumentException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
        }
    }

    /**
     * Builds the "add child" menu from the descriptor's sub-elements. A descriptor named "*sep"
     * becomes a separator, and invisible descriptors are skipped. An Else entry is offered for an
     * If that has no else, and an "add same" entry is offered when the designer context allows it.
     */
    private synchronized void loadSubelements() {
        List el = pcd.getSubelements();
        ElementDescriptor ed = null;
        subElementsMenu = new DefaultMenuModel();
        ProjectComponentInterface currComp = comp;
        boolean taskElement = false;
        // The walk starts at comp itself, so a Task or anything nested inside a Task counts as a
        // task element.
        while (currComp != null){
          if(currComp instanceof Task){
              taskElement = true;
              break;
          }
          currComp = currComp.getParent();
        }
        for (Object aE : el) {
            ed = ((ElementDescriptor) aE);
            if(ed.isVisible()){
              // Separators are added before the visibility filter, so they appear even where the
              // entries around them are hidden.
              if (ed.getName().equals("*sep")){
                addSeparator(subElementsMenu);
                continue;
              }
              
              // The context's task-visibility filter applies only outside tasks. Inside a task
              // every visible sub-element is offered.
              if(!taskElement && !designerContext.getTaskVisibility().isComponentVisible(ed.getName())){
                    continue;
              }
            
              addElement(subElementsMenu, ed.getLabel(), ed.getDescription(), ed.getName());
            }
        }
        
        // The Else entry posts the command "else", which createSubelement handles like any other
        // element tag.
        if ((comp instanceof If) && (((If)comp).getElseElement() == null)) {
            addElement(subElementsMenu,ConfigureProjectComponentMessages.getUIString("linkAddElse",AdminClientUIUtilities.getCurrentLanguage()), null, "else");
        }
        
        // Records whether anything was added, so the "add same" entry gets a leading separator
        // only when there are entries above it.
        boolean first = (subElementsMenu.getElements().size() == 0);
        
        if(designerContext.isAddSameAllowed(comp) ){
           if(!first){
             addSeparator(subElementsMenu);
           }
           addElement(subElementsMenu, ConfigureProjectComponentMessages.getUIString("linkAddSame",AdminClientUIUtilities.getCurrentLanguage()),
                      ConfigureProjectComponentMessages.getUIString("helpAddSame",AdminClientUIUtilities.getCurrentLanguage()), "*same"); 
        }

   }
    
    private void addSeparator(MenuModel menu){
        DefaultSeparator sep = new DefaultSeparator();
        menu.getElements().add(sep);
    }

    /**
     * Creates a menu item that posts performAction with the command through EL and adds it to the
     * given menu. For example, command "*copy" becomes
     * #{configureProjectForm.performAction('*copy')}. Each item processes the centre panel, blocks
     * the UI on click and calls the page's update scripts on completion.
     */
    private DefaultMenuItem addElement(MenuModel menu, String label, String desc, String command){
        DefaultMenuItem mi = new DefaultMenuItem();
        mi.setValue(label);
        mi.setTitle(desc);
        mi.setProcess(":centerPanel");
        StringBuilder update = new StringBuilder()
				.append("@widgetVar(VariablesTree), :centerPanel, :toolBarPanel, :updateDiv");
        StringBuilder onComplete = new StringBuilder()
				.append("updateChanges(); bindLinks();");
        
        // Add-on pages get the node-update callback, and ordinary projects instead re-render the
        // outline div.
        if(addonMode){
           onComplete.append(" nodeUpdateComplete(args);");
        }else{
            update.append(", :projectOutlineDiv");
        }
		    mi.setUpdate(update.toString());
        mi.setCommand("#{configureProjectForm.performAction('" + command + "')}");
        mi.setGlobal(true);
        mi.setOnclick("blockUI();");
        mi.setOncomplete(onComplete.toString());
        menu.getElements().add(mi);
        return mi;
    }
    
    /**
     * Builds the edit toolbar for the current component. The root project gets an empty menu. The
     * other entries depend on the designer context (delete, copy, cut, paste, disable) and on
     * whether comp is an Else, which cannot be moved or disabled.
     */
    private synchronized void loadEditMenuItems(){
        editMenu = new DefaultMenuModel();
        
        if(isProject()){
          return;
        }
        
        DefaultMenuItem mi = new DefaultMenuItem();
        // The delete entry posts nothing itself. It opens the confirmation dialog widget, and
        // return false stops the click's default action.
        boolean deleteAllowed = designerContext.isDeleteAllowed(comp);
        if(deleteAllowed ){
          mi.setValue(ConfigureProjectComponentMessages.getUIString("linkDelete",AdminClientUIUtilities.getCurrentLanguage()));
          mi.setStyleClass("ToolBarDelete");
          mi.setOnclick("PF('deleteComponentToolBar').show(); return false;");
          editMenu.getElements().add(mi);
        }
        
        // Else branches are positioned by their If, so the move entries are left out for them.
        if(!isElse()){
            addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkMoveUp",AdminClientUIUtilities.getCurrentLanguage()), null, "*moveup");
            addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkMoveDown",AdminClientUIUtilities.getCurrentLanguage()), null, "*movedown");
        }

        // The separator is added only when a delete or move entry sits above it.
        if(deleteAllowed || !isElse()){
          addSeparator(editMenu);
        }
        
        if (designerContext.isCopyAllowed(comp)) {
            addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkCopy", AdminClientUIUtilities.getCurrentLanguage()), null, "*copy").setStyleClass("ToolBarCopy");
        }

        if(designerContext.isCutAllowed(comp)){
           addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkCut",AdminClientUIUtilities.getCurrentLanguage()), null, "*cut").setStyleClass("ToolBarCut");
        }

        // The paste entries are always listed. These flags only disable them: "into" is checked
        // separately from "before/after".
        boolean pastePreDisabled = !designerContext.isPasteIntoAllowed(comp);
        boolean pastePostegreDisabled = !designerContext.isPasteBeforeAfterAllowed(comp);
        
        mi = addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkPasteInto", AdminClientUIUtilities.getCurrentLanguage()), null, "*pasteInto");
        mi.setStyleClass("ToolBarPasteInto");
        mi.setDisabled(pastePreDisabled);
        addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkPasteBefore", AdminClientUIUtilities.getCurrentLanguage()), null, "*pasteBefore").setDisabled(pastePostegreDisabled);
        mi = addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkPasteAfter", AdminClientUIUtilities.getCurrentLanguage()), null, "*pasteAfter");
        mi.setStyleClass("ToolBarPasteAfter");
        mi.setDisabled(pastePostegreDisabled);
        
        // The disabled state is read only for TaskContainer and Task, and any other allowed type
        // counts as enabled.
        if(!isElse() && designerContext.isDisableAllowed(comp) ){
          boolean disabled = false;
          if(isTaskContainer()){
            TaskContainer tc = (TaskContainer)comp;
            disabled = tc.isDisabled();
          }else if(isTask()){
            Task task = (Task)comp;
            disabled = task.isDisabled();
          }

          // When the parent is disabled neither toggle is offered. Example: a disabled task under
          // an enabled parent gets Enable, and an enabled task under an enabled parent gets
          // Disable.
          ProjectComponentInterface pci = comp.getParent();
          if(disabled && !pci.isDisabled()){
            addSeparator(editMenu);
            addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkEnable", AdminClientUIUtilities.getCurrentLanguage()), null, "*enable");
          }else if(!pci.isDisabled()){
            addSeparator(editMenu);
            addElement(editMenu, ConfigureProjectComponentMessages.getUIString("linkDisable", AdminClientUIUtilities.getCurrentLanguage()), null, "*disable");
          }
        }
        
   }

    /**
     * Builds one ProjectComponentTabPanel per tab-panel descriptor and loads its tabs for comp.
     * For a CloudConnectorTask it first injects attribute descriptors built from the add-on at
     * runtime. Reflection failures are reported and logged, and any panels built before the
     * failure remain in tabPanels.
     */
    private synchronized void loadAttributes(){
      try{
        List pp = pcd.getTabPanels();
        tabPanels = new ArrayList<ProjectComponentTabPanel>(pp.size());
        
        for (Object o : pp) {
            PCTabPanelDescriptor ptpd = (PCTabPanelDescriptor) o;
            ProjectComponentTabPanel ptp = new ProjectComponentTabPanel(ptpd);
            
            // Connector tasks have no fixed attributes for their action and resource, so the
            // descriptors are generated from the task's add-on and action on every load.
            if(comp instanceof CloudConnectorTask){
               CloudConnectorTask cc = (CloudConnectorTask)comp;
               Addon addon = cc.getAddon();
               // The panel labelled "panel" (compared ignoring case) receives the action's fields.
               // Every other panel receives the connector's own input fields.
               if(ptp.getLabel().equalsIgnoreCase("panel")){
                  List ptps = ptpd.getTabs();//create dynamic attributes
                  
                  // With no tab descriptor to fill, this returns from loadAttributes entirely, so
                  // no later panel is built or added.
                  if(ptps.isEmpty()){
                      return;
                  }
                  
                  // Dynamic fields go into the first tab, which is forced visible. Order: resource
                  // chooser, each action input variable, then an output-variable field set when
                  // there are outputs.
                  PCTabDescriptor tabD = (PCTabDescriptor)ptps.get(0);
                  tabD.setVisible(true);
                  List dynList = new ArrayList();
                  // The resource chooser writes resourceId and is tied to this add-on's UUID, so
                  // only that connector's resources can be picked.
                  ResourceDescriptor rd = new ResourceDescriptor(CloudConnectorTask.class);
                  rd.setName("resourceId");
                  rd.setLabel(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("label.resourceLabel",AdminClientUIUtilities.getCurrentLanguage()),addon.getName()));
                  rd.setFieldType("resourceComboBox");
                  rd.setResourceType("cc");
                  rd.setAddonUUID(addon.getAddonUUID());
                  dynList.add(rd);

                  final AddonAction action = cc.getAction();
                  final Iterator jj = action.getInputVariables().iterator();
                  
                  while(jj.hasNext()){
                     AbstractInputVar v = (AbstractInputVar)jj.next();
                     v.createAttributeDescriptor(dynList,CloudConnectorTask.class, true);
                  }
                  
                  // The "Output Variables" header is added only when the action declares output
                  // variables.
                  if(action.getOutputVariables().size() > 0 ){
                     AttributeDescriptor ad = new AttributeDescriptor(CloudConnectorTask.class);
                     ad.setFieldType("fieldSet");
                     ad.setLabel("Output Variables");
                     dynList.add(ad);
                          
                     for (OutputVariable v : action.getOutputVariables()) {
                         v.createAttributeDescriptor(dynList, CloudConnectorTask.class);
                      }
                  }
                  
                  tabD.setDynamicAttributes(dynList);
                  
                }else{
                  // The connector's input variables go into a "connector" tab with a "basic"
                  // panel-bar item, followed by the shared proxy item from CloudConnectorTask.
                  int inputSize = addon.getInputVariables(AdminClientUIUtilities.getCurrentLanguage()).size();
                  
                  if(inputSize > 0){
                    PCTabDescriptor propD = new PCTabDescriptor(CloudConnectorTask.class);
                    propD.setName("connector");
                    propD.setLabel(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("label.resourceLabel",AdminClientUIUtilities.getCurrentLanguage()),addon.getName()));
                    
                    PCPanelBarDescriptor pcbd = new PCPanelBarDescriptor(CloudConnectorTask.class);
                    pcbd.setName("resource");

                    List panelBars = new ArrayList();
                    PCPanelBarItemDescriptor psd = new PCPanelBarItemDescriptor(CloudConnectorTask.class);
                    List<PCPanelBarItemDescriptor> tabT = new ArrayList<PCPanelBarItemDescriptor>();
                    
                    psd.setName("basic");
                    psd.setLabel("Basic");

                    List ddList = new ArrayList();
                    final Iterator ii = addon.getInputVariables(AdminClientUIUtilities.getCurrentLanguage()).iterator();
                    
                    while(ii.hasNext()){
                        AbstractInputVar v = (AbstractInputVar)ii.next();
                        v.createAttributeDescriptor(ddList,CloudConnectorTask.class,false);
                    }
                    
                    psd.setDynamicAttributes(ddList);
                    tabT.add(psd);
                    tabT.add(CloudConnectorTask.getProxyPanelBarItem());
                    
                    pcbd.setPanelBarItems(tabT);
                    panelBars.add(pcbd);
                    
                    propD.setPanelBars(panelBars);
                    List ppDL = new ArrayList();
                    ppDL.add(propD);
                    ptpd.setDynamicTabs(ppDL);
                 }else{
                   // With no connector inputs, an empty dynamic tab list is set so no connector
                   // tab is shown.
                   ptpd.setDynamicTabs(new ArrayList<PCTabDescriptor>(0));
                 }
               }
          }
          
          // Every panel gets the same keyVaultAttributes map from this form.
          ptp.setKeyVaultAttributes(keyVaultAttributes);
          // Add-on components load against the agnostic domain. Ordinary projects use the
          // project's own domain, which requires project to be a ProjectV1.
          DomainVO domain = DomainAPI.getAgnosticDomain();
          if(!addonMode){
            domain = ((ProjectV1)project).getDomain();
          }
          ptp.loadTabs(comp, domain, 
                  addonMode); 
          tabPanels.add(ptp);
        }
      } catch(IllegalArgumentException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
      } catch(NoSuchMethodException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
      } catch(IllegalAccessException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
      } catch(InvocationTargetException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
      }
    }
    
    /**
     * Rewrites an attribute's default value, and the placeholder, into display text. userAgent
     * becomes product name/version. For chooser and radio field types, "true"/"false" become the
     * localised yes/no, and any other value becomes its option label. A separate rule sets
     * "ssh-rsa" as the default for rsaSignatureAlgorithm on SSH tasks when the product context
     * overrides that default.
     */
    private void resolveDefaultValues(ProjectComponentAttribute pca){
        if(pca.getDefaultValue() != null ){
           // Example: product name P and version 9.1 give "P/9.1" as both default and placeholder.
           if(ATTR_USER_AGENT.equalsIgnoreCase(pca.getName())){
                ProjectContext prj = ProjectContext.getInstance();
                String value = prj.getProductName() + "/" + prj.getProductVersion();
                pca.setDefaultValue(value);
                pca.setPlaceholder(value);
           }else if("resourceComboBox".equals(pca.getFieldType())  
                 || "jobQueueComboBox".equals(pca.getFieldType())
                 || "radioButton".equals(pca.getFieldType())
                 || "messageChannelComboBox".equals(pca.getFieldType())){
             // The comparison ignores case, so "TRUE" on a radioButton also becomes the bundle's
             // option.yes text.
             if(Boolean.TRUE.toString().equalsIgnoreCase(pca.getDefaultValue())){
                 pca.setDefaultValue(getBundleString("option.yes"));
                 pca.setPlaceholder(getBundleString("option.yes"));
             }else if(Boolean.FALSE.toString().equalsIgnoreCase(pca.getDefaultValue())){
                 pca.setDefaultValue(getBundleString("option.no"));
                 pca.setPlaceholder(getBundleString("option.no"));
             }else if(CollectionsUtilities.isNotEmpty(pca.getOptions())){
                 String optionLabel = getDefaultValueLabel(pca.getDefaultValue(), pca.getOptions());
                 if(StringUtilities.isNotEmpty(optionLabel)){
                     pca.setDefaultValue(optionLabel);
                     pca.setPlaceholder(optionLabel);
                 }
             }
           }
           
           // Placeholders are cleared after any rewriting when the attribute does not show one.
           if(!pca.isShowPlaceholder()){
               pca.setPlaceholder(null);
           }
        }
        
        // This runs even when no default was set, and after the placeholder step, so the
        // placeholder is not changed to "ssh-rsa".
        if((pca.getComponent() instanceof AbstractSSHTask || pca.getComponent() instanceof ExecSSHTask) 
                && "rsaSignatureAlgorithm".equalsIgnoreCase(pca.getName()) 
                && ProjectContext.getInstance().overrideRSASignatureDefault()){
            pca.setDefaultValue("ssh-rsa");
        }
    }
    
    /**
     * Returns the label of the first option whose value equals the given value, or null for an
     * empty value, empty options or no match. Example: value "2" with options 1→"One" and 2→"Two"
     * gives "Two".
     */
    private static String getDefaultValueLabel(String value, List<ValueOption> options){
        if(StringUtilities.isEmpty(value)){
            return null;
        }
        
        if(CollectionsUtilities.isEmpty(options)){
            return null;
        }
        
        for(ValueOption option : options){
            if(value.equals(option.getValue())){
                return option.getLabel();
            }
        }
        
        return null;
    }
    
    /**
     * Only clears the cache. The next getVariables or getVariablesModel call rebuilds it from the
     * project.
     */
    public void reloadVariables() {
    	variables = null;
    }

    /**
     * Project variable elements come first, then inbuilt ones. The list is sized for both and then
     * sorted with VariableComparator, so the final order does not depend on the order they were
     * added.
     */
    private synchronized void loadVariables() {
        if (variables == null) {
            List varsV1 = project.getVariableElements();
            
            List inbuilt = InbuiltVariables.getInbuiltVariables(project);
            
            variables = new ArrayList<Variable>(varsV1.size() + inbuilt.size());
            
            variables.addAll(varsV1);
            variables.addAll(inbuilt);
            
        }
        
        // Sorting and model creation run on every call, so both getters always return a freshly
        // sorted view.
        Collections.sort(variables,new VariableComparator());
        variablesModel = new VariableDataModel(variables);
    }
    
    /**
     * Taken from the project function factory singleton once per form.
     */
    private synchronized void loadFunctions() {
        if (functions == null) {
            functions = ProjectFunctionFactory.getInstance().getFunctionList();
        }
    }

    /**
     * Lists every OperatorType constant in declaration order. loadOtherOperators does the same for
     * OtherOperatorType.
     */
    private synchronized void loadOperators() {
        if(operators == null){
            operators = new ArrayList<OperatorType>();
            for (OperatorType operator : OperatorType.values()) {
                operators.add(operator);
            }
        }
    }

    private synchronized void loadOtherOperators() {
        if(otherOperators == null){
            otherOperators = new ArrayList<OtherOperatorType>();
            for (OtherOperatorType operator : OtherOperatorType.values()) {
                otherOperators.add(operator);
            }
        }
    }
    
    /**
     * Clears the job number and shows the validation messages on the current page.
     */
    public String save(){
        return save(true, false);
    }
    
    /**
     * Order: write posted values, commit (returning null if that fails), validate, then rebuild
     * the panels so they reflect the saved component. In add-on mode with no errors, the outline
     * node is refreshed.
     */
    public String save(boolean resetJobNumber, boolean toSession){
        updateComponent(resetJobNumber, !addonMode);
        if(!commitChanges()){
            return null;
        }
        
        // Validation messages are only shown. They do not stop or undo a commit that has already
        // succeeded.
        validateComponent(true, toSession);
        loadAttributes();
        String path = getReturnPath();
        // A null path means no error-level message, so only then is the outline asked to refresh.
        if(path == null && addonMode){
            ProjectOutlineForm outlineForm = getOutlineForm();
            
            if(outlineForm != null){
               outlineForm.handleNodeUpdate();
            }
        }
        
        return path;
    }
    
    /**
     * Used when the user leaves with changes. Validation messages and the current messages go into
     * the session for the next page.
     */
    public String saveRedirect(){
        save(false, true);
        SaveHandlerUtilities.addMessagesToSession();
        // Stops the following preRender from consuming the messages just queued in the session.
        leavingPage = true;
        // continueNav tells the client script to go on with the navigation it interrupted.
        UIUtilities.addCallbackParam("continueNav",true);
        return getReturnPath();
    }
    
    /**
     * Commits, validates and then closes the project. Validation messages do not block the close,
     * and navigateTo takes precedence over the normal way back.
     */
    public String finish(){
        updateComponent();
        if(!commitChanges()){
            return null;
        }
        
        validateComponent(true);
        ProjectUIUtilities.closeProject();
        
        if(!StringUtilities.isEmpty(navigateTo)){
            return SaveHandlerUtilities.getReturnPath(navigateTo);
        }
        
        return navigateBack();
    }
    
    /**
     * Closes without committing. Messages queued in the session are first moved into this request
     * so they are not lost.
     */
    public String cancel(){
        List<FacesMessage> msgs = (List<FacesMessage>)UIUtilities.getSession().getAttribute(SessionAttributes.MESSAGES.getAttributeKey());
        if(msgs != null){
          for(FacesMessage fm : msgs){
            FacesContext.getCurrentInstance().addMessage(null, fm);  
          }
        }
        
        UIUtilities.getSession().removeAttribute(SessionAttributes.MESSAGES.getAttributeKey());
        
        // Close the project and navigate back
        ProjectUIUtilities.closeProject();
        return navigateBack();
    }
    
    /**
     * A navigationForm placed in the request decides the outcome. Otherwise add-ons return to the
     * add-on list and projects to the project browser.
     */
    private String navigateBack(){
        BaseNavigationForm bnf = (BaseNavigationForm)UIUtilities.getRequest().getAttribute("navigationForm");
        if(bnf != null){
            return bnf.getNavigationRule();
        }
        
        if(addonMode){
            return "listAddons";
        }
        
        return "browseProjects";
    }
    
    /**
     * Entry point for every menu item built by addElement, aimed at the current component.
     */
    public String performAction(String command){
        return createSubelement(command, comp);
    }
    
    /**
     * Dispatches a menu command against parent (or comp when parent is null). Commands starting
     * with "*" are edit operations. Anything else is an element tag whose create method is invoked
     * reflectively on the target, and the new child is then opened for editing. Posted values are
     * written first so an edit does not lose what the user typed.
     */
    public String createSubelement(String command, ProjectComponentInterface parent) {
        updateComponent(!addonMode);
        
        // Delete skips validation so no messages are raised about a component that is about to be
        // removed.
        if(!command.equals("*delete")){
          validateComponent(true);
        }

        ProjectComponentInterface pci = comp; 
        
        // Without a parent argument or a current component there is nothing to act on, and the
        // method returns null.
        if(parent != null){
          pci = parent;
        }
        
        if(pci == null){
            return null;
        }
        
        // Nulling the variable cache makes the variable list reload after the tree changes.
        variables = null;
        // Cut and copy only fill the clipboard, so they neither move comp nor mark the project as
        // changed.
        if(!command.equals("*cut") && !command.equals("*copy")){
          comp = pci;
          changesMade();
        }

        if (command.equals("*delete")) {
            return delete();
        }
        
        if(command.equals("*moveup")){
            return moveUp();
        }
        
        if(command.equals("*movedown")){
            return moveDown();
        }

        if(command.equals("*cut")){
           cut(pci);
           loadEditMenuItems();
           return getReturnPath();
        }
        
        if(command.equals("*copy")){
           copy(pci);
           loadEditMenuItems();
           return getReturnPath();
        }
        
        if(command.equals("*pasteInto")){
            return pasteInto();
        }
        
        if(command.equals("*pasteBefore")){
            return pasteBefore();
        }
        
        if(command.equals("*pasteAfter")){
            return pasteAfter();
        }
        
        if(command.equals("*enable")){
            enable();
            return getReturnPath();
        }
        
        if(command.equals("*disable")){
            disable();
            return getReturnPath();
        }
        
        if(command.equals("*same")){
            return addSame();
        }
        
        // Reloads the descriptor and menus for the target and stores it in the session before
        // creating the child.
        loadProjectComponentBeanInfo();
        UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey(), comp);
        
        // Maps the tag to the target's factory method name. The reflective call fails with
        // NoSuchMethodException when the target's class has no such public no-argument method.
        String methodName = ProjectUtilities.getElementCreateMethod(command);

        try {
            Class<? extends ProjectComponentInterface> cls = comp.getClass();
            Method m = cls.getMethod(methodName);
            // The factory method returns the new child, which is then initialised with the
            // agent-mode flag and attached to the target.
            ProjectComponent newComponent = (ProjectComponent) m.invoke(comp);
            newComponent.componentCreated(AdminClientUIUtilities.isAgentMode());
            comp.addChild(newComponent);
            ProjectTreeUpdateResponse proj = new ProjectTreeUpdateResponse();
            // Outside add-on mode updateComponent has already removed the outline form from the
            // request, so only add-on pages add the node here.
            if(addonMode){
               ProjectOutlineForm outlineForm = getOutlineForm();
               if(outlineForm != null){
                 outlineForm.addNewNode(comp, newComponent, TaskLocation.INTO, true, proj);
              }
            }
            ProjectUIUtilities.prepareForEditing(newComponent, false,false,false);
            UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey(), comp.getProject());
            String res = getReturnPath();
            
            // The JSON tree update is sent only in add-on mode and only when no error occurred.
            if(res == null && addonMode){
              proj.addJsonToResponse();
            }
            
            return res;
        } catch (NoSuchMethodException e) {
            LOGGER.error(e.getMessage(),e);
            UIUtilities.addError(e);
        } catch (InvocationTargetException e) {
           Throwable e2 = e.getCause();
           if( e2 != null){
               UIUtilities.addError(e2);
           }else{
               UIUtilities.addError(e);
           }
        } catch(Throwable e) {
            LOGGER.error(e.getMessage(),e);
            UIUtilities.addError(e);
        }
        
       return null;
    }
    
    /**
     * Creates a sibling of the same element type by calling the parent's factory method for comp's
     * tag, then attaches and opens it.
     */
    public String addSame() {
      String type = comp.getTagName();
      ProjectComponentInterface parent = comp.getParent();

      loadProjectComponentBeanInfo();
      String methodName = ProjectUtilities.getElementCreateMethod(type);
      try {
          Class<? extends ProjectComponentInterface> cls = parent.getClass();
          Method m = cls.getMethod(methodName);
          // The factory is invoked on the parent, so the parent's class must expose the create
          // method for this tag.
          ProjectComponent newComponent = (ProjectComponent) m.invoke(parent);
          newComponent.componentCreated(AdminClientUIUtilities.isAgentMode());
          parent.addChild(newComponent);
          ProjectTreeUpdateResponse proj = new ProjectTreeUpdateResponse();
          ProjectOutlineForm outlineForm = getOutlineForm();
          // In add-on mode the outline receives the new node under the parent.
          if(addonMode && outlineForm != null){
              outlineForm.addNewNode(parent, newComponent, TaskLocation.INTO, false, proj);
          }
          ProjectUIUtilities.prepareForEditing(newComponent, !addonMode);
          String res = getReturnPath();
          
          if(addonMode && res == null){
              proj.addJsonToResponse();
          }
          
          return res;
      } catch (NoSuchMethodException e) {
          LOGGER.error(e.getMessage(),e);
          UIUtilities.addError(e);
      } catch (InvocationTargetException e) {
          Throwable e2 = e.getCause();
          if( e2 != null){
              UIUtilities.addError(e2);
          }else{
              UIUtilities.addError(e);
          }
      } catch(Throwable e) {
          LOGGER.error(e.getMessage(),e);
          UIUtilities.addError(e);
      }
       
      return null;
   }
    
    /**
     * Removes comp from its parent. The parent's remove method is found reflectively and invoked,
     * the child is also taken off the parent's child list, output variables declared by comp and
     * its descendants are dropped, and the parent becomes the component being edited.
     */
    public String delete() {
        
        jobNumber = 0;
        ProjectTreeUpdateResponse projTree = new ProjectTreeUpdateResponse();
        ProjectOutlineForm outlineForm = getOutlineForm();
        ProjectComponentInterface parent = comp.getParent();
        String methodName = null;
        String type = comp.getTagName();
        
        // Every Task uses removeTaskElement. Other elements use the delete method name derived
        // from their tag.
        if(comp instanceof Task){
            methodName = "removeTaskElement";
        }else{
           methodName = ProjectUtilities.getElementDeleteMethod(type);
        }
            
        try {
            // The remove method is looked up on the parent's class with comp's class as the
            // parameter type.
            Method m = ProjectUtilities.findRemoveMethod(parent.getClass(), methodName, comp.getClass());
            m.invoke(parent, comp);
            // The reflective removal and the child-list removal are both done, in this order,
            // before the output variables are cleared.
            parent.removeChild(comp);
            removeOutputVariables(comp);
            
            if(outlineForm != null){
                outlineForm.removeNode(parent, comp,projTree);
            }
            ProjectUIUtilities.prepareForEditing(parent,!addonMode);
        } catch(NoSuchMethodException e) {
            // A missing remove method is reported with the exact signature the parent class would
            // need, for example removeTaskElement with the task's class name.
            UIUtilities.addError("Implement public void " + methodName + "(" + comp.getClass().getName() + ") method");
        } catch(Throwable e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
        }
        
        // The path is computed whether or not the removal succeeded, so failures keep the designer
        // view.
        String res = getReturnPath();
        
        if(res == null && addonMode){
           projTree.addJsonToResponse();
        }
        
        return res;
    }

    /**
     * Depth-first: the project drops the output variables of this component, then the walk repeats
     * for each child. The parameter hides the field, so this.project is the actual project.
     */
    private void removeOutputVariables(ProjectComponentInterface project) {
        this.project.removeOutputVariables(project);
        Iterator it = project.getChildren().iterator();
        while (it.hasNext()) {
            removeOutputVariables((ProjectComponentInterface)it.next());
        }
    }
  
    /**
     * Swaps comp one place up in the parent's live child list. index is the lowest position comp
     * may hold; it becomes 1 when the If's Else is the first child.
     */
    public String moveUp() {
        ProjectTreeUpdateResponse projTree = new ProjectTreeUpdateResponse();
        ProjectOutlineForm outlineForm = getOutlineForm();
        ProjectComponentInterface parent = comp.getParent();
        // By default any position above 0 can move up.
        int index = 0;
        
        // When the parent is an If, the Else at the front must stay there, so an element at
        // position 1 cannot move above it.
        if (parent instanceof If) {
            Else el = ((If) parent).getElseElement();
            if (parent.getChildren().indexOf(el) == index) {
                index = 1;
            }
        }
        
        List<ProjectComponentInterface> siblings = parent.getChildren();
        int pos = siblings.indexOf(comp);
        
        if (pos >= 0) {
            if (pos > index) {
                int newPos = pos - 1;
                // Moving skips over an Else. Example: children [A, Else, B] with comp B at 2;
                // newPos 1 is the Else so it becomes 0, and the list ends as [B, A, Else].
                if (siblings.get(newPos) instanceof Else) {
                    newPos--;
                }
                
                // Removing first and then inserting works because newPos is below pos, so the
                // removal does not shift it.
                siblings.remove(pos);
                siblings.add(newPos,comp);
                
                if(outlineForm != null){
                    outlineForm.moveUpDown(comp, TaskLocation.BEFORE,projTree);
                }
            } else {
                   UIUtilities.addError(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("error.alreadyAtTop",AdminClientUIUtilities.getCurrentLanguage()),comp.getDisplayString()));
            }
            // Runs both after a move and after the "already at top" error. A comp missing from the
            // list moves nothing and reports nothing.
            ProjectUIUtilities.prepareForEditing(comp,!addonMode);
        }
        
        String res = getReturnPath();
        
        if(res == null && addonMode){
           projTree.addJsonToResponse();
        }
        
        return res;
    }

    /**
     * Mirror of moveUp. A move is allowed while pos < size - index, so by default the last element
     * stays put, and when the Else is last the element just before it stays put too.
     */
    public String moveDown() {
        ProjectComponentInterface parent = comp.getParent();
        ProjectTreeUpdateResponse projTree = new ProjectTreeUpdateResponse();
        ProjectOutlineForm outlineForm = getOutlineForm();
        // index is counted from the end of the list: 1 keeps the last position fixed.
        int index = 1;
        
        // Example with [A, B, Else]: index becomes 2, so B at 1 fails the check (1 < 1 is false)
        // and reports "already at bottom", while A at 0 may move.
        if (parent instanceof If) {
            Else el = ((If) parent).getElseElement();
            if (parent.getChildren().indexOf(el) == parent.getChildren().size() - 1) {
                index = 2;
            }
        }

        List<ProjectComponentInterface> siblings = parent.getChildren();
        int pos = siblings.indexOf(comp);
        
        if (pos >= 0) {
            // Example with [A, Else, B]: A at 0 passes 0 < 2, newPos 1 is the Else so it becomes
            // 2, A is removed and reinserted at 2, giving [Else, B, A].
            if (pos < siblings.size() - index) {
                int newPos = pos + 1;
                if (siblings.get(newPos) instanceof Else) {
                    newPos++;
                }
                
                siblings.remove(pos);
                siblings.add(newPos,comp);
                
                if(outlineForm != null){
                    outlineForm.moveUpDown(comp, TaskLocation.AFTER,projTree);
                }
            } else {
                UIUtilities.addError(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("error.alreadyAtBottom",AdminClientUIUtilities.getCurrentLanguage()),comp.getDisplayString()));
            }
           // Unlike moveUp, a failure while preparing for editing is caught here and shown as an
           // error.
           try{
              ProjectUIUtilities.prepareForEditing(comp,!addonMode);
           }catch(Throwable e){
              UIUtilities.addError(e);
              LOGGER.error(e.getMessage(),e);
           }
        }
        
        String res = getReturnPath();
        
        if(res == null && addonMode){
           projTree.addJsonToResponse();
        }
        
        return res;
    }

    /**
     * Puts the component on the session clipboard and marks it as cut, so the next paste moves it.
     * copy marks it as not cut so the paste duplicates it. In add-on mode both refresh the outline
     * node.
     */
    public void cut(ProjectComponentInterface component) {
        Clipboard clipboard = loadClipboard(component);
        clipboard.setCut(true);
        
        if(addonMode){
          ProjectOutlineForm outlineForm = getOutlineForm();
          
          if(outlineForm != null){
               outlineForm.handleNodeUpdate();
          }
        }
    }
    
    public void copy(ProjectComponentInterface component) {
        Clipboard clipboard = loadClipboard(component);
        clipboard.setCut(false);
        
        if(addonMode){
          ProjectOutlineForm outlineForm = getOutlineForm();
          
          if(outlineForm != null){
               outlineForm.handleNodeUpdate();
          }
        }
    }
    
    /**
     * The clipboard comes from UIUtilities and holds one component. Setting new contents replaces
     * whatever was there.
     */
    private Clipboard loadClipboard(ProjectComponentInterface component){
        Clipboard clipboard = UIUtilities.getClipboard();
        clipboard.setContents(component);
        return clipboard;
    }

    public String pasteInto() {
        return pasteInto(comp);
    }
    
    /**
     * Pastes the clipboard contents as a child of parent. An empty clipboard gives an error and a
     * refreshed edit menu.
     */
    public String pasteInto(ProjectComponentInterface parent) {
        Clipboard clipboard = UIUtilities.getClipboard();
        // getReturnPath sees the error just added, so the designer view is kept.
        if(clipboard.isEmpty()){
            UIUtilities.addError("Clipboard is empty.");
            loadEditMenuItems();
            return getReturnPath();
        }
        
        ProjectComponentInterface element = (ProjectComponentInterface)clipboard.getContents();
        ProjectTreeUpdateResponse updateResponse = new ProjectTreeUpdateResponse();
        // For a cut, the source node is taken out of the outline before the paste moves the
        // component.
        if(clipboard.wasCut()){
            beforePaste(parent,element,updateResponse);
        }

        // Without an index the paste is placed by ProjectUtilities. The result reports success and
        // the new component for afterPaste.
        MoveResponse moveResponse = ProjectUtilities.pasteProjectComponent(parent, clipboard, AdminClientUIUtilities.getCurrentLanguage());
        return afterPaste(parent,moveResponse,TaskLocation.INTO,updateResponse);
    }
    
    public String pasteBefore() {
        return pasteBefore(comp);
    }
    
    /**
     * Pastes the clipboard contents into beforeElement's parent at beforeElement's position. The
     * target index is adjusted when a cut element leaves the same parent from an earlier slot.
     */
    public String pasteBefore(ProjectComponentInterface beforeElement) {
        Clipboard clipboard = UIUtilities.getClipboard();
        
        if(clipboard.isEmpty()){
            UIUtilities.addError("Clipboard is empty.");
            loadEditMenuItems();
            return getReturnPath();
        }
        
        boolean wasCut = clipboard.wasCut();
        ProjectComponentInterface parent = beforeElement.getParent();
        ProjectComponentInterface element = (ProjectComponentInterface)clipboard.getContents();
        int pastePos = parent.indexOf(element);
        int insertPos = parent.indexOf(beforeElement);
        
        // Example: children [X, Y, Z], X is cut, paste before Z; insertPos drops from 2 to 1, and
        // [Y, Z] with X inserted at 1 is [Y, X, Z]. A copy keeps the index because nothing is
        // removed.
        if(pastePos > -1 && pastePos < insertPos && wasCut){
            insertPos--;
        }
        
        ProjectTreeUpdateResponse updateResponse = new ProjectTreeUpdateResponse();
        // Only a cut removes the source node from the outline first.
        if(wasCut){
            beforePaste(beforeElement,element,updateResponse);
        }
        
        MoveResponse moveResponse = ProjectUtilities.pasteProjectComponent(parent, clipboard,insertPos,AdminClientUIUtilities.getCurrentLanguage());
        return afterPaste(parent,moveResponse,TaskLocation.BEFORE,updateResponse);
    }

    public String pasteAfter() {
        return pasteAfter(comp);
    }
    
    /**
     * Pastes after afterElement. Normally insertPos is increased by one. It is left unchanged only
     * when a cut element from the same parent sits before the target, since its removal shifts the
     * target one slot left.
     */
    public String pasteAfter(ProjectComponentInterface afterElement) {
        Clipboard clipboard = UIUtilities.getClipboard();
        if(clipboard.isEmpty()){
            UIUtilities.addError("Clipboard is empty.");
            loadEditMenuItems();
            return getReturnPath();
        }
        
        ProjectComponentInterface parent = afterElement.getParent();
        ProjectComponentInterface element = (ProjectComponentInterface)clipboard.getContents();
        boolean wasCut = clipboard.wasCut();
        int pastePos = parent.indexOf(element);
        int insertPos = parent.indexOf(afterElement);

        // Example: [X, Y, Z], cut X, paste after Y. pastePos 0 is not above insertPos 1, so
        // insertPos stays 1, and [Y, Z] with X at 1 is [Y, X, Z]. Pasting a cut Y after itself
        // also keeps 1 and leaves the order unchanged.
        if(pastePos > -1){
            if (pastePos > insertPos || !wasCut){
             insertPos++;
            }
         }else{
          insertPos++;
        }
        
        ProjectTreeUpdateResponse updateResponse = new ProjectTreeUpdateResponse();
        if(wasCut){
            beforePaste(afterElement,element,updateResponse);
        }
        
        MoveResponse moveResponse = ProjectUtilities.pasteProjectComponent(parent,clipboard,insertPos,AdminClientUIUtilities.getCurrentLanguage());
        return afterPaste(parent,moveResponse,TaskLocation.AFTER,updateResponse);
    }
    
    /**
     * Removes the clipboard element's outline node from under its current parent. This is done
     * only when it belongs to the same project object as comp and an outline form is in the
     * request.
     */
    private void beforePaste(ProjectComponentInterface host,ProjectComponentInterface child,ProjectTreeUpdateResponse projTree ){
        ProjectOutlineForm outlineForm = getOutlineForm();
        // The comparison is by reference, not by name.
        boolean sameProject = comp.getProject() == child.getProject();
        
        if(sameProject && outlineForm != null){
            outlineForm.removeNode(child.getParent(), child,projTree);
        }
        
     }

    /**
     * Finishes every paste. A successful add-on paste adds the new node at loc, comp is reloaded
     * from the session, and the edit menu is rebuilt for the current clipboard state.
     */
    private String afterPaste(ProjectComponentInterface parent,MoveResponse moveResponse, TaskLocation loc,ProjectTreeUpdateResponse projTree ){
         ProjectOutlineForm outlineForm = getOutlineForm();
         
         // The trailing true is passed only for pastes; new-element creation calls the shorter
         // overload.
         if(moveResponse.isSuccess() && addonMode && outlineForm != null){
            outlineForm.addNewNode(parent, moveResponse.getNewComponent(), loc, false, projTree,true);
         }
         
         // Only the component reference is reloaded, so the panels built earlier stay unless a
         // later request rebuilds them.
         refreshComp();
         String path = getReturnPath();
         
         // The JSON update is sent only when no error occurred in add-on mode. Outside add-on mode
         // the outline form is removed from the request instead.
         if(path == null && addonMode && outlineForm != null){
             outlineForm.handleNodeUpdate();
             projTree.addJsonToResponse();
         }else if(!addonMode){
             UIUtilities.getRequest().removeAttribute("projectOutlineForm");
         }
         
         // Rebuilt last so the paste and cut entries reflect the result of the paste.
         loadEditMenuItems();
         return path;
    }
    
    public void enable(){
        enable(comp);
    }
    
    /**
     * Only TaskContainer and Task carry a disabled flag. Other types are left unchanged but are
     * still reopened for editing. disable below follows the same rule.
     */
    public void enable(ProjectComponentInterface pci){
        if(pci instanceof TaskContainer){
            TaskContainer tc = (TaskContainer)pci;
            tc.setDisabled(false);
          }else if(pci instanceof Task){
            Task task = (Task)pci;
            task.setDisabled(false);
          }
          
         ProjectUIUtilities.prepareForEditing(pci,!addonMode);
    }
    
    public void disable(){
        disable(comp);
    }
    
    /**
     * Sets the disabled flag to true on a TaskContainer or Task and then reopens the component for
     * editing, as enable does.
     */
    public void disable(ProjectComponentInterface pci){
        if(pci instanceof TaskContainer){
          TaskContainer tc = (TaskContainer)pci;
          tc.setDisabled(true);
        }else if(pci instanceof Task){
          Task task = (Task)pci;
          task.setDisabled(true);
        }
        
        ProjectUIUtilities.prepareForEditing(pci,!addonMode);
    }
 
   /**
    * The XML view opens only after a successful commit. It receives this page's navigation rule so
    * it can return here.
    */
   public String showProjectXML(){
       updateComponent();
       if(commitChanges()){
          ProjectXMLForm pxmlForm = new ProjectXMLForm();
          // getNavigationRule gives the add-on or project designer outcome according to the mode.
          pxmlForm.setReturnOutcome(getNavigationRule());
          UIUtilities.getRequest().setAttribute("projectXMLForm", pxmlForm);
          return "showProjectXML";
       }
        
        return null;
    }
   
    /**
     * Commits, validates without showing messages, compiles the in-memory project XML, reports the
     * result and rebuilds the panels. The project is read from the session, not from this form's
     * field.
     */
    public String compileProject() {
        updateComponent();
        if(!commitChanges()){
            return null;
        }
        
        validateComponent(false);
        // The session's current project is the one compiled, and its location is passed to the
        // compiler.
        Project p = (Project) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey());
        int agentId =0;
        int agentGroupId=0;

        if(AdminClientUIUtilities.isAgentMode()){
            AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
            agentId = acs.getAgentId();
            agentGroupId = acs.getAgentGroupId();
        }
        
        com.evtenia.ga.projects.compiler.Compiler compiler = null;
        // Add-ons use the add-on compiler for the context's type. Projects use the runtime
        // compiler with the agent and agent-group ids, which stay 0 outside agent mode.
        if(addonMode){
            AddonProjectDesignerContext context = (AddonProjectDesignerContext)designerContext;
            compiler = CompilerFactory.getAddonCompiler(AdminClientUIUtilities.getCurrentLanguage(),context.getType());
        }else{
            compiler = CompilerFactory.getCompiler(CompilerType.RUNTIME, agentId, agentGroupId,
                    AdminClientUIUtilities.getCurrentPrincipal().getId(),getProjectDomain(),AdminClientUIUtilities.getCurrentLanguage());
        } 
        
        // The XML is generated from the project as currently held in memory, not read from
        // storage.
        String xml = ProjectUtilities.getProjectXML(p, AdminClientUIUtilities.getCurrentLanguage());
        compiler.compile(xml, p.getLocation());
        // Example: 3 compiler errors give one summary message carrying the location and 3, plus
        // one error per message. Those errors make getReturnPath keep the designer view.
        if(compiler.hasErrors()){
            List<Message> messages = compiler.getErrors();
            UIUtilities.addInfo(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("error.compilationFailed",AdminClientUIUtilities.getCurrentLanguage()),p.getLocation(),messages.size()));
            for (Message message : messages) {
                UIUtilities.addError(message.getSummary());
            }
        } else {
            UIUtilities.addInfo(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("info.compilationSuccessful",AdminClientUIUtilities.getCurrentLanguage()),p.getName()));
        }
        // Panels are rebuilt after compiling so the attributes match the saved component.
        loadAttributes();
        return getReturnPath();
    }
    
    /**
     * Runs the project in debug mode and opens the debugger view. It returns null when no job was
     * created, which is the case in agent mode or when the run failed.
     */
    public String debugProject() {
        job = null;
        // execute stores the job in the job field, and this method reads it afterwards.
        execute(true);
        
        if (job != null) {
            Debugger d = new Debugger(job);
            // Polls once per second, blocking this request, until the job has started or is no
            // longer running.
            while (!job.isStarted() && job.isRunning()) {
                try {
                    Thread.sleep(1000);
                } catch(InterruptedException e) {
                    LOGGER.error(e.getMessage(),e);
                }
            }
            DebugProjectForm form = new DebugProjectForm(d);
            UIUtilities.getRequest().setAttribute("debugProjectForm", form);
            // The debug view is shown without the outline form, and the debugMode flag is set for
            // it.
            UIUtilities.getRequest().removeAttribute("projectOutlineForm");
            UIUtilities.getRequest().setAttribute("debugMode",true);
            return "debugProject";
        }
        return null;
    }

    public void executeProject() {
        execute(false);
    }

    /**
     * Commits, validates, then runs the session's project. In agent mode it is submitted to the
     * agent or agent group; otherwise it is executed locally. Messages report the job number or
     * the group counts, and jobNumber is kept so the job log can be opened.
     */
    private void execute(boolean debug) {
        updateComponent();
        if(!commitChanges()){
            return;
        }
        
        validateComponent(false);
        
        Project p = ((Project) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey()));
        String projectName = p.getName();
        // The location combines the session's category path, the project name and the project's
        // domain, so the session must hold a category path.
        String categoryPath = (String) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey());
        ProjectLocation pl = new ProjectLocation(categoryPath, projectName, ((ProjectV1)p).getDomain());
        com.evtenia.ga.projects.runtime.Runtime runtime = com.evtenia.ga.projects.runtime.Runtime.getInstance();

        try {
            DefaultUserPrincipal admin = AdminClientUIUtilities.getCurrentPrincipal();
            // The run is made as the current administrator, using that principal's stored
            // credentials.
            RunUserInfo ri = new RunUserInfo(admin.getName(), admin.getPassword(), admin.getEncryptedSecretKey(), true);
            // Agent mode sends the project to the agent console's agent and agent group in
            // interactive mode.
            if(AdminClientUIUtilities.isAgentMode()){
                AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
                CallAgentProjectResponse res = runtime.submitProject(pl, ri, 5, 5,null,null,
                SubmitSourceType.ADMINISTRATOR,admin.getId(),-1,admin.getName(),
                acs.getRootCategory().getId(),acs.getAgentId(), acs.getAgentGroupId(),JobRunMode.INTERACTIVE);
                // An exception carried in the response is rethrown so the catch blocks below
                // report it.
                if(res.getException() != null){
                    throw res.getException();
                }else{
                  // A single agent returns one execution id. A group run reports successful jobs
                  // out of total jobs instead.
                  if(acs.isAgent()){
                    jobNumber = res.getExecutionId();
                    UIUtilities.addInfo(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("info.jobFinished",AdminClientUIUtilities.getCurrentLanguage()),pl,String.valueOf(jobNumber)));
                  }else{
                      UIUtilities.addInfo(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("info.jobFinishedGroup",AdminClientUIUtilities.getCurrentLanguage()),
                              res.getSuccessfulJobs(),res.getTotalJobs(),pl));
                  }
                }
             }else{    
               // Local runs return the job. In debug mode no message is added, and the job is left
               // for debugProject.
               job = runtime.executeProject(pl, ri, 5, 5,null,debug,null,SubmitSourceType.ADMINISTRATOR,admin.getId(),-1,admin.getName());
               if (!debug) {
                jobNumber = job.getJobNumber();
                UIUtilities.addInfo(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("info.jobFinished",AdminClientUIUtilities.getCurrentLanguage()),pl,String.valueOf(jobNumber)));
               }
             }  
        } catch (JobFailedException e){
            // A failed job still has a number, stored so showJobLog can open its log.
            UIUtilities.addError(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("info.jobFailed",AdminClientUIUtilities.getCurrentLanguage()),pl,String.valueOf(e.getJobNumber())));
            UIUtilities.addError(e.getMessage());
            jobNumber = e.getJobNumber();
        } catch (DAOException e){
            // jobNumber here is still the 0 set by updateComponent, since no job number was
            // obtained.
            UIUtilities.addError(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("info.jobFailed",AdminClientUIUtilities.getCurrentLanguage()),pl,String.valueOf(jobNumber)));
        }
    }

    /**
     * Encrypts the value typed next to the clicked control and stores it in the named attribute.
     * The attribute name comes from the attributeName request parameter, and every editable
     * sibling of the event component is processed.
     */
    public void encrypt(ActionEvent event){
        // findAttribute matches this name against the loaded tab panels, so it must name an
        // attribute of the current component.
        String name = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("attributeName");
        jobNumber = 0;
        UIComponent ui = event.getComponent();
        // Siblings are scanned because the input field shares a parent with the button that fired
        // the event.
        List children = ui.getParent().getChildren();
        Iterator it = children.iterator();
        EditableValueHolder pr = null;
        while (it.hasNext()) {
            Object o = it.next();
            if(o instanceof EditableValueHolder){
                pr = (EditableValueHolder) o;
                String value = (String) pr.getValue();
                try{
                    // Each sibling's value is passed to EncryptionTool, and the result is written
                    // through the descriptor's write method. When several siblings qualify, the
                    // last one written wins.
                    String encrypted = EncryptionTool.encryptPassword(value);
                    ProjectComponentAttribute pca = findAttribute(name);
                    Method m = pca.getAttributeDescriptor().getWriteMethod();
                    // Descriptor type 6 write methods take the attribute name before the value;
                    // the others take the value alone.
                    if(pca.getAttributeDescriptor().getType() == 6){
                      m.invoke(pca.getComponent(), pca.getName(), encrypted);
                    }else{
                      m.invoke(pca.getComponent(), encrypted);
                    }
                    
                    pca.setValue(encrypted);
                    setEncryptedFlag(ui,name);
                    UIUtilities.addInfo(ConfigureProjectComponentMessages.getUIString("info.encrypted",AdminClientUIUtilities.getCurrentLanguage()));
                } catch(Throwable t){
                    UIUtilities.addError(t);
                    LOGGER.error(t.getMessage(),t);
                }
            }
        }
    } 
    
    /**
     * Sets the companion flag attribute to "true". Example: name "password" looks up
     * "passwordIsEncrypted". Failures are only logged, so a missing flag attribute gives no
     * message.
     */
    private void setEncryptedFlag(UIComponent ui,String name){
       try{
          // A missing flag attribute makes findAttribute return null, and the call below then
          // fails inside the try and is logged.
          ProjectComponentAttribute pca = findAttribute(name + "IsEncrypted");
          Method m = pca.getAttributeDescriptor().getWriteMethod();
          AttributeDescriptor ad = pca.getAttributeDescriptor();
          Method m1 = ad.getWriteMethod();
          String encryptedVal = Boolean.TRUE.toString();
          if(ad.getType() == 6){
            m1.invoke(pca.getComponent(), ad.getName(),encryptedVal );
          }else{
            m.invoke(pca.getComponent(), encryptedVal);
          }
          pca.setValue(encryptedVal);
       }catch(Throwable t){    
         LOGGER.error("Error setting encrypted flag",t);
       }
    }

    /**
     * Opens the resource editor for a new resource of the requested type in the project's domain.
     * It is not available in add-on mode.
     */
    public String addResource() {
        if(addonMode){
            return null;
        }

        FacesContext fc = FacesContext.getCurrentInstance();
        Map m = fc.getExternalContext().getRequestParameterMap();
        // resourceType and addonUUID come from request parameters posted with the action.
        String resourceTypeCode = (String) m.get("resourceType");
        String addonUUID = (String)m.get("addonUUID");

        updateComponent();
        if(!commitChanges()){
            return null;
        }
        
        ResourceTypeVO rt = new ResourceTypeVO();
        rt.setCode(resourceTypeCode);
        Resource r = null;
        try{
           // The bean class named in the resource type's details is loaded and instantiated
           // reflectively. An unknown class or a failed instantiation is reported by the catch
           // blocks.
           r = (Resource)Class.forName(ResourceAPI.getTypeDetails(AdminClientUIUtilities.getAdminUserSession(),rt).getBeanClass()).newInstance();
           // Cloud connector resources are tied to the add-on identified by the posted UUID.
           if(r instanceof CloudConnectorResource ){
              CloudConnectorResource ccR = (CloudConnectorResource)r;
              ccR.setConnectorUUID(addonUUID);
           }
           
           ResourceVO resource = new ResourceVO();
           resource.setType(resourceTypeCode);
           resource.setResourceObject(r);
           // The new resource is placed in the project's domain.
           resource.setDomain(((ProjectV1)project).getDomain());
           ConfigureResourceForm form = new ConfigureResourceForm(resource, true);
           // The caller id lets the resource page return to the project designer.
           form.setCallerId("configureProject");
           UIUtilities.getRequest().setAttribute("configureResourceForm", form);
           return "configureResource";
          } catch(DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
          } catch(ClassNotFoundException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
          } catch(InstantiationException e) {
             UIUtilities.addError(e);
             LOGGER.error(e.getMessage(),e);
          } catch(IllegalAccessException e) {
             UIUtilities.addError(e);
             LOGGER.error(e.getMessage(),e);
          } catch(Throwable t){
             UIUtilities.addError(t);
             LOGGER.error(t.getMessage(),t);
          }
          
        
        return null;
    }
    
    /**
     * Depth-first search of the loaded panels. In each tab it checks the tab's attributes first,
     * then each panel bar item's attributes, and returns the first attribute whose name matches.
     * Complex attributes are searched inside, and null means no match.
     */
    private ProjectComponentAttribute findAttribute(String searchName) {
        Iterator iter = tabPanels.iterator();
        while(iter.hasNext()){
          ProjectComponentTabPanel pctp = (ProjectComponentTabPanel)iter.next();
            Iterator tabs = pctp.getTabs().iterator();
            while(tabs.hasNext()){
               ProjectComponentTab pct = (ProjectComponentTab)tabs.next();
         	   Iterator attr = pct.getAttributes().iterator();
         	   while(attr.hasNext()){
         	       ProjectComponentAttribute a = (ProjectComponentAttribute)attr.next();
                   ProjectComponentAttribute pca = findAttribute(searchName, a);
                   if(pca != null){
         	            return pca;
                   }
         	   }
             // The attr iterator variable is reused for the panel-bar item attributes.
             Iterator panelBars = pct.getPanelBars().iterator(); 
             while(panelBars.hasNext()){
        	    ProjectComponentPanelBar pcpb = (ProjectComponentPanelBar)panelBars.next();
            	Iterator tabss = pcpb.getPanelBarItems().iterator();
               while(tabss.hasNext()){
            	    ProjectComponentPanelBarItem pcpbt = (ProjectComponentPanelBarItem)tabss.next();
            	    attr = pcpbt.getAttributes().iterator();
            	    while(attr.hasNext()){
            	       ProjectComponentAttribute a = (ProjectComponentAttribute)attr.next();
                       ProjectComponentAttribute pca = findAttribute(searchName, a);
                       if(pca != null){
            	            return pca;
                       }
            	    }
                }
             }
        }
  }
   
  return null;
  }

    
    /**
     * Searches one attribute. A complex attribute checks its sub-elements recursively, then its
     * direct attributes, and its own name is never compared. A plain attribute matches by name.
     * searchName must not be null.
     */
    private ProjectComponentAttribute findAttribute(String searchName,ProjectComponentAttribute ppca){
      if(ppca instanceof ComplexProjectComponentAttribute){
        ComplexProjectComponentAttribute cppca = (ComplexProjectComponentAttribute)ppca;
        List subElements = cppca.getSubElements();
        Iterator iter = subElements.iterator();
        while(iter.hasNext()){
          ProjectComponentAttribute pca = findAttribute(searchName,(ProjectComponentAttribute)iter.next());
          if(pca != null){
            return pca;
          }
        }
        // Direct attributes are checked only after every sub-element came back empty.
        Iterator ii = cppca.getAttributes().iterator();
        while(ii.hasNext()){
          ProjectComponentAttribute apca = (ProjectComponentAttribute)ii.next();
          if(searchName.equals(apca.getName())){
            return apca;
          }
        }
     }else{
       // The search name is the receiver of equals, so an attribute with a null name simply does
       // not match.
       if(searchName.equals(ppca.getName())){
            return ppca;
       }
    }
    
    return null;
  }

    /**
     * Resets the job number and drops the outline form from the request. The one-argument overload
     * below also resets the job number.
     */
    public void updateComponent() {
        updateComponent(true);
    }
    
    public void updateComponent(boolean removeOutline) {
        updateComponent(true, removeOutline);
    }
    
    /**
     * Collects the top-level attributes of every tab and panel bar item, in the order
     * findAttribute searches. With complexOnly, only attributes whose descriptor is a
     * ComplexElementDescriptor are kept. Attributes nested in complex attributes are not
     * collected; updateAttribute and validateComponent reach them.
     */
    private List<ProjectComponentAttribute> getAttributes(boolean complexOnly){
        List<ProjectComponentAttribute> attributes = new ArrayList<ProjectComponentAttribute>();
        Iterator iter = tabPanels.iterator();
        while(iter.hasNext()){
          ProjectComponentTabPanel pctp = (ProjectComponentTabPanel)iter.next();
            Iterator tabs = pctp.getTabs().iterator();
            while(tabs.hasNext()){
               ProjectComponentTab pct = (ProjectComponentTab)tabs.next();
               
               // Tab attributes are collected first, then the panel bar attributes, the same order
               // used by findAttribute.
               if(complexOnly){
                   Iterator attr = pct.getAttributes().iterator();
                   while(attr.hasNext()){
                       ProjectComponentAttribute a = (ProjectComponentAttribute)attr.next();
                       AttributeDescriptor ad = a.getAttributeDescriptor();
                       if(ad instanceof ComplexElementDescriptor){
                           attributes.add(a);
                       }
                   }
             } else {
                 attributes.addAll(pct.getAttributes()); 
               }
               
               Iterator panelBars = pct.getPanelBars().iterator(); 
               while(panelBars.hasNext()){
                   ProjectComponentPanelBar pcpb = (ProjectComponentPanelBar)panelBars.next();
                   Iterator tabss = pcpb.getPanelBarItems().iterator();
                   
                   while(tabss.hasNext()){
                       ProjectComponentPanelBarItem pcpbt = (ProjectComponentPanelBarItem)tabss.next();
                       if(complexOnly){
                           Iterator attr = pcpbt.getAttributes().iterator();
                           while(attr.hasNext()){
                               ProjectComponentAttribute a = (ProjectComponentAttribute)attr.next();
                               AttributeDescriptor ad = a.getAttributeDescriptor();
                               if(ad instanceof ComplexElementDescriptor){
                                   attributes.add(a);
                               }
                           }
                       } else {
                           attributes.addAll(pcpbt.getAttributes());
                       }
                   }
               }
        }
    }
      return attributes;
    }
    
    /**
     * Writes every collected attribute value into comp. The first exception stops the loop and is
     * reported, so the attributes processed before it stay written and the later ones are skipped.
     */
    public void updateComponent(boolean resetJobNumber, boolean removeOutline) {
        if(resetJobNumber){
          jobNumber = 0;
        }
        
        try{
            // The list is built from tabPanels, which loadAttributes must have filled.
            List<ProjectComponentAttribute> attributes = getAttributes(false);
            Iterator ii = attributes.iterator();
            while(ii.hasNext()){
              ProjectComponentAttribute a = (ProjectComponentAttribute)ii.next();
              updateAttribute(a,comp,0);
            }
            
            // Removing the outline form makes later getOutlineForm calls in the same request
            // return null.
            if(removeOutline){
                UIUtilities.getRequest().removeAttribute("projectOutlineForm");
            }
          } catch(InvocationTargetException e) {
             // Exceptions from a write method are reported through their cause when one is
             // present.
             Throwable e2 = e.getCause();
             if(e2 != null) {
                 UIUtilities.addError(e2);
                 LOGGER.error(e2.getMessage(),e2);
             } else {
                 UIUtilities.addError(e);
                 LOGGER.error(e.getMessage(),e);
             }
          } catch(Throwable e) {
              UIUtilities.addError(e);
              LOGGER.error(e.getMessage(),e);
          }
    }
    
    /**
     * Writes one attribute's value into target through its descriptor. Empty strings become null.
     * Complex attributes write each sub-element row into that row's own component, passing a
     * column index. Descriptor types 2 and 3 also keep a matching child element or text element in
     * step with the value.
     */
    private void updateAttribute(ProjectComponentAttribute pca, ProjectComponentInterface target,int col) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
          String attrVal = pca.getValue();
          // XML comment text may not contain "--" or end with "-" (an XML rule). The text is
          // rewritten and an error is added, so the designer view stays. Example: "a--b-" becomes
          // "a__b_". The test uses comp, not target.
          if(isComment() && (attrVal.indexOf("--") >= 0 || attrVal.endsWith("-"))){
              UIUtilities.addError(ConfigureProjectComponentMessages.getUIString("error.invalidCommentText",AdminClientUIUtilities.getCurrentLanguage()));
              attrVal =  attrVal.replaceAll("\\-\\-","__").replaceFirst("\\-$","_");
          }
          
          // An empty value becomes null, so setters and child elements never receive "".
          if(attrVal != null && attrVal.length() < 1){
              attrVal = null;
          }

        AttributeDescriptor ad = pca.getAttributeDescriptor();
        // Type 6 write methods receive the attribute name and the value, type 7 write methods
        // receive the value and the column, and all others receive only the value.
        if(ad.isWritable()){
              Method m = ad.getWriteMethod();
              if(ad.getType() == 6){
                m.invoke(target, ad.getName(), attrVal);
              } else if(ad.getType() == 7){
                m.invoke(target, attrVal,col);
              }else{
                m.invoke(target, attrVal);
              }
         }else if(ad.getFieldType().equals("complexElement")){
            // A complex field with no write method of its own writes each sub-element row. col
            // starts at 0, rises by one per attribute of the row and returns to 0 for the next
            // row; for example, a row with a and b passes columns 0 and 1.
            Iterator iter = ((ComplexProjectComponentAttribute)pca).getSubElements().iterator();
            while(iter.hasNext()){
              Iterator attrsI = ((ComplexProjectComponentAttribute)iter.next()).getAttributes().iterator();
              while(attrsI.hasNext()){
                  ProjectComponentAttribute pca1 = (ProjectComponentAttribute)attrsI.next();
                  updateAttribute(pca1, pca1.getComponent(),col++);
              }
              // Resetting after each row makes every row number its columns from 0.
              col=0;
            }
        }
          
        // This check is independent of the write above. A type 2 attribute keeps a child simple
        // element named after the attribute, creating it when it is missing.
        if(ad.getType() == 2){
             SimpleElement e = target.findSimpleElement(ad.getName());
             if(e == null){
               e = new SimpleElement(target,ad.getName(),attrVal);
               target.addChild(e);
            }else{
                e.setValue(attrVal);
           }
        }else if(ad.getType() == 3 && !isComment() ){
          // Type 3 keeps the target's single text element. It is created only for a non-null
          // value, updated for a non-null value, and removed when the value is null. Comments are
          // skipped.
          TextElement te = target.findTextElement();
          if(te == null){
            if(attrVal != null){
              te = new TextElement(target,attrVal);
              target.addChild(te);
            }
          }else{
            if(attrVal != null){
              te.setText(attrVal);
            }else{
              target.removeChild(te);
            }
          }
        }
    }
    
    public void validateComponent(boolean showMessages){
        validateComponent(showMessages, false);
    }

    /**
     * Collects validation messages from comp and from the component of every sub-element in its
     * complex attributes, then shows them on the page or queues them in the session. Nothing is
     * returned, so callers continue whatever the result.
     */
    public void validateComponent(boolean showMessages, boolean toSession){
        List descriptions = new ArrayList();
        
        // A ValidationException contributes its messages and is not rethrown.
        try {
          comp.validateAttributes();
        } catch (ValidationException valE)
        {
           descriptions.addAll(valE.getMessages());
        }
 
       // Only complex attributes are revisited, because their sub-elements have their own
       // components that comp's validation does not cover.
       List<ProjectComponentAttribute> complexAttributes = getAttributes(true);
       Iterator iter = complexAttributes.iterator();
       while(iter.hasNext()){
            ProjectComponentAttribute pcaList = (ProjectComponentAttribute)iter.next();
            // The cast holds because getAttributes(true) keeps only attributes with complex
            // descriptors.
            Iterator complexIter = ((ComplexProjectComponentAttribute)pcaList).getSubElements().iterator();
            while(complexIter.hasNext()){
                ProjectComponentAttribute pca =(ProjectComponentAttribute)complexIter.next();
                try {
                    pca.getComponent().validateAttributes();
                } catch (ValidationException contE){
                  descriptions.addAll(contE.getMessages());
                }
             }
       }      

        // Messages are dropped when showMessages is false, which the compile, execute and upgrade
        // paths use.
        if(showMessages && descriptions.size() > 0){
            if(toSession){
                SaveHandlerUtilities.addMessagesToSession(descriptions);
            }else{
                UIUtilities.addMessages(descriptions);
            }
        }
    }
    
    /**
     * Same as getReturnPath(true): on errors the designer form is also re-rendered.
     */
    public String getReturnPath() {
        return getReturnPath(true);
    }

    /**
     * Returns the designer outcome when an error or fatal message exists in this request, and null
     * otherwise. Add-on callers treat null as "no errors" and then send the outline JSON.
     */
    public String getReturnPath(boolean refresh){
        // Severities order INFO < WARN < ERROR < FATAL, so the comparison below is true for ERROR
        // and FATAL. Example: with only an info message, sev is INFO and null is returned.
        FacesMessage.Severity sev = FacesContext.getCurrentInstance().getMaximumSeverity();
        // on errors, refresh the designer form and stay on the designer view
        if(sev != null && FacesMessage.SEVERITY_ERROR.compareTo(sev) <= 0) {
            if(refresh){
              UIUtilities.update("projectDesignerForm");
            }
            
            // The outcome is the designer view for the current mode, matching getNavigationRule.
            if(addonMode){
                return "configureCloudConnector";
            }
            
            return "configureProject"; 
        }
        return null;
    }

    /**
     * Persists the project or add-on when changes are pending. With no changes it returns true
     * without checking the lock. Otherwise it needs write access, a valid name of at most 50
     * characters and a description of at most 512, and it clears changesMade only when the save
     * succeeds.
     */
    private boolean commitChanges(){
        if(!changesMade){
            return true;
        }
        
        // hasWriteLock adds its own error message, so this path only returns false.
        if(!hasWriteLock()){
            return false;
        }
    
        String projName = project.getName();
        // Example: a valid 51-character name passes isValidName but fails the length check and
        // reports the "too long" error.
        if(!StringUtilities.isEmpty(projName) && ProjectUtilities.isValidName(projName)){
            if(projName.length() > 50){
               UIUtilities.addError(ConfigureProjectComponentMessages.getUIString("error.invalidProjectNameTooLong",AdminClientUIUtilities.getCurrentLanguage()));
               return false;
            }
        }else{
            UIUtilities.addError(ConfigureProjectComponentMessages.getUIString("error.invalidProjectName",AdminClientUIUtilities.getCurrentLanguage()));
            return false;
        }

        String description = project.getDescription();
        // A null description is accepted; only its length is limited.
        if(description != null && description.length() > 512){
            UIUtilities.addError(ConfigureProjectComponentMessages.getUIString("error.projectDescription",AdminClientUIUtilities.getCurrentLanguage()));
            return false;
        }
        
        boolean ok = false;
        
        // Projects are saved under the session's project id and category, and the category's
        // domain becomes the project's domain.
        if(!addonMode){
          HttpSession session = UIUtilities.getSession();
          // The session must hold the project id here, or the unboxing throws a
          // NullPointerException.
          int projectId = ((Integer) session.getAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey())).intValue();
          CategoryVO category = (CategoryVO) session.getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
          ProjectVO projVO = new ProjectVO();
          projVO.setId(projectId);
          projVO.setCategoryId(category.getId());
          projVO.setName(projName);
          projVO.setDescription(description);
          projVO.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
          projVO.setDomain(category.getDomain());
          ok = saveProject(projVO,project);
        }else{
         // Add-ons are saved as cloud-connector add-ons under the add-on id posted with the page.
         AddonBE addonBE = new AddonBE();
         addonBE.setAddonType(AddonType.CLOUD_CONNECTOR);
         addonBE.setId(addonId);
         addonBE.setName(projName);
         addonBE.setDescription(description);
         addonBE.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
         ok = saveAddon(addonBE,project);
        }
        
        // A failed save leaves changesMade set, so the next commit tries again.
        if(ok) {
            changesMade = false;
            UIUtilities.addInfo(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("info.saved",AdminClientUIUtilities.getCurrentLanguage()),projName));
            return true;
        }
        
        return false;
    }
    
     /**
      * Updates the project through ProjectAPI. Outside agent mode, when the name changed, the
      * project file is renamed to the location computed for the new name, and the project is then
      * written to file.
      */
     private boolean saveProject(ProjectVO projectVO,Project project){
         try{
             ProjectAPI.update(AdminClientUIUtilities.getAdminUserSession(),projectVO, project,AdminClientUIUtilities.isAgentMode());
             if(!AdminClientUIUtilities.isAgentMode()){
                 // originalProjectName moves to the new name only after a successful rename, so a
                 // failed rename is retried from the old file next time.
                 if(!project.getName().equals(originalProjectName)){
                     File currentProject = ProjectUIUtilities.computeProjectAbsoluteLocation(originalProjectName);
                     File newLoc = ProjectUIUtilities.computeProjectAbsoluteLocation(project.getName());
                     // File.renameTo returns false instead of throwing, so that case is reported
                     // here and the method returns false.
                     if(currentProject.renameTo(newLoc)){
                         project.setLocation(newLoc.getPath()) ;
                         //set new name
                         originalProjectName = project.getName();
                     }else{
                          UIUtilities.addError(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("error.projectFileRenameFailed",AdminClientUIUtilities.getCurrentLanguage()),currentProject,newLoc));
                          return false;
                     }
                 }
                 // The project location already points at the new file when it is written.
                 ProjectUIUtilities.saveProjectToFile();
             }
             return true;     
         }catch(DataIntegrityException die){
             // Data integrity failures get a localised message and are not logged.
             UIUtilities.addError(ConfigureProjectComponentMessages.getUIString("error.dataIntegrity",AdminClientUIUtilities.getCurrentLanguage()));
         }catch(Throwable t){
             UIUtilities.addError(t);
             LOGGER.error(t.getMessage(),t);
         }
         
          return false;
     }
    
     /**
      * Only DAOException is caught here. Any other exception from saveAddon propagates to the
      * caller.
      */
     private boolean saveAddon(AddonBE be,Project p){
        try{
         AddonAPI.saveAddon(be, (AddonProject)p, AdminClientUIUtilities.getAdminUserSession());
        }catch(DAOException e){
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
            return false;
        }
        
       return true;
     }
    
    /**
     * Each of these tests the runtime type of comp, or of the given component in the one-argument
     * forms. The menus, the comment rule and the page use them.
     */
    public boolean isProject(){
        return comp instanceof Project;
    }
    
    public boolean isProject(ProjectComponent pc){
        return pc instanceof Project;
    }
    
    public boolean isModule(){
        return comp instanceof Module;
    }
    
    public boolean isModule(ProjectComponent pc){
        return pc instanceof Module;
    }

    public boolean isTask(){
        return comp instanceof Task;
    }
    
    public boolean isTask(ProjectComponent pc){
        return pc instanceof Task;
    }
    
    public boolean isVariable(){
        return comp instanceof Variable;
    }
    
    public boolean isVariable(ProjectComponent pc){
        return pc instanceof Variable;
    }
    
    public boolean isImportElement(){
        return comp instanceof ImportElement;
    }
    
    public boolean isImportElement(ProjectComponent pc){
        return pc instanceof ImportElement;
    }
    
    public boolean isComment(){
        return comp instanceof XMLCommentElement;
    }
    
    public boolean isComment(ProjectComponent pc){
        return pc instanceof XMLCommentElement;
    }
    
    public boolean isTaskContainer(){
        return (comp instanceof TaskContainer);
    }
    
    public boolean isElse(){
        return comp instanceof Else;
    }
    
    public long getJobNumber() {
        return jobNumber;
    }
    
    public void setJobNumber(long jn){
        jobNumber = jn;
    }

    /**
     * Loads the job stored in jobNumber and opens its log. The caller view id lets the log page
     * return to the right designer.
     */
    public String showJobLog(){
        JobVO job = new JobVO();
        // When no job has run, jobNumber is 0, and the lookup is made with that id.
        job.setId(jobNumber);
        try{
            job = JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), job);
            JobLogForm form = new JobLogForm(job);
            
            if(addonMode){
                form.setCallerViewId("configureCloudConnector");
            }else{
                form.setCallerViewId("configureProject");
            }
            UIUtilities.getRequest().setAttribute("jobLogForm",form);
            return "jobLog";
        }catch(DAOException e){
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
        }
        
        return null;
    }
    
    /**
     * Addons are not guarded by the project locker: the add-on id the page posts must still be the
     * session's current one (viewing or editing another add-on replaces it). Ordinary projects need
     * this session to hold the lock on the current project id.
     */
    private boolean hasWriteLock() {
        int projectId = ((Integer) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey())).intValue();
        ProjectLocker instance = ProjectLocker.getInstance();
        // In add-on mode the lock is the id match itself. Example: the page posted add-on 12 but
        // the session now holds 15, so the save is refused.
        if (addonMode ? projectId != addonId : !instance.isLocked(projectId, UIUtilities.getSession().getId())) {
            UIUtilities.addError(ConfigureProjectComponentMessages.getUIString("error.noWriteLock",AdminClientUIUtilities.getCurrentLanguage()));
            return false;
        } else {
            return true;
        }
    }
    
    public String getProjectVersion(){
        return project.getVersion();
    }
    
    /**
     * Projects at version "1.0" get the older variable popup, and every other version gets the
     * expression builder.
     */
    public String getProjectPopup(){
        if(project.getVersion().equals("1.0")){
           return "varPopup";
        }
        
        return "ExpressionBuilderModal";
    }

    /**
     * Calls loadVariables first so the model always wraps the current sorted list.
     */
    public VariableDataModel getVariablesModel() {
        loadVariables();
        return variablesModel;
    }
    
    /**
     * Commits and compiles the stored project XML. When compilation succeeds, it opens the upgrade
     * view with the project's stored details; compilation errors keep the designer view.
     */
    public String upgradeProject(){
        // The id is read before commit and is used both to read the stored XML in agent mode and
        // to load the project details.
        int projectId = ((Integer) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey())).intValue();
        updateComponent();
        
        if(!commitChanges()){
            return null;
        }
        
        validateComponent(false);
        Project p = (Project) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey());
        int agentId = 0;
        int agentGroupId = 0;
        if (AdminClientUIUtilities.isAgentMode()) {
            AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
            agentId = acs.getAgentId();
            agentGroupId = acs.getAgentGroupId();
        }
        
        com.evtenia.ga.projects.compiler.Compiler compiler = null;
        
        if(addonMode){
            AddonProjectDesignerContext context = (AddonProjectDesignerContext)designerContext;
            compiler = CompilerFactory.getAddonCompiler(AdminClientUIUtilities.getCurrentLanguage(),context.getType());
        }else{
            compiler = CompilerFactory.getCompiler(CompilerType.RUNTIME, agentId, agentGroupId,
                    AdminClientUIUtilities.getCurrentPrincipal().getId(),getProjectDomain(),AdminClientUIUtilities.getCurrentLanguage());
        } 
        
        String xml = null;

        // Unlike compileProject, the XML comes from storage: from the project file outside agent
        // mode, and by id through ProjectAPI in agent mode.
        if (!AdminClientUIUtilities.isAgentMode()) {
            xml = ProjectAPI.getProjectXML(new File(p.getLocation()));
        } else {
            xml = ProjectAPI.getProjectXML(projectId);
        }
        
        // The session project's location is passed along with the XML.
        compiler.compile(xml, p.getLocation());
        
        if(compiler.hasErrors()){
            List<Message> messages = compiler.getErrors();
            UIUtilities.addInfo(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("error.unableToUpgrade",AdminClientUIUtilities.getCurrentLanguage()),p.getLocation(),messages.size()));
            for (Message message : messages) {
                UIUtilities.addError(message.getSummary());
            }
            return getReturnPath();
        } else {
            UIUtilities.addInfo(MessageFormat.format(ConfigureProjectComponentMessages.getUIString("info.compilationSuccessful",AdminClientUIUtilities.getCurrentLanguage()),p.getName()));
        }
        
        // A failure to load the details is reported, and the designer view is kept.
        try{
	        // get details for the project
	        ProjectVO currProject = new ProjectVO();
	        currProject.setId(projectId);
	        currProject = ProjectAPI.getDetails(currProject);
        
            // The upgrade form receives both the stored record and the in-memory project.
            UpgradeProjectForm form = new UpgradeProjectForm(currProject, p);
	        UIUtilities.getRequest().setAttribute("upgradeProjectForm", form);
        } catch(DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(),e);
            return getReturnPath();
        }
        
        return "upgradeProject";
    }
    
    /**
     * Each prepare method below writes the posted values into the model first, so the dialog sees
     * the attributes the user just typed.
     */
    public void prepareLocalProjectBrowser(){
        updateComponent(!addonMode);
        // Browser settings go into the session for the dialog to read. This requires a ProjectV1
        // with a domain.
        ProjectBrowserSettings pbSettings = new ProjectBrowserSettings(false,((ProjectV1)project).getDomain().getId());
        UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), pbSettings);
        DialogUtils.showProjectBrowseDialog(pbSettings);
    }
    
    /**
     * The session's component must itself be a CallAgentProjectTask. Its agent attribute limits
     * the browser to that agent. The group variant below does the same for a
     * CallAgentGroupProjectTask.
     */
    public void prepareAgentProjectBrowser(){
        updateComponent(!addonMode);
        Task task = findCurrentTask();
        // findCurrentTask returns null for a non-task, and the attribute read then fails.
        CallAgentProjectTask addr = (CallAgentProjectTask)task;
        String agentClause = addr.getAgentAttribute();
        ProjectBrowserSettings pbSettings = new ProjectBrowserSettings(agentClause, AgentType.AGENT,((ProjectV1)project).getDomain().getId());
        UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), pbSettings);
        DialogUtils.showProjectBrowseDialog(pbSettings);
    }
    
    public void prepareAgentGroupProjectBrowser() {
        updateComponent(!addonMode);
        Task task = findCurrentTask();
        CallAgentGroupProjectTask addr = (CallAgentGroupProjectTask)task;
        String agentGroupClause = addr.getAgentGroupAttribute();
        ProjectBrowserSettings pbSettings = new ProjectBrowserSettings(agentGroupClause, AgentType.AGENT_GROUP,((ProjectV1)project).getDomain().getId());
        UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), pbSettings);
        DialogUtils.showProjectBrowseDialog(pbSettings);
    }
   
    /**
     * Opens the FTP-family browser for a field inside an FTP task. The resource and protocol come
     * from the nearest Task ancestor, not from the selected component itself.
     */
    public void prepareFTPBrowser(ProjectComponentAttribute pca){
        updateComponent(!addonMode);
        // The nearest ancestor Task must be an AbstractFTPTask for this cast.
        String resourceIdStr = findFTPTaskResource();
        // The protocol is "ftps", "ssh" or "ftp", with the first matching check winning, and null
        // for other task types.
        String schema = findParentTaskType();
        boolean files = true;
        // Directory fields and the fileset attribute choose folders. Every other field chooses
        // files.
        if(pca.getAttributeDescriptor().getFieldType().equalsIgnoreCase("ftpDirectory")){
           files = false;
        } else if (pca.getName().equals(FILESET_ATTRIBUTE_NAME)) {
            files = false;
        } 
        
        // Agent ids stay 0 outside agent mode, as in the other browsers.
        int agentId = 0;
        int agentGroupId = 0;
        if(AdminClientUIUtilities.isAgentMode()){
           AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
           agentId = acs.getAgentId();
           agentGroupId = acs.getAgentGroupId();
        }
        int domainId =  ((ProjectV1)project).getDomain().getId();
        DialogUtils.showFTPBrowserDialog(schema,resourceIdStr, files,domainId,agentId,agentGroupId);
    }
    
    /**
     * The S3 resource comes from the nearest S3Task ancestor. Only s3Directory fields switch the
     * dialog to folders.
     */
    public void prepareS3Browser(ProjectComponentAttribute pca){
        updateComponent(!addonMode);
        String resourceIdStr = findS3TaskResource();
        boolean files = true;
        if(pca.getAttributeDescriptor().getFieldType().equalsIgnoreCase("s3Directory")){
           files = false;
        } 
        int domainId =  ((ProjectV1)project).getDomain().getId();
        DialogUtils.showS3BrowserDialog(resourceIdStr, files,domainId);
    }
    
    /**
     * Chooses the GHTTPS dialog by field: directory fields and fileset pick folders, ghttpsFile
     * picks files, and anything else allows both.
     */
    public void prepareGHTTPSBrowser(ProjectComponentAttribute pca){
        updateComponent(!addonMode);
        String resourceIdStr = findGHTTPSTaskResource();
        
        if(pca.getAttributeDescriptor().getFieldType().equalsIgnoreCase("ghttpsDirectory") 
            || pca.getName().equals(FILESET_ATTRIBUTE_NAME)){
            // The domain is passed so the dialog can find the resource in the project's domain.
            DialogUtils.showGHTTPSFolderDialog(resourceIdStr, ((ProjectV1)project).getDomain().getId());
        }else if(pca.getAttributeDescriptor().getFieldType().equalsIgnoreCase("ghttpsFile")){
            DialogUtils.showGHTTPSFileDialog(resourceIdStr,((ProjectV1)project).getDomain().getId());
        }else{
            DialogUtils.showGHTTPSFileFolderDialog(resourceIdStr,((ProjectV1)project).getDomain().getId());
        }
    }

    /**
     * Same field rules as the GHTTPS browser, plus the agent ids used in agent mode.
     */
    public void prepareGoFastBrowser(ProjectComponentAttribute pca){
        updateComponent(!addonMode);
        String resourceIdStr = findGoFastTaskResource();
        
        int agentId = 0;
        int agentGroupId = 0;
        if(AdminClientUIUtilities.isAgentMode()){
           AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
           agentId = acs.getAgentId();
           agentGroupId = acs.getAgentGroupId();
        }

        // The fileset attribute chooses folders whatever its field type.
        if(pca.getAttributeDescriptor().getFieldType().equalsIgnoreCase("gofastDirectory") || pca.getName().equals(FILESET_ATTRIBUTE_NAME)){
            DialogUtils.showGoFastFolderDialog(resourceIdStr, ((ProjectV1)project).getDomain().getId(),agentId,agentGroupId);
        }else if(pca.getAttributeDescriptor().getFieldType().equalsIgnoreCase("gofastFile")){
            DialogUtils.showGoFastFileDialog(resourceIdStr,((ProjectV1)project).getDomain().getId(),agentId,agentGroupId);
        }else{
            DialogUtils.showGoFastFileFolderDialog(resourceIdStr,((ProjectV1)project).getDomain().getId(),agentId,agentGroupId);
        }
        
    }
    
    /**
     * Resource, domain and agent ids are gathered, and the chooser type comes from
     * getFileCatalystFormType.
     */
    public void prepareFileCatalystBrowser(ProjectComponentAttribute pca){
        updateComponent(!addonMode);
        String resourceIdStr = findFileCatalystTaskResource();

        int agentId = 0;
        int agentGroupId = 0;
        int domainId = ((ProjectV1)project).getDomain().getId();
        if(AdminClientUIUtilities.isAgentMode()){
           AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
           agentId = acs.getAgentId();
           agentGroupId = acs.getAgentGroupId();
        }
        // See the next method for how the field type maps to the chooser type.
        ChooserFormFileType formType = getFileCatalystFormType(pca);

        DialogUtils.showFileCatalystDialog(resourceIdStr, agentId,agentGroupId, domainId, formType);
    }

    /**
     * Maps the field to a chooser type. The fileset attribute is always a directory; otherwise the
     * three FileCatalyst field types map directly, and an unknown type falls back to FILE.
     * Example: "filecatalystFileOrDirectory" gives FILE_OR_DIRECTORY.
     */
    private ChooserFormFileType getFileCatalystFormType(ProjectComponentAttribute pca) {
        if (pca.getName().equals(FILESET_ATTRIBUTE_NAME)) {
            return ChooserFormFileType.DIRECTORY;
        }
        
        ChooserFormFileType chooserFormType;
        switch (pca.getAttributeDescriptor().getFieldType()) {
            case "filecatalystFile":
                chooserFormType = ChooserFormFileType.FILE;
                break;
            case "filecatalystDirectory":
                chooserFormType = ChooserFormFileType.DIRECTORY;
                break;
            case "filecatalystFileOrDirectory":
                chooserFormType = ChooserFormFileType.FILE_OR_DIRECTORY;
                break;
            // Any other field type is treated as a file choice.
            default:
                chooserFormType = ChooserFormFileType.FILE;
                break;
        }
        return chooserFormType;
    }
    
    /**
     * Never true in add-on mode. It needs the execute action on the session's category and the
     * category execute action in the project's domain.
     */
    public boolean isExecuteAllowed(){
        CategoryVO category = (CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
        // Evaluation stops at !addonMode, so add-on projects never reach the ProjectV1 cast.
        return !addonMode && 
            AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTS_EXECUTE,category) &&
            AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_EXECUTE, ((ProjectV1)project).getDomain());
    }
    
    /**
     * Debugging also requires being outside agent mode, where execute can return a job to debug.
     */
    public boolean isDebugAllowed(){
        return  !AdminClientUIUtilities.isAgentMode() && isExecuteAllowed();
    }
    
    /**
     * Viewing needs neither add-on mode nor agent mode, plus view rights on the category and
     * manage rights in the project's domain.
     */
    public boolean isViewAllowed(){
      CategoryVO category = (CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
      return  !addonMode && !AdminClientUIUtilities.isAgentMode() && 
              AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTS_VIEW,category) &&
              AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, ((ProjectV1)project).getDomain());
    }
    
    /**
     * Checked against getProjectDomain, which is null for add-on projects. The JDBC wizard check
     * below works the same way.
     */
    public boolean isSqlWizardAllowed(){
        return  AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.SQLWIZARD_USE, getProjectDomain());
    }
    
    public boolean isJdbcWizardAllowed(){
        return  AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JDBCWIZARD_USE, getProjectDomain());
    }
    
    /**
     * Only pgpSecretKey fields open the secret-key dialog. pgpPublicKey and any other field open
     * the public-key dialog.
     */
    public void preparePGPKeyBrowser(ProjectComponentAttribute pca){
        updateComponent(!addonMode);
        String resourceIdStr = findPGPTaskResource();
        
        // The key ring resource comes from findPGPTaskResource, which returns "" when no PGP task
        // is found.
        if(pca.getAttributeDescriptor().getFieldType().equalsIgnoreCase("pgpPublicKey")){
            DialogUtils.showPGPPublicKeyDialog(resourceIdStr, ((ProjectV1)project).getDomain().getId());
        }else if(pca.getAttributeDescriptor().getFieldType().equalsIgnoreCase("pgpSecretKey")){
            DialogUtils.showPGPSecretKeyDialog(resourceIdStr,((ProjectV1)project).getDomain().getId());
        }else{
            DialogUtils.showPGPPublicKeyDialog(resourceIdStr,((ProjectV1)project).getDomain().getId());
        }
      }
    
    /**
     * Failures here are logged with a fixed message only, without the exception. The private-key
     * chooser below is handled the same way.
     */
    public void prepareX509CertificateBrowser(){
        updateComponent(!addonMode);
        try {
            DialogUtils.showX509CertificateChooser();
        } catch (Exception e) {
            // Nothing is shown to the user when this fails.
            LOGGER.error("Error preparing X509 Certificate Browser");
        }
    }

    public void prepareX509PrivateKeyBrowser(){
        updateComponent(!addonMode);
        try {
            DialogUtils.showX509PrivateKeyChooser();
        } catch (Exception e) {
            LOGGER.error("Error preparing X509 Private Key Browser");
        }
    }

    public void prepareJDBCUrlBrowser(){
        updateComponent(!addonMode);
        DialogUtils.showJDBCUrlDialog();
    }
    
    /**
     * Opens the data mapper for a MappedComponent. Existing connections are refreshed, the
     * configuration's zones are added, and each configured container type is topped up with copies
     * until the map holds its minimum count; any other component type gets an error.
     */
    public void prepareDataMapper(ProjectComponentAttribute pca){
        updateComponent(!addonMode);
        
        // The check is on the attribute's own component, not on comp.
        if(pca.getComponent() instanceof MappedComponent){
            MappedComponent tsk = (MappedComponent)pca.getComponent();
            DataMap map = tsk.getMap();
            
            //update references to be sure
            if(map.getConnections().size() > 0){
                // Connections are refreshed only when the map already has some.
                tsk.updateConnections(map);
            }

            DataMapConfiguration config = DataMapConfiguration.getConfiguration(tsk,tsk.getMapperType(),AdminClientUIUtilities.getCurrentLanguage());
            
            // Every configured zone is added on each opening, and the map's addZone decides what
            // happens with zones it already holds.
            for (MapZone zone : config.getZones()) {
                map.addZone(zone);
            }
            
            // For each configured container, the existing containers with the same category,
            // direction and template id are counted.
            for (MapContainer cont : config.getContainers()) { 
                Category cat = cont.getCategory();
                Direction dir = cont.getDirection();
                int check = 0;
                
                Iterator iter = map.getContainers().iterator();
                while (iter.hasNext()) {
                    MapContainer container = (MapContainer)iter.next();
                    // Category and direction are compared by reference, and the template id by
                    // equals.
                    if(cat == container.getCategory() && dir == container.getDirection() && container.getTemplateId().equals(cont.getTemplateId())){
                        check++;
                    }
                }
                
                // Example: minRequired 2 with one matching container adds one copy, and with 2 or
                // more it adds none.
                while(check < cont.getMinRequired()) {
                    map.addContainer(cont.copy());
                    check++;
                }
                
            }
            
            // The dialog receives the map together with its configuration and the component's
            // mapper type.
            DataUIMap dataMap = new DataUIMap(map,config);
            DialogUtils.showDataMapper(dataMap,tsk.getMapperType());
        }else{
            UIUtilities.addError("Task must implement com.evtenia.ga.project.MappedTask");
        }
   }
    
    /**
     * The SQL resource comes from the nearest SQLTask ancestor, and the wizard opens in the
     * project's domain.
     */
    public void prepareSQLWizard(){
        updateComponent(!addonMode);
        String resourceIdStr = findSQLTaskResource();
        int domainId =  ((ProjectV1)project).getDomain().getId();
        DialogUtils.showSQLWizardDialog(resourceIdStr,domainId);
    }

    /**
     * The SOAP resource comes from comp when it is a SOAPTask, otherwise from the nearest ancestor
     * task.
     */
    public void prepareSOAPWizard() {
        updateComponent(!addonMode);
        String resourceIdStr = findSOAPTaskResource();
        int agentId = 0;
        int agentGroupId = 0;
        if (AdminClientUIUtilities.isAgentMode()) {
            AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
            agentId = acs.getAgentId();
            agentGroupId = acs.getAgentGroupId();
        }
        // Add-on mode passes -1 as the domain id. Projects use their domain context.
        int domainId = -1;
        if (!addonMode) {
            domainId = project.getDomainContext().getId();
        }
        DialogUtils.showSOAPWizardDialog(resourceIdStr,domainId,agentId, agentGroupId);
    }
    
    /**
     * Returns the protocol code from the nearest ancestor task: the first matching check wins, and
     * null means it is not an FTP-family task.
     */
    private String findParentTaskType(){
        Task t = findParentTask();
        if(t instanceof FTPSTask){
            return "ftps";
        }else if(t instanceof SFTPTask){
            return "ssh";
        }else if(t instanceof FTPTask){
            return "ftp";
        }
        
        return null;
    }
    
    /**
     * Each of these helpers casts the nearest ancestor task to its type. When there is no such
     * ancestor or it is a different type, the cast or the call fails.
     */
    private String findFTPTaskResource() {
        AbstractFTPTask t = (AbstractFTPTask)findParentTask();
        return t.getResourceIdAttribute();
    }
 
    private String findS3TaskResource() {
        S3Task t = (S3Task)findParentTask();
        return t.getResourceIdAttribute();
    }
    
    private String findGoFastTaskResource() {
        GoFastTask t = (GoFastTask)findParentTask();
        return t.getResourceIdAttribute();
    }
    
    private String findFileCatalystTaskResource() {
        FileCatalystTask t = (FileCatalystTask)findParentTask();
        return t.getResourceIdAttribute();
    }
    
    private String findSQLTaskResource() {
        SQLTask t = (SQLTask)findParentTask();
        return t.getResourceIdAttribute();
    }

    /**
     * Unlike the other helpers, this one first checks the selected component itself.
     */
    private String findSOAPTaskResource() {
        if (comp instanceof SOAPTask) {
            SOAPTask t = (SOAPTask)comp;
            return t.getResourceIdAttribute();
        }
        SOAPTask t = (SOAPTask)findParentTask();
        return t.getResourceIdAttribute();
    }
    
    private String findGHTTPSTaskResource() {
        GHTTPSTask t = (GHTTPSTask)findParentTask();
        return t.getResourceIdAttribute();
    }
    
    /**
     * Checks the nearest ancestor for each PGP task type, then the selected component for Decrypt
     * and Encrypt, and returns "" when neither matches.
     */
    private String findPGPTaskResource() {
        Task t = findParentTask();
        
        if(t instanceof EncryptTask){
           return ((EncryptTask)t).getResourceIdAttribute();
        }else if(t instanceof DecryptTask){
           return ((DecryptTask)t).getResourceIdAttribute();
        }else if(t instanceof SignTask){
               return ((SignTask)t).getResourceIdAttribute();
        } else if(t instanceof VerifyTask){
              return ((VerifyTask)t).getResourceIdAttribute();
        } else if (comp instanceof DecryptTask) {
            return ((DecryptTask)comp).getResourceIdAttribute();
        } else if (comp instanceof EncryptTask) {
            return ((EncryptTask)comp).getResourceIdAttribute();
        }
        
        // An empty id is returned when no PGP task is found.
        return "";
    }
    
    /**
     * Returns the nearest Task strictly above the session's component, or null when there is none.
     */
    private Task findParentTask(){
        ProjectComponentInterface pp = (ProjectComponent)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
        Task ct = null;
        while (pp != null) {
          // The parent is taken before the test, so a selected Task is never returned as its own
          // parent.
          pp = pp.getParent();
          if(pp instanceof Task){
              ct = (Task)pp;
              break;
          }
        }
        
        return ct;
    }
    
    /**
     * Returns the session's component only when it is a Task, otherwise null.
     */
    private Task findCurrentTask(){
        ProjectComponent pp = (ProjectComponent)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
         if(pp instanceof Task){
             return (Task)pp; 
          }
        
        return null;
    }

    public boolean isChangesMade() {
        return changesMade;
    }
    
    /**
     * Marks unsaved changes so the next commitChanges saves.
     */
    public void changesMade(){
    	changesMade = true;
    }

    public String getProjectName(){
    	return project.getName();
    }
    
    /**
     * Add-on projects have no domain here, and ordinary projects must be ProjectV1.
     */
    public DomainVO getProjectDomain(){
        return project.isAddon() ? null : ((ProjectV1)project).getDomain();
    }
    
    public String getNavigateTo() {
        return navigateTo;
    }

    public void setNavigateTo(String navigateTo) {
        this.navigateTo = navigateTo;
    }
    
    /**
     * Add-ons and projects each have their own designer view outcome.
     */
    public String getNavigationRule(){
        if(addonMode){
            return "configureCloudConnector";
        }
        
        return "configureProject";
    }
    
    /**
     * The confirmation text names comp by its display string.
     */
    public String getDeleteMessage(){
      return MessageFormat.format(ConfigureProjectComponentMessages.getUIString("messageDeleteConfirmation",AdminClientUIUtilities.getCurrentLanguage()),comp.getDisplayString());
    }
    
    /**
     * The library panel's open state is kept in the user's designer preferences, and togglePanel
     * flips it.
     */
    public boolean isCompLibToggled(){
        return preferences.getCompLibClosedElement();
    }
    
    public void togglePanel(){
        preferences.setCompLibClosedElement(!preferences.getCompLibClosedElement());
    }
    
    public ProjectComponentInterface getComp(){
       return comp;
    }
    
    /**
     * Builds the variable tree shown beside the designer. Project variables come first, including
     * add-on input variables when the project is an add-on. Output variables follow (outside
     * add-on mode), then folder variables, then system variables. Each category except System is
     * added only when it has entries.
     */
    public TreeNode getVariablesTree() {
         TreeNode root = new DefaultTreeNode();
         
         VariableComparator comparator = new VariableComparator();
         
         // A copy is made so the synthetic add-on variables are not added to the project's own
         // list.
         List projectVariables = new ArrayList(project.getVariableElements());
         
         // Add-on input variables are shown as plain variables carrying their variable name and
         // description.
         if(project.isAddon()){//read input variables
           
           Iterator iter = project.getChildren().iterator();
           
           while(iter.hasNext()){
             ProjectComponentInterface pci = (ProjectComponentInterface)iter.next();
             
             if(pci instanceof AbstractInputVar){
                 // These synthetic variables are created with a null owner.
                 Variable var = new Variable(null);
                 AbstractInputVar inputVar = ((AbstractInputVar)pci);
                 var.setNameAttribute(inputVar.getVariableNameAttribute());
                 var.setDescriptionAttribute(inputVar.getDescriptionAttribute());
                 projectVariables.add(var);
             }
         }
       }
       
       // Project and add-on variables are sorted together with VariableComparator.
       Collections.sort(projectVariables, comparator);
       
       // Variables with an empty name are skipped, and the category is added even if all its
       // variables are skipped.
       if(projectVariables.size() > 0){
            TreeNode vars = new DefaultTreeNode("category","Project Variables", root);
            vars.setExpanded(true);

            Iterator ii = projectVariables.iterator();
            Variable  pv= null;
            while(ii.hasNext()) {
                pv = (Variable)ii.next();
                if(!StringUtilities.isEmpty(pv.getName())) {
                    new DefaultTreeNode("variable",pv, vars);  
                }
            }
        }
       
        List outputVariables = project.getOutputVariables();
       
        // Output variables are names, not Variable objects. They are hidden in add-on mode.
        if(outputVariables.size() > 0 && !addonMode){
            TreeNode vars = new DefaultTreeNode("category","Output Variables", root);
            vars.setExpanded(true);
            
            // The names are sorted by name ignoring case, and each is wrapped in a new Variable
            // for the tree.
            Collections.sort(outputVariables,new Comparator<String>(){

                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }

            });
            
            Iterator ii = outputVariables.iterator();
            Variable  pv= null;
            while(ii.hasNext()) {
                pv = new Variable(project);
                pv.setNameAttribute((String)ii.next());
                new DefaultTreeNode("variable",pv, vars);  
            }
        }
       
        // Folder variables come from InbuiltVariables and keep the order in which they are
        // returned.
        List folders = InbuiltVariables.getFolderVariables(project);
        if(folders.size() > 0){
            TreeNode tn = new DefaultTreeNode("category","Folder Variables", root);
            tn.setExpanded(true);
            
            Iterator ii = folders.iterator();
            Variable  pv= null;
            while(ii.hasNext()) {
                pv = (Variable)ii.next();
                new DefaultTreeNode("variable",pv, tn);  
            }
        }
       
        // System variables always get a category node, even when the list is empty.
        TreeNode vars = new DefaultTreeNode("category","System Variables", root);
        vars.setExpanded(true);
        
        List systemV = InbuiltVariables.getSystemVariables(project);
        Collections.sort(systemV, comparator);
        Iterator ii1 = systemV.iterator();
        Variable pv = null;
        while(ii1.hasNext()) {
           pv = (Variable)ii1.next();
           new DefaultTreeNode("variable",pv, vars);  
        }
        
        return root;
    }
    
     public boolean isVariablesToggled(){
        return preferences.getVariablesToggledElement();
    }
    
    public void toggleVariablesPanel(){
        preferences.setVariablesToggledElement(!preferences.getVariablesToggledElement());
    }
    
    /**
     * Adds a row to a complex attribute. The posted componentHeader chooses the header variant
     * when it is present.
     */
    public void createSubElement(ComplexProjectComponentAttribute pca){
        FacesContext fc = FacesContext.getCurrentInstance();
        Map m = fc.getExternalContext().getRequestParameterMap();
        // An empty or missing header uses the default sub-element.
        String componentHeader = (String) m.get("componentHeader"); 
        // Values are written first so the existing rows keep what the user typed.
        updateComponent(!addonMode);
        
        if(!StringUtilities.isEmpty(componentHeader)){
          pca.createSubElement(componentHeader);
        }else{
          pca.createSubElement();
        } 
        
        // Clears the options search so the new row starts unfiltered.
        pca.setOptionsSearchParam(null);
    } 
    
    /**
     * Hidden only in agent mode when the console targets a single agent that is not connected.
     * Agent groups always show the link.
     */
    public boolean isJobLogLinkRendered(){
        if(AdminClientUIUtilities.isAgentMode()){
           AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
           // The connection state comes from the AgentConnectionManager singleton.
           if(acs.isAgent() && !AgentConnectionManager.getInstance().isAgentConnected(acs.getAgentId())){
                  return false;
           }
       }
        
       return true;
    }
    
    /**
     * Decides whether an attribute's field is rendered, and resolves default values for the
     * visible ones. Hidden cases: conditionVariable fields; fields hidden for the current mode;
     * outputText fields that show an empty value; fields whose render or hide condition excludes
     * the current value of the controlling attribute.
     */
    public boolean isFieldComponentColumnRendered(ProjectComponentAttribute pca){
        boolean ok = true;
        
       if(pca != null){
         // Field types are compared ignoring case here, but "outputText" below is compared
         // exactly.
         if(pca.getFieldType().equalsIgnoreCase("conditionVariable")){
            ok = false;
         }else{
            // In add-on mode, resource fields are hidden too. Outside add-on mode, the
            // visible-from-agent flag decides.
            if(addonMode && (!pca.isVisibleInAddon() || pca.isResource())){
                 ok = false;
            }else if(!addonMode && !pca.isVisibleFromAgent()){
                ok = false;
            } else if (pca.getFieldType().equals("outputText") && pca.isUseValue() && StringUtilities.isEmpty(pca.getValue())) {
                ok = false;
            } else {
               Condition condition = pca.getAttributeDescriptor().getCondition(); 
               if(condition != null){
                   // Condition values are a CSV list. Example: value "a,b" with action render on
                   // "mode" hides the field when mode is "c".
                   Set<String> values = new HashSet<String>(Arrays.asList(StringUtilities.csvToStringArray(condition.getValue(),true)));
                   // A missing controlling attribute leaves the field shown, for both render and
                   // hide.
                   if(condition.getAction().equalsIgnoreCase("render")){
                       ProjectComponentAttribute ppca1 = findAttribute(condition.getAttribute());
                       // Values are compared as exact strings against the controlling attribute's
                       // current value.
                       if(ppca1 != null && !values.contains(ppca1.getValue())){
                          ok = false;
                       }
                   }else if(condition.getAction().equalsIgnoreCase("hide")){
                       // A hide condition hides the field when the controlling value is in the
                       // list.
                       ProjectComponentAttribute ppca1 = findAttribute(condition.getAttribute());
                       if(ppca1 != null && values.contains(ppca1.getValue())){
                          ok = false;
                       }
                   }
                 }
          }
        }
       
       // Default values are rewritten on each visibility check, only for visible fields.
       if(ok){
           resolveDefaultValues(pca);
       }
    }
    
       return ok;
    }
    
    /**
     * Tab visibility is recomputed before the tabs are returned, so the page always renders the
     * current state.
     */
    public DataModel<ProjectComponentTab> getRenderedTabs(ProjectComponentTabPanel pctp) {
        // Called with null because no Ajax event applies here.
        updateRenderedTabs(null);
        return pctp.getTabs();
    }
    
    /**
     * Recomputes every tab's hidden flag from its condition and sends each label's visibility as a
     * callback parameter. Tabs with the same label share one entry, and the last one processed
     * wins.
     */
    public void updateRenderedTabs(AjaxBehaviorEvent event) {
        Map<String, Boolean> tabVisibilities = new HashMap<String, Boolean>();
        
        Iterator iter = tabPanels.iterator();
        while(iter.hasNext()) {
            ProjectComponentTabPanel pctp = (ProjectComponentTabPanel)iter.next();
            for(ProjectComponentTab pct : pctp.getTabs()){
                Condition condition = pct.getTabDescriptor().getCondition();
                // Tabs without a condition are always shown.
                if(condition != null) {
                    Set<String> values = new HashSet<String>(Arrays.asList(StringUtilities.csvToStringArray(condition.getValue(),true)));

                    // Only render conditions are evaluated for tabs. Any other action leaves the
                    // tab's flag and callback entry unchanged.
                    if(condition.getAction().equalsIgnoreCase("render")) {
                        ProjectComponentAttribute attr = findAttribute(condition.getAttribute());

                        // Unlike fields, a tab whose controlling attribute is missing is hidden.
                        if(attr == null || !values.contains(attr.getValue())) {
                            pct.setHidden(true);
                            tabVisibilities.put(pct.getLabel(), false);
                        } else {
                            pct.setHidden(false);
                            tabVisibilities.put(pct.getLabel(), true);
                        }
                    }
                } else {
                    // A tab without a condition is made visible again, which clears any earlier
                    // hidden state.
                    pct.setHidden(false);
                    tabVisibilities.put(pct.getLabel(), true);
                }
            }
        }
        
        // The client receives one boolean per tab label.
        for(Map.Entry<String, Boolean> tabVisibility : tabVisibilities.entrySet()) {
            UIUtilities.addCallbackParam(tabVisibility.getKey(), tabVisibility.getValue());
        }
    }
    
    /**
     * Returns true when any tab, tab attribute or panel-bar attribute in the loaded panels has a
     * condition naming this attribute. Attributes nested in complex attributes are not checked,
     * and a null pca gives false.
     */
    public boolean isConditionalSource(ProjectComponentAttribute pca) {
        if(pca != null) {
            String attributeName = pca.getName();
            
            Iterator panelsIterator = tabPanels.iterator();
            while(panelsIterator.hasNext()) {
                ProjectComponentTabPanel pctp = (ProjectComponentTabPanel)panelsIterator.next();
                for(ProjectComponentTab pct : pctp.getTabs()){
                    Condition condition = pct.getTabDescriptor().getCondition();
                    // Conditions must name an attribute, since equals is called on that name.
                    if(condition != null && condition.getAttribute().equals(attributeName)) {
                        return true;
                    }

                    Iterator attributesIterator = pct.getAttributes().iterator();
                    while(attributesIterator.hasNext()) {
                        ProjectComponentAttribute attr = (ProjectComponentAttribute)attributesIterator.next();
                        condition = attr.getAttributeDescriptor().getCondition();

                        if(condition != null && condition.getAttribute().equals(attributeName)) {
                            return true;
                        }
                    }
                    
                    // Panel-bar attributes are checked after the tab's own attributes.
                    Iterator panelBarsIterator = pct.getPanelBars().iterator();
                    while(panelBarsIterator.hasNext()) {
                        ProjectComponentPanelBar panelBar = (ProjectComponentPanelBar)panelBarsIterator.next();
                        Iterator panelBarItemIterator = panelBar.getPanelBarItems().iterator();

                        while(panelBarItemIterator.hasNext()) {
                            ProjectComponentPanelBarItem panelBarItem = (ProjectComponentPanelBarItem)panelBarItemIterator.next();
                            Iterator itemAttributesIterator = panelBarItem.getAttributes().iterator();

                            while(itemAttributesIterator.hasNext()) {
                                ProjectComponentAttribute attr = (ProjectComponentAttribute)itemAttributesIterator.next();
                                condition = attr.getAttributeDescriptor().getCondition();

                                if(condition != null && condition.getAttribute().equals(attributeName)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return false;
    }    

    /**
     * True only in agent mode when the agent reports a protocol version whose project
     * functionality version is below the supported one. An unknown version counts as current.
     */
    public boolean agentOutdated(){
       if(AdminClientUIUtilities.isAgentMode()){
            AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
            // A null protocol version gives false instead of a comparison.
            if(acs.getProtocolVersion() == null ){
                return false;
            }
            
            // Uses compareTo, so only a strictly lower version counts as outdated.
            if(acs.getProtocolVersion().getProjectFunctionalityVersion().compareTo(ProductInformation.SUPPORTED_AGENT_PROTOCOL_VERSION.getProjectFunctionalityVersion()) < 0){
              return true;
            }
        }
        
        return false;
    }
    
    /**
     * True only when the agent console targets a single agent rather than a group.
     */
    public boolean isAgent() {
        if (AdminClientUIUtilities.isAgentMode()) {
            AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
            if (acs.isAgent()) {
                return true;
            }
        }
        return false;
    }
    
     /**
      * Can be changed through the setter after construction, which changes every mode-dependent
      * branch in this form.
      */
     public boolean isAddonMode() {
       return addonMode;
     }
    
     public void setAddonMode(boolean addonMode){
       this.addonMode = addonMode;
     }

     /**
      * Heading, outline header and help id all come from the designer context.
      */
     public String getPageHeading(){
         return designerContext.getPageHeading();
     }

     public int getAddonId() {
        return addonId;
     }

     public void setAddonId(int addonId) {
        this.addonId = addonId;
     }
    
     public String getOutlineHeader(){
        return designerContext.getOutlineHeader();  
     }
          
     public String getFeatureHelpId(){
         return designerContext.getHelpId();
     }

     /**
      * Returns the outline form that the page placed in the request, or null. updateComponent and
      * afterPaste can remove it earlier in the same request, so outside add-on mode delete and
      * move find no outline to update.
      */
     private ProjectOutlineForm getOutlineForm(){
         return (ProjectOutlineForm)UIUtilities.getRequest().getAttribute("projectOutlineForm");
     }
     
     /**
      * The bundle is looked up on each call. A missing key throws MissingResourceException.
      */
     private static String getBundleString(String str) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.CommonMessages", AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(str);
    }

    public ProjectDesignerContext getDesignerContext() {
        return designerContext;
    }
    
    /**
     * Read-only attributes are always disabled. Otherwise the designer context decides.
     */
    public boolean isDisabled(ProjectComponentAttribute attr){
        if(attr.isReadOnly()){
            return true;
        }
        
        if(designerContext.isDisabled(attr)){
            return true;
        }
        
        return false;
    }

    /**
     * The help topic id for the variables panel is the constant VAR_WEB_HELP.
     */
    @Override
    public String getVarWebHelpId() {
        return VAR_WEB_HELP;
    }
}
