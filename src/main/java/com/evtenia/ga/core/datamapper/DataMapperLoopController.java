package com.evtenia.ga.core.datamapper;

import com.evtenia.commons.StringUtilities;

import edi.container.def.Container;
import edi.container.def.ContainerType;
import edi.container.def.edi.EDILoopDefData;
import edi.container.def.edi.edifact.EDIFACTLoopDefData;
import edi.container.def.edi.x12.X12LoopDefData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class allows the data mapper to manage a Loop on the working structure using as central point the container tree.
 */
public class DataMapperLoopController {

	/**
	 * Finds a loop into the container using the keys
	 * @param container for search
	 * @param loopId code for search
	 * @return the loop with the given code, or null if none is found
	 */
	protected static Container findLoop(Container container, String loopId) {
		// search in the children
		List<Container> children = container.getChildren();
		// Only loop-definition and area children are searched; segments and other node types are
		// skipped, so loops are found only below loops and areas.
		for (Container child : children) {
			if (child.getType() == ContainerType.EDIFACT_LOOP_DEF || child.getType() == ContainerType.X12_LOOP_DEF) {
				// A match ends the search at once, so the first loop in depth-first order wins
				// when codes repeat.
				if (child.getCode().equals(loopId)) {
					return child;
				}
				// search in the nested loops
				Container found = findLoop(child, loopId);
				if (found != null) {
					return found;
				}
			} else if (child.getType() == ContainerType.AREA) {
				// search in the area
				Container found = findLoop(child, loopId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns localized messages, and an empty list means the edit is valid. The label must not be
	 * null, since its length is read even after the empty check.
	 */
	protected static List<String> validateEdit(Locale locale, String label, int maximumUse) {
		List<String> messages = new ArrayList<String>();
		
		if (StringUtilities.isEmpty(label)) {
			messages.add(EditEdiDefMessages.getBundleString("validate.label.req", locale));
		}
		
		// The label limit is 80 characters; the check runs whether or not the empty check above
		// already added a message.
		if (label.length() > 80) {
			messages.add(EditEdiDefMessages.getBundleString("validate.label.size", locale));
		}
		
		// The maximum use must lie between 1 and 999999 inclusive.
		if (maximumUse < 1 || maximumUse > 999999) {
			messages.add(EditEdiDefMessages.getBundleString("validate.maxUse.size", locale));
		}
		
		return messages;
	}
	
	protected static List<String> validateAdd(Locale locale, Container documentContainer, Container selectedLoop, boolean insert, String areaParentOrLoopId, String label, int maximumUse) {
		// Loop ids are compared and stored in upper case, so "n1" and "N1" give the same code.
		String loopId = areaParentOrLoopId.toUpperCase();
		// Adding makes a sibling, so the new code replaces the last dotted part of the selected
		// code. For example, "HEADER.N1" with id "n2" gives "HEADER.N2". With no dot, idx is -1
		// and the code is the id alone.
		int idx = selectedLoop.getCode().lastIndexOf('.');
		String newLoopCode = selectedLoop.getCode().substring(0, idx + 1) + loopId;
		return validateAddOrInsert(locale, documentContainer, loopId, newLoopCode, insert, label, maximumUse);
	}
	
	protected static List<String> validateInsert(Locale locale, Container documentContainer, Container selectedLoop, boolean insert, String areaParentOrLoopId, String label, int maximumUse) {
		String loopId = areaParentOrLoopId.toUpperCase();
		// Inserting makes a child, so the id is appended to the selected code. For example,
		// "HEADER.N1" with id "n3" gives "HEADER.N1.N3".
		String newLoopCode = selectedLoop.getCode() + "." + loopId;
		return validateAddOrInsert(locale, documentContainer, loopId, newLoopCode, insert, label, maximumUse);
	}
	
	protected static void saveEdit(Container documentContainer, Container selectedLoop, String label, String requirement, boolean maxRepeatInfinite, 
			 				       int maxRepeatNumber) {
		// Requirement and repeat are set on the selected loop only, while the label goes to every
		// loop sharing its loop id.
		String loopId = applyUniqueData(selectedLoop, requirement, maxRepeatInfinite, maxRepeatNumber);
		
		applyUniformData(documentContainer, loopId, label);
	}
	
	protected static Container saveAdd(Container documentContainer, Container selectedLoop, Container areaChild, DataMapperLocation location, boolean emptyLoop, 
									   String areaParentOrLoopId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		String loopId = areaParentOrLoopId.toUpperCase();
		int idx = selectedLoop.getCode().lastIndexOf('.');
		// This must build the code the same way validateAdd does, so the validated code is the one
		// saved.
		String newLoopCode = selectedLoop.getCode().substring(0, idx + 1) + loopId;
		
		// The new loop's parent is the selected loop's parent because it becomes a sibling.
		Container newLoop = buildNewLoop(documentContainer.getType(), emptyLoop, selectedLoop.getParent(), areaChild, newLoopCode, loopId, label, requirement, 
									     maxRepeatInfinite, maxRepeatNumber);
		
		// adds the new loop to the tree based on the location
		List<Container> siblings = selectedLoop.getParent().getChildren();
		if (location == DataMapperLocation.BEFORE) {
			// Adding at the selected loop's index shifts the selected loop one place right,
			// putting the new loop before it.
			siblings.add(siblings.indexOf(selectedLoop), newLoop);
		} else {
			int selectedLoopSiblingPosition = siblings.indexOf(selectedLoop);
			if ((selectedLoopSiblingPosition + 1) > siblings.size()) {
				siblings.add(newLoop);
			} else {
				// Index + 1 places the new loop directly after the selected one, or at the end
				// when the selected loop is last.
				siblings.add(selectedLoopSiblingPosition + 1, newLoop);	
			}
		}
		return newLoop;
	}
	
	protected static Container saveInsert(Container documentContainer, Container selectedLoop, Container areaChild, boolean emptyLoop, String areaParentOrLoopId, 
									      String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		
		String loopId = areaParentOrLoopId.toUpperCase();
		String newLoopCode = selectedLoop.getCode() + "." + loopId;

		// For an insert, the selected loop itself is the parent, so the loop level is taken from
		// it.
		Container newLoop = buildNewLoop(documentContainer.getType(), emptyLoop, selectedLoop, areaChild, newLoopCode, loopId, label, requirement, 
			      		     maxRepeatInfinite, maxRepeatNumber);
		
		// adds the new loop to the tree
		selectedLoop.addChild(newLoop);
		
		return newLoop;
	}

	protected static boolean delete(Container documentContainer, Container loopContainer) {
		// remove the loop from its parent's children
		loopContainer.getParent().getChildren().remove(loopContainer);
		
		// Returns true when no other loop with the same code remains in the document after
		// removal.
		return findLoop(documentContainer, loopContainer.getCode()) == null ? true : false;
	}

	/*********************		ENCAPSULATED LOGIC		*********************/
	/**
	 * Sets the new data to the recieved selected node.
	 * @param loopContainer tree node of the change
	 * @param requirement new nodo requirement value
	 * @param maxRepeatInfinite new nodo repetiticon info
	 * @param maxRepeatNumber new nodo repetiticon number
	 * @return the loop id
	 */
	private static String applyUniqueData(Container loopContainer, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		// The selected container must hold loop-definition data, or the cast fails.
		EDILoopDefData data = (EDILoopDefData) loopContainer.getData();
		data.setRequirement(requirement);
		if (maxRepeatInfinite) {
			// ">1" marks an unbounded repeat; otherwise the count is stored as decimal text.
			data.setLoopRepeat(">1");
		} else {
			data.setLoopRepeat(String.valueOf(maxRepeatNumber));
		}
		return data.getLoopId();
	}
	
	/**
	 * Sets the new uniform data from the selected loop root.
	 * @param container of the document
	 * @param loopId selected id
	 * @param label new label
	 */
	private static void applyUniformData(Container container, String loopId, String label) {
		List<Container> children = container.getChildren();
		for (Container child : children) {
			if (child.getType() == ContainerType.EDIFACT_LOOP_DEF || child.getType() == ContainerType.X12_LOOP_DEF) {
				// A matching loop gets the label and its nested loops are not visited, so a
				// matching loop nested inside another matching loop keeps its old label.
				if (((EDILoopDefData) child.getData()).getLoopId().equals(loopId)) {
					child.setLabel(label);
				} else {
					// search in the children
					applyUniformData(child, loopId, label);
				}
			} else if (child.getType() == ContainerType.AREA) {
				applyUniformData(child, loopId, label);
			}
		}
	}
	
	/**
	 * When insert is false, only the code clash and maximum use are checked.
	 */
	private static List<String> validateAddOrInsert(Locale locale, Container documentContainer, String loopId, String newLoopCode, boolean insert, String label, int maximumUse) {
		List<String> messages = new ArrayList<String>();
		
		boolean valid = true;
		// The id and label checks run only when insert is true.
		if (insert) {
			if (StringUtilities.isEmpty(loopId)) {
				messages.add(EditEdiDefMessages.getBundleString("validate.loopId.req", locale));
				valid = false;
			}
			// An id equal to an area code is refused so a loop code cannot be taken for an area.
			if (DataMapperUtilities.isAreaCode(loopId)) {
				messages.add(EditEdiDefMessages.getBundleString("validate.loopId.areaMatch", locale));
				valid = false;
			}
			if (StringUtilities.isEmpty(label)) {
				messages.add(EditEdiDefMessages.getBundleString("validate.label.req", locale));
			}
			// The label must not be null here when insert is true.
			if (label.length() > 80) {
				messages.add(EditEdiDefMessages.getBundleString("validate.label.size", locale));
			}
		}
		
		// The code lookup is skipped when the id is empty or an area code.
		if (valid) {
			// The lookup is true when a loop with newLoopCode already exists, and then the message
			// is added.
			boolean validCode = isValidCode(documentContainer, newLoopCode);
			if (validCode) {
				messages.add(EditEdiDefMessages.loopCodeExistsError(locale, newLoopCode));
			}
		}
		
		if (maximumUse < 1 || maximumUse > 999999) {
			messages.add(EditEdiDefMessages.getBundleString("validate.maxUse.size", locale));
		}
		
		return messages;
	}
	
	private static boolean isValidCode(Container documentContainer, String newLoopCode) {
		return findLoop(documentContainer, newLoopCode) != null;
	}

	private static Container buildNewLoop(ContainerType rootContainerType, boolean emptyLoop, Container loopParent, Container areaChild, String newLoopCode, 
		      							  String loopId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) { 
		Container newLoop = new Container();
		newLoop.setParent(loopParent);
		newLoop.setCode(newLoopCode);
		newLoop.setLabel(label);
		if (!emptyLoop) {
			// Unless an empty loop is wanted, the children of areaChild are deep-copied and
			// re-coded under the new loop's code.
			newLoop.setChildren(DataMapperUtilities.cloneContainerChildren(areaChild.getChildren()));
			DataMapperUtilities.resetSiblingCodes(newLoop.getChildren(), newLoop);
		}
		// Only an X12 document root makes an X12 loop; any other root type makes an EDIFACT loop.
		if (rootContainerType == ContainerType.X12_DOCUMENT) {
			newLoop.setType(ContainerType.X12_LOOP_DEF);
			X12LoopDefData loopData = new X12LoopDefData();
			// The new loop's level is 0 under an area and one deeper than the parent
			// loop's level under a loop.
			loopData.setLoopLevel(getLoopLevel(loopParent));
			loopData.setLoopId(loopId);
			loopData.setRequirement(requirement);
			if (maxRepeatInfinite) {
				loopData.setLoopRepeat(">1");
			} else {
				loopData.setLoopRepeat(String.valueOf(maxRepeatNumber));
			}
			newLoop.setData(loopData);
		} else {
			newLoop.setType(ContainerType.EDIFACT_LOOP_DEF);
			EDIFACTLoopDefData loopData = new EDIFACTLoopDefData();
			loopData.setLoopLevel(getLoopLevel(loopParent));
			loopData.setLoopId(loopId);
			loopData.setRequirement(requirement);
			if (maxRepeatInfinite) {
				loopData.setLoopRepeat(">1");
			} else {
				loopData.setLoopRepeat(String.valueOf(maxRepeatNumber));
			}
			newLoop.setData(loopData);
		}
		return newLoop;
	}

	/**
	 * A loop can have a parent's <br>- a loop with a loopLevel property<br>- a area text representing a area<br>This method return the -1 in case the parent is not a loop or area code, 0 in case it's a area code and the current loop level plus one otherwise.
	 * @param loopParent container parent
	 * @return the new level
	 */
	private static int getLoopLevel(Container loopParent) {
		// The parent must have a non-null type, since a switch on a null enum throws.
		switch (loopParent.getType()) {
			case AREA:
				return 0;
			case EDIFACT_LOOP_DEF:
			case X12_LOOP_DEF:
				EDILoopDefData data = (EDILoopDefData) loopParent.getData();
				return data.getLoopLevel() + 1;
			default:
				return -1;
		}
	}
			
}
