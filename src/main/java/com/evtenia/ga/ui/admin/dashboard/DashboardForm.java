/*
 * Backs the dashboard page: init reads the user's dashboard preferences and an optional pageId
 * request parameter, loads every dashboard, picks one, fetches its details, then builds the widget
 * model and a navigation menu. createGadgets turns each column of the selected dashboard into a
 * model column with a width style and fills it through addGadget with one GadgetUI per gadget,
 * keyed by the gadget id as a string. The action methods send changes through
 * AdminClientDashboardActions and most of them answer with a redirect outcome. Every action reads
 * selectedDashboard, so init must have set it before any of them runs.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.prefs.DashboardPreferences;
import com.evtenia.ga.data.db.dashboard.DashboardLayoutType;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.GadgetVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.dashboard.AdminClientDashboardActions;
import com.evtenia.ga.ui.admin.action.dashboard.GetDashboardDetailsActionResponse;
import com.evtenia.ga.ui.admin.action.dashboard.GetDashboardsActionResponse;
import com.evtenia.ga.ui.admin.action.dashboard.GetGadgetDetailsActionResponse;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.IconForm;
import com.evtenia.gfaces.component.dashboard.Dashboard;
import com.evtenia.gfaces.component.dashboard.DashboardColumn;
import com.evtenia.gfaces.component.dashboard.DashboardWidget;
import com.evtenia.gfaces.component.dashboard.DefaultDashboardColumn;
import com.evtenia.gfaces.component.dashboard.DefaultDashboardModel;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

import org.primefaces.event.DashboardReorderEvent;
import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSeparator;
import org.primefaces.model.menu.MenuModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean class for Dashboard.xhtml page
 */
public class DashboardForm implements Serializable {

	/**
	 * Fixed version id for Java serialization of this bean.
	 */
	private static final long serialVersionUID = 4586004222179478944L;
	
	private static Logger LOGGER = LoggerFactory.getLogger(DashboardForm.class);

	// Preferences
	private DashboardPreferences preferences = null;
	
	// Model
	private Dashboard dashboard = null;
 	/**
 	 * Model handed to the dashboard component in init; createGadgets adds its columns, and
 	 * handleReorder walks them.
 	 */
 	private DefaultDashboardModel dashboardModel = null;
 	
 	/**
 	 * Every dashboard returned by getDashboards; it feeds both the selection in init and the menu.
 	 */
 	private List<DashboardUI> dashboards = null;
 	
 	// Selected - last selected
 	private DashboardUI selectedDashboard = null;
 	
 	/**
 	 * Set when loading or selecting a dashboard fails; init then returns early, leaving the model
 	 * and menu null.
 	 */
 	private boolean pageError = false;
 	
 	/**
 	 * Menu listing personal dashboards, then shared ones, then a manage link, with separators
 	 * between the groups.
 	 */
 	private MenuModel menuModel = null;
 	
 	/**
 	 * Makes init a no-op on any call after the first.
 	 */
 	private boolean initialized = false;
 	
 	 /**
 	 * Pre-render
 	 */
    public void preRender() {

    	// Add messages
    	UIUtilities.addMessagesFromSession();
    }	
	
