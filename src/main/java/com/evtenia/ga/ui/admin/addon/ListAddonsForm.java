/*
 * Backs the add-on list page as a JSF form bean. preRender checks the product license on every
 * render; on the first render it also loads the user's page preferences, builds the name and
 * source filters, and queries the marketplace for updates. The table model is built lazily from
 * the selected filters and is dropped by reloadPage or search, so the next getAddons rebuilds it.
 * Row clicks and table selection set selectedAddon or selectedAddons, which the action methods
 * read before calling AddonAPI, the project designer or the data mapper dialog. The is...Allowed
 * methods combine IAM actions, marketplace origin, add-on type and license state to decide what
 * the page renders.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.Version;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.StringDownloadRequest;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.CloudConnectorPreferences;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.AddonMarketplaceAPI;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.addon.MarketplaceException;
import com.evtenia.ga.core.addon.response.Addon;
import com.evtenia.ga.core.datamapper.DataMapperAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.projects.map.DataMap;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.admin.projects.designer.AddonProjectDesignerContext;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamap.DataMapConfiguration;
import com.evtenia.ga.ui.core.datamap.DataUIMap;
import com.evtenia.ga.ui.core.datamap.EditEdiDefMapBuilder;
import com.evtenia.ga.ui.core.datamap.EditEdiDefMapConfiguration;
import com.evtenia.ga.ui.core.datamap.SaveEdiDefMapAction;
import com.evtenia.ga.ui.core.datamap.SaveEdiDefMapActionResponse;
import com.evtenia.ga.ui.core.util.SortOrder;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseAPI;
import com.evtenia.license.gen2.LicenseOperationMode;
import com.evtenia.license.gen2.MarketplaceFeature;

import edi.container.def.Container;
import edi.container.def.edi.EDIDocumentDefData;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.validator.RegexValidator;
import javax.faces.validator.ValidatorException;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListAddonsForm implements FilterSearchForm, BaseNavigationForm {
   private static final Logger LOGGER = LoggerFactory.getLogger(ListAddonsForm.class);
   /**
    * Copy names for non-EDI add-ons must start with an ASCII letter, followed by any mix of word
    * characters, spaces, dots and hyphens. For example, "Copy of Orders" matches and "1 Orders"
    * does not.
    */
   private static final String PATTERN = "[a-zA-Z][\\w \\.-]*";
   /**
    * Limit applied in finishCopyAddon to the composed EDI name, not to newName itself.
    * getMaxCopyAddonNameLength returns the same value, 128, for EDI add-ons.
    */
   private static final int MAX_COPY_ADDON_EDI_NAME_LENGTH = 128;
   /**
    * Copy name limit for non-EDI add-ons; getMaxCopyAddonNameLength returns the same value, 64.
    */
   private static final int MAX_COPY_ADDON_NON_EDI_NAME_LENGTH = 64;
   /**
    * Guards the one-time setup in preRender. It is only ever set to true, so preferences, filters
    * and the first update check load once per bean instance.
    */
   private boolean initialized = false;
   private DataTable addonDataTable = null;
   private FilterForm filterForm = null;
   private AddonUI selectedAddon = null;
   /**
    * Multi-row table selection, read only by delete and cleared by resetSelections.
    */
   private AddonUI[] selectedAddons = null;
   /**
    * Null means the next getAddons call builds a new model from the current filter selection.
    */
   private AddonDataModel addons = null;
   private CloudConnectorPreferences prefs = null;
   /**
    * Available marketplace updates keyed by add-on UUID. checkForUpdates adds or overwrites
    * entries, and a successful update removes its own entry; nothing else clears the map.
    */
   private Map<String, Addon> updates = new HashMap();
   /**
    * Bound to the copy dialog; beginCopyAddon prefills it and finishCopyAddon applies it to the
    * copy.
    */
   private String newName = null;
   /**
    * Set by preRender when the license is missing, in NONE mode or expired. It skips update
    * checks, greys out every row and hides the more-actions menus and marketplace browsing.
    */
   private boolean disabled = false;
   /**
    * Set when checkForUpdates fails; only the setter changes it back.
    */
   private boolean marketplaceFailed = false;
   /**
    * The saved user filter last loaded or created by saveAs; save needs it to overwrite that
    * filter.
    */
   private UserFilterVO filterVO = null;
   
   public FilterForm getFilterForm() {
      return this.filterForm;
   }
   
   public void setFilterForm(FilterForm filterForm) {
      this.filterForm = filterForm;
   }
   
   /**
    * Needs filterForm to be non-null, and loadFilters sets it during the first preRender. The page
    * must therefore run preRender before the table reads this model.
    */
   public AddonDataModel getAddons() {
      if (this.addons == null) {
         this.addons = new AddonDataModel(this.filterForm.getSelectedFilters());
      }
      
      return this.addons;
   }
   
   /**
    * The license part runs on every render, but it only ever sets disabled to true, never back to
    * false. A ParseException from the license checks is shown to the user and leaves disabled
    * unchanged.
    */
   public void preRender() {
      try {
         License license = ProductLicenseAPI.getLicense();
         if (license == null || license.getOperationMode() == LicenseOperationMode.NONE) {
            this.disabled = true;
         }
         else if (LicenseAPI.isLicenseExpired(license)) {
            this.disabled = true;
         }
      }
      catch (ParseException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(e.getMessage());
      }
      
      // The preferences must be loaded before the page-size and sort getters read prefs, and the
      // filters must exist before getAddons reads them.
      if (!this.initialized) {
         this.initialized = true;
         this.prefs = AdminClientUIUtilities.getUserPreferences().getCloudConnectorPreferences();
         this.loadFilters();
         // With the page disabled, no marketplace query is made here, so updates stays empty and
         // no row offers an update.
         if (!this.disabled) {
            this.checkForUpdates();
         }
      }
      
   }
   
   public DataTable getAddonDataTable() {
      return this.addonDataTable;
   }
   
   public void setAddonDataTable(DataTable addonDataTable) {
      this.addonDataTable = addonDataTable;
   }
   
   /**
    * Binds the filter form to the ":addonsForm" component and registers a text filter on
    * lower(addon_name). It adds a checkbox filter on the marketplace_addon column whose values are
    * "1" for marketplace and "0" for custom, then attaches the saved filter names for this page
    * id.
    */
   private void loadFilters() {
      this.filterForm = new FilterForm(this, ":addonsForm", AdminClientUIUtilities.getCurrentLanguage());
      this.filterForm.setPageId(FilterPageType.LIST_ADDONS.getCode());
      TextFilter.create(this.filterForm, getBundleString("label.filterName"), "lower(addon_name)", true, "filterName");
      CheckboxFilter sourceFilter = CheckboxFilter.create(this.filterForm, getBundleString("label.filterSource"), "marketplace_addon", false, "filterSource");
      sourceFilter.addOption(getBundleString("option.sources.marketplace"), "1");
      sourceFilter.addOption(getBundleString("option.sources.custom"), "0");
      UserFilterUtilities.setSavedFilterNames(this.filterForm);
   }
   
   public void rowClicked(ActionEvent event) {
      // Resetting copyForm keeps a name or validation state from a previously clicked row out of
      // the copy dialog.
      this.selectedAddon = (AddonUI) TableUtilities.getSelectedRowObject(event);
      UIUtilities.resetInputs("copyForm");
   }
   
   /**
    * Reloads the details, compiles the stored add-on data with the compiler for its type, and puts
    * the project in the session before starting viewing. It also exposes this form to the next
    * view as navigationForm. A DAOException is only logged, and null keeps the user on the list.
    */
   public String viewAddon() {
      try {
         UIUtilities.getRequest().setAttribute("navigationForm", this);
         AddonBE details = AddonAPI.getDetails(this.selectedAddon.getId());
         Project project = CompilerFactory.getAddonCompiler(AdminClientUIUtilities.getCurrentLanguage(), details.getType()).compile(AddonAPI.getAddonDataString(details), null);
         UIUtilities.getSession().setAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey(), project);
         ProjectUIUtilities.startProjectViewing(project, this.selectedAddon.getId(), null, null, true);
         return "viewAddon";
      }
      catch (DAOException e) {
         LOGGER.error(e.getMessage(), e);
         return null;
      }
   }
   
   public String viewAddonInfo() {
      try {
         // Fetches fresh details by id instead of using the row's copy, and passes them to the
         // info page through a request attribute.
         ViewAddonInfoForm form = new ViewAddonInfoForm(new AddonUI(AddonAPI.getDetails(selectedAddon.getId())));
         UIUtilities.getRequest().setAttribute("viewAddonInfoForm", form);
         return "viewAddonInfo";
      }
      catch (DAOException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(e);
         return null;
      }
   }
   
   public String enableAddon() {
      return this.enableOrDisableAddon(true);
   }
   
   public String disableAddon() {
      return this.enableOrDisableAddon(false);
   }
   
   /**
    * True when the user lacks delete permission, which makes the selection checkboxes inert.
    */
   public boolean isCheckboxDisabled() {
      if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_DELETE)) {
         return true;
      } else {
         return false;
      }
   }
   
   /**
    * Builds a partial AddonBE holding the id, name, UUID, type, modifier and new flag, rather than
    * passing the row's full object to setStatus. labelKey is assigned only after setStatus
    * succeeds. On failure the error is shown and null is returned without reloading the page.
    */
   public String enableOrDisableAddon(boolean enable) {
      AddonBE be = new AddonBE();
      be.setId(this.selectedAddon.getId());
      be.setName(this.selectedAddon.getName());
      be.setEnabled(enable);
      be.setAddonUUID(this.selectedAddon.getAddonUUID());
      be.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
      be.setAddonType(this.selectedAddon.getType());
      String labelKey;
      try {
         AddonAPI.setStatus(be, AdminClientUIUtilities.getAdminUserSession());
         labelKey = enable ? "label.enable" : "label.disable";
      } catch (DAOException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(e);
         return null;
      }
      
      String bundleString = getBundleString(labelKey);
      // The message combines the add-on name with the localized enable or disable label.
      // reloadPage then drops the model so that the row shows its new status.
      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changeStatus"), this.selectedAddon.getName(), bundleString));
      return this.reloadPage();
   }
   
   /**
    * A null selection does nothing. Permission is checked again here even though the checkboxes
    * are already inert without it.
    */
   public String delete() {
      int count = 0;
      
      if (this.selectedAddons == null) {
         return null;
      } else {
         if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_DELETE)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return this.reloadPage();
         } else {
            try {
               AddonUI[] selectedAddons = this.selectedAddons;
               
               // count adds up the values that AddonAPI.delete returns, so the message reads for
               // example 2 of 3 when one delete reports 0. A DAOException stops the loop, leaves
               // earlier deletes in place and skips the reload, so the selection is kept.
               for (AddonUI ui : selectedAddons) {
                  count += AddonAPI.delete(ui.getAddon(), AdminClientUIUtilities.getAdminUserSession());
               }
               
               UIUtilities.addInfo(MessageFormat.format(this.getBundleString("info.addonsDeleted"), count, this.selectedAddons.length));
               return this.reloadPage();
            }
            catch (DAOException e) {
               LOGGER.error(e.getMessage(), e);
               UIUtilities.addError(e);
               return null;
            }
         }
      }
   }
   
   /**
    * Exports the add-on as XML and wraps it in a download named after the row, for example
    * "Orders.xml". The download is stored in the session under DOWNLOAD_REQUEST before sendFile
    * streams it. DAO and encoding failures use the localized export-failed message; I/O failures
    * show the raw exception text.
    */
   public void exportAddon() {
      StringDownloadRequest request = null;
      AddonBE addon = this.selectedAddon.getAddon();
      
      try {
         String xml = AddonAPI.exportAddon(addon.getId(), addon.getType());
         request = new StringDownloadRequest(this.selectedAddon.getName() + ".xml", xml);
         UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request);
         JSFUtilities.sendFile();
      } catch (DAOException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(MessageFormat.format(this.getBundleString("error.failedExportAddon"), this.selectedAddon.getName(), addon.getName()));
      } catch (IOException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(e.getMessage());
      } catch (EncodingException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(MessageFormat.format(this.getBundleString("error.failedExportAddon"), this.selectedAddon.getName(), addon.getName()));
      }
      
   }
   
   public String promoteAddon() {
      // Wraps the single selection in a one-element list so that promote serves both single and
      // list callers.
      List<AddonBE> list = new ArrayList(1);
      list.add(this.selectedAddon.getAddon());
      return this.promote(list);
   }
   
   /**
    * Hands the list to PromoteAddonsForm through a request attribute and clears the selection
    * before navigating.
    */
   private String promote(List<AddonBE> list) {
      PromoteAddonsForm form = new PromoteAddonsForm(list);
      UIUtilities.getRequest().setAttribute("promoteAddonsForm", form);
      this.resetSelections();
      return "promoteAddons";
   }
   
   /**
    * Non-EDI add-ons get "Copy of " plus the row name. X12 and EDIFACT add-ons get "Copy of " plus
    * the container label. If the container lookup throws, the method returns silently and newName
    * keeps whatever value it had before.
    */
   public void beginCopyAddon() {
      if (this.selectedAddon == null) {
         return;
      }
      
      if (this.selectedAddon.getType() != AddonType.X12 && this.selectedAddon.getType() != AddonType.EDIFACT) {
         newName = "Copy of "+this.selectedAddon.getName();
      } else {
         Container container;
         
         try {
            container = DataMapperAPI.getContainer(this.selectedAddon.getAddon());
         }
         catch (Exception e) {
            return;
         }
         
         newName = "Copy of "+container.getLabel();
      }
      
   }
   
   /**
    * Reads fresh details and checks copy permission on the server side. For non-EDI types it
    * compiles the stored project and renames it, so that the saved project data carries newName
    * too.
    */
   public String finishCopyAddon() {
      try {
         Project project = null;
         AddonBE details = AddonAPI.getDetails(this.selectedAddon.getId());
         if (!this.isCopyAddonAllowed(this.selectedAddon)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
         } else {
            if (details.getType() != AddonType.X12 && details.getType() != AddonType.EDIFACT) {
               project = CompilerFactory.getAddonCompiler(AdminClientUIUtilities.getCurrentLanguage(), details.getType()).compile(AddonAPI.getAddonDataString(details), null);
               project.setNameAttribute(this.newName);
            }
            
            // Turns the loaded source details into the copy: it sets the new name and the current
            // user as creator and modifier, and enables the copy. The id is cleared to 0 and the
            // UUID to null, so the copy carries no identity from the source.
            details.setName(this.newName);
            details.setCreatedBy(AdminClientUIUtilities.getCurrentUser());
            details.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
            details.setEnabled(true);
            details.setId(0);
            details.setAddonUUID((String) null);
            // The non-EDI copy is flagged as custom and saved with the renamed project. The
            // designer then opens using the id read back from details after the save.
            if (details.getType() != AddonType.X12 && details.getType() != AddonType.EDIFACT) {
               details.setMarketplace(false);
               AddonAPI.saveAddon(details, (AddonProject) project, AdminClientUIUtilities.getAdminUserSession());
               AddonProjectDesignerContext context = new AddonProjectDesignerContext(details.getType());
               ProjectUIUtilities.startProjectEditing(project, true, details.getId(), context);
               return "configureCloudConnector";
            } else {
               // The EDI copy is flagged as marketplace, and the mapper type follows the add-on
               // type: X12 maps to EDIT_X12 and everything else here to EDIT_EDIFACT.
               details.setMarketplace(true);
               DataMapConfiguration editorConfiguration = null;
               MapperType type;
               if (details.getType() == AddonType.X12) {
                  type = MapperType.EDIT_X12;
               } else {
                  type = MapperType.EDIT_EDIFACT;
               }
               
               editorConfiguration = DataMapConfiguration.getEditorConfiguration(type, AdminClientUIUtilities.getCurrentLanguage());
               
               try {
                  Container container = DataMapperAPI.getContainer(details);
                  container.setLabel(details.getName());
                  // The composed name is data version, space, name, " - ", standard version; for
                  // example "A", "Orders" and "B" give "A Orders - B". The existence check and the
                  // 128 limit both test this composed string, not newName alone.
                  String ediName = ((EDIDocumentDefData) container.getData()).getVersion() + " " + details.getName() + " - " + ((EDIDocumentDefData) container.getData()).getStandardVersion();
                  if (AddonAPI.doesAddonExist(ediName)) {
                     UIUtilities.addError(getBundleString("error.nameExists"), true);
                     return null;
                  }
                  
                  if (ediName.length() > MAX_COPY_ADDON_EDI_NAME_LENGTH) {
                     UIUtilities.addError(this.getBundleString("error.ediNameTooLong"), true);
                     return null;
                  } else {
                     // Saves through the map action, reads the details back by details.getId(),
                     // builds the map and adds the editor zones, then opens the mapper dialog.
                     // selectedAddon is replaced with the saved copy, so applyMapperData later
                     // saves edits onto the copy instead of the source. Returning null keeps the
                     // page in place while the dialog is open.
                     SaveEdiDefMapAction action = new SaveEdiDefMapAction(details, (EditEdiDefMapConfiguration) editorConfiguration, container);
                     action.execute();
                     AddonBE savedDetails = AddonAPI.getDetails(details.getId());
                     DataMap map = (new EditEdiDefMapBuilder(savedDetails, editorConfiguration)).build();
                     
                     for (MapZone zone : editorConfiguration.getZones()) {
                        map.addZone(zone);
                     }
                     
                     DialogUtils.showDataMapper(new DataUIMap(map, editorConfiguration), type);
                     this.selectedAddon = new AddonUI(savedDetails);
                     return null;
                  }
               } catch (Exception e) {
                  LOGGER.error(e.getMessage(), e);
                  UIUtilities.addError(e, true);
                  return null;
               }
            }
         }
      }
      catch (DataIntegrityException e) {
         UIUtilities.addError(getBundleString("error.nameExists"), true);
      }
      catch (NoDataFoundException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(getBundleString("error.connectorNotFound"), true);
      }
      catch (DAOException e) {
         UIUtilities.addError(e, true);
      }
      
      return null;
   }
   
   /**
    * X12 and EDIFACT open the data mapper, other marketplace add-ons show the info page, and
    * custom ones open the designer. isNameLinkAllowed applies the same split to decide whether the
    * link is rendered.
    */
   public String nameLinkClicked() {
      if (this.selectedAddon == null) {
         return null;
      } else {
         switch(this.selectedAddon.getType()) {
            case EDIFACT:
            case X12:
               return this.editEDI();
            default:
               if (this.selectedAddon.isMarketplace()) {
                  return this.viewAddonInfo();
               } else {
                  return this.editCloudConnector();
               }
         }
      }
   }
   
   /**
    * Unlike the name link, non-EDI add-ons always go to the designer here; isEditAddonAllowed
    * limits the menu item to custom ones.
    */
   public String editAddon() {
      if (this.selectedAddon == null) {
         return null;
      } else {
         switch(this.selectedAddon.getType()) {
            case X12:
            case EDIFACT:
               return this.editEDI();
            default:
               return this.editCloudConnector();
         }
      }
   }
   
   /**
    * Compiles the stored project data with the compiler for the add-on's type. The switch has only
    * a default branch, so every type gets an AddonProjectDesignerContext built from its type.
    */
   private String editCloudConnector() {
      if (this.selectedAddon == null) {
         return null;
      }
      
      try {
         AddonBE details = AddonAPI.getDetails(selectedAddon.getId());
         Project project = CompilerFactory.getAddonCompiler(AdminClientUIUtilities.getCurrentLanguage(), details.getType()).compile(AddonAPI.getAddonDataString(details), null);
         AddonProjectDesignerContext context;
         
         switch(details.getType()) {
            default:
               context = new AddonProjectDesignerContext(details.getType());
               ProjectUIUtilities.startProjectEditing(project, true, details.getId(), context);
         }
      }
      catch (DAOException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(e);
         return null;
      }
      
      return "configureCloudConnector";
   }
   
   /**
    * Builds the map from the row's AddonBE without reloading it, adds the editor zones and opens
    * the mapper dialog. It always returns null; the result of the dialog arrives through
    * applyMapperData.
    */
   private String editEDI() {
      if (this.selectedAddon != null) {
         DataMapConfiguration editorConfiguration = null;
         MapperType type;
         if (this.selectedAddon.getType() == AddonType.X12) {
            type = MapperType.EDIT_X12;
         } else {
            type = MapperType.EDIT_EDIFACT;
         }
         
         editorConfiguration = DataMapConfiguration.getEditorConfiguration(type, AdminClientUIUtilities.getCurrentLanguage());
         DataMap map = (new EditEdiDefMapBuilder(this.selectedAddon.getAddon(), editorConfiguration)).build();
         
         for (MapZone zone : editorConfiguration.getZones()) {
            map.addZone(zone);
         }
         
         DialogUtils.showDataMapper(new DataUIMap(map, editorConfiguration), type);
      }
      
      return null;
   }
   
   /**
    * Passes the row add-on to the history form, grants restore permission and clears the selection
    * before navigating to the form's own outcome. Any Throwable is printed and shown, and the page
    * stays put.
    */
   public String showChanges() {
      if (this.selectedAddon == null) {
         return null;
      } else {
         try {
            AddonChangeHistoryForm form = new AddonChangeHistoryForm(this.selectedAddon.getAddon());
            UIUtilities.getRequest().setAttribute("addonChangeHistoryForm", form);
            form.setRestorePermission(true);
            this.resetSelections();
            return form.getNavigationReturnOutcome();
         }
         catch (Throwable e) {
            e.printStackTrace();
            UIUtilities.addError(e);
            return null;
         }
      }
   }
   
   /**
    * Takes the update entry for the selected row's UUID. If the product version compares lower
    * than the entry's getMinMFTVersion, it reports the update version, the add-on name and the
    * required minimum, then reloads.
    */
   public String update() {
      if (this.selectedAddon == null) {
         return null;
      } else if (ProductInformation.PRODUCT_VERSION.compareTo(new Version(this.updates.get(this.selectedAddon.getAddonUUID()).getMinMFTVersion())) < 0) {
         UIUtilities.addError(MessageFormat.format(this.getBundleString("error.upgradeUnsupported"),  (updates.get(selectedAddon.getAddonUUID())).getVersion(), this.selectedAddon.getName(), updates.get(selectedAddon.getAddonUUID()).getMinMFTVersion()), true);
         return this.reloadPage();
      } else {
         try {
            // Downloads the add-on bytes for the full product version, the UUID and the version of
            // the update entry. It writes them into the row's AddonBE, copies the new name,
            // description and version, and saves without a project.
            byte[] addonData = AddonAPI.getAddon(ProductInformation.PRODUCT_VERSION.getFullVersion(), this.updates.get(this.selectedAddon.getAddonUUID()).getUuid(), this.updates.get(this.selectedAddon.getAddonUUID()).getVersion());
            AddonBE addonBe = this.selectedAddon.getAddon();
            AddonAPI.setAddonData(addonBe, addonData, true);
            addonBe.setName((this.updates.get(this.selectedAddon.getAddonUUID())).getName());
            addonBe.setDescription((this.updates.get(this.selectedAddon.getAddonUUID())).getDescription());
            addonBe.setVersion((this.updates.get(this.selectedAddon.getAddonUUID())).getVersion());
            addonBe.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
            AddonAPI.saveAddon(addonBe, (AddonProject)null, AdminClientUIUtilities.getAdminUserSession());
            UIUtilities.addInfo(MessageFormat.format(this.getBundleString("info.updateSuccess"), this.selectedAddon.getName(), this.selectedAddon.getVersion()));
            // Removing the entry makes isUpdateAvailable false for this row after the reload.
            this.updates.remove(this.selectedAddon.getAddonUUID());
            return this.reloadPage();
         }
         catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e.getMessage());
            return null;
         }
      }
   }
   
   /**
    * The marketplace-list variant: the stored id comes from AddonCache by UUID, and a fresh
    * AddonBE flagged as marketplace carries the new data. Otherwise it follows the same version
    * check, download, save and map removal as update().
    */
   public String update(Addon addon) {
      if (ProductInformation.PRODUCT_VERSION.compareTo(new Version((this.updates.get(addon.getUuid())).getMinMFTVersion())) < 0) {
         UIUtilities.addError(MessageFormat.format(this.getBundleString("error.upgradeUnsupported"),  (updates.get(addon.getUuid())).getVersion(), addon.getName(), updates.get(addon.getUuid()).getMinMFTVersion()));
         return this.reloadPage();
      } else {
         try {
            CachedAddon cachedAddon = AddonCache.getInstance().getAddon(addon.getUuid());
            byte[] addonData = AddonAPI.getAddon(ProductInformation.PRODUCT_VERSION.getFullVersion(), addon.getUuid(), (updates.get(addon.getUuid())).getVersion());
            AddonBE be = new AddonBE();
            be.setId(cachedAddon.getId());
            be.setName(addon.getName());
            AddonAPI.setAddonData(be, addonData, true);
            be.setDescription(addon.getDescription());
            be.setVersion((updates.get(addon.getUuid())).getVersion());
            be.setMarketplace(true);
            be.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
            AddonAPI.saveAddon(be, (AddonProject)null, AdminClientUIUtilities.getAdminUserSession());
            UIUtilities.addInfo(MessageFormat.format(this.getBundleString("info.updateSuccess"), addon.getName(), updates.get(addon.getUuid()).getVersion()));
            this.updates.remove(addon.getUuid());
            return this.reloadPage();
         }
         catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e.getMessage());
            return null;
         }
      }
   }
   
   /**
    * A row offers an update only when it is a marketplace add-on, has an entry in updates, and the
    * user holds the edit action.
    */
   public boolean isUpdateAvailable(AddonUI ui) {
      return ui.isMarketplace() && this.updates.containsKey(ui.getAddonUUID()) && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_EDIT);
   }
   
   /**
    * Checks only the updates map, with no permission or origin test.
    */
   public boolean isUpdateAvailable(Addon addon) {
      return this.updates.containsKey(addon.getUuid());
   }
   
   /**
    * Clears the add dialog inputs and queries again. It then sets the install-message flag on the
    * marketplace form that checkForUpdates just stored on the request.
    */
   public void refreshMarketplace() {
      UIUtilities.resetInputs("addForm");
      this.checkForUpdates();
      ((AddonMarketplaceForm)UIUtilities.getRequest().getAttribute("marketplaceForm")).setShowInstallMsgs(true);
   }
   
   private void checkForUpdates() {
      try {
         // Reuses the marketplace form already on this request, or creates one, and refills its
         // list from a search using its current type and text.
         AddonMarketplaceForm marketplaceForm = (AddonMarketplaceForm)UIUtilities.getRequest().getAttribute("marketplaceForm");
         if (marketplaceForm == null) {
            marketplaceForm = new AddonMarketplaceForm();
         }
         
         marketplaceForm.setAddons(AddonMarketplaceAPI.searchMarketplace(marketplaceForm.getSearchAddonType(), 0, marketplaceForm.getSearchText()).getAddon());
         UIUtilities.getRequest().setAttribute("marketplaceForm", marketplaceForm);
         
         // Merges the update list into the map: matching UUIDs are overwritten and earlier entries
         // stay. If the search above throws, this merge is skipped.
         for (Addon addon : AddonAPI.checkForUpdates().getAddon()) {
            this.updates.put(addon.getUuid(), addon);
         }
      }
      catch (MarketplaceException | DAOException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(e.getMessage());
         this.marketplaceFailed = true;
      }
      
   }
   
   /**
    * Returns null when there is no usable license, or when no marketplace feature is keyed by the
    * row's UUID. Otherwise it returns that feature's expiration.
    */
   public Date getExpirationDate(AddonUI ui) {
      License license = ProductLicenseAPI.getLicense();
      
      try {
         if (license == null || license.getOperationMode() == LicenseOperationMode.NONE || LicenseAPI.isLicenseExpired(license)) {
            return null;
         }
         
         MarketplaceFeature feature = (MarketplaceFeature)license.getMarketplaceFeatures().get(ui.getAddonUUID());
         return feature == null ? null : feature.getExpiration();
      }
      catch (ParseException e) {
         LOGGER.error(e.getMessage(), e);
         UIUtilities.addError(e.getMessage());
         return null;
      }
   }
   
   /**
    * Dropping the model forces a fresh query with the current filters, and the selection and table
    * state are cleared with it. The null outcome keeps the same view.
    */
   public String reloadPage() {
      this.addons = null;
      this.resetSelections();
      UIUtilities.clearTableState(this.addonDataTable);
      return null;
   }
   
   /**
    * Same reset as reloadPage, preceded by a new marketplace and update check.
    */
   public void search() {
      this.checkForUpdates();
      this.addons = null;
      this.resetSelections();
      UIUtilities.clearTableState(this.addonDataTable);
   }
   
   private void resetSelections() {
      this.selectedAddon = null;
      this.selectedAddons = null;
   }
   
   /**
    * This getter and the next three read prefs, which is null until the first preRender.
    */
   public int getCurrentPageSize() {
      return this.prefs.getPageSizeElement();
   }
   
   public String getPageSizes() {
      return this.prefs.getAllowedPageSizesCommaSeparated();
   }
   
   public String getSortColumn() {
      return this.prefs.getSortColumnElement();
   }
   
   public String getSortOrder() {
      // The stored sort order code is parsed by SortOrder and returned in its long form.
      return SortOrder.parse(this.prefs.getSortOrderElement()).getLongCode();
   }
   
   public AddonUI getSelectedAddon() {
      return this.selectedAddon;
   }
   
   public void setSelectedAddon(AddonUI selectedAddon) {
      this.selectedAddon = selectedAddon;
   }
   
   public AddonUI[] getSelectedAddons() {
      return this.selectedAddons;
   }
   
   public void setSelectedAddons(AddonUI[] selectedAddons) {
      this.selectedAddons = selectedAddons;
   }
   
   /**
    * Looks the bundle up in the current user language on every call. A missing key throws
    * MissingResourceException, following the ResourceBundle contract.
    */
   private static String getBundleString(String key) {
      return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addon.AddonMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
   }
   
   public String getNavigationRule() {
      return "listAddons";
   }
   
   public String getNewName() {
      return this.newName;
   }
   
   public void setNewName(String newName) {
      this.newName = newName;
   }
   
   public boolean isDisabled() {
      return this.disabled;
   }
   
   public void setDisabled(boolean disabled) {
      this.disabled = disabled;
   }
   
   public boolean isMarketplaceFailed() {
      return this.marketplaceFailed;
   }
   
   public void setMarketplaceFailed(boolean marketplaceFailed) {
      this.marketplaceFailed = marketplaceFailed;
   }
   
   public String getStyleClass(AddonUI ui) {
      return this.isRowDisabled(ui) ? "disabled-datatable-row" : "";
   }
   
   /**
    * A row is greyed out when it is not enabled or the whole page is disabled. An enabled
    * marketplace row that its cached entry reports as licensed is greyed out only when its
    * marketplace feature has expired. Custom rows and unlicensed marketplace rows stay active.
    */
   public boolean isRowDisabled(AddonUI ui) {
	   if (ui.isEnabled() && !disabled) {
	        if (ui.isMarketplace()) {
	           CachedAddon addon = AddonCache.getInstance().getMarketplaceAddons().get(ui.getAddonUUID());
	           if (addon.isLicensed(AdminClientUIUtilities.getCurrentLanguage())) {
	             return ProductLicenseAPI.isMarketplaceFeatureExpired(addon.getAddonUUID(), addon.getAuthorId());
	           }
	        }
	   } else {
		   return true;
	   }
	   
	   return false;
   }
   
   public void save() {
      
      // Overwrites only when a saved filter is selected and filterVO was set by load or saveAs;
      // otherwise nothing is written.
      if (filterForm.getSelectedSavedFilter() != null && filterVO != null)  {
         UserFilterUtilities.save(filterForm, filterVO);
      }
      
   }
   
   public void saveAs() {
      
      // Remembers the created filter so that later save calls overwrite it.
      filterVO = UserFilterUtilities.saveAs(filterForm);
   }
   
   /**
    * Clears the modified flag and the table state before loading, so that the table shows results
    * for the loaded filter's criteria.
    */
   public void load(String name) {
      filterForm.setFilterModified(false);
      UIUtilities.clearTableState(addonDataTable);
      
      filterVO = UserFilterUtilities.load(filterForm, name);
      
   }
   
   public String manageFilters()
   {
      UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
      return "manageFilters";
   }
   
   /**
    * Receives the mapper dialog result and saves it against selectedAddon, using the EDI document
    * held in the dialog's configuration. On success it shows an X12 or EDIFACT message with the
    * document name; otherwise it shows each error summary.
    */
   public void applyMapperData(SelectEvent event) {
      DataUIMap dataUIMap = (DataUIMap)event.getObject();
      if (selectedAddon != null)  {
         SaveEdiDefMapAction action = new SaveEdiDefMapAction(this.selectedAddon.getAddon(), (EditEdiDefMapConfiguration)dataUIMap.getConfiguration(), ((EditEdiDefMapConfiguration)dataUIMap.getConfiguration()).getEdiDoc());
         SaveEdiDefMapActionResponse response = action.execute();
         if (response.getErrors() == null || response.getErrors().size() <= 0) {
            String infoKey;
            String text = "";
            if (this.selectedAddon.getType() == AddonType.X12){
               infoKey = "info.x12Def.saved";
            }
            else {
               infoKey = "info.edifactDef.saved";
            }
            String infoText = MessageFormat.format(this.getBundleString(infoKey), action.getDocumentName());
            UIUtilities.addMessage(new Message(Message.Severity.INFO, infoText));
         }
         else {
            response.getErrors().forEach(message -> {
               UIUtilities.addError(message.getSummary());
            });
         }
      }
      
      // Runs even when nothing was selected or saved, so the selection is cleared and the model
      // rebuilt after every dialog return.
      this.reloadPage();
   }
   
   /**
    * Shows the marketplace row menu only if at least one of its actions is allowed, so an empty
    * menu is never rendered.
    */
   public boolean isMoreActionsMarketplaceAddonRendered(AddonUI ui) {
      if (ui != null && ui.isMarketplace() && !disabled) {
         return this.isUninstallAddonAllowed(ui) || this.isViewAddonInfoAllowed(ui) || this.isChangeHistoryAllowed(ui) || this.isEnableAddonAllowed(ui) || this.isDisableAddonAllowed(ui);
      } else {
         return false;
      }
   }
   
   /**
    * The custom row menu follows the same rule over its larger action set.
    */
   public boolean isMoreActionsCustomAddonRendered(AddonUI ui) {
      if (ui != null && !ui.isMarketplace() && !disabled) {
         return this.isEditAddonAllowed(ui) || this.isDeleteAddonAllowed(ui) || this.isViewAddonAllowed(ui) || this.isViewAddonInfoAllowed(ui) || this.isChangeHistoryAllowed(ui) || this.isEnableAddonAllowed(ui) || this.isDisableAddonAllowed(ui) || this.isCopyAddonAllowed(ui) || this.isExportAddonAllowed(ui) || this.isPromoteAddonAllowed(ui);
      } else {
         return false;
      }
   }
   
   public boolean isBrowseMarketplaceAllowed() {
      // Browsing needs a working license plus any one of the create, delete or edit actions.
      return !this.disabled && (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_CREATE) || AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_DELETE) || AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_EDIT));
   }
   
   public boolean isAddAddonAllowed() {
      return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_CREATE);
   }
   
   /**
    * Import uses the same create permission as add.
    */
   public boolean isImportAddonAllowed() {
      return this.isAddAddonAllowed();
   }
   
   /**
    * Mirrors nameLinkClicked: EDI and custom add-ons need edit rights, and other marketplace
    * add-ons need view rights.
    */
   public boolean isNameLinkAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else {
         switch(ui.getType()) {
            case X12:
            case EDIFACT:
               return this.isEditAddonAllowed(ui);
            default:
               if (ui.isMarketplace()) {
                  return this.isViewAddonInfoAllowed(ui);
               } else {
                  return this.isEditAddonAllowed(ui);
               }
         }
      }
   }
   
   /**
    * X12 and EDIFACT are editable whatever their origin; other types are editable only when
    * custom.
    */
   public boolean isEditAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_EDIT)) {
         return false;
      } else {
         switch(ui.getType()) {
            case X12:
            case EDIFACT:
               return true;
            default:
               return !ui.isMarketplace();
         }
      }
   }
   
   /**
    * Uninstall applies to non-EDI marketplace add-ons only, so it never overlaps with delete.
    */
   public boolean isUninstallAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_DELETE)) {
         return false;
      } else {
         switch(ui.getType()) {
            case X12:
            case EDIFACT:
               return false;
            default:
               return ui.isMarketplace();
         }
      }
   }
   
   /**
    * Delete covers X12 and EDIFACT add-ons of any origin and custom add-ons of other types.
    */
   public boolean isDeleteAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_DELETE)) {
         switch(ui.getType()) {
            case X12:
            case EDIFACT:
               return true;
            default:
               return !ui.isMarketplace();
         }
      } else {
         return false;
      }
   }
   
   public boolean isDeleteAddonAllowed() {
      
      if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_DELETE)) {
         return true;
      }
      else {
         return false;
      }
   }
   
   public boolean isViewAddonInfoAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else {
         return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_VIEW);
      }
   }
   
   /**
    * Opening the project view is limited to custom add-ons.
    */
   public boolean isViewAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else {
         return !ui.isMarketplace() && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_VIEW);
      }
   }
   
   public boolean isChangeHistoryAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else {
         return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_VIEW);
      }
   }
   
   public boolean isEnableAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else {
         // Enable and disable share the license test: the add-on is unlicensed in the cache, or
         // its marketplace feature has not expired. For example, an enabled licensed add-on with
         // an expired feature is offered neither action.
         return !ui.isEnabled() && (!AddonCache.getInstance().getAddon(ui.getAddonUUID()).isLicensed(AdminClientUIUtilities.getCurrentLanguage()) || !ProductLicenseAPI.isMarketplaceFeatureExpired(ui.getAddonUUID(), ui.getAddon().getAuthorId())) && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_EDIT);
      }
   }
   
   public boolean isDisableAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else {
         return ui.isEnabled() && (!AddonCache.getInstance().getAddon(ui.getAddonUUID()).isLicensed(AdminClientUIUtilities.getCurrentLanguage()) || !ProductLicenseAPI.isMarketplaceFeatureExpired(ui.getAddonUUID(), ui.getAddon().getAuthorId())) && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_EDIT);
      }
   }
   
   /**
    * CLOUD_CONNECTOR copies must be custom and need view rights plus the create action. Every
    * other type, marketplace EDI included, needs only the view and create actions.
    */
   public boolean isCopyAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else if (ui.getType() == AddonType.CLOUD_CONNECTOR) {
         return !ui.isMarketplace() && this.isViewAddonAllowed(ui) && this.isAddAddonAllowed();
      } else {
         return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_VIEW) && this.isAddAddonAllowed();
      }
   }
   
   /**
    * Export is offered for custom add-ons and for EDI add-ons from either source.
    */
   public boolean isExportAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_EXPORT)) {
         return false;
      } else if (!ui.isMarketplace() || ui.isEdiAddon()) {
         return true;
      } else {
         return false;
      }
   }
   
   public boolean isPromoteAddonAllowed(AddonUI ui) {
      if (ui == null) {
         return false;
      } else {
         return !ui.isMarketplace() && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_PROMOTE);
      }
   }
   
   public int getMaxCopyAddonNameLength() {
      // 128 for an EDI selection; otherwise 64, including when nothing is selected.
      return this.selectedAddon != null && this.selectedAddon.isEdiAddon() ? 128 : 64;
   }
   
   /**
    * A JSF validator method: names for EDI add-ons are not checked here, and all others must match
    * the same expression as PATTERN.
    */
   public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {
      if (!this.selectedAddon.isEdiAddon()) {
         RegexValidator validator = new RegexValidator();
         validator.setPattern("[a-zA-Z][\\w \\.-]*");
         validator.validate(context, component, value);
      }
      
   }
}
