/*
 * Builds the log navigation tree for the administrative interface, showing only the log pages the
 * current user's IAM actions permit. The PrimeFaces tree is built lazily on the first getRootNode
 * call and kept until refresh clears it. Headings for global, service, trigger and job logs are
 * added under one shared root in that fixed order, and a group's heading is created only when its
 * first permitted entry appears. Each log entry is marked selected when its page matches the
 * current page recorded in the user's audit log preferences. preRender copies session-held
 * messages into the current Faces context once.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.prefs.AuditLogPreferences;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

/**
 * Form class for managing a list of {@link AuditLogTreeNode} objects and
 * presenting them as a navigation tree in the administrative user interface.
 */
public class AuditLogTreeForm {

  /**
   * Null until the tree is first requested; refresh sets it back to null so the next getRootNode
   * call rebuilds it with the current permissions.
   */
  private TreeNode rootNode = null;
  /**
   * Read once in the constructor; its current page element is checked for every log node that is
   * built.
   */
  private AuditLogPreferences preferences = null;

  public AuditLogTreeForm(){
    preferences = AdminClientUIUtilities
        .getUserPreferences()
        .getAuditLogPreferences();
  }
  public void preRender() {
    // The session list is cast to FacesMessage elements, so anything else stored under this key
    // fails during the loop.
    List<?> messages = (List<?>) UIUtilities.getSession()
                               .getAttribute(SessionAttributes.MESSAGES.getAttributeKey());
    if (messages != null) {
      for (FacesMessage message : (List<FacesMessage>) messages) {
        FacesContext.getCurrentInstance().addMessage(null, message);
      }
    }
    // Removing the attribute after copying shows each queued message only once, even when there
    // were none to copy.
    UIUtilities.getSession().removeAttribute(SessionAttributes.MESSAGES.getAttributeKey());
  }

  /**
   * Used by the view as the tree's value; a missing tree is built here on demand.
   */
  public TreeNode getRootNode() {
    if (rootNode == null) {
      loadTree();
    }
    return rootNode;
  }

  private void loadTree() {
    // The root must exist before the loaders run, because createHeadingNode attaches each heading
    // to this field.
    rootNode = new DefaultTreeNode();

    // The call order sets the order of the headings, since each is appended to the root as it is
    // created.
    loadGlobalLogs();
    loadServiceLogs();
    loadTriggerLogs();
    loadJobLogs();
  }

  private void loadGlobalLogs() {
    // Stays null until some entry is permitted, so a user with none of these rights sees no empty
    // Global Logs heading.
    TreeNode heading = null;

    if (AdminClientUIUtilities.isGlobalSearchAllowed()) {
      heading = createHeadingNode("label.heading.globalLogs");
      createLogNode("label.search", "/logs/GlobalSearch.xhtml", heading);
    }

    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.SYSTEMLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.globalLogs");
      }
      createLogNode("label.system", "/logs/DisplayServerLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMINLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.globalLogs");
      }
      createLogNode("label.admin", "/logs/AdminLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.globalLogs");
      }
      createLogNode("label.serviceLevelAgreements",
                    "/logs/ServiceLevelAgreementsLog.xhtml",
                    heading);
    }
  }

  private void loadServiceLogs() {
    TreeNode heading = null;

    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW)) {
      heading = createHeadingNode("label.heading.serviceLogs");
      createLogNode("label.as2", "/logs/auditlogs/AS2AuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.as4", "/logs/auditlogs/AS4AuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.ftp", "/logs/auditlogs/GFTPAuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.ftps", "/logs/auditlogs/GFTPSAuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.GODRIVELOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.goDrive", "/logs/auditlogs/GoDriveAuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.gofast", "/logs/auditlogs/GoFastAuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.https", "/logs/auditlogs/GHTTPSAuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.pesit", "/logs/auditlogs/PeSITAuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.sftp", "/logs/auditlogs/GSFTPAuditLog.xhtml", heading);
    }
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ANTIVIRUSLOGS_VIEW)) {
      if (heading == null) {
        heading = createHeadingNode("label.heading.serviceLogs");
      }
      createLogNode("label.antivirus", "/logs/auditlogs/AntivirusAuditLog.xhtml", heading);
    }
  }

  private void loadTriggerLogs() {
    // Trigger and job logs create their heading only inside the permission check, so they likewise
    // never appear empty.
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW)) {
      createLogNode("label.triggers",
                    "/logs/triggers/TriggerLog.xhtml",
                    createHeadingNode("label.heading.triggerLogs"));
    }
  }

  private void loadJobLogs() {
    if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW)) {
      // One JOBS_VIEW check adds both job entries under a single heading.
      TreeNode heading = createHeadingNode("label.heading.jobLogs");
      createLogNode("label.completedJobs",
                    "/jobs/CompletedJobs.xhtml?logs=true",
                    heading);
      createLogNode("label.jobFileAudit",
                    "/logs/auditlogs/JobFileAuditLog.xhtml?logs=true", 
                    heading);
    }
  }

  private TreeNode createHeadingNode(String bundleKey) {
    // The "heading" type, together with being unselectable and expanded, sets headings apart from
    // the "log" entries below them.
    TreeNode heading = new DefaultTreeNode("heading",
                                           getBundleString(bundleKey),
                                           rootNode);
    heading.setSelectable(false);
    heading.setExpanded(true);
    return heading;
  }

  private void createLogNode(String labelKey, String pageUrl, TreeNode parent) {
	// Every entry gets the default icon except search and antivirus, which are picked out by their
	// label keys.
	String iconClass = "log-tree-icon";
    if ("label.search".equals(labelKey)) {
    	iconClass = "search-icon";
    }
    if ("label.antivirus".equals(labelKey)) {
    	iconClass = "fas fa-shield-alt";
    }
    AuditLogTreeNode logNode = new AuditLogTreeNode(getBundleString(labelKey),
                                                    iconClass,
                                                    pageUrl);
    TreeNode treeNode = new DefaultTreeNode("log", logNode, parent);
    // Selection is a suffix match after both URLs pass through removeURIParameters, so the stored
    // page may carry a longer prefix than the tree's relative URL and still match.
    if (StringUtilities.removeURIParameters(preferences.getCurrentPageElement())
                       .endsWith(StringUtilities.removeURIParameters(pageUrl))) {
        treeNode.setSelected(true);
    }
  }

  /**
   * For "/jobs/CompletedJobs.xhtml?logs=true" this returns
   * "/jobs/CompletedJobs.xhtml?logs=true&faces-redirect=true"; for "/logs/AdminLog.xhtml" it
   * appends "?faces-redirect=true". The outcome must not be null.
   */
  public String navigateTo(String outcome) {
	String result;
	  
	if (outcome.contains("?")) {
		// The substring drops the leading "?", so the redirect flag joins the query string that is
		// already there.
		result = outcome + "&" + "?faces-redirect=true".substring(1);
	} else {
		result = outcome + "?faces-redirect=true";
	}
    return result;
  }

  public void refresh() {
    rootNode = null;
  }

  /**
   * Returns the String value obtained from the
   * {@link ResourceBundle#getBundle(String, java.util.Locale)} call and
   * {@link ResourceBundle#getString(String)} call.
   * 
   * @param key The String key value.
   * @return The String value from the bundle
   */
  private static String getBundleString(String key) {
    // The bundle is looked up in the current language on each call; a key missing from it makes
    // getString throw MissingResourceException.
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AuditLogTree",
                                    AdminClientUIUtilities.getCurrentLanguage())
                         .getString(key);
  }
}