 	/**
 	 * Init: read preferences
 	 */
 	@PostConstruct
    public void init() {
 		
 		// Without this guard, a second call would rebuild the model and menu and append a fresh
 		// set of columns and items.
 		if (this.initialized) {
 			return;
 		}
 		this.initialized = true;
 		
 		// Read preferences
 		this.preferences = AdminClientUIUtilities.getUserPreferences().getDashboardPreferences();
 		
 		// Try to read pageId
 		String dId = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("pageId");
 		
 		// Did we get a parameter?
 		if (!StringUtilities.isEmpty(dId)) {
 			
 			// Read
 			int dashboardId = Integer.parseInt(dId);
 			
 			// Save as the last visited element
 			this.preferences.setLastVisitedDashboardElement(dashboardId);
 		}
 		
 		// Read all dashboards
 		GetDashboardsActionResponse response = AdminClientDashboardActions.getDashboards();
 		// On failure the page is flagged and nothing below runs, so the dashboards list stays
 		// null.
 		if (response.isSuccessful()) {
 			
 			// Set
 			this.dashboards = response.getDashboards();
 		}
 		else {
 			this.pageError = true;
 			return;
 		}

 		// Find the selected dashboard by the last visited element
 		if (this.preferences.getLastVisitedDashboardElement() > 0) {
 			
 			// If no dashboard matches the stored id, for example one that was deleted,
 			// selectedDashboard stays null and the fallback below takes the first dashboard.
 			for (DashboardUI ui : this.dashboards) {
 				if (ui.getDashboardId() == this.preferences.getLastVisitedDashboardElement()) {
 					this.selectedDashboard = ui;
 					break;
 				}
 			}
 		}
 		else {
 			
 			// Take first non-shared one
 			for (DashboardUI ui : this.dashboards) {
 				// If every dashboard is shared, nothing is selected here and the first
 				// dashboard is taken below.
 				if (!ui.isShared()) {
 					this.selectedDashboard = ui;
 					break;
 				}
 			}
 		}
 		
 		// None found above? Take the first dashboard, if any
 		if (this.selectedDashboard == null && !this.dashboards.isEmpty()) {
 			// Covers both a stale last-visited id and a list in which every dashboard is shared.
 			this.selectedDashboard = this.dashboards.get(0);
 		}
 		// Reached only when the list is empty.
 		if (this.selectedDashboard == null) {
 			this.pageError = true;
 			return;
 		}
 		
 		// Specific one
 		GetDashboardDetailsActionResponse detailsResponse = AdminClientDashboardActions.getDashboard(this.selectedDashboard);
 		// The summary from the list is swapped for the detailed copy, which carries the columns
 		// and gadgets that createGadgets reads.
 		if (detailsResponse.isSuccessful()) {
 			
 			// Save
 			this.selectedDashboard = detailsResponse.getDashboard();
 		}
 		else {
 			// A failed details call flags the page and skips model and menu creation.
 			this.pageError = true;
 			return;
 		}
 		
    	// Create the model
     	this.dashboard = new Dashboard();
     	// Gives the component the fixed id "board".
     	this.dashboard.setId("board");
     	this.dashboardModel = new DefaultDashboardModel();
     	this.dashboard.setModel(this.dashboardModel);
     	
     	// Add gadgets!
     	try {
         	// A reflection failure while creating gadgets is only logged, so the page still gets a
         	// menu and any gadgets added before the failure.
         	createGadgets();
     	}
     	catch (Exception ex) {
     		LOGGER.error("Error adding gadgets", ex);
     	}
     	
     	// Split dashboards into personal and shared ones for the menu
     	List<DashboardUI> myDashboards = new ArrayList<DashboardUI>(5);
     	// Both lists start with capacity 5 and grow as needed.
     	List<DashboardUI> sharedDashboards = new ArrayList<DashboardUI>(5);
     	for (DashboardUI ui : this.dashboards) {
     		
     		// Add
     		if (ui.isShared()) {
     			sharedDashboards.add(ui);
     		}
     		else {
     			myDashboards.add(ui);
     		}
     	}
     	
     	// Sort
    	Collections.sort(sharedDashboards);
    	// Sorting uses DashboardUI.compareTo, which orders by name.
    	Collections.sort(myDashboards);
     	
         // Setup the menu
         this.menuModel = new DefaultMenuModel();
         DefaultSeparator separator = new DefaultSeparator();
         
         // Takes the application-scoped iconForm if one is present, otherwise a local instance
         // supplies the icon names.
         IconForm iconForm = (IconForm) FacesContext.getCurrentInstance().getExternalContext().getApplicationMap().get("iconForm");
         if (iconForm == null) {
        	iconForm = new IconForm(); 
         }
         
         // First - my dashboards
         for (DashboardUI sui : myDashboards) {
         
        	 DefaultMenuItem item = new DefaultMenuItem(sui.getName());
        	 // Builds an EL call with the id as a string: dashboard 42 gives
        	 // "#{dashboardForm.viewDashboard('42')}", which redirects with pageId=42 so init
        	 // stores 42 as the last visited dashboard.
        	 item.setCommand("#{dashboardForm.viewDashboard('" + sui.getDashboardId() + "')}");
        	 item.setIcon(iconForm.getPersonalDashboard());
        	 this.menuModel.getElements().add(item);
         }
         // Added even when there are no personal dashboards.
         this.menuModel.getElements().add(separator);
         
         // The shared group and its separator appear only when at least one shared dashboard
         // exists.
         if (sharedDashboards.size() > 0) {
        	 
        	 // Then - shared dashboards
             for (DashboardUI sui : sharedDashboards) {
                 
            	 DefaultMenuItem item = new DefaultMenuItem(sui.getName());
            	 item.setCommand("#{dashboardForm.viewDashboard('" + sui.getDashboardId() + "')}");
            	 // Shared items use a fixed style class name rather than a value from IconForm.
            	 item.setIcon("sharedDashboard-icon");
            	 this.menuModel.getElements().add(item);
             }
             // The same separator instance as above is added a second time.
             this.menuModel.getElements().add(separator);
         }
        
         // Link to manage
         DefaultMenuItem item = new DefaultMenuItem("Manage Dashboards");
         // Resolves to manageDashboards, which redirects to the management page.
         item.setCommand("#{dashboardForm.manageDashboards}");
         item.setIcon(iconForm.getManageDashboard());
         this.menuModel.getElements().add(item);
 	}
 	
