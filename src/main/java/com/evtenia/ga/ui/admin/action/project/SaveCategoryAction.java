/*
 * Creates or updates a project category from the admin client and keeps a matching directory on
 * disk in step with it. The constructor captures the form values. execute runs validate first,
 * builds a CategoryVO from the fields, and then takes one of two paths: a new category (id 0) goes
 * through addCategory, and an existing one goes through updateCategory once its absolute path
 * resolves. Outside agent mode, both paths also touch the file system, creating the category's
 * directory or renaming it when the name changed. Messages go to UIUtilities, and response is
 * marked successful only when the save returns without an exception.
 */
package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveCategoryAction extends AbstractAdminClientProjectAction {
    private int categoryId = 0;
    private String categoryName = null;
    private String originalName = null;
    private String description = null;
    private int parentCategoryId = 0;
    private List<CategoryVariableVO> variables = null;
    private boolean rootCategory = false;
    private DomainVO domain = null;
    /**
     * Whole-name pattern: matches() in validate requires every character to be a word character
     * (\w), a space, a dot or a hyphen. So "Sales Q1-v2.final" passes, while "a/b" or "x,y" fail.
     */
    private static final Pattern CATEGORY_NAME_PATTERN = Pattern.compile("[\\w \\.-]+", 0x02);
    protected static final Logger LOGGER = LoggerFactory.getLogger(SaveCategoryAction.class);

    public SaveCategoryAction(int id, String name, String origName, String des, int parentId, List<CategoryVariableVO> vars, DomainVO domain) {
        categoryId = id;
        categoryName = name;
        description = des;
        parentCategoryId = parentId;
        variables = vars;
        // A category whose id equals its parent id counts as the root: id 7 with parent 7 is root,
        // and id 12 with parent 7 is not. Root categories skip the name checks in validate.
        rootCategory = categoryId == parentCategoryId;
        originalName = origName;
        this.domain = domain;
    }

    protected SaveCategoryActionResponse execute() {
        if (!validate())
            return (SaveCategoryActionResponse) response;
        // An id of 0 marks a category not yet stored; any other id is treated as an existing row
        // to update.
        boolean newCategory = (categoryId == 0) ? true : false;
        boolean agentMode = AdminClientUIUtilities.isAgentMode();
        CategoryVO category = new CategoryVO();
        category.setId(categoryId);
        category.setName(categoryName);
        category.setDescription(description);
        category.setParent(parentCategoryId);
        String username = AdminClientUIUtilities.getCurrentUser();
        category.setModifiedBy(username);
        category.setVariables(variables);
        category.setDomain(domain);
        // In agent mode the category is tagged with the agent console's agent and agent group ids.
        // The same flag later skips all directory work.
        if (agentMode) {
            AgentConsoleSession s = AdminClientUIUtilities.getAgentConsole();
            category.setAgentId(s.getAgentId());
            category.setAgentGroupId(s.getAgentGroupId());
        }
        try {
            if (newCategory) {
                category.setCreatedBy(username);
                addCategory(category, agentMode);
                response.setSuccessful(true);
                // The "categoryTree" session attribute is dropped only after a successful save;
                // validation failures and errors leave it in place.
                UIUtilities.getSession().removeAttribute("categoryTree");
                return (SaveCategoryActionResponse) response;
            } else {
                // An empty absolute path is taken to mean the existing category can't be resolved,
                // so the update is refused before anything is written.
                String path = CategoryAPI.getAbsolutePath(userSession, category);
                if (path.equals("")) {
                    UIUtilities.addError(MessageFormat.format(getBundleString("saveCategory.error.categoryNotAvailable"), categoryName));
                    return (SaveCategoryActionResponse) response;
                }
                updateCategory(category, agentMode);
                response.setSuccessful(true);
                UIUtilities.getSession().removeAttribute("categoryTree");
                return (SaveCategoryActionResponse) response;
            }

        } catch (DataIntegrityException e) {
            // Data integrity failures get their own message. Any other Throwable is logged and
            // passed to handleUnexpectedError. Neither case marks response successful.
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(getBundleString("saveCategory.error.dataIntegrity"));
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            AdminClientActions.handleUnexpectedError();
        }
        return (SaveCategoryActionResponse) response;
    }

    /**
     * Inserts the row first, so the category exists in the database even if directory creation
     * below fails. Outside agent mode, the directory is computed from the parent's absolute path
     * and this category's name. If mkdirs succeeds, response gets the new id; if it fails,
     * response gets the domain's root category. When the directory already exists, or in agent
     * mode, no category id is set on response.
     */
    private void addCategory(CategoryVO category, boolean agentMode) throws DAOException {
        int catId = CategoryAPI.insert(userSession, category);
        UIUtilities.addInfo(MessageFormat.format(getBundleString("saveCategory.info.categoryCreated"), categoryName));
        if (!agentMode) {
            CategoryVO parent = new CategoryVO();
            parent.setDomain(domain);
            parent.setId(parentCategoryId);
            String parentPath = CategoryAPI.getAbsolutePath(userSession, parent);
            File parentCategoryDirectory = ProjectUIUtilities.computeCategoryAbsoluteLocation(categoryName, parentPath,
                    domain);
            if (!parentCategoryDirectory.exists() || !parentCategoryDirectory.isDirectory()) {
                if (!parentCategoryDirectory.mkdirs()) {
                    UIUtilities.addError(MessageFormat.format(getBundleString("saveCategory.error.directoryCreationFailed"),
                            parentCategoryDirectory));
                    ((SaveCategoryActionResponse) response).setCategoryId(domain.getRootCategory());
                } else {
                    UIUtilities.addInfo(MessageFormat.format(getBundleString("saveCategory.info.directoryCreated"),
                            parentCategoryDirectory));
                    ((SaveCategoryActionResponse) response).setCategoryId(catId);
                }
            }
        }
    }

    /**
     * Updates the row, then, outside agent mode, renames the directory on disk. The old and new
     * directories are both resolved under the parent of the directory that getCategoryDirectory
     * returns, using originalName and categoryName.
     */
    private void updateCategory(CategoryVO category, boolean agentMode) throws DAOException {
        CategoryAPI.update(userSession, category);
        UIUtilities.addInfo(getBundleString("saveCategory.info.categoryUpdated"));
        if (!agentMode) {
            File directory = ProjectUIUtilities.getCategoryDirectory(category);
            File pd = directory.getParentFile();
            // getParentFile returns null when the category directory has no parent component. The
            // rename is then skipped with an error, but the database update above has already
            // happened.
            if (pd == null) {
                LOGGER.error("Parent category directory is null");
                UIUtilities.addError("Invalid Request or program bug");
            } else {
                File newDirectory = new File(pd, categoryName);
                File oldDirectory = new File(pd, originalName);
                // The comparison is case-sensitive, so "Sales" to "sales" counts as a rename. A
                // failed renameTo only adds an error; the method returns normally and execute
                // still marks the save successful.
                if (!originalName.equals(categoryName)) {
                    if (oldDirectory.renameTo(newDirectory))
                        UIUtilities.addInfo(MessageFormat.format(getBundleString("saveCategory.info.directoryRenamed"),
                                oldDirectory, newDirectory));
                    else
                        UIUtilities.addError(MessageFormat.format(getBundleString("saveCategory.error.directoryRenameFailed"),
                                oldDirectory, newDirectory));
                }
            }
        }
    }

    /**
     * Stops at the first problem, adding exactly one error and returning false. The domain check
     * runs only for new categories (id 0). Name checks run only for non-root categories: empty,
     * longer than 50 characters (50 passes, 51 fails), then CATEGORY_NAME_PATTERN.
     */
    private boolean validate() {
        if (categoryId == 0) {
            String dError = DomainWorker.validateDomainExists(domain);
            if (dError != null) {
                UIUtilities.addError(dError);
                return false;
            }
        }
        if (!rootCategory) {
            if (StringUtilities.isEmpty(categoryName)) {
                UIUtilities.addError(getBundleString("saveCategory.error.categoryNameRequired"));
                return false;
            } else if (categoryName.length() > 50) {
                UIUtilities.addError(getBundleString("saveCategory.error.categoryNameLength"));
                return false;
            }
            if (!CATEGORY_NAME_PATTERN.matcher(categoryName).matches()) {
                UIUtilities.addError(getBundleString("saveCategory.error.categoryNameCharacters"));
                return false;
            }
        }
        // Names are stored lowercased, so "Path" and "PATH" collide as duplicates. Each variable
        // is checked in order: name present, value present, identifier syntax, not reserved, no
        // "system" prefix, not seen before.
        Set<String> names = new HashSet<String>();
        for (CategoryVariableVO v : variables) {
            if (StringUtilities.isEmpty(v.getName())) {
                UIUtilities.addError(getBundleString("saveCategory.error.variableNameRequired"));
                return false;
            }
            if (StringUtilities.isEmpty(v.getValue())) {
                UIUtilities.addError(MessageFormat.format(getBundleString("saveCategory.error.variableValueRequired"), v.getName()));
                return false;
            }
            if (!ProjectUtilities.isIdentifier(v.getName())) {
                UIUtilities.addError(MessageFormat.format(getBundleString("saveCategory.error.invalidVariableName"), v.getName()));
                return false;
            }
            if (ProjectUtilities.getReservedKeywords().contains(v.getName().toLowerCase())) {
                UIUtilities.addError(getBundleString("saveCategory.error.variableNameReserved"));
                return false;
            }
            // The prefix test ignores case, so "SystemDir" and "systematic" are both rejected.
            if (v.getName().toLowerCase().startsWith("system")) {
                UIUtilities.addError(getBundleString("saveCategory.error.variableNameSystem"));
                return false;
            }
            if (!names.add(v.getName().toLowerCase())) {
                UIUtilities.addError(MessageFormat.format(getBundleString("saveCategory.error.duplicateVariableName"), v.getName()));
                return false;
            }
        }
        return true;
    }

    /**
     * Supplies the SaveCategoryActionResponse that execute and addCategory cast response to.
     */
    public void loadResponse() {
        response = new SaveCategoryActionResponse();
    }
}
