/*
 * Backs an editable, ordered table of ICAP file-exemption conditions. The constructor loads the
 * attribute catalogue first, because wrapping each backend exemption looks up its value type in
 * that catalogue. The user and group lists are then cached for the autocomplete inputs. Each
 * attribute maps its expressions to value types, and those value types decide which input a row
 * shows. Changing the attribute or the expression resets the fields that depend on it, and
 * getUpdatedFileExemptions copies the rows back into new backend objects in table order.
 */
package com.evtenia.ga.ui.admin.icap;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.icap.IcapAPI;
import com.evtenia.ga.core.icap.IcapFileExemptionBE;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapAttributeVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapExpressionVO;
import com.evtenia.ga.data.db.icap.fileexemption.IcapValueTypeVO;
import com.evtenia.ga.service.shared.icap.data.IcapValueType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IcapFileExemptionFormHelper {
	private static Logger LOGGER	= LoggerFactory.getLogger(IcapFileExemptionFormHelper.class);
	private List<IcapFileExemptionUIWrapper> fileExemptionsUI				= null;
	private IcapFileExemptionUIWrapper selectedFileExemption					= null;
	/**
	 * Each attribute's getExpressions() is a map from expression to value type. The map keys give
	 * the expression choices, and the map values give the input type.
	 */
	List<IcapAttributeVO> attributeVOs											= null;
	/**
	 * Shared scratch list, overwritten by loadExpressions(int) only when an attribute id matches.
	 */
	List<IcapExpressionVO> expressionVOs										= null;
	List<BasicVO> webUsers														= null;
	List<BasicVO> groups														= null;
		
	public IcapFileExemptionFormHelper(List<IcapFileExemptionBE> fileExemptions) {
		// This must run before loadFileExemptionWrapper, because loadValueType searches
		// attributeVOs.
		loadAttributes();
		loadFileExemptionWrapper(fileExemptions);
		loadWebUsers();
		loadWebUserGroups();
	}
	
	private void loadFileExemptionWrapper(List<IcapFileExemptionBE> fileExemptions) {
		fileExemptionsUI	= new ArrayList<IcapFileExemptionUIWrapper>(fileExemptions.size());
		IcapValueTypeVO valueType = null;
		for(IcapFileExemptionBE fileExemption : fileExemptions) {
			valueType = new IcapValueTypeVO();
			valueType = loadValueType(fileExemption.getAttributeId(), fileExemption.getExpressionId());
			IcapFileExemptionUIWrapper fileExemptionUI = new IcapFileExemptionUIWrapper(fileExemption, valueType);
			// For user and group popups, the saved conditional value is wrapped in a BasicVO so
			// the autocomplete input shows the name. setWebUser and setWebUserGroup write that
			// same name back as the conditional value.
			if(valueType.getId() == IcapValueType.USER_POPUP.getId()) {
				BasicVO webUser = new BasicVO();
				webUser.setName(fileExemption.getConditionalValue());
				fileExemptionUI.setWebUser(webUser);
			}
			if(valueType.getId() == IcapValueType.GROUP_POPUP.getId()) {
				BasicVO group = new BasicVO();
				group.setName(fileExemption.getConditionalValue());
				fileExemptionUI.setWebUserGroup(group);
			}
			fileExemptionsUI.add(fileExemptionUI);
		}
	}
	
	public List<IcapFileExemptionUIWrapper> getFileExemptionsUI() {
		return fileExemptionsUI;
	}
	
	public void fileExemptionRowClicked(ActionEvent action) {
		selectedFileExemption = (IcapFileExemptionUIWrapper) TableUtilities.getSelectedRowObject(action);
	}
		
	public void addFileExemption() {
		// A new blank row goes to the top of the table.
		fileExemptionsUI.add(0, new IcapFileExemptionUIWrapper());
	}
	
	public void deleteFileExemption() {
		fileExemptionsUI.remove(selectedFileExemption);
	}
	
	public void moveUpFileExemption() {
		int selectedIndex = fileExemptionsUI.indexOf(selectedFileExemption);
		// This returns for no selection (-1) and for the first row; otherwise the row swaps places
		// with the one above it.
		if(selectedIndex <=0)
			return;
		fileExemptionsUI.remove(selectedIndex);
		fileExemptionsUI.add(selectedIndex - 1, selectedFileExemption);
	}
	
	public void moveDownFileExemption() {
		// With no selection the index is -1, and this guard returns without moving anything.
		int selectedIndex = fileExemptionsUI.indexOf(selectedFileExemption);
		// With 4 rows, index 3 stays put, and index 1 is removed and reinserted at 2.
		if(selectedIndex < 0 || selectedIndex >= fileExemptionsUI.size() - 1)
			return;
		
		fileExemptionsUI.remove(selectedIndex);
		fileExemptionsUI.add(selectedIndex + 1, selectedFileExemption);
	}
	
	private void loadAttributes() {
		// The catalogue is fetched once. On any exception it becomes an empty list and an error
		// message is queued.
		if(attributeVOs == null) {
			try {
				attributeVOs = IcapAPI.getFileExemptionAttributes();
			} catch (Exception e) {
				attributeVOs = new ArrayList<IcapAttributeVO>();
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
	
	public List<SelectItem> getAttributes() {
		List<SelectItem> content	= new ArrayList<SelectItem>(attributeVOs.size());
		for(IcapAttributeVO vo : attributeVOs) {
			content.add(new SelectItem(vo.getId(), vo.getName()));
		}
		return content;
	}
	
	
	/**
	 * A new attribute makes the old expression, value and value type meaningless, so all three are
	 * reset before the expression choices are reloaded.
	 */
	public void changeAttribute(IcapFileExemptionUIWrapper fileExemption) {
		fileExemption.setExpressionId(0);
		fileExemption.setConditionalValue(null);
		fileExemption.setValueType(new IcapValueTypeVO());
		loadExpressions(fileExemption);
	}

	public List<SelectItem> loadExpressions(IcapFileExemptionUIWrapper fileExemption) {
		List<SelectItem> content	= null;
		int attributeId 					= fileExemption.getAttributeId();
		// An attribute of 0 means none is chosen, so there are no expression choices.
		if(attributeId == 0) {
			content = new ArrayList<SelectItem>();
		} else {
			loadExpressions(attributeId);
			content = new ArrayList<SelectItem>(expressionVOs.size());			
			for(IcapExpressionVO vo : expressionVOs) {
				content.add(new SelectItem(vo.getId(), vo.getExpression()));
			}
			
		}
		
		return content;
	}
	
	/**
	 * Takes the expressions from the key set of the matching attribute's map, so their order
	 * follows that map.
	 */
	private void loadExpressions(int attributeId) {
		for(IcapAttributeVO vo : attributeVOs) {
				if(vo.getId() == attributeId) {
					Set<IcapExpressionVO> content = vo.getExpressions().keySet();
					expressionVOs	= new ArrayList<IcapExpressionVO>(content);
				}
		}
	}
	
	/**
	 * Finds the attribute, then the expression under it, and returns the value type mapped to that
	 * expression. It returns a new empty IcapValueTypeVO when either id has no match.
	 */
	private IcapValueTypeVO loadValueType(int attributeId, int expressionId) {
		IcapValueTypeVO valueType = new IcapValueTypeVO();
		for(IcapAttributeVO attribute : attributeVOs) {
			if(attribute.getId() == attributeId) {
					Set<IcapExpressionVO> content = attribute.getExpressions().keySet();
					List<IcapExpressionVO> expressionVOs	= new ArrayList<IcapExpressionVO>(content);
					for(IcapExpressionVO expression : expressionVOs) {
						if(expression.getId() == expressionId) {
							valueType = attribute.getExpressions().get(expression);
						}
					}
			}
		}
		return valueType;
	}
	
	public void changeExpression(IcapFileExemptionUIWrapper fileExemption) {
		fileExemption.setConditionalValue(null);
		// When the expression is reset to 0, the previous value type is kept.
		if(fileExemption.getExpressionId() != 0) {
			fileExemption.setValueType(loadValueType(fileExemption.getAttributeId(), fileExemption.getExpressionId()));
		}
	}
	
	private void loadWebUsers() {
		if(webUsers == null) {
			try {
				webUsers = WebUserAPI.getBasicWebUsers();
			} catch (DAOException e) {
				webUsers = new ArrayList<BasicVO>();
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
	
	private void loadWebUserGroups() {
		if(groups == null) {
			try {
				groups = WebGroupAPI.getBasicGroups();
			} catch (DAOException e) {
				groups = new ArrayList<BasicVO>();
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
	
	public List<BasicVO> completeWebUsers(String input) {
		List<BasicVO> possibleValues		= new ArrayList<BasicVO>();
		// A null input returns the whole cached list itself. Otherwise the match is a substring
		// match that ignores case in the current language's locale; for example, "an" matches
		// "Anna".
		if(input == null) {
			return webUsers;
		} else {
			for(BasicVO webUser : webUsers) {
				if(webUser.getName().toLowerCase(AdminClientUIUtilities.getCurrentLanguage()).contains(input.toLowerCase(AdminClientUIUtilities.getCurrentLanguage()))) {
					possibleValues.add(webUser);
				}
			}
			return possibleValues;
		}
	}
	
	public List<BasicVO> completeWebUserGroups(String input) {
		List<BasicVO> possibleValues		= new ArrayList<BasicVO>();
		// This follows the same matching rules as completeWebUsers, but for groups.
		if(input == null) {
			return groups;
		} else {
			for(BasicVO group : groups) {
				if(group.getName().toLowerCase(AdminClientUIUtilities.getCurrentLanguage()).contains(input.toLowerCase(AdminClientUIUtilities.getCurrentLanguage()))) {
					possibleValues.add(group);
				}
			}
			return possibleValues;
		}
	}
	
	protected List<IcapFileExemptionBE> getUpdatedFileExemptions() {
		List<IcapFileExemptionBE> backendList = new ArrayList<IcapFileExemptionBE>(fileExemptionsUI.size());
		
		if(fileExemptionsUI != null) {
			// Only the fields copied here reach the backend. The popup selections are saved only
			// through the conditional value they set.
			for(IcapFileExemptionUIWrapper fileExemptionUI : fileExemptionsUI) {
				IcapFileExemptionBE fileExemption	= new IcapFileExemptionBE();
				fileExemption.setAttributeId(fileExemptionUI.getAttributeId());
				fileExemption.setExpressionId(fileExemptionUI.getExpressionId());
				fileExemption.setConditionalValue(fileExemptionUI.getConditionalValue());
				fileExemption.setOpenParen(fileExemptionUI.getOpenParen());
				fileExemption.setCloseParen(fileExemptionUI.getCloseParen());
				fileExemption.setOperand(fileExemptionUI.getOperand());
				backendList.add(fileExemption);		
			}
		}
		
		return backendList;
	}
}
