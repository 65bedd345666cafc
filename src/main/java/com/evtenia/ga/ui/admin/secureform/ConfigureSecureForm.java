/*
 * Backs the secure-form designer page. It holds one SecureFormVO and lets the page add, move,
 * select and delete form components, edit the selected component's settings, and track edits in
 * changesMade and deleteDrafts. The constructor builds maps from row and group ids to components,
 * and it observes repeat-related settings so that editing them marks drafts for deletion. Project
 * variables come from compiling the form's chosen project and are merged with the values stored on
 * the form. A save checks permission, runs validate, copies picker, password, language and
 * variable state into the form, and then calls SecureFormAPI.saveForm.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.OperatorType;
import com.evtenia.commons.expressions.OtherOperatorType;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.ga.core.expressions.FormFunctionFactory;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormVariablesFactory;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFColumn;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFConfigComponent;
import com.evtenia.ga.core.secureform.component.SFDropdown;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.core.secureform.component.SFLayoutComponent;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.secureform.component.SFRow;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;
import com.evtenia.ga.core.secureform.property.SFOptionsProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyType;
import com.evtenia.ga.core.secureform.property.SFQueryParamProperty;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.SecureFormProjectVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;
import com.evtenia.ga.ui.admin.projects.designer.ExpressionWizardForm;
import com.evtenia.ga.ui.admin.projects.designer.VariableDataModel;
import com.evtenia.ga.ui.admin.webusers.WebUserPicker;
import com.evtenia.ga.ui.admin.webusers.groups.WebGroupPicker;
import com.evtenia.ga.ui.core.EmbeddingPermission;
import com.evtenia.ga.ui.core.Languages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.DualListModel;
import org.primefaces.model.TreeNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the SaveHandler, so the leave-page flow can ask isChangesMade and call saveRedirect.
 * Acts as the ExpressionWizardForm that supplies variables, functions and operators to the
 * expression wizard. Acts as the Observer that hears changes to component properties.
 */
