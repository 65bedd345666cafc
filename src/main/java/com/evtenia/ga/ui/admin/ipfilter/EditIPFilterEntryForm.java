/*
 * Edits the definition and label of an IP filter entry handed over by a BaseIPFilterForm, saves it
 * through IPFilterAPI and returns to that form. setVO and setPreviousForm must be called before
 * use, since the accessors, save and cancel dereference both. saveRedirect reuses save for the
 * SaveHandler navigation flow.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.ga.core.ipfilter.IPFilterAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class EditIPFilterEntryForm implements SaveHandler{
	private IPFilterVO vo					= null;
	private BaseIPFilterForm previousForm	= null;

	private boolean changesMade   = false;
	private String navigateTo	= null;
	
	public EditIPFilterEntryForm(){
		
	}
	
	/**
	 * Definition and label are read and written straight on the shared entry, so edits change the
	 * object the list form selected.
	 */
	public String getDefinition(){	
		return vo.getDefinition();
	}
	
	public void setDefinition(String pAddress){
		vo.setDefinition(pAddress);
	}
	
	public String getLabel(){
		return vo.getLabel();
	}
	
	public void setLabel(String pLabel){
		vo.setLabel(pLabel);
	}
	
	public void setVO(IPFilterVO pVO){
		this.vo	= pVO;
	}
	
	public void setPreviousForm(BaseIPFilterForm pForm){
		this.previousForm	= pForm;
	}
	
	/**
	 * Stamps the current user as modifier before saving. A navigateTo destination wins; otherwise
	 * the previous form is refreshed so its listing shows the change, and its navigation rule is
	 * returned. Failures are matched from the most specific exception down to Throwable. Each adds
	 * a message built from the definition and returns null to keep the form open.
	 */
	public String save(){
		try{
			vo.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
			IPFilterAPI.saveIPFilter(vo	, AdminClientUIUtilities
					.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.updateSuccessful"), this.vo.getDefinition()));		
	
			if(!StringUtilities.isEmpty(navigateTo)){
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			
			if(previousForm != null){
				previousForm.refresh();
			}
			
			return this.previousForm.getNavigationRule();
		}
		catch(DataIntegrityException e)
		{
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.dataIntegrity"), this.vo.getDefinition()));			
		}
		catch(UnknownHostException e){
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.unknownHost"), this.vo.getDefinition()));			
		}
		catch(NumberFormatException e){
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.numberFormat"), this.vo.getDefinition()));			
		}
		catch (Throwable e)
		{
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.invalidValue"), this.vo.getDefinition(),e.getMessage()));
		}	

		return null;
	}
	
	public String cancel(){
		return this.previousForm.getNavigationRule();
	}
	
	private ResourceBundle getBundle()
	{
		return ResourceBundle
			.getBundle("com.evtenia.ga.ui.admin.ipfilter.IPFilterMessages"
				, AdminClientUIUtilities.getCurrentLanguage());

	}

	@Override
	public boolean isChangesMade(){
		return this.changesMade;
	}

	@Override
	public void changesMade(){
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String pNavigateTo){
		this.navigateTo			= pNavigateTo;
	}

	@Override
	public String getNavigateTo(){
		return navigateTo;
	}

	/**
	 * A non-null result from save means success; messages are then copied to the session and the
	 * continueNav callback parameter is set. A failure re-renders the edit form so its errors
	 * show.
	 */
	@Override
	public String saveRedirect(){
		boolean saved	= (this.save() != null);
		
		if(saved){
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", saved);
			return "editIPFilterEntry";
		}
			

		UIUtilities.update("editIPFilterEntryForm");
		return null;
	}
}
