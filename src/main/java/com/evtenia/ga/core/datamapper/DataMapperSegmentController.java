/*
 * Manages segment definitions inside a tree of EDI document containers: it finds segments by
 * dotted code or by segment id, validates and applies edits, adds new segments beside or under a
 * selected one, deletes them and collects every segment sharing an id. Validation methods return
 * lists of localized messages, where an empty list means no problem was found. validateAdd and
 * saveAdd, like validateInsert and saveInsert, derive the new code by the same rule, so the code
 * that validation checks is the code that saving writes. An edit changes requirement and maximum
 * use on the selected node only, but changes the label on every segment with the same id. New
 * segments come from buildNewSegment, which can clone another container's children under them and
 * picks X12 or EDIFACT types from the document container's type.
 */
package com.evtenia.ga.core.datamapper;

import com.evtenia.commons.StringUtilities;

import edi.container.def.Container;
import edi.container.def.ContainerType;
import edi.container.def.EDIAreaType;
import edi.container.def.edi.EDISegmentDefData;
import edi.container.def.edi.edifact.EDIFACTSegmentDefData;
import edi.container.def.edi.x12.X12SegmentDefData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class allows the data mapper to manage a Segment on the working structure using as central point the container tree.
 */
public class DataMapperSegmentController {

	/**
	 * Finds a segment into the container using the segment code
	 * @param container for search
	 * @return the node that has the exact segment code from the container
	 */
	protected static Container findSegmentByCode(Container container, String segmentCode) {
		// search in the children
		List<Container> children = container.getChildren();
		// Unlike the loop search, every child is descended into, segments included.
		for (Container child : children) {
			// Depth-first, pre-order search: the first segment whose full dotted code matches
			// exactly is returned, so a match at a shallower or earlier position wins over later
			// ones.
			if (child.getType() == ContainerType.EDIFACT_SEGMENT_DEF || child.getType() == ContainerType.X12_SEGMENT_DEF) {
				if (child.getCode().equals(segmentCode)) {
					return child;
				}
				// Segment children are searched too, so segments nested under segments by
				// saveInsert can be found.
				Container nested = findSegmentByCode(child, segmentCode);
				if (nested != null) {
					return nested;
				}
			} else { // search in the nested containers
				Container found = findSegmentByCode(child, segmentCode);
				if (found != null) {
					return found;
				}
			}
		}
		// Null means no container in this subtree carries the code.
		return null;
	}
	
