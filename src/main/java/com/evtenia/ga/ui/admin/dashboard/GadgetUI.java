/*
 * Base for dashboard gadgets: subclasses supply settings, loading, authorization and capability
 * flags, and this class drives display and editing around them. The gadget's stored record lives
 * in vo, and most getters and setters read or write its fields. Menu flags combine authorization,
 * each subclass's enabled flags and editMode to decide which links appear. Editing runs edit, then
 * save or cancel. Edit snapshots the settings map, save validates and persists vo with the current
 * settings then refreshes, and cancel puts the snapshot back.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.GadgetVO;
import com.evtenia.ga.ui.admin.action.dashboard.AdminClientDashboardActions;
import com.evtenia.gfaces.component.dashboard.DashboardWidget;

import java.sql.Timestamp;
import java.util.Map;

public abstract class GadgetUI extends DashboardWidget {
	
	protected boolean viewLoaded=false;
	protected boolean editMode=false;
	protected boolean manageDashboard=false;
	protected DashboardUI dashboard=null;
	protected GadgetVO vo=null;
	/**
	 * Settings map captured by edit so cancel can restore it; null until edit has run.
	 */
	private Map<String,String> previousSettings = null; 

	
	public GadgetUI() {
		vo=new GadgetVO();
	}

	
	/**
	 * Unlike the no-argument constructor, this one leaves vo null until setVo supplies it.
	 */
	public GadgetUI(boolean manageDashboard ,DashboardUI dashboard) {
		this.manageDashboard=manageDashboard;
		this.dashboard=dashboard;
	}
	
	public abstract String getGadgetCode();
	
	public abstract void setSettingsMap(Map<String,String> map);
	
	public abstract Map<String,String> getSettingsMap();
	
	public abstract void loadGadgetView();
	
	public abstract boolean isEditEnabled();
	
	public abstract boolean isRefreshEnabled();
	
	public abstract boolean isGoToLinkEnabled();

	public boolean isRenderEditLink(){
		// Editing needs a managed dashboard, authorization and a gadget that allows edits, and the
		// link is hidden while already editing.
		if(manageDashboard && isAuthorized() && isEditEnabled() && !editMode){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isRenderRefreshLink(){
		if(isAuthorized() && isRefreshEnabled() && !editMode){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isRenderGoToLink(){
		if(isAuthorized() && isGoToLinkEnabled() && !editMode){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isRenderRemoveLink(){
		// Removal depends only on managing the dashboard, not on authorization.
		if(manageDashboard){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isMenuRendered(){
		if(isRenderEditLink() || isRenderGoToLink() || isRenderRefreshLink() || isRenderRemoveLink()){
			return true;
		}
		else{
			return false;
		}
	}
	
	public abstract String getGoToLinkUrl();
	
	public abstract String getTitle();
	
	public abstract String getPreviewImage();
	
	public abstract boolean isAuthorized();
	
	public void edit(){
		editMode=true;
		previousSettings = getSettingsMap();
	}
	
	public abstract boolean validateSettings();
	
	public void save(){
		if(!validateSettings()){
			return;
		}
	
		// getVo copies the current settings map into vo first, so the edited values are what gets
		// stored; on failure the gadget stays in edit mode.
		if(AdminClientDashboardActions.updateGadget(getVo()).isSuccessful()){
			editMode=false;
			refresh();
		}
	}
	
	public void cancel(){
		editMode=false;
		setSettingsMap(previousSettings);
	}
	
	public String remove(){
		if(AdminClientDashboardActions.deleteGadget(dashboard, vo.getGadgetId()).isSuccessful()){
			// On success the outcome redirects to the dashboard page; a null outcome keeps JSF on
			// the current view.
			return "/Dashboard.xhtml?faces-redirect=true";
		}
		else{
			return null;
		}
	}
	
	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public GadgetVO getVo() {
		// Syncs the record with the subclass settings before handing it out, so callers see
		// current settings.
		vo.setSettingsMap(getSettingsMap());
		return vo;
	}

	public void setVo(GadgetVO vo) {
		this.vo = vo;
		// Pushes the stored settings into the subclass so its display matches the record.
		setSettingsMap(vo.getSettingsMap());
	}
	
	public Integer getId(){
		return vo.getGadgetId();
	}
	
	public void setId(int id){
		vo.setGadgetId(id);
	}

	public String getName(){
		return vo.getName();
	}
	
	public void setName(String name){
		vo.setName(name);
	}
	
	public GadgetType getType(){
		return vo.getType();
	}
	
	public void setType(GadgetType type){
		vo.setType(type);
	}

	
	public boolean isClosable(){
		return vo.isClosable();
	}
	
	public void setClosable(boolean closable){
		vo.setClosable(closable);
	}
	
	public boolean isToggleable(){
		return vo.isToggleable();
	}
	
	public void setToggleable(boolean toggleable){
		vo.setToggleable(toggleable);
	}
	
	public boolean isCollapsed(){
		return vo.isCollapsed();
	}
	
	public void setCollapsed(boolean collapsed){
		vo.setCollapsed(collapsed);
	}
	
	public String getCreatedBy() {
		return vo.getCreatedBy();
	}

	public void setCreatedBy(String createdBy) {
		vo.setCreatedBy(createdBy);		
	}

	public Timestamp getCreatedOn() {
		return vo.getCreatedOn();
	}

	public void setCreatedOn(Timestamp createdOn) {
		vo.setCreatedOn(createdOn);
	}

	public String getModifiedBy() {
		return vo.getModifiedBy();
	}

	public void setModifiedBy(String modifiedBy) {
		vo.setModifiedBy(modifiedBy);
	}

	public Timestamp getModifiedOn() {
		return vo.getModifiedOn();
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		vo.setModifiedOn(modifiedOn);
	}


	public boolean isViewLoaded() {
		return viewLoaded;
	}


	public void setViewLoaded(boolean viewLoaded) {
		this.viewLoaded = viewLoaded;
	}
	
	public void loadView(){
		loadGadgetView();
		// Set only after loadGadgetView returns, so an exception during loading leaves viewLoaded
		// false.
		viewLoaded=true;
	}
	
	public abstract void refresh();
	
	
}
