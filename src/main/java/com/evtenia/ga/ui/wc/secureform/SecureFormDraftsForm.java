/*
 * Backs the secure form drafts page. It lazily creates a draft PayloadDataModel, tracks the
 * clicked row and the checked rows, and deletes drafts one at a time or in bulk, resetting the
 * table after a bulk delete. editDraft rebuilds the draft's form from its stored payload
 * variables, fills the components and attachments, places a SecureFormRendererForm in the request
 * and navigates to the renderer. Rows per page and sort are read from the preferences that
 * PayloadDataModel.load writes for drafts.
 */
package com.evtenia.ga.ui.wc.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.secureform.PayloadStatus;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormContext;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.secureform.PayloadUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles Secure Form drafts: edit and delete operations.
 */
public class SecureFormDraftsForm implements Serializable {
	
	
	
	private static final long serialVersionUID = -2313175061499913732L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormDraftsForm.class);
	/**
	 * Null means the next getDraftDataModel call builds a new model, so the list is reloaded from
	 * the database.
	 */
	private PayloadDataModel draftDataModel = null;
	private DataTable draftDataTable = null; 
	private PayloadUI selectedDraft = null;
	/**
	 * The checked rows used by deleteDrafts; refresh clears them together with selectedDraft.
	 */
	private PayloadUI[] selectedDrafts = null;
	private WebUserPreferences preferences = null;
	
	/**
	 * Public construcot.
	 */
	public SecureFormDraftsForm(){
		
		this.preferences =  WebClientUIUtilities.getPreferences();
    	// Recording this page as the last visited feature happens every time the bean is
    	// constructed.
    	this.preferences.setLastVisitedFeature("/webclient/secureform/SecureFormList.xhtml");
	}
	
	public void rowClicked(ActionEvent ae) {

		this.selectedDraft = (PayloadUI) TableUtilities.getSelectedRowObject(ae);
	}
	
	/**
	 * Go to the draft edit form.
	 * @return edit form path
	 */
	@SuppressWarnings("unchecked")
	public String editDraft() {

		List warnings = new ArrayList<>();
		try {
			
			SecureFormVO form = SecureFormAPI.getDetails(new SecureFormContext(this.selectedDraft.getSecureFormId(), true,true,true,warnings,WebClientUIUtilities.getCurrentUser(),null,WebClientUIUtilities.getBrowserLocale()));
			List<PayloadVariableVO> variables = SecureFormAPI.getPayloadVariables(this.selectedDraft.getId());
			
			List<SFInputComponent> inputComponents = SFComponentFactory.getInputComponents(form.getComponents());
			// Keyed by component id. It resolves top-level variables to their components, and the
			// linked map keeps form order.
			Map<String,SFInputComponent> componentsMap = new LinkedHashMap<String,SFInputComponent>(inputComponents.size());
			
			for (SFInputComponent component : inputComponents) {
			   
				componentsMap.put(component.getId(), component);
			}
			
			List attachedFiles = new ArrayList<>();
			// Holds group components by id, as a single group or a list of duplicates, so that
			// later child variables can find their group. The values themselves are written onto
			// the component objects.
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			for (PayloadVariableVO variable : variables) {
				
				// A variable with files only adds attachments; any value it carries is not written
				// to a component.
				if(variable.getFiles() != null && variable.getFiles().size() > 0){
					
					attachedFiles.addAll(variable.getFiles());
				}
				else {
					
					// A child is found through its group in map, so its group's variable has to
					// come earlier in the list.
					if(variable.getParentId() != null){//Duplicate or Group component
						
						addVariableToMap(null,variable,map);
					}
					else {
						
						addVariableToMap(componentsMap.get(variable.getComponentId()),variable,map);
					}
				}
			}

			
			// Warnings from loading the form are logged and shown as one generic error, but the
			// editor still opens.
			if(warnings.size() > 0){
				
				for (Exception exc : (List<Exception>) warnings) {

					LOGGER.error(form.getName()+ ":",exc);
				}
				
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			}
			
			// The renderer is handed over as a request attribute under "secureFormRendererForm",
			// and the returned outcome navigates to it.
			SecureFormRendererForm formRenderer = new SecureFormRendererForm(form,this.selectedDraft.getId());
			formRenderer.setDraftId(this.selectedDraft.getId());
			formRenderer.attachFilesToForm(attachedFiles);
			
			
			UIUtilities.getRequest().setAttribute("secureFormRendererForm", formRenderer);
			return "secureFormRenderer";
			
		} catch (DAOException e) {
			
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
		
		return null;
	}

	/**
	 * Add a component to a specific Map.
	 * @param component the component to add
	 * @param variable the variable that contains the Payload data. 
	 * @param map the Map where the component will be inserted.
	 */
	@SuppressWarnings("unchecked")
	private static void addVariableToMap(SFInputComponent component,PayloadVariableVO variable, Map<String,Object> map){
		
		// With no component, the group is found in map: for a list of duplicate groups,
		// parentIndex picks the entry; otherwise the entry is the group. The child is then matched
		// by id, ignoring case.
		if(component == null){
			
			Object obj = map.get(variable.getParentId());
			SFComponentGroup group = null;
			if(obj instanceof List<?>){//Duplicate Group component
			
				group = (SFComponentGroup) ((List<?>) obj).get(variable.getParentIndex());
			}
			else{//Single Group component
				
				group = (SFComponentGroup)obj;
			}
			
			for (SFInputComponent auxIC : SFComponentFactory.getInputComponents(group.getComponents())) {
				
				if(auxIC.getId().equalsIgnoreCase(variable.getComponentId())) {
					component = auxIC;
					break;
				}
			}
		}
		
		// A variable whose component cannot be resolved is dropped without any message.
		if(component == null) return;
		String [] values =  null;
		
		// Group variables carry no value. They only register the group, or a list that includes a
		// new clone, in map for their children.
		if(variable.getType().equals(SFComponentType.COMPONENT_GROUP)){
			
			//First time it doesn't have index but the second time it has.
			if(variable.getIndex() != null){// Duplicate component
				
				List<SFInputComponent> duplicates = component.getDuplicates();
				SFInputComponent clonedComponent = (SFInputComponent)component.clone(null, WebClientUIUtilities.getBrowserLocale());
				duplicates.add(clonedComponent);//First time
				map.put(variable.getComponentId(),duplicates);//Second time
			}
			else{//Single component
				
				map.put(variable.getComponentId(),component);
			}
			
			return;
		}
		
		
		// Options take priority: a variable with two selected options yields a two-element values
		// array. Otherwise the single stored value is used.
		if(variable.getOptions() != null && variable.getOptions().size() > 0){
			
			values = new String [variable.getOptions().size()];
			for (int i = 0; i < variable.getOptions().size(); i++) {
				
				values[i] = variable.getOptions().get(i).getOptionValue();
			}
		}
		else{
			
			String varValue = variable.getVariableValue();
			if(variable.getDataEncrypted() && StringUtilities.isNotEmpty(varValue)){
				
				try {
					// If decryption fails the error is logged and the encrypted text is kept as
					// the value.
					varValue = EncryptionTool.decryptPassword(varValue);
				} catch (CryptoException e) {
					
					LOGGER.error(e.getMessage(), e);
				}
			}
			values = new String [] {varValue};
		}
		
		//First time it doesn't have index but the second time it has.
		if(variable.getIndex() != null){// Duplicate component
			
			List<SFInputComponent> duplicates = component.getDuplicates();
			SFInputComponent clonedComponent = (SFInputComponent)component.clone(null, WebClientUIUtilities.getBrowserLocale());
			duplicates.add(clonedComponent);
			component = clonedComponent;
		}
		
		
		component.setValuesAsString(values);
	}
	
	
	public void deleteDrafts() {

		if(this.selectedDrafts == null || this.selectedDrafts.length == 0){
			
			return;
		}
		
		List<String> payloadIds = new ArrayList<String>();
		for (PayloadUI selectedPayloadUI : this.selectedDrafts) {
			
			payloadIds.add(selectedPayloadUI.getId());
		}
		
		try {
			// All selected drafts are deleted under the domain id of the first one. The message's
			// {0} receives the number of ids, for example 3.
			SecureFormAPI.deletePayloads(WebClientUIUtilities.getWebUserSession(),this.selectedDrafts[0].getDomainId(),payloadIds);
			UIUtilities.addInfo(MessageFormat.format(SecureFormDraftsForm.getBundleString("info.draftsDeleted"),payloadIds.size()));
		} catch (Exception e) {
			
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
		
		// Runs even when the delete fails, so the selection is cleared and the table returns to
		// its first page.
		this.refresh();
	}
	
	public void deleteDraft() {

		if(this.selectedDraft == null){
			
			return;
		}
		
		
		try {
			SecureFormAPI.deletePayload(WebClientUIUtilities.getWebUserSession(),this.selectedDraft.getDomainId(),this.selectedDraft.getId());
			UIUtilities.addInfo(SecureFormDraftsForm.getBundleString("info.draftDeleted"));
		} catch (Exception e) {
			
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
	}
	
	/**
	 * Forces the reload from database of the draft list.
	 * @return navigation outcome
	 */
	public String refresh(){

		this.draftDataModel = null;
		this.selectedDraft = null;
		this.selectedDrafts = null;
		// Setting first to 0 moves the paginator back to the first page when the table is bound.
		if(this.draftDataTable!= null) this.draftDataTable.setFirst(0);
		return null;
	}
	
	public PayloadDataModel getDraftDataModel() {
		
		if(this.draftDataModel == null){
			this.draftDataModel = new  PayloadDataModel(PayloadStatus.DRAFT);
		}
		
		return draftDataModel;
	}

	public void setDraftDataModel(PayloadDataModel draftDataModel) {
		
		this.draftDataModel = draftDataModel;
	}

	/**
	 * @return the draftDataTable
	 */
	public DataTable getDraftDataTable() {
		return draftDataTable;
	}

	/**
	 * @param draftDataTable the draftDataTable to set
	 */
	public void setDraftDataTable(DataTable draftDataTable) {
		this.draftDataTable = draftDataTable;
	}

	/**
	 * @return the selectedDraft
	 */
	public PayloadUI getSelectedDraft() {
		return selectedDraft;
	}

	/**
	 * @param selectedDraft the selectedDraft to set
	 */
	public void setSelectedDraft(PayloadUI selectedDraft) {
		this.selectedDraft = selectedDraft;
	}

	/**
	 * @return the selectedDrafts
	 */
	public PayloadUI[] getSelectedDrafts() {
		return selectedDrafts;
	}

	/**
	 * @param selectedDrafts the selectedDrafts to set
	 */
	public void setSelectedDrafts(PayloadUI[] selectedDrafts) {
		this.selectedDrafts = selectedDrafts;
	}
	
	/**
	 * Returns the value that PayloadDataModel.load last stored for drafts.
	 */
	public int getRowsPerPage() {

		return this.preferences.getSecureFormsDraftsRows();
	}
	
	public String  getSortOrder() {

		// The stored value is "asc" or "desc", as written by PayloadDataModel.load; anything other
		// than "asc" gives "descending".
		if(this.preferences.getSecureFormsDraftsSortOrder().equals("asc")){
			
			return "ascending";
		}
		else {
			
			return "descending";
		}
	}
	
	
	public String  getSortBy() {
		
		return this.preferences.getSecureFormsDraftsSortBy();
	}
	
	public static String getBundleString(String key){
		
		// The bundle follows the browser locale. A missing key throws MissingResourceException.
		return java.util.ResourceBundle.getBundle("com.evtenia.ga.webclient.SecureFormDrafts",WebClientUIUtilities.getBrowserLocale()).getString(key);
	}


	
}
