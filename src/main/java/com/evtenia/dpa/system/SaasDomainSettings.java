/*
 * Pairs a set of property-key string constants with a plain mutable bean holding the matching
 * per-domain values: folder access rules, permission flags, web-docs expiry, a site URL and four
 * directory paths. The class reads no properties itself and applies no validation or defaults.
 * Until a setter is called, the strings and the list stay null, the flags stay false and the day
 * count stays zero.
 */
package com.evtenia.dpa.system;

import java.util.List;

public class SaasDomainSettings
{
  /**
   * Nothing in this class substitutes this token into the directory values; any replacement has to
   * happen in the code that reads them.
   */
  public static final String PLACEHOLDER_DOMAIN_DIR_NAME = "${domain_dir_name}";
  /**
   * These keys are not read anywhere in this class, so keeping each key matched to its field is up
   * to the code that loads the settings.
   */
  public static final String SAAS_ACCESS_FOLDERS = "saas.accessFolder";
  public static final String SAAS_RESCRICT_FOLDERS = "saas.restrictFolders";
  public static final String SAAS_ALLOW_FILE_BASED_KEYS = "saas.allowFileBasedKeys";
  public static final String SAAS_ALLOW_EXECUTE_NATIVE_COMMAND = "saas.access.allowExecuteNativeCommand";
  public static final String SAAS_EXPIRE_WEB_DOCS_FILES = "saas.services.expireWebDocsFiles";
  public static final String SAAS_EXPIRE_WEB_DOCS_FILES_AFTER_DAYS = "saas.services.expireWebDocsFilesAfterDays";

  public static final String SAAS_SITE_URL = "saas.ghttps.siteUrl";

  public static final String SAAS_DOMAINS_DIR = "saas.domainsDirectory";
  public static final String SAAS_PROJECTS_DIR = "saas.data.projectsDirectory";
  public static final String SAAS_WORKSPACE_DIR = "saas.data.workspaceDirectory";
  public static final String SAAS_WEBDOCS_DIR = "saas.services.webDocsDir";

  /**
   * The list is stored and returned by reference with no copy. Changes made through the getter, or
   * to the list the caller passed in, show up in this object.
   */
  private List<String> accessFolders;
  private boolean restrictFolders;
  private boolean allowFileBasedKeys;
  private boolean allowExecuteNativeCommand;
  private boolean expireWebDocsFiles;
  /**
   * There is no range check here, so zero or a negative number of days is stored exactly as given.
   */
  private int expireWebDocsFilesAfterDays;
  private String siteUrl;

  /**
   * All four directories are held as raw strings; nothing here normalises the paths, checks that
   * they exist, or resolves the placeholder above.
   */
  private String domainsDirectory;
  private String projectsDirectory;
  private String workspaceDirectory;
  private String webDocsDirectory;

  public List<String> getAccessFolders()
  {
    return this.accessFolders;
  }

  public void setAccessFolders(List<String> accessFolders) {
    this.accessFolders = accessFolders;
  }

  public boolean isRestrictFolders() {
    return this.restrictFolders;
  }

  public void setRestrictFolders(boolean restrictFolders) {
    this.restrictFolders = restrictFolders;
  }

  public boolean isAllowFileBasedKeys() {
    return this.allowFileBasedKeys;
  }

  public void setAllowFileBasedKeys(boolean allowFileBasedKeys) {
    this.allowFileBasedKeys = allowFileBasedKeys;
  }

  public boolean isAllowExecuteNativeCommand() {
    return this.allowExecuteNativeCommand;
  }

  public void setAllowExecuteNativeCommand(boolean allowExecuteNativeCommand) {
    this.allowExecuteNativeCommand = allowExecuteNativeCommand;
  }

  public boolean isExpireWebDocsFiles() {
    return this.expireWebDocsFiles;
  }

  public void setExpireWebDocsFiles(boolean expireWebDocsFiles) {
    this.expireWebDocsFiles = expireWebDocsFiles;
  }

  public int getExpireWebDocsFilesAfterDays() {
    return this.expireWebDocsFilesAfterDays;
  }

  public void setExpireWebDocsFilesAfterDays(int expireWebDocsFilesAfterDays) {
    this.expireWebDocsFilesAfterDays = expireWebDocsFilesAfterDays;
  }

  public String getSiteUrl() {
    return this.siteUrl;
  }

  public void setSiteUrl(String siteUrl) {
    this.siteUrl = siteUrl;
  }

  public String getDomainsDirectory() {
    return this.domainsDirectory;
  }

  public void setDomainsDirectory(String domainsDirectory) {
    this.domainsDirectory = domainsDirectory;
  }

  public String getProjectsDirectory() {
    return this.projectsDirectory;
  }

  public void setProjectsDirectory(String projectsDirectory) {
    this.projectsDirectory = projectsDirectory;
  }

  public String getWorkspaceDirectory() {
    return this.workspaceDirectory;
  }

  public void setWorkspaceDirectory(String workspaceDirectory) {
    this.workspaceDirectory = workspaceDirectory;
  }

  public String getWebDocsDirectory() {
    return this.webDocsDirectory;
  }

  public void setWebDocsDirectory(String webDocsDirectory) {
    this.webDocsDirectory = webDocsDirectory;
  }
}
