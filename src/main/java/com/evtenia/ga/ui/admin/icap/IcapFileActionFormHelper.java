/*
 * Backs an editable, ordered table of ICAP file-action rules. The constructor wraps each backend
 * rule in an IcapFileActionUIWrapper, and the table actions then insert, delete and reorder rows
 * around the row last clicked. The response-object choices are fetched into responseObjectVOs by
 * getResponseObjects, and loadExpressions later reads that same list to fill each row's expression
 * choices. getUpdatedFileActions turns the rows back into new backend objects, in the table's
 * current order.
 */
package com.evtenia.ga.ui.admin.icap;

import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.icap.IcapAPI;
import com.evtenia.ga.core.icap.IcapFileActionBE;
import com.evtenia.ga.data.db.icap.IcapFileAction;
import com.evtenia.ga.data.db.icap.fileaction.IcapResponseObjectVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapExpressionVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcapFileActionFormHelper {
	private static Logger LOGGER	= LoggerFactory.getLogger(IcapFileActionFormHelper.class);
	/**
	 * Row order here is the order that getUpdatedFileActions returns.
	 */
	private List<IcapFileActionUIWrapper> fileActionsUI							= null;
	/**
	 * Set only by fileActionRowClicked; delete and move act on this row.
	 */
	private IcapFileActionUIWrapper selectedFileAction							= null;
	/**
	 * Cached unreachable-rule action; it stays null until some row is flagged as the unreachable
	 * rule.
	 */
	private String unreachableRule												= null;
	/**
	 * Starts empty and is filled only by getResponseObjects, so expression lookups find nothing
	 * before that call.
	 */
	private List<IcapResponseObjectVO> responseObjectVOs							= null;
			
	public IcapFileActionFormHelper(List<IcapFileActionBE> fileActions) {
		responseObjectVOs = new ArrayList<IcapResponseObjectVO>();
		loadFileActionWrapper(fileActions);
	}
	
	private void loadFileActionWrapper(List<IcapFileActionBE> fileActions) {
		fileActionsUI	= new ArrayList<IcapFileActionUIWrapper>(fileActions.size());
		for(IcapFileActionBE fileAction : fileActions) {
			IcapFileActionUIWrapper wrapper = new IcapFileActionUIWrapper(fileAction);			
			fileActionsUI.add(wrapper);
		}
	}
	
	public List<IcapFileActionUIWrapper> getFileActionsUI() {
		return fileActionsUI;
	}
	
	/**
	 * Remembers the clicked row so that the later delete or move button acts on it.
	 */
	public void fileActionRowClicked(ActionEvent action) {
		selectedFileAction = (IcapFileActionUIWrapper) TableUtilities.getSelectedRowObject(action);
	}
		
	public void addFileAction() {
		// New rows go to the top of the table with every field unset (0 or null).
		fileActionsUI.add(0, new IcapFileActionUIWrapper());
	}
	
	public void deleteFileAction() {
		// If the selection is null or no longer in the list, remove finds no match and the list is
		// left unchanged.
		fileActionsUI.remove(selectedFileAction);
	}
	
	public void moveUpFileAction() {
		int selectedIndex = fileActionsUI.indexOf(selectedFileAction);
		// This covers both no selection (-1) and a row already at the top; for example, index 2 is
		// removed and put back at index 1.
		if(selectedIndex <=0)
			return;
		fileActionsUI.remove(selectedIndex);
		fileActionsUI.add(selectedIndex - 1, selectedFileAction);
	}
	
	public void moveDownFileAction() {
		// With no selection, -1 is returned, which the guard below treats as nothing to move.
		int selectedIndex = fileActionsUI.indexOf(selectedFileAction);
		// With 3 rows, index 2 is the last row and is left where it is; index 0 is removed and
		// reinserted at 1.
		if(selectedIndex < 0 || selectedIndex >= fileActionsUI.size() - 1)
			return;
		
		fileActionsUI.remove(selectedIndex);
		fileActionsUI.add(selectedIndex + 1, selectedFileAction);
	}
	
	public String getServerUnreachableRule() {
		if(unreachableRule == null) {
			// If several rows are flagged, the last one in table order supplies the cached value.
			for(IcapFileActionUIWrapper action : fileActionsUI) {
				if(action.isUnreachableRule()) {
					unreachableRule = action.getFileAction();
				}
			}
		}
		return unreachableRule;
	}
	
	/**
	 * Writes the same action to every row flagged as the unreachable rule and to the cached value
	 * read above.
	 */
	public void setServerUnreachableRule(String unreachableRule) {
		this.unreachableRule = unreachableRule;
		for(IcapFileActionUIWrapper action : fileActionsUI) {
				if(action.isUnreachableRule()) {
					action.setFileAction(unreachableRule);
			}
		}
	}
	
	public List<SelectItem> getResponseObjects() {
		try {
			// The list is fetched again on every call and replaces what loadExpressions reads. On
			// a BusinessException the choices become empty and an error message is queued.
			responseObjectVOs = IcapAPI.getFileActionResponseObjects();
		} catch (BusinessException e) {
			responseObjectVOs = new ArrayList<IcapResponseObjectVO>();
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		}
		List<SelectItem> responseObjects = new ArrayList<SelectItem>(responseObjectVOs.size());
		for(IcapResponseObjectVO responseObject : responseObjectVOs) {
			responseObjects.add(new SelectItem(responseObject.getId(), responseObject.getName()));
		}
		return responseObjects;
	}
	
	public List<SelectItem> loadExpressions(IcapFileActionUIWrapper fileAction) {
		List<IcapExpressionVO> expressionVOs								= null;
		List<SelectItem> expressions										= null;
		int selectedIcapResponseObject										= fileAction.getIcapResponseObject();
		// A response object of 0 means none is chosen yet.
		if(selectedIcapResponseObject == 0) {
			//if the selected icap response object is empty then all the 
			//expressions associated with the selected icap response object should be defaulted to empty...
			expressions 	= new ArrayList<SelectItem>();	
		} else {
			expressionVOs			= loadExpressions(selectedIcapResponseObject);
			expressions 			= new ArrayList<SelectItem>(expressionVOs.size());
			for(IcapExpressionVO expression : expressionVOs) {
				expressions.add(new SelectItem(expression.getId(), expression.getExpression()));
			}
		}
		return expressions;
	}
	
	/**
	 * Returns the expressions of the response object with this id, or an empty list if none
	 * matches.
	 */
	private List<IcapExpressionVO> loadExpressions(int icapResponseObject) {
		List<IcapExpressionVO> expressionVOs					= new ArrayList<IcapExpressionVO>();
		for(IcapResponseObjectVO responseObject : responseObjectVOs) {
			if(responseObject.getId() == icapResponseObject) {
				expressionVOs = responseObject.getExpressions();
			}
		}
		return expressionVOs;
	}
	
	public void changeExpression(IcapFileActionUIWrapper fileAction) {
		// A new expression makes the old response value meaningless, so it is cleared.
		fileAction.setIcapResponseValue(null);
	}
	
	/**
	 * Every field that depends on the response object is reset, so no stale header, expression,
	 * value or action is kept with the new choice.
	 */
	public void changeResponseObject(IcapFileActionUIWrapper fileAction) {
		fileAction.setResponseHeaderName(null);
		fileAction.setExpressionId(0);
		fileAction.setIcapResponseValue(null);
		fileAction.setFileAction(null);
		loadExpressions(fileAction);
	}
	
	protected List<IcapFileActionBE> getUpdatedFileActions() {
		List<IcapFileActionBE> backendList = new ArrayList<IcapFileActionBE>(fileActionsUI.size());
		
		if(fileActionsUI != null) {
			for(IcapFileActionUIWrapper fileActionUI : fileActionsUI) {
				IcapFileActionBE fileAction = new IcapFileActionBE();
				fileAction.setIcapResponseObject(fileActionUI.getIcapResponseObject());
				fileAction.setResponseHeaderName(fileActionUI.getResponseHeaderName());
				fileAction.setExpressionId(fileActionUI.getExpressionId());
				fileAction.setIcapResponseValue(fileActionUI.getIcapResponseValue());
				// The code string kept in the row is parsed back into the backend action type.
				fileAction.setFileAction(IcapFileAction.parse(fileActionUI.getFileAction()));
				fileAction.setDefaultRule(fileActionUI.isDefaultRule());
				fileAction.setUnreachableRule(fileActionUI.isUnreachableRule());
				backendList.add(fileAction);		
			}
		}
		
		return backendList;
	}
}