	/**
	 * Finds the first segment into the container using the segment id
	 * @param container for search
	 * @return the first node that has the segment id from the container
	 */
	protected static Container findFirstSegmentById(Container container, String segmentId) {
		// search in the children
		List<Container> children = container.getChildren();
		// Unlike findSegmentByCode, a segment's own children are not searched here, so only the
		// first top-level segment occurrence in pre-order is returned.
		for (Container child : children) {
			if (child.getType() == ContainerType.EDIFACT_SEGMENT_DEF || child.getType() == ContainerType.X12_SEGMENT_DEF) {
				EDISegmentDefData data = (EDISegmentDefData) child.getData();
				if (data.getSegmentId().equals(segmentId)) {
					return  child;
				}
			} else {
				// search in the nested containers
				Container found = findFirstSegmentById(child, segmentId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	protected static List<String> validateEdit(Locale locale, String label, int maximumUse) {
		List<String> messages = new ArrayList<String>();
		
		// The label must be present and at most 80 characters; both checks run, so one call can
		// yield several messages.
		if (StringUtilities.isEmpty(label)) {
			messages.add(EditEdiDefMessages.getBundleString("validate.label.req", locale));
		}
		
		if (label.length() > 80) {
			messages.add(EditEdiDefMessages.getBundleString("validate.label.size", locale));
		}
		
		// Maximum use is accepted only from 1 to 999999 inclusive; for example 0 and 1000000 each
		// add the size message.
		if (maximumUse < 1 || maximumUse > 999999) {
			messages.add(EditEdiDefMessages.getBundleString("validate.maxUse.size", locale));
		}
		
		return messages;
	}
	
	protected static List<String> validateAdd(Locale locale, Container documentContainer, Container selectedSegment, boolean insert, String segmentId, String label, int maximumUse) {
		String uSegmentId = segmentId.toUpperCase();
		// The new code keeps the selected code's prefix up to its last dot and replaces the last
		// part: selected "A.B.C" with id "ref" gives "A.B.REF"; a code without a dot gives idx -1,
		// so the code is just "REF".
		int idx = selectedSegment.getCode().lastIndexOf('.');
		String newSegmentCode = selectedSegment.getCode().substring(0, idx + 1) + uSegmentId;
		return validateAddOrInsert(locale, documentContainer, uSegmentId, newSegmentCode, insert, label, maximumUse);
	}
	
	protected static List<String> validateInsert(Locale locale, Container documentContainer, Container selectedSegment, boolean insert, String segmentId, String label, int maximumUse) {
		String uSegmentId = segmentId.toUpperCase();
		// Insert nests under the selected segment, so "A.B" with id "ref" gives "A.B.REF".
		String newSegmentCode = selectedSegment.getCode() + "." + uSegmentId;
		return validateAddOrInsert(locale, documentContainer, uSegmentId, newSegmentCode, insert, label, maximumUse);
	}
	
	protected static void saveEdit(Container documentContainer, Container selectedSegment, String label, String requirement, boolean maxRepeatInfinite, 
			 				       int maxRepeatNumber) {
		// Requirement and maximum use change on this node only; the returned id then drives the
		// label change across the whole document.
		String segmentId = applyUniqueDataForEdit(selectedSegment, requirement, maxRepeatInfinite, maxRepeatNumber);
		
		applyUniformDataForEdit(documentContainer, segmentId, label);
	}
	
	protected static Container saveAdd(Container documentContainer, Container selectedSegment, Container loopChild, DataMapperLocation location, boolean emptySegment, 
			String segmentId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		
		String uSegmentId = segmentId.toUpperCase();
		int idx = selectedSegment.getCode().lastIndexOf('.');
		String newSegmentCode = selectedSegment.getCode().substring(0, idx + 1) + uSegmentId;
		
		// For add, the new segment's parent is the selected segment's parent, which also decides
		// its area and level in the tree.
		Container newSegment = buildNewSegment(documentContainer.getType(), emptySegment, selectedSegment.getParent(), loopChild, newSegmentCode, uSegmentId, 
											   label, requirement, maxRepeatInfinite, maxRepeatNumber);
		
		// adds the new segment to the tree based on the location
		List<Container> siblings = selectedSegment.getParent().getChildren();
		if (location == DataMapperLocation.BEFORE) {
			// The new segment takes the selected one's index, pushing the selected segment one
			// place to the right.
			siblings.add(siblings.indexOf(selectedSegment), newSegment);
		} else {
			int selectedSegmentSiblingPosition = siblings.indexOf(selectedSegment);
			// When the selected segment is last, position plus one equals the size, so the indexed
			// add below appends just as add would.
			if ((selectedSegmentSiblingPosition + 1) > siblings.size()) {
				siblings.add(newSegment);
			} else {
				siblings.add(selectedSegmentSiblingPosition + 1, newSegment);
			}
		}
		
		return newSegment;
	}
	
	protected static Container saveInsert(Container documentContainer, Container selectedSegment, Container loopChild, boolean emptySegment, String segmentId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		
		String uSegmentId = segmentId.toUpperCase();
		String newSegmentCode = selectedSegment.getCode() + "." + uSegmentId;
		
		// For insert, the selected segment itself is the parent, and the new segment ends up as
		// its last child.
		Container newSegment = buildNewSegment(documentContainer.getType(), emptySegment, selectedSegment, loopChild, newSegmentCode, uSegmentId, 
			      		     label, requirement, maxRepeatInfinite, maxRepeatNumber);
		
		// adds the new segment to the nodo
		selectedSegment.addChild(newSegment);
		
		return newSegment;
	}
	
	protected static boolean delete(Container documentContainer, Container selectedSegment) {
		// The segment is unlinked from its parent's list only; its own children and data stay
		// intact for the id lookup below.
		selectedSegment.getParent().getChildren().remove(selectedSegment);
		
		EDISegmentDefData data = (EDISegmentDefData) selectedSegment.getData();
		// Returns true when no other segment with the same id remains, using the same search rule
		// as findFirstSegmentById, so segments nested inside segments are not counted.
		return findFirstSegmentById(documentContainer, data.getSegmentId()) == null;
	}
	
	protected static void loadSegmentsById(Container container, String segmentId, List<Container> segments) {
		List<Container> children = container.getChildren();
		
		for (Container child : children) {
			// Every matching segment is appended to the caller's list in pre-order; the list is
			// not cleared first, and segments are not descended into.
			if (child.getType() == ContainerType.EDIFACT_SEGMENT_DEF || child.getType() == ContainerType.X12_SEGMENT_DEF) {
				EDISegmentDefData data = (EDISegmentDefData) child.getData();
				if (data.getSegmentId().equals(segmentId)) {
					segments.add(child);
				}
			} else {
				loadSegmentsById(child, segmentId, segments);	
			}
		}
	}
	
	// Encapsulated Logic
	private static EDIAreaType getAreaType(Container container) {
		if (container.getCode() != null) {
			// Only the first dot-separated part of the code is parsed, so for "X.Y.Z" the area
			// comes from "X"; a null or unparseable code yields UNKNOWN.
			String[] tokens = container.getCode().split("\\.");
			try {
				return EDIAreaType.parse(tokens[0]);
			} catch (IllegalArgumentException e) {
				return EDIAreaType.UNKNOWN;
			}
		}
		return EDIAreaType.UNKNOWN;
	}
	
	/**
	 * Applies all the changes to the edition selected segment nodo
	 * @param selectedSegment container child
	 * @param requirement updated for segment
	 * @param maxRepeatInfinite boolean status
	 * @param maxRepeatNumber number updated for segment
	 * @return the segment id
	 */
	private static String applyUniqueDataForEdit(Container selectedSegment, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		EDISegmentDefData data = (EDISegmentDefData) selectedSegment.getData();

		data.setRequirement(requirement);
		
		// An unbounded repeat is stored as the text ">1"; otherwise the number is stored as its
		// decimal string.
		if (maxRepeatInfinite) {
			data.setMaximumUse(">1");
		} else {
			data.setMaximumUse(String.valueOf(maxRepeatNumber));
		}
		
		return data.getSegmentId();
	}
	
	/**
	 * Applies all the changes to all the edition nodos for the segment
	 * @param container parent
	 * @param segmentId identifier
	 * @param label updates for segment 
	 */
	private static void applyUniformDataForEdit(Container container, String segmentId, String label) {
		List<Container> children = container.getChildren();
		
		for (Container child : children) {
			if (child.getType() == ContainerType.EDIFACT_SEGMENT_DEF || child.getType() == ContainerType.X12_SEGMENT_DEF) {
				// Every segment with the id gets the label, not only the edited one; children of
				// segments are not visited.
				if (((EDISegmentDefData) child.getData()).getSegmentId().equals(segmentId)) {
					child.setLabel(label);
				}
			} else {
				// search in the children
				applyUniformDataForEdit(child, segmentId, label);
			}
			
		}
	}
	
	private static boolean isValidId(Container documentContainer, String segmentId) {
		// True means the id is unused anywhere the first-by-id search reaches.
		return findFirstSegmentById(documentContainer, segmentId) == null;
	}

	private static boolean isValidCode(Container documentContainer, String newSegmentCode) {
		// True means no segment in the document already has this full code.
		return findSegmentByCode(documentContainer, newSegmentCode) == null;
	}
	
	private static List<String> validateAddOrInsert(Locale locale, Container documentContainer, String segmentId, String newSegmentCode, boolean insert, String label, int maximumUse) {
		List<String> messages = new ArrayList<String>();
		
		boolean valid = true;
		// Id and label checks run only for insert; for add, only the code uniqueness and maximum
		// use are checked.
		if (insert) {
			if (StringUtilities.isEmpty(segmentId)) {
				messages.add(EditEdiDefMessages.getBundleString("validate.segId.req", locale));
				valid = false;
			}
			if (DataMapperUtilities.isAreaCode(segmentId)) {
				messages.add(EditEdiDefMessages.getBundleString("validate.segId.areaMatch", locale));
				valid = false;
			}
			// A duplicate id adds a message but leaves valid set, so the code check below still
			// runs.
			boolean validId = isValidId(documentContainer, segmentId);
			if (!validId) {
				messages.add(EditEdiDefMessages.segmentIdExistsError(locale, segmentId));
			}
			if (StringUtilities.isEmpty(label)) {
				messages.add(EditEdiDefMessages.getBundleString("validate.label.req", locale));
			}
			if (label.length() > 80) {
				messages.add(EditEdiDefMessages.getBundleString("validate.label.size", locale));
			}
		}
		
		// The code is checked only when the id is present and not an area code, since otherwise
		// the derived code is meaningless.
		if (valid) {
			boolean validCode = isValidCode(documentContainer, newSegmentCode);
			if (!validCode) {
				messages.add(EditEdiDefMessages.segmentCodeExistsError(locale, newSegmentCode));
			}
		}
		
		if (maximumUse < 1 || maximumUse > 999999) {
			messages.add(EditEdiDefMessages.getBundleString("validate.maxUse.size", locale));
		}
		
		return messages;
	}
	
	private static Container buildNewSegment(ContainerType rootContainerType, boolean emptySegment, Container segmentParent, Container loopChild, String newSegmentCode, 
		      							   String segmentId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) { 
		Container newSegment = new Container();
		
		newSegment.setCode(newSegmentCode);
		newSegment.setLabel(label);
		
		newSegment.setParent(segmentParent);
		// When not empty, the given container's children are deep-cloned and then recoded under
		// the new segment's code, so the copies get their own codes and parent links.
		if (!emptySegment) {
			newSegment.setChildren(DataMapperUtilities.cloneContainerChildren(loopChild.getChildren()));
			DataMapperUtilities.resetSiblingCodes(newSegment.getChildren(), newSegment);
		}
		
		EDISegmentDefData data = null;
		
		// Only an X12 document root gives X12 types; any other root type, including null, gives
		// EDIFACT types.
		if (rootContainerType == ContainerType.X12_DOCUMENT) {
			newSegment.setType(ContainerType.X12_SEGMENT_DEF);
			data = new X12SegmentDefData();
			// The area comes from the parent's code; for insert the parent is a segment, so its
			// first code part is parsed.
			data.setArea(getAreaType(segmentParent).getCode());
			data.setSegmentId(segmentId);
			data.setRequirement(requirement);
			if (maxRepeatInfinite) {
				data.setMaximumUse(">1");
			} else {
				data.setMaximumUse(String.valueOf(maxRepeatNumber));
			}
		} else {
			newSegment.setType(ContainerType.EDIFACT_SEGMENT_DEF);
			data = new EDIFACTSegmentDefData();
			data.setArea(getAreaType(segmentParent).getCode());
			data.setSegmentId(segmentId);
			data.setRequirement(requirement);
			if (maxRepeatInfinite) {
				data.setMaximumUse(">1");
			} else {
				data.setMaximumUse(String.valueOf(maxRepeatNumber));
			}
		}
		
		// The data is attached last, after the branch that picked its concrete type.
		newSegment.setData(data);
		
		return newSegment;
	}
		
}
