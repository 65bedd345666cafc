/*
 * Backs the page that imports web users from an XML document. The constructor works out which
 * domains the user may import into and picks a default target domain. JSF setters fill in the
 * source choice, the uploaded file or server path, the replace flag and the target domain.
 * importWebUsers then reads the XML as UTF-8, decodes it into a WebUserVOListCodec and hands it to
 * an ImportWebUserAction, which is validated and then executed for the target domain. It returns
 * "listWebUsers" on success; every other path adds a UI message and returns null.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.commandcenter.action.ImportWebUserAction;
import com.evtenia.dpa.commandcenter.codec.WebUserVOListCodec;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportWebUsersXmlForm implements Serializable {
    private static final long serialVersionUID = 6045564888507846048L;

    /**
     * The byte order mark U+FEFF; when a UTF-8 file starts with one, IOUtils.toString keeps it as
     * the first character of the string.
     */
    public static final String UTF8_BOM = "\uFEFF";

    private static Logger LOGGER = LoggerFactory.getLogger(ImportWebUsersXmlForm.class);

    /**
     * "pc" selects the uploaded file; importWebUsers treats any other value as a request to read
     * serverFile from the server.
     */
    protected String source = "pc";
    protected UploadedFile pcFile = null;
    protected String serverFile = null;
    private boolean replaceTargetWebUser = false;
    /**
     * Set and read only through setWebUsers/getWebUsers; importWebUsers declares a local variable
     * with the same name and does not write this field.
     */
    private WebUserVOListCodec webUserList = null;
    /**
     * Stays 0 when the filtered domain list ends up empty; otherwise the constructor sets it to
     * the first allowed domain's id.
     */
    private int targetDomain = 0;
    private List<DomainVO> domains = null;

    public ImportWebUsersXmlForm() {
        this.source = "pc";
        this.webUserList = null;

        // Keep only enabled domains in which the user may create web users.
        domains = AdminClientUIUtilities.getSelectedDomains();
        // Iterator.remove lets entries be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<DomainVO> it = domains.iterator(); it.hasNext(); ) {
            DomainVO domain = it.next();
            if (!domain.isEnabled() || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERS_CREATE, domain)) {
                it.remove();
            }
        }

        // Example: selected domains [A disabled, B enabled with create rights, C enabled with
        // create rights] filter to [B, C], so targetDomain starts as B's id.
        if (domains.size() > 0) {
            targetDomain = domains.get(0).getId();
        }
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public UploadedFile getPcFile() {
        return pcFile;
    }

    public void setPcFile(UploadedFile pcFile) {
        this.pcFile = pcFile;
    }

    public String getServerFile() {
        return serverFile;
    }

    public void setServerFile(String serverFile) {
        this.serverFile = serverFile;
    }

    public void setWebUsers(WebUserVOListCodec webUserList) {
        this.webUserList = webUserList;
    }

    public WebUserVOListCodec getWebUsers() {
        return webUserList;
    }

    public boolean isReplaceTargetWebUser() {
        return replaceTargetWebUser;
    }

    public void setReplaceTargetWebUser(boolean replaceTargetWebUser) {
        this.replaceTargetWebUser = replaceTargetWebUser;
    }

    /**
     * Comma-separated ids of the domains currently selected in the admin client, without the
     * filtering applied in the constructor.
     */
    public String getSelectedDomainIds() {
        return AdminClientUIUtilities.getSelectedDomainsCSV();
    }

    public int getTargetDomain() {
        return targetDomain;
    }

    public void setTargetDomain(int targetDomain) {
        this.targetDomain = targetDomain;
    }

    public List<DomainVO> getDomains() {
        return domains;
    }

    public void setDomains(List<DomainVO> domains) {
        this.domains = domains;
    }

    // Only render this section of the UI if the user has access to 2 or more domains.
    public boolean isDomainsRendered() {
        // Counts the unfiltered selected domains rather than the filtered domains field, so
        // disabled domains and domains without create rights also count here.
        return AdminClientUIUtilities.getSelectedDomains().size() > 1;
    }

    public String importWebUsers() {
        /*
         * Obtain the file from local file system or server, and convert
         * the file into a WebUserVOListCodec. Then, pass this to the
         * ImportWebUser action.
         */
        String xmlData = null;
        ImportWebUserAction action = null;
        WebUserVOListCodec webUserList = null;

        try {
            // The first try only obtains xmlData; any exception thrown while reading is handled by
            // the catch below, which leaves xmlData null.
            if (source.equals("pc")) {
                // Get the xml information from PC.
                if (pcFile.getSize() == 0) {
                    // An upload of zero bytes is reported the same way as a missing file.
                    UIUtilities.addError(getBundleString("error.inputFile.required"));
                    return null;
                }
                xmlData = IOUtils.toString(pcFile.getInputstream(), "UTF-8");
            } else {
                // Get the xml information from the server
                if (StringUtilities.isEmpty(serverFile)) {
                    UIUtilities.addError(getBundleString("error.inputFile.required"));
                    return null;
                }
                // The path must pass validation under the field name "serverFile" before anything
                // is read; it is then resolved against the selected domain ids.
                if (ResourcePathUtilities.validateFilePath("serverFile", serverFile)) {
                    // Read the xml file from server.
                    xmlData = IOUtils.toString(FileSystemUtilities.resolveLocalFile(
                            AdminClientUIUtilities.getSelectedDomainIds(), serverFile).getInputStream(), "UTF-8");
                } else {
                    // The error.resourceDir text gets the rejected serverFile path as its {0}
                    // argument.
                    UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
                            AdminClientUIUtilities.getCurrentLanguage()), serverFile));
                    return null;
                }
            }
        } catch (Throwable t) {
            // Read failures are logged along with the current user, then shown to the user;
            // because xmlData stays null, decoding is skipped and the method ends by returning
            // null.
            String logMsg = MessageFormat.format(getBundleString("error.logXmlImport"),
                    AdminClientUIUtilities.getCurrentUser(), t.getMessage());
            LOGGER.error(logMsg);
            LOGGER.error(t.getMessage(), t);
            UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportFileIssue"), t.getMessage()));
        }

        // Now that we have the xml data, do further processing.
        if (xmlData != null) {
            try {
                // Convert xmlData into objects.
                // Remove the UTF-8 BOM prefix first if it exists or xml decoding fails.
                if (xmlData.startsWith(UTF8_BOM)) {
                    // The BOM is a single char, so substring(1) drops exactly that mark and keeps
                    // the rest of the XML.
                    xmlData = xmlData.substring(1);
                }
                XMLBeanDecoder decoder = new XMLBeanDecoder();
                decoder.setConfig(BeanConfig.getDefaultConfig());
                // The root object in the XML has to decode to a WebUserVOListCodec; any other type
                // causes a ClassCastException, which is reported below as a decode error.
                webUserList = (WebUserVOListCodec) decoder.decode(xmlData);
            } catch (Throwable t) {
                String logMsg = MessageFormat.format(getBundleString("error.logXmlImport"),
                        AdminClientUIUtilities.getCurrentUser(), t.getMessage());
                LOGGER.error(logMsg);
                LOGGER.error(t.getMessage(), t);
                UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportDecode"), t.getMessage()));
                return null;
            }

            //Setup webUserImport Action
            action = new ImportWebUserAction();
            action.setWebUserList(webUserList);
            action.setReplaceWebUser(isReplaceTargetWebUser());

            // To handle multi-domain mode, use the target domain here.
            DomainVO domainVO = DomainAPI.getDomain(targetDomain);
            // The action identifies the domain by name, so the numeric targetDomain is first
            // looked up through DomainAPI.
            action.setDomainElement(domainVO.getName());

            try {
                // Validation runs before execute; when it fails, only its message is shown,
                // nothing is logged, and no import happens.
                action.validate(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession());
            } catch (Throwable t) {
                UIUtilities.addError(t.getMessage());
                return null;
            }

            try {
                //Call the ImportWebUser Action
                String message = action.execute(AdminClientUIUtilities.getCurrentPrincipal(),
                        AdminClientUIUtilities.getAdminUserSession());

                // Log the Import.
                String logMsg = MessageFormat.format(getBundleString("info.logXmlImport"),
                        AdminClientUIUtilities.getCurrentUser());
                LOGGER.info(logMsg);
                // The message returned by the action is shown, and "listWebUsers" is the
                // navigation outcome for the user list page.
                UIUtilities.addInfo(message);
                return "listWebUsers";
            } catch (Throwable t) {
                // Execution failures are logged and shown, then control falls through to return
                // null.
                LOGGER.error(t.getMessage(), t);
                UIUtilities.addError(t.getMessage());
            }
        }
        // A null outcome keeps JSF on the current view so the messages added above are displayed
        // there.
        return null;
    }

    public static String getBundleString(String key) {
        // Reads the security WebUserMessages bundle in the current admin language;
        // ResourceBundle.getString throws MissingResourceException for an unknown key.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.WebUserMessages",
                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
