/*
 * Finds, validates, adds, edits and deletes composite definitions in an EDIFACT or X12 definition
 * tree, keeping every segment that shares a segment id in step. Adds and deletes apply the same
 * position change to each such segment and then reset the index-based sibling codes. Lookups walk
 * the tree depth-first through areas, loops and segments and return the first composite found, or
 * null. Composites are tied together by their ref number: edits push the label to every composite
 * with that number, uniqueness checks search the whole tree for it, and delete reports whether any
 * composite still uses it.
 */
package com.evtenia.ga.core.datamapper;

import com.evtenia.commons.StringUtilities;

import edi.container.def.Container;
import edi.container.def.ContainerData;
import edi.container.def.ContainerType;
import edi.container.def.edi.EDICompositeDefData;
import edi.container.def.edi.EDISegmentDefData;
import edi.container.def.edi.edifact.EDIFACTCompositeDefData;
import edi.container.def.edi.x12.X12CompositeDefData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataMapperCompositeController {
	/**
	 * For a segment coded "N1" with children [element, composite, composite], compositeCode "N1"
	 * with index 1 returns the first composite and index 2 the second, since the element at
	 * position 0 still counts.
	 */
	protected static Container findCompositeByIndex(Container start, String compositeCode, int compositeIndex) {
		int index = 0;
		List<Container> children = start.getChildren();

		for (Container child : children) {
			switch (child.getType()) {
				case EDIFACT_COMPOSITE_DEF:
				case X12_COMPOSITE_DEF:
					// matches on the code of the containing node and the child's position within it
					if (start.getCode().equals(compositeCode) && index == compositeIndex) {
						return child;
					}
					
					break;
				case AREA:
				case EDIFACT_LOOP_DEF:
				case X12_LOOP_DEF:
				case EDIFACT_SEGMENT_DEF:
				case X12_SEGMENT_DEF:
					Container foundChild = findCompositeByIndex(child, compositeCode, compositeIndex);
					if (foundChild != null) {
						return foundChild;
					}
					
					break;
				default:
					break;
			}
			
			// Advanced for every child, including skipped ones and subtrees searched without a
			// match, so index is always the position in start's own child list.
			index++;
		}
		
		return null;
	}

	/**
	 * Appends to outComposites every composite whose ref number equals refNum exactly, in
	 * depth-first order. It never searches inside a composite, and outComposites is not cleared
	 * first, so earlier entries stay.
	 */
	protected static void loadCompositsByRefNum(Container start, String refNum, List<Container> outComposites) {
		List<Container> children = start.getChildren();

		for (Container child : children) {
			switch (child.getType()) {
				case EDIFACT_COMPOSITE_DEF:
				case X12_COMPOSITE_DEF:
					EDICompositeDefData d = (EDICompositeDefData) child.getData();
					if (d.getCompositeDataElementNumber().equals(refNum)) {
						outComposites.add(child);
					}
					break;
				case AREA:
				case EDIFACT_LOOP_DEF:
				case X12_LOOP_DEF:
				case EDIFACT_SEGMENT_DEF:
				case X12_SEGMENT_DEF:
					loadCompositsByRefNum(child, refNum, outComposites);
					break;
				default:
					break;
			}
		}
	}

	protected static Container findFirstCompositeByRefNum(Container start, String refNum) {
		List<Container> children = start.getChildren();

		for (Container child : children) {
			switch (child.getType()) {
				case EDIFACT_COMPOSITE_DEF:
				case X12_COMPOSITE_DEF:
					EDICompositeDefData d = (EDICompositeDefData) child.getData();
					if (d.getCompositeDataElementNumber().equals(refNum)) {
						return child;
					}
					break;
				case AREA:
				case EDIFACT_LOOP_DEF:
				case X12_LOOP_DEF:
				case EDIFACT_SEGMENT_DEF:
				case X12_SEGMENT_DEF:
					// A hit deep in the tree returns straight up through every recursion level, so
					// siblings after it are never visited.
					Container foundComposite = findFirstCompositeByRefNum(child, refNum);
					if (foundComposite != null) {
						return foundComposite;
					}
					break;
				default:
					break;
			}
		}

		return null;
	}
	
	// Position of the composite among its parent's children, or -1 if not found
	protected static int findIndexByComposite(Container composite) {
		int i = 0;
		List<Container> children = composite.getParent().getChildren();

		for (Container child : children) {
			if (child == composite) {
				return i;
			}
			
			i++;
		}
		
		return -1;
	}

	protected static List<String> validateEdit(Locale locale, String label, int repCount) {
		List<String> errorKeys = new ArrayList<String>();
		
		if (StringUtilities.isEmpty(label)) {
			errorKeys.add(EditEdiDefMessages.getBundleString("validate.label.req", locale));
		}
		
		// Checked apart from the empty check, so an 81-character label adds only the size message.
		if (label.length() > 80) {
			errorKeys.add(EditEdiDefMessages.getBundleString("validate.label.size", locale));
		}
		
		// Accepts 1 to 99 inclusive, so 0 and 100 are both rejected.
		if (repCount < 1 || repCount > 99) {
			errorKeys.add(EditEdiDefMessages.getBundleString("validate.repCount.size", locale));
		}

		return errorKeys;
	}

	protected static List<String> validateAddOrInsert(Locale locale, Container start, boolean isNewRefNum, String refNum, String label, int repCount) {
		List<String> errorKeys = new ArrayList<String>();
		// Upper-casing happens before both checks, and the uniqueness search compares with stored
		// numbers exactly, so a stored "C001" is found for input "c001".
		String newRefNum = refNum.toUpperCase();

		if (isNewRefNum) {
			if (StringUtilities.isEmpty(newRefNum)) {
				errorKeys.add(EditEdiDefMessages.getBundleString("validate.refNum.req", locale));
			} else {
				// Searches the whole tree under start, so a number used by any composite in any
				// segment is refused.
				if (!isValidRefNum(start, newRefNum)) {
					errorKeys.add(EditEdiDefMessages.compositeRefNumExistsError(locale, newRefNum));
				}
			}

			if (StringUtilities.isEmpty(label)) {
				errorKeys.add(EditEdiDefMessages.getBundleString("validate.label.req", locale));
			}

			if (label.length() > 80) {
				errorKeys.add(EditEdiDefMessages.getBundleString("validate.label.size", locale));
			}
		}

		// Applies whether or not the ref number is new.
		if (repCount < 1 || repCount > 99) {
			errorKeys.add(EditEdiDefMessages.getBundleString("validate.repCount.size", locale));
		}

		return errorKeys;
	}

	protected static void saveEdit(Container root, Container composite, String refNum, int repCount, String requirement, String label) {
		EDICompositeDefData d = (EDICompositeDefData) composite.getData();
		d.setCompositeDataElementNumber(refNum);
		d.setRepetitionCount(Integer.toString(repCount));
		d.setRequirement(requirement);
		// Runs after the new refNum is stored so the edited composite is itself among the matches
		// and gets the label; run first, a changed number would leave this composite with its old
		// label.
		applyUniformDataForEdit(root, refNum, label);
	}

	protected static InsertOrAddCompositeResponse saveAdd(Container start, Container composite, Container source, DataMapperLocation location, boolean isNewRefNum, String label, String refNum, String requirement, int repCount) {
		Container parent = composite.getParent();
		String newRefNum = refNum.toUpperCase();
		// Segment "N1" with refNum "c040" gives the code "N1.C040".
		String compositeCode = ((EDISegmentDefData) parent.getData()).getSegmentId() + "." + newRefNum;
		int insertionIndex = -1;

		String segmentId = ((EDISegmentDefData) parent.getData()).getSegmentId();
		List<Container> segments = new ArrayList<Container>();
		DataMapperSegmentController.loadSegmentsById(start, segmentId, segments);

		// The position is taken from the selected composite's own segment and then reused for
		// every collected segment.
		Container segment = segments.get(0);
		if (segment != null) {
			if (location == DataMapperLocation.BEFORE) {
				// A composite at position 2 gives 2 for BEFORE, pushing it to 3, and 3 for any
				// other location, leaving it in place.
				insertionIndex = parent.getChildren().indexOf(composite);
			} else {
				insertionIndex = parent.getChildren().indexOf(composite) + 1;
			}
		}

		for (Container s : segments) {
			List<Container> children = s.getChildren();
			// Each collected segment needs at least insertionIndex children, or the positional add
			// throws; each segment gets its own new Container from buildNewComposite.
			children.add(insertionIndex,
					buildNewComposite(start.getType(), isNewRefNum, parent, source, compositeCode, label, newRefNum, requirement, Integer.toString(repCount)));
			// Rerun for each segment, since the insert shifts every later sibling by one position.
			DataMapperUtilities.resetIndexBasedSiblingCodes(children);
		}

		segmentId = ((EDISegmentDefData) parent.getData()).getSegmentId();

		return new InsertOrAddCompositeResponse(segmentId, insertionIndex);
	}

	protected static InsertOrAddCompositeResponse saveInsert(Container start, Container segment, Container source, boolean isNewRefNum, String label, String refNum, String requirement, int repCount) {
		String newRefNum = refNum.toUpperCase();
		String compositeCode = ((EDISegmentDefData) segment.getData()).getSegmentId() + "." + newRefNum;
		int insertionIndex = -1;

		String segmentId = ((EDISegmentDefData) segment.getData()).getSegmentId();
		List<Container> segments = new ArrayList<Container>();
		DataMapperSegmentController.loadSegmentsById(start, segmentId, segments);

		Container firstSegment = segments.get(0);
		if (firstSegment != null) {
			// A segment with 3 children gives 3, the position the appended composite takes in it.
			insertionIndex = segment.getChildren().size();
		}

		for (Container s : segments) {
			// addChild appends, so each collected segment gets the composite at its own end,
			// whatever its length.
			s.addChild(
					buildNewComposite(start.getType(), isNewRefNum, segment, source, compositeCode, label, newRefNum, requirement, Integer.toString(repCount)));
			DataMapperUtilities.resetIndexBasedSiblingCodes(s.getChildren());
		}

		segmentId = ((EDISegmentDefData) segment.getData()).getSegmentId();

		return new InsertOrAddCompositeResponse(segmentId, insertionIndex);
	}

	protected static DeleteCompositeResponse delete(Container start, Container composite) {
		Container segment = composite.getParent();
		// The position in the selected segment is reused to remove from each same-id segment.
		int segmentIndex = segment.getChildren().indexOf(composite);
		String segmentId = ((EDISegmentDefData) segment.getData()).getSegmentId();
		boolean isRemoveRefNum = false;

		List<Container> segments = new ArrayList<Container>();
		DataMapperSegmentController.loadSegmentsById(start, segmentId, segments);

		String refNum = ((EDICompositeDefData) composite.getData()).getCompositeDataElementNumber();

		for (Container s : segments) {
			// Removes by position, not by identity, so every collected segment loses whatever
			// child sits at that position.
			s.getChildren().remove(segmentIndex);
			DataMapperUtilities.resetIndexBasedSiblingCodes(s.getChildren());
		}
		
		// Checked only after the removal; checked before it, the composite being deleted would
		// still be found and the flag would always be false.
		isRemoveRefNum = !isOtherCompositesByRefNum(start, refNum);

		DeleteCompositeResponse response = new DeleteCompositeResponse(segmentId, segmentIndex, isRemoveRefNum);

		return response;
	}

	// Helpers
	private static void applyUniformDataForEdit(Container start, String refNum, String label) {
		List<Container> children = start.getChildren();

		for (Container child : children) {
			switch (child.getType()) {
				case EDIFACT_COMPOSITE_DEF:
				case X12_COMPOSITE_DEF:
					EDICompositeDefData d = (EDICompositeDefData) child.getData();
					if (d.getCompositeDataElementNumber().equals(refNum)) {
						child.setLabel(label);
					}

					break;
				default:
					applyUniformDataForEdit(child, refNum, label);
					break;
			}
		}
	}

	/**
	 * A ref number counts as valid when no composite under start uses it yet.
	 */
	private static boolean isValidRefNum(Container start, String refNum) {
		return !isOtherCompositesByRefNum(start, refNum);
	}
	
	/**
	 * rootType picks the kind: X12_DOCUMENT gives an X12 composite and any other type an EDIFACT
	 * one. With isNewRefNum false, source must be non-null because its children are cloned;
	 * otherwise children are left as a new Container has them.
	 */
	private static Container buildNewComposite(ContainerType rootType, boolean isNewRefNum, Container parent, Container source, String code, String label, String refNum, String requirement, String repCount) {
		Container composite = new Container();
		composite.setCode(code);
		composite.setLabel(label);
		composite.setParent(parent);

		if (!isNewRefNum) {
			List<Container> children = source.getChildren();
			List<Container> childrenClones = DataMapperUtilities.cloneContainerChildren(children);
			composite.setChildren(childrenClones);
		} 

		ContainerData containerData = null;
		ContainerType containerType = ContainerType.EDIFACT_COMPOSITE_DEF;
		if (rootType == ContainerType.X12_DOCUMENT) {
			containerType = ContainerType.X12_COMPOSITE_DEF;
			containerData = new X12CompositeDefData(refNum, requirement, repCount);
		} else {
			containerData = new EDIFACTCompositeDefData(refNum, requirement, repCount);
		}

		composite.setType(containerType);
		composite.setData(containerData);

		return composite;
	}
	
	/**
	 * True when any composite under start already has exactly refNum, found through the same
	 * depth-first search as findFirstCompositeByRefNum.
	 */
	private static boolean isOtherCompositesByRefNum(Container start, String refNum) {
		Container composite = findFirstCompositeByRefNum(start, refNum);
		
		return (composite != null) ? true : false;
	}
}