 	/**
 	 * Returns a redirect outcome carrying the id as pageId, which init reads on the next page
 	 * load.
 	 */
 	public String viewDashboard(String dashboardId) {
 		
 		// Redirect :-)
 		return "/Dashboard.xhtml?faces-redirect=true&pageId=" + dashboardId;
 	}
 	
 	/**
 	 * Manage dashboards screen
 	 * 
 	 * @return
 	 */
 	public String manageDashboards() {
 		// Redirect outcome for the dashboard management page.
 		return "/ManageDashboards.xhtml?faces-redirect=true";
 	}
 	
 	/**
 	 * Get dashboard
 	 * 
 	 * @return dashboard 
 	 */
 	public Dashboard getDashboard() {
 		// Null when init stopped early because of an error.
 		return dashboard;
 	}
 	
 	/**
 	 * Set dashboard
 	 * 
 	 * @param dashboard
 	 */
 	public void setDashboard(Dashboard dashboard) {
 		this.dashboard = dashboard;		
 	}	
 		
 	/**
 	 * Get dashboardModel
 	 * 
 	 * @return dashboardModel 
 	 */
 	public DefaultDashboardModel getDashboardModel() {
 		// Null when init stopped early because of an error.
 		return dashboardModel;
 	}
 	
 	/**
 	 * Set dashboardModel
 	 * 
 	 * @param dashboardModel
 	 */
 	public void setDashboardModel(DefaultDashboardModel dashboardModel) {
 		this.dashboardModel = dashboardModel;		
 	}	
 		
 	/**
 	 * Get error
 	 * 
 	 * @return pageError 
 	 */
 	public boolean isPageError() {
 		// Lets the page show an error state instead of the dashboard when init failed.
 		return pageError;
 	}
 	
 	/**
 	 * Set pageError
 	 * 
 	 * @param pageError
 	 */
 	public void setPageError(boolean pageError) {
 		this.pageError = pageError;		
 	}	

 	/**
 	 *  Get dashboards
 	 * 
 	 * @return dashboards 
 	 */
 	public List<DashboardUI> getDashboards() {
 		return dashboards;
 	}
 	
 	/**
 	 * Set dashboards
 	 * 
 	 * @param dashboards
 	 */
 	public void setDashboards(List<DashboardUI> dashboards) {
 		this.dashboards = dashboards;		
 	}	
 		
 	/**
 	 * Get menuModel
 	 * 
 	 * @return menuModel 
 	 */
 	public MenuModel getMenuModel() {
 		return menuModel;
 	}
 	
 	/**
 	 * Set menuModel
 	 * 
 	 * @param menuModel
 	 */
 	public void setMenuModel(MenuModel menuModel) {
 		this.menuModel = menuModel;		
 	}	
 		
	/**
	 * Get selectedDashboard
	 * 
	 * @return selectedDashboard 
	 */
	public DashboardUI getSelectedDashboard() {
		return selectedDashboard;
	}
	
	/**
	 * Set selectedDashboard
	 * 
	 * @param selectedDashboard
	 */
	public void setSelectedDashboard(DashboardUI selectedDashboard) {
		this.selectedDashboard = selectedDashboard;		
	}	
 		
