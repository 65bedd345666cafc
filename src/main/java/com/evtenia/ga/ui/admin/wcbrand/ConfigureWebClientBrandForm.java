package com.evtenia.ga.ui.admin.wcbrand;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.fileextension.FileExtensionPolicyAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSLanguagePack;
import com.evtenia.ga.core.services.ghttps.GHTTPSLanguageSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.wcbrand.WebClientBrandAPI;
import com.evtenia.ga.data.db.wcbrand.ImageType;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;
import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for adding or editing one web client brand; it also acts as a SaveHandler so
 * unsaved changes can be saved before navigating away.
 */
public class ConfigureWebClientBrandForm implements SaveHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureWebClientBrandForm.class);

    private WebClientBrandVO brand = null;

    /**
     * <code>updateMode</code> is a flag indicating whether the admin user is editing an existing brand, or configuring a new brand.
     */
    private boolean updateMode = false;

    private boolean changesMade = false;

    private String navigateTo = null;
    private GHTTPSLanguagePack languageForDisclaimerFile = null;

    /**
     * Configure new web client brand.
     */
    public ConfigureWebClientBrandForm() {
        // Only new brands get defaults: a brand with language settings loaded from an empty map,
        // with English enabled.
        setDefaults();
    }

    /**
     * load existing brand.
     * 
     * @param brand
     */
    public ConfigureWebClientBrandForm(final WebClientBrandVO brand) {
        this.brand = brand;
        // The brand is taken as given, with no defaults applied; edit mode still also requires a
        // nonzero id (see isEditMode).
        updateMode = true;
    }

    /**
     * Set the default values.
     */
    private void setDefaults() {
        brand = new WebClientBrandVO();
        GHTTPSLanguageSettings gHTTPSLanguageSettings = new GHTTPSLanguageSettings();
        // Loading from an empty map gives a language settings object with no stored values before
        // English is switched on.
        gHTTPSLanguageSettings.load(new HashMap<String, String>());
        gHTTPSLanguageSettings.getEnglish().setEnabled(true);
        brand.setLanguages(gHTTPSLanguageSettings);
    }

    /**
     * @return the title as String.
     */
    public String getTitle() {
        if (isEditMode()) {
            return getBundleString("heading.edit");
        }
        return getBundleString("heading.add");
    }

    /**
     * @return the folder which is used to store custom web client files.
     */
    public File getCustomFolder() {
        return GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER;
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
    public void setNavigateTo(String navigateTo) {
        this.navigateTo = navigateTo;
    }

    @Override
    public String getNavigateTo() {
        return navigateTo;
    }

    public String saveNoPrompt() {
        // Sets the target page before saving, so a caller reading getNavigateTo afterwards goes to
        // the brand list without a prompt.
        navigateTo = "/admin/wcbrands/ListWebClientBrands.xhtml";
        return save();
    }

    /**
     * called when the admin user clicks on a save button.
     * 
     * @return the result of saving changes.
     */
    public String save() {
        // Creating needs the create action and editing needs the edit action; the check uses
        // isEditMode, so a brand with id 0 counts as new even in update mode.
        if ((!isEditMode()
                && (!AdminClientUIUtilities
                        .doesUserHaveAction(IAMAction.WEBCLIENTBRANDS_CREATE)))
                || (isEditMode() && !AdminClientUIUtilities
                        .doesUserHaveAction(IAMAction.WEBCLIENTBRANDS_EDIT))) {
            UIUtilities.addError(CommonAdminMessages.getUIString(
                    "error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        // Validation errors are already queued as page messages, so null keeps the user on the
        // form.
        if (!validate()) {
            return null;
        }

        try {
            WebClientBrandAPI.save(
                    AdminClientUIUtilities.getAdminUserSession(), brand);
        } catch (DataIntegrityException e) {
            UIUtilities.addError(getBundleString("error.dataIntegrity"));
            return null;
        } catch (DAOException e) {
            UIUtilities
                    .addError(MessageFormat.format(
                            getBundleString("error.saving"), e.getMessage()));
            LOGGER.error(e.getMessage(), e);
            return null;
        }

        String summaryFormat;
        String logFormat;
        // Here the message choice uses updateMode alone, not isEditMode, so a brand with id 0 in
        // update mode is reported as updated.
        if (updateMode) {
            summaryFormat = getBundleString("info.update");
            logFormat = getBundleString("log.info.update");
        } else {
            summaryFormat = getBundleString("info.add");
            logFormat = getBundleString("log.info.add");
        }

        LOGGER.info(MessageFormat.format(logFormat,
                AdminClientUIUtilities.getCurrentUser(), brand.getName()));

        String summary = MessageFormat.format(summaryFormat, brand.getName());
        UIUtilities.addInfo(summary);

        // Outcome name used by faces navigation to return to the brand list.
        return "listWebClientBrands";
    }

    /**
     * @param imageType
     *            The image type.
     * @param customImageName
     *            The custom file name for the image.
     * @param messages
     *            The list of messages for error collection.
     * @param labelKey
     *            The label key.
     */
    private void validateImage(ImageType imageType, String customImageName, List<Message> messages, String labelKey) {
        // Only custom image types need a file name; other types skip every check in this method.
        if (imageType.isCustom()) {
            if (StringUtilities.isEmpty(customImageName)) {
                String msg = MessageFormat.format(getBundleString("error.valueRequired"), getBundleString(labelKey));
                messages.add(new Message(Message.Severity.ERROR, msg));
            } else {
                // Verify logo file
                final File logoFile = new File(GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER, customImageName);
                if (!logoFile.exists() || !logoFile.isFile()) {
                    String msg = MessageFormat.format(getBundleString("error.invalidLogoFile"), getBundleString(labelKey), logoFile);
                    messages.add(new Message(Message.Severity.ERROR, msg));
                }
            }
        }
    }

    /**
     * Validate all fields.
     * 
     * @return - true if validation was successful, else false
     */
    private boolean validate() {
        // Every problem is collected before any is shown, so the user sees all errors at once
        // rather than the first only.
        List<Message> messages = new ArrayList<Message>();

        validateImage(brand.getHeaderLogoType(), brand.getCustomHeaderLogo(), messages, "label.headerLogo");
        validateImage(brand.getLoginLogoType(), brand.getCustomLoginLogo(), messages, "label.loginLogo");
        validateImage(brand.getBackgroundImageType(), brand.getCustomBackgroundImage(), messages, "label.backgroundImage");

        // The header and login logos share one extension check and one message; the background
        // image has its own message below.
        if (!(FileExtensionPolicyAPI.validateExtension(FileExtensionPolicy.LOGO, brand.getCustomHeaderLogo())
                && FileExtensionPolicyAPI.validateExtension(FileExtensionPolicy.LOGO, brand.getCustomLoginLogo()))) {
            String msg = MessageFormat.format(getBundleString("error.logoExt"), FileExtensionPolicy.LOGO.getFileTypeExtension()
                    .getAllowedExtensions());
            messages.add(new Message(Message.Severity.ERROR, msg));
        }
        // Check the logo and header logo path.
        if (!(FileExtensionPolicyAPI.validateDirectory(FileExtensionPolicy.LOGO,
                new File(GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER, brand.getCustomHeaderLogo()).getAbsolutePath())
                && FileExtensionPolicyAPI.validateDirectory(FileExtensionPolicy.LOGO,
                        new File(GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER, brand.getCustomLoginLogo()).getAbsolutePath()))) {
            messages.add(new Message(Message.Severity.ERROR, getBundleString("error.logoDir")));
        }

        if (!FileExtensionPolicyAPI.validateExtension(FileExtensionPolicy.LOGO, brand.getCustomBackgroundImage())) {
            String msg = MessageFormat.format(getBundleString("error.imageExt"), FileExtensionPolicy.LOGO.getFileTypeExtension()
                    .getAllowedExtensions());
            messages.add(new Message(Message.Severity.ERROR, msg));
        }
        // Check the custom background image path.
        if (!FileExtensionPolicyAPI.validateDirectory(FileExtensionPolicy.LOGO, new File(
                GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER, brand.getCustomBackgroundImage()).getAbsolutePath())) {
            messages.add(new Message(Message.Severity.ERROR, getBundleString("error.imageDir")));
        }

        // One pack's ValidationException does not stop the rest; all packs' messages are gathered.
        for (GHTTPSLanguagePack languagePack : brand.getLanguages().getLanguagePacks()) {
            try {
                languagePack.validateSettings(AdminClientUIUtilities.getCurrentLanguage());
            } catch (ValidationException e) {
                messages.addAll(e.getMessages());
            }
        }

        // Each message's summary is shown as an error, whatever the severity the message was
        // created with.
        if (messages.size() > 0) {
            // Add each message to the facesContext...
            for (Message message : messages) {
                UIUtilities.addError(message.getSummary());
            }

            return false;
        }

        return true;
    }

    /**
     * @return the navigation to go.
     */
    @Override
    public String saveRedirect() {
        // save() returns null on any failure, so a non-null outcome means the save succeeded.
        boolean success = (save() != null);

        if (success) {
            // If the user was successful at saving their data then add the messages to the flash scope
            SaveHandlerUtilities.addMessagesToSession();
        } else {
            // If something happened and user didn't navigate away from the page then update the
            // messages panel to show the errors or warnings as appropriate.
            UIUtilities.update("messages");
        }

        // Tell the client whether to continue navigating.
        UIUtilities.addCallbackParam("continueNav", success);

        // Always returns this page's outcome; the client reads the continueNav callback parameter
        // to decide whether to move on.
        return "configureWebClientBrand";
    }

    /**
     * @return - true if admin user is editing an existing brand, else configuring a new brand.
     */
    public boolean isEditMode() {
        // All three must hold: a brand is present, it has a nonzero id, and it was loaded through
        // the editing constructor.
        return brand != null && brand.getId() != 0 && updateMode;
    }

    /**
     * @return the webClientBrandVO.
     */
    public WebClientBrandVO getBrand() {
        return brand;
    }

    /**
     * @param brand
     *            the webClientBrandVO to set.
     */
    public void setBrand(WebClientBrandVO brand) {
        this.brand = brand;
    }

    /**
     * util method to get the name for the specific language name.
     * 
     * @param language
     *            as String.
     * @return as String.
     */
    public String getLanguageName(String language) {
        return getBundleString("lang." + language);
    }

    /**
     * @return the list of languages.
     */
    public List<GHTTPSLanguagePack> getLanguages() {
        // Returns a new list, so changes to the list's membership do not reach the brand's
        // settings; the packs inside are shared.
        return new ArrayList<GHTTPSLanguagePack>(brand.getLanguages().getLanguagePacks());
    }

    /**
     * @param languageForDisclaimerFile
     *            the languageForDisclaimerFile to set.
     */
    public void setLanguageForDisclaimerFile(GHTTPSLanguagePack languageForDisclaimerFile) {
        // Records which language pack will receive the file chosen next in the disclaimer file
        // chooser.
        this.languageForDisclaimerFile = languageForDisclaimerFile;
    }

    /**
     * @param extension
     *            as String.
     */
    public void prepareCustomDirectoryFileChooser(String extension) {
        // The chooser opens in the custom folder and is filtered by the policy parsed from the
        // extension argument.
        DialogUtils.showCustomDirectoryFileChooserDialog(getCustomFolder().getAbsolutePath(), FileExtensionPolicy.parse(extension));
    }

    /**
     * Action handler for the disclaimer link created.
     * 
     * @param event
     *            The ajax event passed in.
     */
    public void disclaimerFileChosen(SelectEvent event) {
        String value = (String) event.getObject();
        // A selection made before any language pack is set is ignored.
        if (languageForDisclaimerFile != null) {
            languageForDisclaimerFile.setDisclaimerLink(value);
        }
    }

    /**
     * select header logo.
     * 
     * @param event
     */
    public void headerLogoChosen(SelectEvent event) {
        String value = (String) event.getObject();
        brand.setCustomHeaderLogo(value);
    }

    /**
     * select login logo.
     * 
     * @param event
     */
    public void loginLogoChosen(SelectEvent event) {
        String value = (String) event.getObject();
        brand.setCustomLoginLogo(value);
    }

    /**
     * select background image.
     * 
     * @param event
     */
    public void backgroundImageChosen(SelectEvent event) {
        String value = (String) event.getObject();
        brand.setCustomBackgroundImage(value);
    }

    /**
     * @return the customFolderTextRendered
     */
    public boolean isCustomFolderTextRendered() {
        // The custom folder text is shown only when the system is not in restricted mode.
        return !SystemInfo.isRestrictedMode();
    }

    /**
     * @param key
     *            The key.
     * @return The String for the current language.
     */
    private static String getBundleString(String key) {
        // The bundle name's package is "wcbrands", which differs from this class's package.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.wcbrands.WebClientBrandMessages", AdminClientUIUtilities.getCurrentLanguage())
                .getString(key);
    }
}
