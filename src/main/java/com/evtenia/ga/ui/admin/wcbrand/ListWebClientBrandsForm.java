package com.evtenia.ga.ui.admin.wcbrand;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.wcbrand.WebClientBrandAPI;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List the existing web client brand.
 *
 */
public class ListWebClientBrandsForm implements Serializable {

    /**
     * Backing bean for the brand list page; it holds the loaded brands and the row the user last
     * clicked.
     */
    private static final long serialVersionUID = -1978487195057622105L;

    private static Logger LOGGER = LoggerFactory.getLogger(ListWebClientBrandsForm.class);

    /**
     * <code>brands</code> is a list of existing web client brands.
     */
    private WebClientBrandsDataModel brands = null;

    /**
     * <code>selectedBrand</code> is selected web client brand.
     */
    private WebClientBrandVO selectedBrand = null;

    @PostConstruct
    public void init() {
        // Runs once after construction, so the table is filled before the page first renders.
        loadWebClientBrands();
    }

    /**
     * load all available web client brands.
     */
    private void loadWebClientBrands() {
        // Starts empty so a load failure still gives the table an empty model rather than null.
        List<WebClientBrandVO> brandsList = new ArrayList<WebClientBrandVO>();
        try {
            // Get all the brands...
            brandsList = WebClientBrandAPI.getBrandsList();
        } catch (DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }
        // Create a new WebClientBrandsDataModel object.
        brands = new WebClientBrandsDataModel(brandsList);
    }

    /**
     * @return navigate to edit action.
     */
    public String editWebClientBrand() {
        try {
            // Get the details for the selected webClientBrand...
            WebClientBrandVO wBrand = WebClientBrandAPI.getBrand(selectedBrand.getId());

            // Create a new ConfigureWebClientBrandForm bean for these details...
            ConfigureWebClientBrandForm form = new ConfigureWebClientBrandForm(wBrand);

            // Put it in the request as configureWebClientBrandForm...
            UIUtilities.getRequest().setAttribute("configureWebClientBrandForm", form);

            resetSelections();

            return "configureWebClientBrand";
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }
    }

    /**
     * Set the selected brand as default.
     */
    public void setAsDefault() {
        try {
            WebClientBrandAPI.setAsDefault(AdminClientUIUtilities.getAdminUserSession(), selectedBrand);
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.updatedDefault"), selectedBrand.getName()));

            // The list is reloaded so the default flag on every row matches storage.
            loadWebClientBrands();
            resetSelections();
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
        }
    }

    /**
     * View the selected brand.
     * 
     * @return navigate to view action.
     */
    public String viewWebClientBrand() {
        // Unlike edit, the view form uses the selected row object as is, without reading it again.
        ViewWebClientBrandForm form = new ViewWebClientBrandForm(selectedBrand);

        // Put it in the request as viewWebClientBrandForm...
        UIUtilities.getRequest().setAttribute("viewWebClientBrandForm", form);

        resetSelections();

        return "viewWebClientBrand";
    }

    /**
     * Delete the selected brand.
     * 
     * @return always null, staying on the current page.
     */
    public String deleteWebClientBrand() {

        // The name is read first so messages can still use it after the brand is deleted.
        String brandName = selectedBrand.getName();
        String summaryFormat;
        String logFormat;

        try {
            // The default brand can never be deleted here; the user gets an error and nothing is
            // removed.
            if (selectedBrand.isDefaultBrand()) {
                UIUtilities.addError(getBundleString("error.deleteDefault"));
                return null;
            }
            WebClientBrandAPI.delete(selectedBrand);
            summaryFormat = getBundleString("info.brandDeleted");
            logFormat = getBundleString("log.info.brandDeleted");
            String summary = MessageFormat.format(summaryFormat, brandName);
            UIUtilities.addMessage(new Message(Message.Severity.INFO, summary));
            String logMsg = MessageFormat.format(logFormat, AdminClientUIUtilities.getCurrentUser(), brandName);
            LOGGER.info(logMsg);

            // Reload
            loadWebClientBrands();
            resetSelections();
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }
        return null;
    }

    /**
     * @param event
     *            The ActionEvent - contains the row index of the selected row.
     */
    public void rowClicked(ActionEvent event) {
        // Stores the clicked row so the action methods work on it; most of them fail if no row has
        // been clicked.
        selectedBrand = (WebClientBrandVO) TableUtilities.getSelectedRowObject(event);
    }

    /**
     * @return the selectedBrand.
     */
    public WebClientBrandVO getSelectedBrand() {
        return selectedBrand;
    }

    /**
     * @param selectedBrand
     *            the selectedBrand to set.
     */
    public void setSelectedBrand(WebClientBrandVO selectedBrand) {
        this.selectedBrand = selectedBrand;
    }

    /**
     * Null the selectedBrand...
     */
    private void resetSelections() {
        // Cleared after each action so the next action needs a fresh row selection.
        selectedBrand = null;
    }

    /**
     * @return the brands.
     */
    public WebClientBrandsDataModel getBrands() {
        return brands;
    }

    /**
     * @param brands
     *            the brand to set.
     */
    public void setBrands(WebClientBrandsDataModel brands) {
        this.brands = brands;
    }

    /**
     * @return true if any action of the more actions should be displayed, else false.
     */
    public boolean isMoreActionsRendered() {
        return isEditActionRendered() || isDeleteActionRendered() || isViewActionRendered();
    }

    /**
     * @return true if the selected brand is not the default and the admin user has the permission to edit.
     */
    public boolean isSetAsDefaultActionRendered() {
        // Fails if no row is selected, because the default flag is read before the permission
        // check.
        return !(selectedBrand.isDefaultBrand()) && isEditActionRendered();
    }

    /**
     * @return - true if the admin user has the permission to delete.
     */
    public boolean isDeleteActionRendered() {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBCLIENTBRANDS_DELETE);
    }

    /**
     * @return - true if the admin user has the permission to view.
     */
    public boolean isViewActionRendered() {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBCLIENTBRANDS_VIEW);
    }

    /**
     * @return - true if the admin user has the permission to create.
     */
    public boolean isCreateActionRendered() {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBCLIENTBRANDS_CREATE);
    }

    /**
     * @return - true if the admin user has the permission to edit.
     */
    public boolean isEditActionRendered() {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBCLIENTBRANDS_EDIT);
    }

    /**
     * @param key
     *            The key in the bundle.
     * @return the String for the current user's language.
     */
    private static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.wcbrands.WebClientBrandMessages", AdminClientUIUtilities.getCurrentLanguage())
                .getString(key);
    }
}