	/**
	 * Reorder event
	 * 
	 * @param event
	 */
	public void handleReorder(DashboardReorderEvent event) {
       
    	// When the event carries no sender column, the move is treated as staying within the
    	// target column.
    	Integer sci = event.getSenderColumnIndex();
    	Integer cIndex = event.getColumnIndex();   	
    	// Widget ids are the gadget ids that addGadget set as strings, so they parse back to ints
    	// here.
    	Integer gadgetId = Integer.parseInt(event.getWidgetId());    	
    	if (sci == null) {
    		sci = cIndex;
    	}
    	
        // Target position in the column
        Integer index = event.getItemIndex();
        
        // Send the action
        AdminClientDashboardActions.moveGadget(this.selectedDashboard, gadgetId, sci, cIndex, index);

        // Refresh
        GetDashboardDetailsActionResponse detailsResponse = AdminClientDashboardActions.getDashboard(this.selectedDashboard);
        // If the refresh fails, the method returns before any widget leaves edit mode.
        if (detailsResponse.isSuccessful()) {
     			
        	// Save
        	this.selectedDashboard = detailsResponse.getDashboard();
 		}
 		else {
 			return;
 		}   
        
        // In edit mode, disable
        for (Object o : this.dashboardModel.getColumns()) {
        	// The model stores raw objects, so each column and widget is cast back.
        	DashboardColumn column = (DashboardColumn) o;
        	if (column.getWidgets() == null) {
        		continue;
        	}
        	for (Object ro : column.getWidgets()) {
        		DashboardWidget widget = (DashboardWidget) ro;
        		// The cast holds because addGadget puts only GadgetUI instances into the columns.
        		GadgetUI ui = (GadgetUI) widget;
        		// Every widget on the board leaves edit mode after a move.
        		ui.setEditMode(false);
        	}
        }
        
        // Go away
        return;
    }

	/**
	 * Method to create gadgets for the specific dashboard
	 * 
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	private void createGadgets() throws InstantiationException, IllegalAccessException, SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException {
		
		// Position of the current column, which picks its width from the layout.
		int columnCounter = 0;
		
    	// Loop through columns
    	for (DashboardColumnUI cui : this.selectedDashboard.getColumns()) {
    		    		
    		// Column
            DefaultDashboardColumn column = new DefaultDashboardColumn();
        	// Widths per layout and column: ONE_FULL 100%; TWO_FULL 50/50; TWO_LEFT 66/33;
        	// TWO_RIGHT 33/66; THREE_FULL 33/33/33. A column whose position and layout match no
        	// branch gets no style.
        	if (columnCounter == 0) {
        		if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.ONE_FULL)) {
            		column.setStyle("width: 100%");
        		}
        		else if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.TWO_FULL)) {
            		column.setStyle("width: 50%");
        		}
        		else if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.TWO_RIGHT)) {
            		column.setStyle("width: 33%");
        		}
        		else if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.TWO_LEFT)) {
            		column.setStyle("width: 66%");
        		}
        		else if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.THREE_FULL)) {
            		column.setStyle("width: 33%");
        		}
        	}
        	else if (columnCounter == 1) {
        		if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.TWO_FULL)) {
            		column.setStyle("width: 50%");
        		}
        		else if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.TWO_RIGHT)) {
            		column.setStyle("width: 66%");
        		}
        		else if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.TWO_LEFT)) {
            		column.setStyle("width: 33%");
        		}
        		else if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.THREE_FULL)) {
            		column.setStyle("width: 33%");
        		}
        	}              		
        	else if (columnCounter == 2) {
        		if (this.selectedDashboard.getLayout().equals(DashboardLayoutType.THREE_FULL)) {
            		column.setStyle("width: 33%");
        		}
        	}
        	       	
            // Add!
            this.dashboardModel.addColumn(column);
            
            // If we have gadgets -add them
            if (cui.getGadgets() != null) {
            	
            	// Loop
        		for (DashboardColumnGadgetUI gui : cui.getGadgets()) {
        			// The right to manage the dashboard is checked again for each gadget and
        			// passed into the gadget implementation.
        			addGadget(gui.getGadgetId(), column, isManageDashboardAllowed(), this.selectedDashboard);                	
        		}    
            }
            
            // Add
            columnCounter++;
    	}	    
	}
	
	/**
	 * Is manage dashboard allowed?
	 * 
	 * @return
	 */
	public boolean isManageDashboardAllowed() {
		
		// Check rights
		if (!this.selectedDashboard.isShared() || 
				(this.selectedDashboard.isShared() && AdminClientUIUtilities.doesUserHaveAction(IAMAction.DASHBOARDS_SHARE))) {
			
			// True for any personal dashboard; for a shared one only if the user holds the
			// DASHBOARDS_SHARE action.
			return true;
		}
		
		return false;
	}
	
	/**
	 * Method used to add a gadget to the  given column
	 * 
	 * @param gadgetId
	 * @param column
	 * @param manageAllowed
	 * @param dashboard
	 */
	private void addGadget(int gadgetId, DashboardColumn column, boolean manageAllowed, DashboardUI dashboard) throws InstantiationException, IllegalAccessException, SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException {

		// Retrieve        	
    	GetGadgetDetailsActionResponse response = AdminClientDashboardActions.getGadget(gadgetId);
    	// A gadget whose details cannot be loaded is left out of the column without any message.
    	if (response.isSuccessful()) {
    		
    		// Create the gadget
    		GadgetVO gadgetVo = response.getGadget();
    		// The gadget type creates the implementation through reflection, which is where the
    		// declared exceptions come from.
    		GadgetUI gUi = gadgetVo.getType().getImplInstance(manageAllowed, dashboard);
    		
    		// Set
    		gUi.setVo(gadgetVo);
    		
    		// Add
    		column.addWidget(String.valueOf(gadgetVo.getGadgetId()), gUi);
        }
	}