public class ConfigureSecureForm implements SaveHandler, ExpressionWizardForm, Observer {
  /**
   * Help id handed to the expression wizard through getVarWebHelpId.
   */
  public static final String VAR_WEB_HELP = "variables_WebUserVariables";
  private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureSecureForm.class);
  /**
   * Used with matches(), so the whole public URL segment must be one or more letters, digits,
   * hyphens or underscores; for example "order-form_2" passes and "order form" fails.
   */
  private static final Pattern URI_PATTERN = Pattern.compile("[\\dA-Za-z-_]+");
  private SecureFormVO form = null;
  /**
   * True until the first successful save. It selects the create permission over the edit
   * permission and tells SecureFormAPI.saveForm to insert; saveForm clears it afterwards.
   */
  private boolean adding = false;
  private ManagePasswordModel passwordModel = null;
  /**
   * Component whose settings panel is open; null makes updateSettingsLabel show the prompt to pick
   * a component.
   */
  private SFAbstractComponent selectedComponent = null;
  private WebUserPicker webUserPicker = null;
  private WebGroupPicker webGroupPicker = null;
  private DualListModel<DisplayLanguage> languages = null;
  private TreeNode categoryNode = null;
  private String settingsLabel = null;
  /**
   * Page id of the element for the selected component; it is refreshed whenever settings or
   * selection change.
   */
  private String selectedCompId = null;
  /**
   * Dirty flag read by the leave-page flow; set by component, option and order edits and cleared
   * only by a successful save.
   */
  private boolean changesMade = false;
  private String navigateTo = null;
  /**
   * Passed to SecureFormAPI.saveForm. It is set when components are deleted, when saved components
   * move between groups, and when an observed repeat setting changes; it is cleared after a
   * successful save.
   */
  private boolean deleteDrafts = false;
  /**
   * Turned off when validation or saving fails and turned back on by loadSettings.
   */
  private boolean renderSettings = false;
  /**
   * Project variable overrides stored with the form; edited through the variables table and merged
   * with the project's own variables by loadVariables.
   */
  private List<SecureFormProjectVariableVO> variables = null;
  private SecureFormProjectVariableVO selectedVariable = null;
  /**
   * Id to group lookup used to resolve parent ids the page sends for drops and moves; filled by
   * buildComponentMaps and when new groups are added.
   */
  private Map<String, SFComponentGroup> groupMappings = null;
  /**
   * Id to row lookup that lets editComponent find the row the page refers to.
   */
  private Map<String, SFRow> rowMappings = null;
  /**
   * One more than the deepest group nesting seen, and never below 2, so a form without nested
   * groups reports 2.
   */
  private int maxDepth = 2;
  /**
   * Rebuilt from the form on every getVariables or getVariablesModel call.
   */
  private List<Variable> formVariables = null;
  private VariableDataModel variablesModel = null;
  private List<OperatorType> operators = null;
  private List<OtherOperatorType> otherOperators = null;

  /**
   * Order matters here. The variables list must be in place before loadVariables(false) refreshes
   * it, and the form-buttons component is added before the maps are built. The instance is also
   * stored as the request attribute expressionWizardForm, where the expression wizard looks for
   * it.
   */
  public ConfigureSecureForm(SecureFormVO form, boolean adding) {
    this.form = form;

    webUserPicker = new WebUserPicker();
    groupMappings = new HashMap<>();
    rowMappings = new HashMap<>();
    // Both pickers start from the form's current users and groups in its domain; saveForm writes
    // their selections back.
    webUserPicker.loadSelectedMembers(form.getWebUsers(), form.getDomain());

    webGroupPicker = new WebGroupPicker();
    webGroupPicker.loadSelectedMembers(form.getWebGroups(), form.getDomain());

    this.adding = adding;
    this.loadCategories();
    this.updateSettingsLabel();
    this.passwordModel = new ManagePasswordModel(form.getUserPassword());
    // Stored overrides are kept so that loadVariables updates their description and original value
    // in place; a missing or empty list starts fresh.
    if (form == null || CollectionsUtilities.isEmpty(form.getProjectVariables())) {
      variables = new ArrayList<>();
    } else {
      variables = form.getProjectVariables();
    }
    // With false, only stored entries whose names match a project variable are refreshed. Stored
    // names the project lacks stay, and project variables without an entry are not added.
    this.loadVariables(false);

    // A new form gets a form-buttons config component if it has none yet.
    if (adding) {
      this.createConfigComponents();
    }
    this.buildComponentMaps(form.getComponents());
    this.renderSettings = true;
    formVariables = new ArrayList<>();
    UIUtilities.getRequest().setAttribute("expressionWizardForm", this);
  }

  /**
   * Walks the component tree recursively. Rows and groups are recorded by id, and columns are only
   * descended into. For an input component that has a repeatable setting, its repeatable, minimum
   * and maximum properties get this object as observer, so editing any of them reaches update and
   * sets deleteDrafts. Any other component is a leaf.
   */
  private void buildComponentMaps(List<SFAbstractComponent> components) {
    for (SFAbstractComponent comp : components) {
      if (comp instanceof SFInputComponent) {
        SFComponentProperty repeatable = comp.getSetting(SFPropertyKey.REPEATABLE.getKey());
        SFComponentProperty min = comp.getSetting(SFPropertyKey.MIN_ALLOWED.getKey());
        SFComponentProperty max = comp.getSetting(SFPropertyKey.MAX_ALLOWED.getKey());
        if (repeatable != null) {
          repeatable.addObserver(this);
          min.addObserver(this);
          max.addObserver(this);
        }
      }

      if (comp instanceof SFRow) {
        rowMappings.put(comp.getId(), (SFRow) comp);
        buildComponentMaps(((SFRow) comp).getComponents());
      } else if (comp instanceof SFColumn) {
        buildComponentMaps(((SFColumn) comp).getComponents());
      } else if (comp instanceof SFComponentGroup) {
        // Example: a group whose ancestors include one other group has depth 2, which raises
        // maxDepth from 2 to 3.
        int depth = countDepth(comp);
        if (depth + 1 > maxDepth) maxDepth = depth + 1;
        groupMappings.put(comp.getId(), (SFComponentGroup) comp);
        buildComponentMaps(((SFComponentGroup) comp).getComponents());
      }
    }
  }

  /**
   * Counts the component itself as 1 and adds 1 for each SFComponentGroup among its ancestors;
   * rows and columns in between are not counted. A group inside a column, inside a row, inside a
   * top-level group returns 2.
   */
  private int countDepth(SFAbstractComponent comp) {
    int depth = 1;
    SFAbstractComponent parent = comp;
    while (parent.getParent() != null) {
      parent = parent.getParent();
      if (parent instanceof SFComponentGroup) {
        depth++;
      }
    }
    return depth;
  }

  /**
   * Collects the config components that are missing, registers each in the form's config map so
   * getConfigComponent can find it, and appends it to the full component list so it is saved with
   * the rest.
   */
  private void createConfigComponents() {
    List<SFAbstractComponent> configComponents = new ArrayList<>();
    if (form.getConfigComponent(SFComponentType.FORM_BUTTONS) == null) {
      configComponents.add(
          SFComponentFactory.createConfigComponent(
              form, SFComponentType.FORM_BUTTONS, AdminClientUIUtilities.getCurrentLanguage()));
    }

    for (SFAbstractComponent comp : configComponents) {
      form.addConfigComponent(comp.getType(), (SFConfigComponent) comp);
    }

    // Config components sit at the end of the full list; getComponents filters them out so the
    // layout never shows them.
    List<SFAbstractComponent> components = form.getComponents();
    components.addAll(configComponents);
    form.setComponents(components);
  }

  /**
   * Builds a two-level tree under an invisible root. The first level holds category nodes of type
   * "category", expanded and not selectable. Below each category sit leaf nodes of type
   * "component", one per option. Names and labels are written onto the objects from
   * SecureFormAPI.getCategories in the current language when the tree is built.
   */
  private void loadCategories() {
    categoryNode = new DefaultTreeNode();

    for (FormComponentCategory category : SecureFormAPI.getCategories()) {
      category.setName(
          SecureFormsMessages.getUIString(
              category.getKey(), AdminClientUIUtilities.getCurrentLanguage()));
      TreeNode catNode = new DefaultTreeNode("category", category, categoryNode);
      catNode.setExpanded(true);
      catNode.setSelectable(false);

      for (ValueOption comp : category.getComponents()) {
        comp.setLabel(
            SecureFormsMessages.getUIString(
                comp.getKey(), AdminClientUIUtilities.getCurrentLanguage()));
        new DefaultTreeNode("component", comp, catNode);
      }
    }
  }

  /**
   * Returns a new list of the same component objects, minus config components. Adding to or
   * removing from this list does not change the form, but edits to the components do.
   */
  public List<SFAbstractComponent> getComponents() {
    List<SFAbstractComponent> allComps = form.getComponents();
    List<SFAbstractComponent> retList = new ArrayList<>();

    for (SFAbstractComponent comp : allComps) {
      if (!(comp instanceof SFConfigComponent)) {
        retList.add(comp);
      }
    }
    return retList;
  }

  public SFAbstractComponent getFormButtons() {
    return form.getConfigComponent(SFComponentType.FORM_BUTTONS);
  }

  public boolean isAdding() {
    return adding;
  }

  public ManagePasswordModel getPasswordModel() {
    return passwordModel;
  }

  public void setPasswordModel(ManagePasswordModel passwordModel) {
    this.passwordModel = passwordModel;
  }

  /**
   * After a successful save it returns the pending navigation target if the leave-page flow set
   * one, otherwise the manager page. A null outcome keeps the user on the current view to see the
   * errors.
   */
  public String save() {
    boolean saved = isSaveAllowed() && saveForm();
    if (saved) {
      if (!StringUtilities.isEmpty(navigateTo)) return SaveHandlerUtilities.getReturnPath(navigateTo);
      return finish();
    }
    return null;
  }

  /**
   * After a successful save it runs the client function openForm with both arguments escaped into
   * single-quoted JavaScript string literals.
   */
  public void saveForLink(String variablesJSON, String wsdl) {
    boolean saved = isSaveAllowed() && saveForm();
    if (saved) {
      UIUtilities.executeScript(
          "openForm('" + escapeScriptString(variablesJSON) + "', '" + escapeScriptString(wsdl) + "');");
    }
  }

  /**
   * Creating needs the create action in the domain, while editing needs the edit action on this
   * form (&& binds tighter than ||, so the two cases never mix); a refusal adds the unauthorized
   * error. Every save checks it.
   */
  private boolean isSaveAllowed() {
    if (adding
        && !AdminClientUIUtilities.doesUserHaveActionInDomain(
            IAMAction.SECUREFORMS_CREATE, form.getDomain())
        || !adding
            && !AdminClientUIUtilities.doesUserHaveSecureFormsAction(
                IAMAction.SECUREFORMS_EDIT, form)) {
      UIUtilities.addError(
          CommonAdminMessages.getUIString(
              "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
      return false;
    }
    return true;
  }

  private static String escapeScriptString(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\\\");
          break;
        case '\'':
          sb.append("\\'");
          break;
        case '"':
          sb.append("\\\"");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '\t':
          sb.append("\\t");
          break;
        default:
          // Encoding < and > keeps text such as a closing script tag from ending the surrounding
          // script element. U+2028 and U+2029 are line terminators that older JavaScript does not
          // allow in string literals.
          if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Blocks only on validation and persistence errors. A missing, unreadable or nonexistent project
   * location just adds a warning and the save goes ahead. After success it resets adding,
   * changesMade, deleteDrafts and the password model. A DataIntegrityException is reported as a
   * duplicate form name; DAO and validation failures show their message and are logged.
   */
  private boolean saveForm() {
    if (!validate()) {
      renderSettings = false;
      return false;
    }
    try {
      if (StringUtilities.isEmpty(form.getProjectLocation())) {
        UIUtilities.addWarn(MessageFormat.format(getBundleString("warn.projectRequired"), form.getName()));
      } else {
        try {
          ProjectLocation location = new ProjectLocation(form.getProjectLocation(), form.getDomain());
          if (!location.getFile().exists()) {
            UIUtilities.addWarn(MessageFormat.format(getBundleString("warn.projectRequired"), form.getName()));
          }
        } catch (IllegalArgumentException e) {
          UIUtilities.addWarn(MessageFormat.format(getBundleString("warn.projectRequired"), form.getName()));
        }
      }
      
      // Picker selections, password, language choice and the variable table are held outside the
      // VO until this point, so they are copied in just before the save.
      form.setUserPassword(passwordModel.getPassword());
      form.setWebUsers(webUserPicker.getSelectedMembers());
      form.setWebGroups(webGroupPicker.getSelectedMembers());
      form.setLanguages(languages.getTarget());
      form.setProjectVariables(variables);

      SecureFormAPI.saveForm(
          form,
          adding,
          deleteDrafts,
          AdminClientUIUtilities.getAdminUserSession());
      // With adding cleared, later saves are checked against the edit permission and update the
      // stored form.
      adding = false;
      changesMade = false;
      deleteDrafts = false;
      passwordModel.reset();

      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.formSaved"), form.getName()));
      return true;
    } catch (DataIntegrityException e) {
      UIUtilities.addError(MessageFormat.format(getBundleString("error.formExists"), form.getName()));
    } catch (DAOException e) {
      UIUtilities.addError(e.getMessage());
      LOGGER.error(e.getMessage(), e);
    } catch (BasicValidationException e) {
      UIUtilities.addError(e.getMessage());
      LOGGER.error(e.getMessage(), e);
    }
    renderSettings = false;
    return false;
  }

  /**
   * Compiles the project XML with the design compiler to get its variable list; compile errors are
   * shown as messages, but the variables are still read. With removeUnused true, stored overrides
   * are dropped and every project variable becomes a new entry whose value is the project default.
   * For example, a project with A and B yields two fresh entries. A form without a project
   * location is left unchanged.
   */
  public void loadVariables(boolean removeUnused) {
    String projectLocation = null;
    if (form != null) {
      projectLocation = form.getProjectLocation();
    }
    if (StringUtilities.isEmpty(projectLocation)) {
      return;
    }
    ProjectLocation pl = new ProjectLocation(projectLocation, form.getDomain());
    String xml = ProjectAPI.getProjectXML(pl.getFile());

    List<Variable> variableElements = null;
    if (!StringUtilities.isEmpty(xml)) {
      com.evtenia.ga.projects.compiler.Compiler compiler =
          CompilerFactory.getCompiler(
              CompilerType.DESIGN,
              AdminClientUIUtilities.getCurrentPrincipal().getId(),
              form.getDomain(),
              AdminClientUIUtilities.getCurrentLanguage());
      Project project = compiler.compile(xml, projectLocation);

      if (compiler.hasErrors()) {
        UIUtilities.addMessages(compiler.getErrors());
      }
      variableElements = project.getVariableElements();
    }
    if (variableElements == null) {
      variableElements = new ArrayList<>(0);
    }
    if (removeUnused) {
      this.variables = new ArrayList<>();
    }
    for (Variable variable : variableElements) {
      boolean foundIt = false;
      for (SecureFormProjectVariableVO var : variables) {
        // Matching is by exact, case-sensitive name, and every stored entry with that name is
        // refreshed.
        if (variable.getName().equals(var.getName())) {
          var.setOriginalValue(variable.getValueAttribute());
          var.setDescription(variable.getDescription());
          foundIt = true;
        }
      }

      if (!foundIt) {
        if (removeUnused) {
          SecureFormProjectVariableVO var = new SecureFormProjectVariableVO();
          var.setSecureFormId(form.getId());
          var.setName(variable.getName());
          var.setDescription(variable.getDescription());
          var.setOriginalValue(variable.getValueAttribute());
          var.setValue(variable.getValueAttribute());
          variables.add(var);
        }
      }
    }
  }

  /**
   * Climbs from the clicked control to the enclosing UIData table. During the action event, that
   * table's row data is the clicked row. selectedVariable stays null when no table or variable row
   * is found, and deleteVariable then removes that value.
   */
  public void variableClicked(ActionEvent ae) {
    selectedVariable = null;

    UIComponent comp = ae.getComponent();
    while (comp != null && !(comp instanceof UIData)) {
      comp = comp.getParent();
    }
    if (comp != null && comp instanceof UIData) {
      Object o = ((UIData) comp).getRowData();
      if (o instanceof SecureFormProjectVariableVO) {
        selectedVariable = (SecureFormProjectVariableVO) o;
      }
    }
  }

  public void deleteVariable() {
    this.variables.remove(this.selectedVariable);
  }

  /**
   * Choosing a project rebuilds the variable list from it, so overrides stored for the previous
   * project are replaced.
   */
  public void projectChosen(SelectEvent se) {
    String projectPath = (String) se.getObject();
    form.setProjectLocation(projectPath);
    loadVariables(true);
  }

  public void loadSettings() {
    renderSettings = true;
  }

  /**
   * Checks every rule and reports all errors at once instead of stopping at the first. The length
   * limits are: name 50, title 128, instructions 512, project 256, run user 64, password 40, job
   * name 50, public URL 128, embedding source 128, redirect URL 256, and language list 512.
   * Embedding, redirect and language checks apply only to forms with public access.
   */
  private boolean validate() {
    boolean isValid = true;
    String id = "error.fieldTooLong";
    String msgTooLong = getBundleString(id);
    String msgNotUnique = null;

    if (StringUtilities.isEmpty(form.getName())) {
      UIUtilities.addError(getBundleString("error.nameRequired"));
      isValid = false;
    } else if (form.getName().length() > 50) {
      UIUtilities.addError(
          MessageFormat.format(
              msgTooLong, getBundleString("label.formName"), 50));
      isValid = false;
    }
    if (StringUtilities.isEmpty(form.getTitle())) {
      UIUtilities.addError(getBundleString("error.titleRequired"));
      isValid = false;
    } else if (form.getTitle().length() > 128) {
      UIUtilities.addError(
          MessageFormat.format(
              msgTooLong, getBundleString("label.title"), 128));
      isValid = false;
    }
    if (form.getInstructions().length() > 512) {
      UIUtilities.addError(
          MessageFormat.format(
              msgTooLong,
              getBundleString("label.instructions"),
              512));
      isValid = false;
    }
    if (form.getProjectLocation().length() > 256) {
      UIUtilities.addError(
          MessageFormat.format(
              msgTooLong, getBundleString("label.project"), 256));
      isValid = false;
    }
    if (StringUtilities.isEmpty(form.getRunUser())) {
      UIUtilities.addError(getBundleString("error.runUserRequired"));
      isValid = false;
    } else if (form.getRunUser().length() > 64) {
      UIUtilities.addError(
          MessageFormat.format(
              msgTooLong, getBundleString("label.runUser"), 64));
      isValid = false;
    }
    if (StringUtilities.isEmpty(passwordModel.getPassword())) {
      UIUtilities.addError(getBundleString("error.passwordRequired"));
      isValid = false;
    } else if (passwordModel.getPassword().length() > 40) {
      UIUtilities.addError(
          MessageFormat.format(
              msgTooLong, getBundleString("label.password"), 40));
      isValid = false;
    }

    if (form.getJobName() != null && form.getJobName().length() > 50) {
      UIUtilities.addError(
          MessageFormat.format(
              msgTooLong, getBundleString("label.jobName"), 50));
      isValid = false;
    }

    // A public URL is required only when public access, SOAP or REST is on. Otherwise it is
    // checked for length, then pattern, then whether it is in use, in that order.
    if (StringUtilities.isEmpty(form.getPublicURL())) {
      if (form.isPublicAccess() || form.isSoapEnabled() || form.isRestEnabled()) {
        UIUtilities.addError(getBundleString("error.publicURLRequired"));
        isValid = false;
      }
    } else if (form.getPublicURL().length() > 128) {
      UIUtilities.addError(
          MessageFormat.format(
              msgTooLong, getBundleString("label.publicURL"), 128));
      isValid = false;
    } else if (!URI_PATTERN.matcher(form.getPublicURL()).matches()) {
      UIUtilities.addError(getBundleString("error.publicURLInvalid"));
      isValid = false;
    } else {
      // The in-use lookup runs only after the format checks pass, so a bad URL produces a single
      // error.
      if (SecureFormAPI.isPublicURLInUse(form.getPublicURL(), form.getId())) {
        UIUtilities.addError(getBundleString("error.publicURLUsed"));
        isValid = false;
      }
    }

    // At least one of web client, SOAP or REST access must be on.
    if (!form.isWebClientEnabled() && !form.isSoapEnabled() && !form.isRestEnabled()) {
      UIUtilities.addError(getBundleString("error.accessRequired"));
      isValid = false;
    }

    // Compares the form's embedding choice with the server-wide GHTTPS setting and only warns,
    // never invalidates. If the server allows no website and the form picks a specific one, the
    // warning gets the "a " argument. If the server allows a specific website and the form picks
    // any website, it warns with an empty argument. A server setting of any website never warns.
    if (form.isPublicAccess()) {
      EmbeddingPermission fromGHTTPs =
          GHTTPSSettings.getCurrentSettings().getAllowSecureFormsEmbedding();
      EmbeddingPermission selected = form.getAllowEmbedding();
      String msg = null;
      switch (fromGHTTPs) {
        case ANY_WEBSITE:
          break;
        case NO_WEBSITE:
          if (form.getAllowEmbedding() != EmbeddingPermission.NO_WEBSITE) {
            msg =
                MessageFormat.format(
                    getBundleString("warn.allowEmbedNotAllowed"),
                    selected.getLabel(AdminClientUIUtilities.getCurrentLanguage()),
                    selected == EmbeddingPermission.SPECIFIC_WEBSITE ? "a " : "");
          }
          break;
        case SPECIFIC_WEBSITE:
          if (selected == EmbeddingPermission.ANY_WEBSITE) {
            msg =
                MessageFormat.format(
                    getBundleString("warn.allowEmbedNotAllowed"),
                    selected.getLabel(AdminClientUIUtilities.getCurrentLanguage()),
                    "");
          }
          break;
        default:
          break;
      }
      if (msg != null) {
        UIUtilities.addWarning(msg);
      }

      if (form.getAllowEmbedding() == EmbeddingPermission.SPECIFIC_WEBSITE) {
        if (StringUtilities.isEmpty(form.getAllowEmbeddingFrom())) {
          UIUtilities.addError(getBundleString("error.allowEmbeddingFromRequired"));
          isValid = false;
        } else if (form.getAllowEmbeddingFrom().length() > 128) {
          UIUtilities.addError(
              MessageFormat.format(
                  msgTooLong,
                  getBundleString("label.allowEmbeddingFrom"),
                  128));
          isValid = false;
        } else {
          // The trimmed value is written back, so the trimmed text is what gets saved; a wildcard
          // or an inner space is rejected.
          String embedFrom = form.getAllowEmbeddingFrom().trim();
          form.setAllowEmbeddingFrom(embedFrom);

          if (embedFrom.contains("*") || embedFrom.contains(" ")) {
            UIUtilities.addError(getBundleString("error.allowEmbeddingFromCharacterNotAllowed"));
            isValid = false;
          }
        }
      }

      if (form.isRedirectOnSuccess()) {
        if (StringUtilities.isEmpty(form.getRedirectOnSuccessURL())) {
          UIUtilities.addError(getBundleString("error.redirectSuccessURLRequired"));
          isValid = false;
        } else if (form.getRedirectOnSuccessURL().length() > 256) {
          UIUtilities.addError(
              MessageFormat.format(
                  msgTooLong,
                  getBundleString("label.redirectSuccessURL"),
                  256));
          isValid = false;
        } else {
          boolean isInvalid = false;
          try {
            if ((form.getRedirectOnSuccessURL().toLowerCase().startsWith("http://")
                || form.getRedirectOnSuccessURL().toLowerCase().startsWith("https://"))) {
              URL url = new URL(form.getRedirectOnSuccessURL());
              url.toURI();
            } else {
              throw new MalformedURLException();
            }
          } catch (MalformedURLException | URISyntaxException e) {
            isInvalid = true;
          }
          if (isInvalid) {
            UIUtilities.addError(getBundleString("error.redirectSuccessInvalidURL"));
            isValid = false;
          }
        }
      }

      if (form.getLanguagesAsCSV().length() > 512) {
        UIUtilities.addError(getBundleString("error.tooManyLanguages"));
        isValid = false;
      }
    }

    // The map records names already seen. Each repeat after the first reports a duplicate-name
    // error, and an empty name or value reports its own error.
    Map<String, String> varNames = new HashMap<>(variables.size());
    for (SecureFormProjectVariableVO var : variables) {
      if (StringUtilities.isEmpty(var.getName())) {
        UIUtilities.addError(getBundleString("error.variableNameRequired"));
        isValid = false;
      }
      if (StringUtilities.isEmpty(var.getValue())) {
        UIUtilities.addError(getBundleString("error.variableValueRequired"));
        isValid = false;
      }
      if (varNames.containsKey(var.getName())) {
        msgNotUnique = getBundleString("error.variableNameDuplicate");
        UIUtilities.addError(MessageFormat.format(msgNotUnique, var.getName()));
        isValid = false;
      } else {
        varNames.put(var.getName(), var.getName());
      }
    }

    // Variable names on input components are compared in lower case, so "Email" and "email" clash.
    // Because duplicates is a set, each clashing name is reported once however often it repeats.
    List<ComponentVO> comps = SFComponentFactory.getInputComponentVOs(form);
    Set< String> set = new HashSet<>(comps.size());
    Set< String> duplicates = new HashSet<>();
    String varName = null;
    for (ComponentVO comp : comps) {
      varName = comp.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey());
      varName = varName.toLowerCase();
      if (!StringUtilities.isEmpty(varName)) {
        if (!set.add(varName)) {
          duplicates.add(varName);
        }
      }
    }
    if (duplicates.size() > 0) {
      String errorMsg = getBundleString("error.duplicateVariable");
      for (String variableName : duplicates) {
        UIUtilities.addError(MessageFormat.format(errorMsg, variableName));
      }
      isValid = false;
    }

    List<SFAbstractComponent> formComps = form.getComponents();

    // Each top-level component runs its own validation and adds its own errors to the page.
    for (SFAbstractComponent comp : formComps) {
      if (!comp.validateComponent()) {
        UIUtilities.addMessages(comp.getErrors());
        isValid = false;
      }
    }
    return isValid;
  }

  public String finish() {
    return "secureFormsManager";
  }

  public SecureFormVO getForm() {
    return form;
  }

  /**
   * Climbs from the component to the ancestor that sits directly in a group, or to the top-level
   * ancestor if there is no group, and removes that ancestor. The row and column wrapping a field
   * therefore go with it: a field in a top-level row removes the row from the form list, and a
   * field in a group removes its row from the group. If the deleted component was selected, the
   * settings panel is reset.
   */
  public void deleteComponent(SFAbstractComponent comp) {
    SFAbstractComponent topComp = comp;
    while (topComp.getParent() != null && !(topComp.getParent() instanceof SFComponentGroup)) {
      topComp = topComp.getParent();
    }

    if (topComp.getParent() != null) {
      ((SFComponentGroup) topComp.getParent()).getComponents().remove(topComp);
    } else {
      form.getComponents().remove(topComp);
    }
    changesMade = true;
    deleteDrafts = true;

    if (selectedComponent != null && comp.getId().equals(selectedComponent.getId())) {
      selectedComponent = null;
      this.updateSettingsLabel();
      selectedCompId = null;
      UIUtilities.update("SettingsHeader");
      UIUtilities.update("SettingsArea");
    }
  }

  public SFAbstractComponent getSelectedComponent() {
    return selectedComponent;
  }

  /**
   * After a setting changes, each property it names in its update keys is shown or hidden on the
   * client through toggleSetting with its current rendered flag. The selected component's element
   * is then redrawn.
   */
  public void updateSetting(String key, String name) {
    SFComponentProperty prop = selectedComponent.getSetting(key);
    if (prop != null) {
      for (String s : prop.getUpdatePropertyKeys()) {
        SFComponentProperty control = selectedComponent.getSetting(s);
        UIUtilities.executeScript("toggleSetting('" + s + "'," + control.isRendered() + ");");
      }
    }
    UIUtilities.update(selectedCompId);
  }

  public WebUserPicker getWebUserPicker() {
    return webUserPicker;
  }

  public WebGroupPicker getWebGroupPicker() {
    return webGroupPicker;
  }

  public TreeNode getCategoryNode() {
    return categoryNode;
  }

  /**
   * index and newIndex are positions in the source and target lists, and an empty parent id means
   * the form's top-level list. Dropping a top-level row into a group is refused with an error when
   * the row's first column holds a file upload. Parent ids are resolved through groupMappings. The
   * parent is cleared before reinsertion. When an existing component changes parent, drafts are
   * marked for deletion.
   */
  public void rowReordered(int index, int newIndex, String fromParent, String toParent) {
    SFAbstractComponent comp = null;

    if (StringUtilities.isEmpty(fromParent)) {
      comp = form.getComponents().get(index);
      if (!StringUtilities.isEmpty(toParent)) {
        // The row's content is only inspected here; the whole row is what gets removed and moved
        // below.
        SFRow row = (SFRow) comp;
        SFColumn col = (SFColumn) row.getComponents().get(0);
        comp = col.getComponents().get(0);

        SFComponentType type = comp.getType();
        if (type.equals(SFComponentType.FILE_UPLOAD)) {
          String message = getBundleString("error.unsupportedType");
          String label = SecureFormsMessages.getUIString(type.getLabel(), AdminClientUIUtilities.getCurrentLanguage());
          message = MessageFormat.format(message, label);
          UIUtilities.addError(message);
          return;
        }
      }
      comp = form.getComponents().remove(index);
    } else {
      SFComponentGroup parent = groupMappings.get(fromParent);
      comp = parent.getComponents().remove(index);
    
      //handle records & groups being moved to different groups
      if (!fromParent.equals(toParent) && !comp.isNewComp()) {
        deleteDrafts = true;
      }
    }
    comp.setParent(null);
    if (StringUtilities.isEmpty(toParent)) {
      form.getComponents().add(newIndex, comp);
    } else {
      SFComponentGroup toGroup = groupMappings.get(toParent);
      toGroup.addComponent(newIndex, comp);
      //handle records & groups being moved to different groups
      if (!fromParent.equals(toParent) && !comp.isNewComp()) {
        deleteDrafts = true;
      }
    }
    changesMade = true;
  }

  /**
   * The factory places the new component at index in the top-level list. Its grandparent must be
   * an SFRow, with a column in between, and that row is registered so editComponent can resolve
   * it. A new group is also registered so later drops into it can find it. The new component
   * becomes the selected one.
   */
  public void addComponent(int index, String viewId) {
    SFComponentType type = SFComponentType.parse(viewId);
    selectedComponent =
        SFComponentFactory.createComponent(
            form, type, index, AdminClientUIUtilities.getCurrentLanguage());
    this.updateSettingsLabel();
    changesMade = true;

    SFRow row = (SFRow) selectedComponent.getParent().getParent();
    rowMappings.put(row.getId(), row);

    if (type == SFComponentType.COMPONENT_GROUP) {
      groupMappings.put(selectedComponent.getId(), (SFComponentGroup) selectedComponent);
    }
  }

  /**
   * File uploads are refused inside groups, the same rule rowReordered enforces when moving rows.
   * A nested group updates maxDepth: a group dropped into a top-level group has depth 2, which
   * makes maxDepth 3.
   */
  public void addComponentToGroup(int index, String viewId, String parentId) {
    SFComponentType type = SFComponentType.parse(viewId);
    if (type.equals(SFComponentType.FILE_UPLOAD)) {
      String message = getBundleString("error.unsupportedType");
      String label = SecureFormsMessages.getUIString(type.getLabel(), AdminClientUIUtilities.getCurrentLanguage());
      message = MessageFormat.format(message, label);
      UIUtilities.addError(message);
      return;
    }
    SFComponentGroup group = groupMappings.get(parentId);
    selectedComponent =
        SFComponentFactory.createComponentInGroup(
            form, type, index, group, AdminClientUIUtilities.getCurrentLanguage());

    SFRow row = (SFRow) selectedComponent.getParent().getParent();
    rowMappings.put(row.getId(), row);

    if (type == SFComponentType.COMPONENT_GROUP) {
      groupMappings.put(selectedComponent.getId(), (SFComponentGroup) selectedComponent);
      int depth = countDepth(selectedComponent);
      if (depth + 1 > maxDepth) maxDepth = depth + 1;
    }

    this.updateSettingsLabel();
    changesMade = true;
  }

  /**
   * Selects the form-buttons config component and shows its current validation errors. The
   * previously selected element is refreshed before callerId replaces its id.
   */
  public void editFormButtons(String callerId) {
    selectedComponent = form.getConfigComponent(SFComponentType.FORM_BUTTONS);
    if (!selectedComponent.validateComponent()) {
      UIUtilities.addMessages(selectedComponent.getErrors(), false);
    }
    this.updateSettingsLabel();

    if (selectedCompId != null) {
      UIUtilities.update(selectedCompId);
    }
    this.selectedCompId = callerId;
  }

  /**
   * index is the column's position within the row, and the selected component is the one that
   * column holds. An unknown row id leaves the selection unchanged.
   */
  public void editComponent(int index, String rowId, String callerId) {
    SFLayoutComponent row = rowMappings.get(rowId);
    if (row != null) {
      selectedComponent = ((SFColumn) row.getComponents().get(index)).getComponent();
      if (!selectedComponent.validateComponent()) {
        UIUtilities.addMessages(selectedComponent.getErrors(), false);
      }
      this.updateSettingsLabel();

      if (selectedCompId != null) {
        UIUtilities.update(selectedCompId);
      }
      this.selectedCompId = callerId;
    }
  }

  /**
   * The text around the type label is fixed English; only the type label itself comes from the
   * localized messages.
   */
  private void updateSettingsLabel() {
    if (selectedComponent == null) {
      settingsLabel = "Select Component to Edit";
    } else {
      String label =
          SecureFormsMessages.getUIString(
              selectedComponent.getType().getLabel(), AdminClientUIUtilities.getCurrentLanguage());
      settingsLabel = "Configure " + label;
    }
  }

  public String getSettingsLabel() {
    return settingsLabel;
  }

  /**
   * key must name an options property of the selected component because of the cast below; an
   * unknown key does nothing.
   */
  public void optionsReordered(String key, int index, int newIndex) {
    SFComponentProperty prop = selectedComponent.getSetting(key);
    if (prop != null) {
      SFOptionsProperty optionsProp = (SFOptionsProperty) prop;
      optionsProp.reorder(index, newIndex);
      changesMade = true;

      UIUtilities.update(selectedCompId);
    }
  }

  /**
   * Same as optionsReordered, but for a query-parameter property.
   */
  public void paramsReordered(String key, int index, int newIndex) {
    SFComponentProperty prop = selectedComponent.getSetting(key);
    if (prop != null) {
      SFQueryParamProperty paramsProp = (SFQueryParamProperty) prop;
      paramsProp.reorder(index, newIndex);
      changesMade = true;

      UIUtilities.update(selectedCompId);
    }
  }

  @Override
  public boolean isChangesMade() {
    return changesMade;
  }

  @Override
  public void changesMade() {
    changesMade = true;
  }

  @Override
  public void setNavigateTo(String nav) {
    navigateTo = nav;
  }

  @Override
  public String getNavigateTo() {
    return navigateTo;
  }

  /**
   * Used by the leave-page flow. The continueNav callback parameter tells the client whether to go
   * on. After success, SaveHandlerUtilities.addMessagesToSession is called before the client moves
   * on. After failure, the configureSecureForm element is redrawn with the errors.
   */
  @Override
  public String saveRedirect() {
    boolean saved = isSaveAllowed() && saveForm();
    if (saved) {
      SaveHandlerUtilities.addMessagesToSession();
    } else {
      UIUtilities.update("configureSecureForm");
    }
    UIUtilities.addCallbackParam("continueNav", saved);
    return "configureSecureForm";
  }

  public boolean isDeleteDrafts() {
    return deleteDrafts;
  }

  public void setDeleteDrafts(boolean deleteDrafts) {
    this.deleteDrafts = deleteDrafts;
  }

  /**
   * The same settings object is stored in the session under the project-browser key and passed to
   * the dialog.
   */
  public void prepareProjectBrowser() {
    ProjectBrowserSettings settings = new ProjectBrowserSettings(false, form.getDomain().getId());
    UIUtilities.getSession()
        .setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
    DialogUtils.showProjectBrowseDialog(settings);
  }

  /**
   * Only records the chosen path. Unlike projectChosen, it leaves the variable list as it is.
   */
  public void projectChoosen(SelectEvent se) {
    String projectPath = (String) se.getObject();
    form.setProjectLocation(projectPath);
  }

  public void updateCurrentId(String callerId) {
    this.selectedCompId = callerId;
  }

  /**
   * Reads from the resource bundle named after this class in the current admin language; a missing
   * key makes ResourceBundle throw MissingResourceException.
   */
  private static String getBundleString(String key) {
    return ResourceBundle.getBundle(ConfigureSecureForm.class.getName(), AdminClientUIUtilities.getCurrentLanguage()).getString(key);
  }

  /**
   * Joins the domain's site URL and the public URL segment: site S with segment orders gives
   * S/form/orders. The SOAP and REST previews below follow the same pattern.
   */
  public String getUrlPreview() {
    return form.getDomain().getSiteUrl() + "/form/" + form.getPublicURL();
  }

  public String getWsdlPreview() {
    return form.getDomain().getSiteUrl() + "/soap/forms/" + form.getPublicURL() + "?wsdl";
  }

  public String getRestHelpPreview() {
    return form.getDomain().getSiteUrl() + "/rest/forms/v1/" + form.getPublicURL() + "/payload?help=true";
  }

  /**
   * Calling this also clears the dropdown's value and restores its defaults. A required dropdown
   * that has a default gets its options unchanged. Any other dropdown gets a copy with a blank
   * first option, so no value is preselected.
   */
  public List<ValueOption> getDisplayOptions(SFAbstractComponent component) {
    // Clear the selection and restore the defaults before building the option list
    SFDropdown selection = (SFDropdown) component;
    selection.setValue(null);
    selection.resetDefaults();
    if (selection.isRequired() && !StringUtilities.isEmpty(selection.getDefaultValue())) {
      return selection.getOptions();
    }
    List<ValueOption> options = new ArrayList<>(selection.getOptions());
    ValueOption empty = new ValueOption();
    empty.setLabel("");
    options.add(0, empty);
    return options;
  }

  public String getSelectedCompId() {
    return selectedCompId;
  }

  public void updateSelectedComponent() {
    UIUtilities.update(selectedCompId);
  }

  public boolean isRenderSettings() {
    return renderSettings;
  }

  public List<SelectItem> getAvailableEmbeddingPermissions() {
    return EmbeddingPermission.getEmbeddingPermissions(
        AdminClientUIUtilities.getCurrentLanguage());
  }

  public List<SecureFormProjectVariableVO> getProjectVariables() {
    return variables;
  }

  public void setProjectVariables(List<SecureFormProjectVariableVO> variables) {
    this.variables = variables;
  }

  /**
   * The new row only carries the form id; validate reports its missing name and value until they
   * are filled in.
   */
  public void addNewProjectVariable() {
    SecureFormProjectVariableVO variable = new SecureFormProjectVariableVO();
    variable.setSecureFormId(form.getId());
    this.variables.add(variable);
  }

  public String getLabelOrValueHeader(boolean value) {
    if (value) {
      return getBundleString("label.value");
    }
    return getBundleString("label.label");
  }

  /**
   * Built once on first use and then kept, including the user's moves between the two lists, until
   * saveForm reads the target side.
   */
  public DualListModel<DisplayLanguage> getLanguages() {
    if (languages == null) {
      languages = getLanguageModel();
    }
    return languages;
  }

  public void setLanguages(DualListModel<DisplayLanguage> languages) {
    this.languages = languages;
  }

  /**
   * The target is the form's own stored language list, relabelled in the current language. The
   * source is every known language except those codes; for example, a form with "fr" chosen leaves
   * fr out of the source list.
   */
  private DualListModel<DisplayLanguage> getLanguageModel() {
    List<DisplayLanguage> source = new ArrayList<>();
    List<DisplayLanguage> target = new ArrayList<>();

    for (Languages lang : Languages.values()) {
      source.add(
          new DisplayLanguage(
              CommonAdminMessages.getUIString(
                  "lang." + lang.getCode(), AdminClientUIUtilities.getCurrentLanguage()),
              lang.getCode()));
    }
    if (form.getLanguages() != null) {
      target = form.getLanguages();
    }

    for (DisplayLanguage language : target) {
      language.setLanguage(
          CommonAdminMessages.getUIString(
              "lang." + language.getLanguageCode(), AdminClientUIUtilities.getCurrentLanguage()));
      Iterator<DisplayLanguage> it = source.iterator();
      DisplayLanguage sourceItem = null;
      while (it.hasNext()) {
        sourceItem = it.next();
        if (sourceItem.getLanguageCode().equals(language.getLanguageCode())) {
          it.remove();
        }
      }
    }

    return new DualListModel<>(source, target);
  }

  public String getSettingLabel(SFComponentProperty prop) {
    return prop.getLabel(AdminClientUIUtilities.getCurrentLanguage());
  }

  public int getMaxDepth() {
    return this.maxDepth;
  }

  @Override
  public List<Variable> getVariables() {
    // Recomputed on each call, so the list reflects the current components.
    loadFormVariables();
    return formVariables;
  }

  @Override
  public List<FunctionInterface> getFunctions() {
    return FormFunctionFactory.getInstance().getFunctionList();
  }

  @Override
  public List<OperatorType> getOperators() {
    if (operators == null) {
      loadOperators();
    }
    return operators;
  }

  @Override
  public List<OtherOperatorType> getOtherOperators() {
    if (otherOperators == null) {
      loadOtherOperators();
    }
    return otherOperators;
  }

  /**
   * Null properties and the options, query-parameter and repeat-options property types get no
   * separate label.
   */
  public boolean isSettingLabelRendered(SFComponentProperty prop) {
    if (prop == null) return false;
    if (prop.getPropertyType() == SFPropertyType.OPTIONS
        || prop.getPropertyType() == SFPropertyType.QUERYPARAM
        || prop.getPropertyType() == SFPropertyType.REPEAT_OPTIONS) {
      return false;
    }
    return true;
  }

  @Override
  public VariableDataModel getVariablesModel() {
    loadFormVariables();
    return variablesModel;
  }

  /**
   * Fills the list once with every OperatorType constant in declaration order; the null check
   * inside the synchronized method stops two callers from both building it.
   */
  private synchronized void loadOperators() {
    if (operators == null) {
      operators = new ArrayList<>();
      for (OperatorType type : OperatorType.values()) {
        operators.add(type);
      }
    }
  }

  private synchronized void loadOtherOperators() {
    if (otherOperators == null) {
      otherOperators = new ArrayList<>();
      for (OtherOperatorType type : OtherOperatorType.values()) {
        otherOperators.add(type);
      }
    }
  }

  /**
   * Builds the variable list and its data model together, so the two always describe the same
   * variables.
   */
  private synchronized void loadFormVariables() {
    SecureFormVariablesFactory vf = new SecureFormVariablesFactory(form);
    formVariables = vf.getFormVariables(AdminClientUIUtilities.getCurrentLanguage());
    variablesModel = new VariableDataModel(formVariables);
  }

  /**
   * Called by the repeatable, minimum and maximum properties registered in buildComponentMaps;
   * both arguments are ignored.
   */
  @Override
  public void update(Observable o, Object arg) {
    //if a change is occurring to the field settings that may impact result data change the drafts
    deleteDrafts = true;
  }

  @Override
  public String getVarWebHelpId() {
    return VAR_WEB_HELP;
  }
}
