/*
 * Backs a project search page that scans a category folder for projects matching a search term,
 * then lets the user open, edit or inspect a chosen result. preRender loads the folder path and
 * category from the session once. search builds a WordSearchTask and starts a ProjectScanner on a
 * daemon thread, passing this form as its ProgressListener. The scanner thread writes the progress
 * counters and the searching flag, and page requests read them through getProgress, isSearching
 * and polling. Once the scan ends, polling runs a client script and searchComplete zeroes the
 * counters. The edit, view and info actions all act on selectedProjectSearchResult, so a row must
 * be selected first.
 */
package com.evtenia.ga.ui.admin.projects.search;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.scanner.ProgressEvent;
import com.evtenia.ga.projects.scanner.ProgressListener;
import com.evtenia.ga.projects.scanner.ProjectScanner;
import com.evtenia.ga.projects.scanner.ProjectSearchResult;
import com.evtenia.ga.projects.scanner.WordSearchTask;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.jobs.QueuedJobDataModel;
import com.evtenia.ga.ui.admin.projects.explorer.ViewProjectInfoForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.ProjectSearchResultDataModel;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.PatternSyntaxException;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchProjectsForm implements Serializable, BaseNavigationForm, ProgressListener {
    private static final long serialVersionUID = 3336114710387614802L;
    private static final Logger LOGGER = LoggerFactory.getLogger(QueuedJobDataModel.class);

    /**
     * Folder path to search; set from the session in preRender and replaced by folderChoosen when
     * the user picks another folder.
     */
    private String category = null;
    private CategoryVO categoryVO = null;
    private boolean recursive = false;
    private String searchTerm = null;
    private boolean caseSensitive = false;
    private ProjectSearchResultDataModel dataModel = null;
    private ProjectSearchResult selectedProjectSearchResult = null;
    private DataTable projectSearchResultsDataTable = null;
    /**
     * True from just before the scanner thread starts until progress reports count equal to total,
     * or until a cancel, a failure or searchComplete clears it.
     */
    private boolean searching = false;
    /**
     * Holds the compiled search term; its results are read into the data model when the scan
     * reports completion.
     */
    private WordSearchTask task = null;
    private ProjectScanner projectScanner = null;
    private int scannedProjects = 0;
    private int totalProjects = 0;
    /**
     * Percentage as a float; it can exceed 100 or be NaN, so getProgress rounds and clamps it.
     */
    private float progress = 0;
    private Thread searchThread = null;
    /**
     * Guards polling so the completion script runs once per search; search resets it.
     */
    private boolean searchCompleteCalled = false;
    private boolean unlockConfirmationDisplayed = false;
    private DomainVO domain = null;
    /**
     * Makes preRender load its defaults once per form instance, so later renders keep the user's
     * input.
     */
    private boolean initialized = false;

    /**
     * Needs the session to hold both the current category path and the current category, because
     * the domain is read from the latter and later used by search and prepareProjectBrowser.
     */
    public void preRender() {
        if (!initialized) {
            category = (String) UIUtilities.getSession().getAttribute(
                    SessionAttributes.CURRENT_CATEGORY_PATH.getAttributeKey());
            categoryVO = (CategoryVO) UIUtilities.getSession().getAttribute(
                    SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
            searchTerm = "";
            recursive = true;
            caseSensitive = false;
            domain = categoryVO.getDomain();
            UIUtilities.clearTableState(projectSearchResultsDataTable);
            initialized = true;
        }
    }

    public void search() {
        // Both flags are reset first so that a poll arriving while the new search is being set up
        // does not treat it as already complete.
        searching = false;
        searchCompleteCalled = false;
        try {
            // An invalid pattern adds an error and returns before any thread exists, so searching
            // stays false.
            task = new WordSearchTask(searchTerm, caseSensitive);
        } catch (PatternSyntaxException e) {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidSearchSyntax"), e.getMessage()));
            return;
        }
        try {
            CategoryVO vo = null;
            try {
                // The domain's root category is the default base for resolving the path; in agent
                // mode the agent console's root category replaces it.
                int rootCategory = domain.getRootCategory();
                if (AdminClientUIUtilities.isAgentMode()) {
                    rootCategory = AdminClientUIUtilities.getAgentConsole().getRootCategory().getId();
                }
                vo = CategoryAPI.getDetails(category, rootCategory);
            } catch (NoDataFoundException e) {
                // After this error execution continues, and the scanner is built with a null
                // category.
                UIUtilities.addError(MessageFormat.format(getBundleString("error.folderNotFound"), category), true);
            }
            // The form itself is passed as the listener, so progress below runs on the scanner
            // thread.
            projectScanner = new ProjectScanner(task, AdminClientUIUtilities.getAdminUserSession(), this, vo);
            projectScanner.setResursive(recursive);
            projectScanner.setCheckPermissions(true);
            searchThread = new Thread(projectScanner);
            // As a daemon, the scanner thread does not keep the JVM running on its own.
            searchThread.setDaemon(true);
            // Set before the thread starts, so a scan that finishes at once still clears it. Any
            // failure resets searching to false, so polling does not wait on a search that failed.
            searching = true;
            searchThread.start();
            UIUtilities.clearTableState(projectSearchResultsDataTable);
        } catch (Throwable e) {
            searching = false;
            UIUtilities.addError(e);
            LOGGER.error("Error searching projects", e);
        }
    }

    public void rowClicked(ActionEvent event) {
        selectedProjectSearchResult = (ProjectSearchResult) TableUtilities.getSelectedRowObject(event);
    }

    /**
     * Counts a project as locked only when someone other than this HTTP session holds the lock.
     * For example, a lock taken under this session's id returns false, and the editor opens
     * directly.
     */
    private boolean isProjectLocked() {
        boolean locked = ProjectLocker.getInstance().isLocked(selectedProjectSearchResult.getProject().getId());
        if (locked
                && ProjectLocker.getInstance().isLocked(selectedProjectSearchResult.getProject().getId(),
                        UIUtilities.getSession().getId())) {
            locked = false;
        }
        return locked;
    }

    /**
     * Stores the browser settings in the session under PROJECT_BROWSER_SETTINGS before the dialog
     * opens, scoped to the current domain's id.
     */
    public void prepareProjectBrowser() {
        ProjectBrowserSettings settings = new ProjectBrowserSettings(true, domain.getId());
        UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
        DialogUtils.showProjectBrowseDialog(settings);
    }

    /**
     * The folder dialog returns the chosen path as the event object; it becomes the path for the
     * next search.
     */
    public void folderChoosen(SelectEvent event) {
        category = (String) event.getObject();
    }

    /**
     * Releases the lock whoever holds it, then reruns editProject, whose lock check then normally
     * passes and navigates to the editor.
     */
    public String unlockProject() {
        unlockConfirmationDisplayed = false;
        ProjectVO project = selectedProjectSearchResult.getProject();
        ProjectLocker.getInstance().unlockProject(Integer.valueOf(project.getId()));
        return editProject();
    }

    /**
     * A null outcome keeps JSF on the current page, with the confirmation hidden.
     */
    public String unlockCancelled() {
        unlockConfirmationDisplayed = false;
        return null;
    }

    /**
     * Checks if edit, view or view info should be rendered.
     * 
     * @param result
     *            the search result to check.
     * @return true if at least one of the actions is allowed.
     */
    public boolean isMoreActionsRendered(ProjectSearchResult result) {
        if (result != null) {
            return (isEditProjectAllowed(result) || isViewProjectAllowed(result) || isViewInfoAllowed(result));
        }
        return false;
    }

    /**
     * Checks if the current user meets the conditions to perform all the
     * actions needed to edit a project.
     * 
     * @param result
     *            the search result holding the project to be edited.
     * @return true if the project may be edited.
     */
    public boolean isEditProjectAllowed(ProjectSearchResult result) {
        if (result != null) {
            return (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT,
                    new ProjectVO[] { result.getProject() }) && AdminClientUIUtilities
                    .doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, result.getProject().getDomain()));
        }
        return false;
    }

    /**
     * Checks if the current user can view the project.
     * 
     * @param result
     *            the search result holding the project to be viewed.
     * @return true if the project may be viewed.
     */
    public boolean isViewProjectAllowed(ProjectSearchResult result) {
        if (result != null) {
            return (AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,
                    new ProjectVO[] { result.getProject() }) && AdminClientUIUtilities
                    .doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, result.getProject().getDomain()));
        }
        return false;
    }

    /**
     * Unlike isViewProjectAllowed, there is no domain check, so info can be offered for a project
     * that cannot be viewed.
     */
    public boolean isViewInfoAllowed(ProjectSearchResult result) {
        if (result != null) {
            return AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_VIEW,
                    new ProjectVO[] { result.getProject() });
        }
        return false;
    }

    /**
     * When another session holds the lock, it sets the flag that shows the unlock confirmation and
     * returns null to stay on the page; unlockProject or unlockCancelled then clears the flag.
     */
    public String editProject() {
        if (isProjectLocked()) {
            unlockConfirmationDisplayed = true;
            return null;
        }
        return ProjectUIUtilities.linkToProjects(true, selectedProjectSearchResult.getLocation(), this);
    }

    /**
     * Same navigation helper as editProject, with false as the first argument and no lock check.
     */
    public String viewProjectFolder() {
        return ProjectUIUtilities.linkToProjects(false, selectedProjectSearchResult.getLocation(), this);
    }

    /**
     * Outside agent mode the project XML is read from the file on disk after validation; in agent
     * mode it is fetched by project id. Either way, the XML is compiled with the design compiler
     * for the current user, domain and language.
     */
    public String viewProject() {
        Project project = null;
        try {
            ProjectLocation location = selectedProjectSearchResult.getLocation();
            File file = null;
            String projectXML = null;
            if (!AdminClientUIUtilities.isAgentMode()) {
                file = location.getFile();
                if (!validateProjectFile(file)) {
                    return null;
                } else {
                    projectXML = ProjectAPI.getProjectXML(file);
                }
            } else {
                projectXML = ProjectAPI.getProjectXML(selectedProjectSearchResult.getProject().getId());
            }

            com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(CompilerType.DESIGN,
                    selectedProjectSearchResult.getProject().getAgentId(),
                    selectedProjectSearchResult.getProject().getAgentGroupId(),
                    AdminClientUIUtilities.getCurrentPrincipal().getId(), location.getDomain(),
                    AdminClientUIUtilities.getCurrentLanguage());
            // The file path is taken from the location in both modes, including agent mode, where
            // the XML itself did not come from that file.
            project = compiler.compile(projectXML, location.getFile().getAbsolutePath());
            // Exposes this form to the target page as the navigation form; getNavigationRule
            // supplies the outcome name for returning here.
            UIUtilities.getRequest().setAttribute("navigationForm", this);
            ProjectUIUtilities.startProjectViewing(project, selectedProjectSearchResult.getProject().getId(), null,
                    location.getFolder());

            // Compiler errors are shown as messages, but navigation to the viewer still proceeds.
            for (Message message : (List<Message>) (List) compiler.getErrors()) {
                UIUtilities.addError(message.getSummary());
            }
            return "viewProjectComponent";
        } catch (Throwable e) {
            LOGGER.error("Error setting up view project", e);
            UIUtilities.addError(e);
        }
        return null;
    }

    /**
     * Loads full project details and hands them, with the result's folder, to a request-scoped
     * info form with the outline turned off; on failure the error is logged and shown, and the
     * page stays.
     */
    public String viewProjectInfo() {
        ProjectVO project = selectedProjectSearchResult.getProject();
        try {
            ProjectVO details = ProjectAPI.getDetails(project);
            ViewProjectInfoForm form = new ViewProjectInfoForm();
            form.setProjectVO(details);
            form.setCategory(selectedProjectSearchResult.getLocation().getFolder());
            UIUtilities.getRequest().setAttribute("navigationForm", this);
            form.setRenderOutline(false);
            UIUtilities.getRequest().setAttribute("viewProjectInfoForm", form);
            return "viewProjectInfo";
        } catch (Exception e) {
            LOGGER.error("Error setting up view project info", e);
            UIUtilities.addError(e);
            return null;
        }
    }

    /**
     * Checks run in order: exists, is a regular file, is readable. The first failure adds its own
     * localized message, so only one error appears per call.
     */
    private boolean validateProjectFile(File file) {
        if (!file.exists()) {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.projectFileNotFound"), file));
            return false;
        } else if (!file.isFile()) {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.projectFileNotAFile"), file));
            return false;
        } else if (!file.canRead()) {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.projectFileNotReadable"), file));
            return false;
        }
        return true;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Rounds, then caps at 100. For example, 37 of 40 scanned gives 92.5, shown as 93. A NaN value
     * rounds to 0.
     */
    public Integer getProgress() {
        return Math.min(100, Math.round(progress));
    }

    public String getProgressMessage() {
        return MessageFormat.format(getBundleString("message.progress"), scannedProjects, totalProjects);
    }

    /**
     * Empty when nothing is selected or the lock has no recorded owner; otherwise it formats the
     * owner into the confirmation text.
     */
    public String getLockedByMessage() {
        String s = "";
        if (selectedProjectSearchResult != null) {
            String lockOwner = ProjectLocker.getInstance().getLockOwner(selectedProjectSearchResult.getProject().getId());
            if (!StringUtilities.isEmpty(lockOwner)) {
                s = MessageFormat.format(getBundleString("confirm.message.unlocked.by"), lockOwner);
            }
        }
        return s;
    }

    @Override
    public void progress(ProgressEvent event) {
        totalProjects = event.getTotal();
        scannedProjects = event.getCount();
        searching = (scannedProjects != totalProjects);
        progress = (scannedProjects / (float) totalProjects) * 100f;
        if (!searching) {
            dataModel = new ProjectSearchResultDataModel(task.getResults());
            selectedProjectSearchResult = null;
            projectSearchResultsDataTable.setFirst(0);
        }
    }

    /**
     * Sets the cancel flag on the scanner, then blocks until the thread ends. The data model
     * changes only if the scanner reported completion before stopping.
     */
    public void cancelSearch() {
        projectScanner.setCanceled(true);
        try {
            searchThread.join();
        } catch (InterruptedException e) {
            // Ignore
        }
        searching = false;
    }

    /**
     * Meant to be called repeatedly by the page. The searchCompleteCalled flag makes the
     * completion script run once per search, even when several polls see searching as false;
     * before any search has started there is nothing to complete.
     */
    public void polling() {
        if (!searching && !searchCompleteCalled && searchThread != null) {
            searchCompleteCalled = true;
            try {
                // Waits for the scanner thread to finish past its last progress callback before
                // telling the page the search is done.
                searchThread.join();
            } catch (InterruptedException e) {
                // Ignore
            }
            UIUtilities.executeScript("remoteSearchComplete()");
        }
    }

    /**
     * Zeroes the counters so the next search's progress starts from nothing.
     */
    public void searchComplete() {
        progress = 0;
        scannedProjects = 0;
        totalProjects = 0;
        searching = false;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public ProjectSearchResultDataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(ProjectSearchResultDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public ProjectSearchResult getSelectedProjectSearchResult() {
        return selectedProjectSearchResult;
    }

    public void setSelectedProjectSearchResult(ProjectSearchResult selectedProjectSearchResult) {
        this.selectedProjectSearchResult = selectedProjectSearchResult;
    }

    public DataTable getProjectSearchResultsDataTable() {
        return projectSearchResultsDataTable;
    }

    public void setProjectSearchResultsDataTable(DataTable projectSearchResultsDataTable) {
        this.projectSearchResultsDataTable = projectSearchResultsDataTable;
    }

    public boolean isUnlockConfirmationDisplayed() {
        return unlockConfirmationDisplayed;
    }

    public void setUnlockConfirmationDisplayed(boolean unlockConfirmationDisplayed) {
        this.unlockConfirmationDisplayed = unlockConfirmationDisplayed;
    }

    public DomainVO getDomain() {
        return domain;
    }

    /**
     * Loads the bundle on each call in the admin interface locale; a missing key throws
     * MissingResourceException.
     */
    protected static String getBundleString(String s) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.SearchProjects",
                SystemInfo.getAdminInterfaceLocale()).getString(s);
    }

    @Override
    public String getNavigationRule() {
        return "searchProjects";
    }

}