	/**
	 * adds a new gadget
	 * 
	 * @param gadgetCode
	 * @return
	 */
	public String addNewGadget(String gadgetCode) {
		
		// On success, redirects so the page reloads with the new gadget; a null outcome keeps the
		// current view.
		if (AdminClientDashboardActions.addGadget(this.selectedDashboard, gadgetCode).isSuccessful()) {
			return "/Dashboard.xhtml?faces-redirect=true";
		}
		else {
			return null;
		}
	}
	
	/**
	 * Removes gadgetId from the current dashboard
	 * 
	 * @param gadgetId
	 * @return
	 */
	public String removeGadget(String gadgetId) {

		// Retrieve		
		int id = Integer.parseInt(gadgetId);
		
		// Send
		AdminClientDashboardActions.deleteGadget(this.selectedDashboard, id);
		
        // Refresh
        GetDashboardDetailsActionResponse detailsResponse = AdminClientDashboardActions.getDashboard(this.selectedDashboard);
        // The dashboard is fetched again after the delete, whatever the delete returned.
        if (detailsResponse.isSuccessful()) {
     			
        	// Save
        	this.selectedDashboard = detailsResponse.getDashboard();
 		}
 		else {
 			// A null outcome keeps the current view when the refresh fails.
 			return null;
 		}   		
		
        // Go away
        return "/Dashboard.xhtml?faces-redirect=true";		
	}
	
	/**
	 * one column
	 * 
	 * @return
	 */
	public String oneColumn() {
		
		// Switch layout
		AdminClientDashboardActions.switchLayout(this.selectedDashboard, DashboardLayoutType.ONE_FULL);
		// The result of the layout switch is not checked; the redirect happens either way.
		return "/Dashboard.xhtml?faces-redirect=true";
	}		

	/**
	 * two columns
	 * 
	 * @return
	 */
	public String twoColumns() {
		
		// Switch layout
		AdminClientDashboardActions.switchLayout(this.selectedDashboard, DashboardLayoutType.TWO_FULL);
		return "/Dashboard.xhtml?faces-redirect=true";
	}		

	/**
	 * two columns left
	 * 
	 * @return
	 */
	public String twoColumnsLargeLeft() {
		
		// Switch layout
		AdminClientDashboardActions.switchLayout(this.selectedDashboard, DashboardLayoutType.TWO_LEFT);
		return "/Dashboard.xhtml?faces-redirect=true";
	}		
	
	/**
	 * two columns right 
	 * 
	 * @return
	 */
	public String twoColumnsLargeRight() {
		
		// Switch layout
		AdminClientDashboardActions.switchLayout(this.selectedDashboard, DashboardLayoutType.TWO_RIGHT);
		return "/Dashboard.xhtml?faces-redirect=true";
	}		
	
	/**
	 * three columns 
	 * 
	 * @return
	 */
	public String threeColumns() {
		
		// Switch layout
		AdminClientDashboardActions.switchLayout(this.selectedDashboard, DashboardLayoutType.THREE_FULL);
		return "/Dashboard.xhtml?faces-redirect=true";
	}	
	
	/**
	 * Get current layout code
	 * 
	 * @return
	 */
	public int getCurrentLayoutCode() {
		// Numeric code of the current layout, for the page to compare against.
		return this.selectedDashboard.getLayout().getCode();
	}

	/**
	 *  Uses the GadgetType enum to create available gadgets
	 * 
	 * @return
	 */
	public List<GadgetUI> getAvailableGadgets() {

		// Built once and cached; later calls return the same list.
		if (this.availableGadgets == null) {
			this.availableGadgets = new ArrayList<GadgetUI>(GadgetType.values().length);
			try {
				for (GadgetType type : GadgetType.values()) {
					this.availableGadgets.add(type.getDefinitionInstance());
				}
			}
			catch (Exception ex) {
				// After an error the list holds only the gadgets created before it, and because it
				// is no longer null it is not rebuilt.
				LOGGER.error("Error retrieving available gadgets", ex);
			}
		}
		
		return this.availableGadgets;
	}
	
	// Members
	private List<GadgetUI> availableGadgets = null;
}
