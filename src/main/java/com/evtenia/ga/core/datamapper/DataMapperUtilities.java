package com.evtenia.ga.core.datamapper;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;

import edi.container.def.Container;
import edi.container.def.ContainerData;
import edi.container.def.EDIAreaType;
import edi.container.def.edi.EDICompositeDefData;
import edi.container.def.edi.EDIElementDefData;
import edi.container.def.edi.EDILoopDefData;
import edi.container.def.edi.EDISegmentDefData;
import edi.container.def.edi.utils.EDIAreaContainerUtilities;
import edi.container.def.edi.utils.EDIContainerUtilities;
import edi.container.def.edi.x12.X12DocumentDefData;

import java.util.ArrayList;
import java.util.List;

/**
 * This util class make the communication between the data mapper and the addon container operations.
 */
public class DataMapperUtilities {

	/**
	 * Creates an exact copy from the container.
	 * @param toClone container to be clone
	 * @return the clone
	 */
	protected static Container cloneContainer(Container toClone) {	
		// The clone shares the original's parent reference, and callers re-parent it when needed.
		Container clone = new Container(toClone.getParent(), toClone.getType());
		clone.setCode(toClone.getCode());
		clone.setLabel(toClone.getLabel());
		clone.setData(cloneContainerData(toClone.getData()));
		// Children are deep-copied, so changes to the clone do not reach the original subtree.
		if (!toClone.getChildren().isEmpty()) {
			clone.setChildren(cloneContainerChildren(toClone.getChildren()));
		}
		return clone;
	}
	
	/**
	 * Creates an exact container data copy from the container.
	 * @param toClone container data to be clone
	 * @return the clone
	 */
	protected static ContainerData cloneContainerData(ContainerData toClone) {
		// Only the four known data kinds are copied, each into the base class. Any other data,
		// including null, becomes null.
		if (toClone instanceof EDILoopDefData) {
			EDILoopDefData loopDef = (EDILoopDefData) toClone;
			// The copy is a plain EDILoopDefData even when the source was an X12 or EDIFACT
			// subclass.
			return new EDILoopDefData(loopDef.getLoopId(), loopDef.getLoopLevel(), loopDef.getLoopRepeat(), loopDef.getRequirement());
		} else if (toClone instanceof EDISegmentDefData) {
			EDISegmentDefData segmentDef = (EDISegmentDefData) toClone;
			return new EDISegmentDefData(segmentDef.getArea(), segmentDef.getSegmentId(), segmentDef.getRequirement(), segmentDef.getMaximumUse());
		} else if (toClone instanceof EDICompositeDefData) {
			EDICompositeDefData compositeDef = (EDICompositeDefData) toClone;
			return new EDICompositeDefData(compositeDef.getCompositeDataElementNumber(), compositeDef.getRequirement(), compositeDef.getRepetitionCount());
		} else if (toClone instanceof EDIElementDefData) {
			EDIElementDefData elementDef = (EDIElementDefData) toClone;
			return new EDIElementDefData(elementDef.getDataElementNumber(), elementDef.getRequirement(), elementDef.getRepetitionCount());
		}
		return null;
	}
	
	/**
	 * Clones a container children list.
	 * @param containerChildren to be clone
	 * @return the clone
	 */
	protected static List<Container> cloneContainerChildren(List<Container> containerChildren) {
		List<Container> childrenClone = new ArrayList<Container>();
		for (Container child : containerChildren) {
			childrenClone.add(cloneContainer(child));
		}
		return childrenClone;
	}

	/**
	 * Sets new codes for the children using the parent code as base.
	 * @param containerChildren list
	 * @param parent container
	 */
	protected static void resetSiblingCodes(List<Container> containerChildren, Container parent) {
		for (Container child : containerChildren) {
			// Codes are built from the parent's code as it is now, so the parent must already hold
			// its new code.
			String parentCode = parent.getCode();
			
			switch (child.getType()) {
				case X12_LOOP_DEF:
				case EDIFACT_LOOP_DEF:	
					EDILoopDefData data = (EDILoopDefData) child.getData();
					String newCode = parentCode + "." + data.getLoopId();
					child.setCode(newCode);
					child.setParent(parent);
					// Nested children are recoded after this child's code is set, so they build on
					// the new code.
					resetSiblingCodes(child.getChildren(), child);
					break;
					
				case X12_SEGMENT_DEF:
				case EDIFACT_SEGMENT_DEF:
					EDISegmentDefData segmentDef = (EDISegmentDefData) child.getData();
					// The area is found again by walking up from the new parent.
					segmentDef.setArea(getArea(parent));
					child.setParent(parent);
					newCode = parentCode + "." + segmentDef.getSegmentId();
					child.setCode(newCode);
					resetSiblingCodes(child.getChildren(), child);
					break;
					
				case X12_COMPOSITE_DEF:
				case EDIFACT_COMPOSITE_DEF:
					EDICompositeDefData compositeDef = (EDICompositeDefData) child.getData();
					String currentCode = compositeDef.getCompositeDataElementNumber();
					String area = getArea(parent);
					child.setParent(parent);
					// A composite takes "area.number" when an area is found above it, otherwise
					// "parentCode.number".
					if (StringUtilities.isEmpty(area)) {
						newCode = parentCode + "." + currentCode;
					} else {
						newCode = area + "." + currentCode;
					}
					child.setCode(newCode);
					break;
					
				case X12_ELEMENT_DEF:
				case EDIFACT_ELEMENT_DEF:
					// Elements only change parent here; their codes come from
					// resetIndexBasedSiblingCodes.
					child.setParent(parent);
					break;
					
				default:
					break;
			}
		}
	}
	
	/**
	 * Resets the codes for the siblings using the parent code.
	 * @param containerChildren list
	 */
	protected static void resetIndexBasedSiblingCodes(List<Container> containerChildren) {
		resetIndexBasedSiblingCodes(containerChildren, -1);
	}
	
	/**
	 * Resets the codes for the siblings using the parent code.
	 * @param containerChildren list
	 * @param parentIdx number for container
	 */
	protected static void resetIndexBasedSiblingCodes(List<Container> containerChildren, int parentIdx) {
		for (int i = 0; i < containerChildren.size(); i++) {
			Container child = containerChildren.get(i);
			switch (child.getType()) {
			case X12_COMPOSITE_DEF:
			case EDIFACT_COMPOSITE_DEF:
				// Nested elements are numbered under the 1-based position of their composite.
				resetIndexBasedSiblingCodes(child.getChildren(), i + 1);
				break;
			case X12_ELEMENT_DEF:
			case EDIFACT_ELEMENT_DEF:
				if (parentIdx == -1) {
					// At the top level, elements get their 1-based position. For example, the
					// third element becomes "3".
					child.setCode(Integer.toString(i + 1));
				} else {
					// Inside a composite, the number is "compositePosition.childIndex" with a
					// 0-based child index. For example, the first child of the second composite
					// becomes "2.0".
					child.setCode(Integer.toString(parentIdx) + "." + Integer.toString(i));
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Gets the area code of the container by walking up its parents.
	 * @param container to evaluate
	 * @return the area code, or null if the document is reached first
	 */
	protected static String getArea(Container container) {
		if (container != null) {
			// A node without a type is skipped and the search continues with its parent.
			if (container.getType() != null) {
				switch (container.getType()) {
				case AREA:
					return container.getCode();
				case EDIFACT_DOCUMENT:
				case X12_DOCUMENT:
					return null;
				default:
					return getArea(container.getParent());
				}	
			}
			return getArea(container.getParent());
		}
		return null;
	}
	
	/**
	 * Gets the <code>Container</code> node for the addon.
	 * @param be data object
	 * @return the container root
	 * @throws Exception if the unmarshall fails
	 */
	protected static Container getContainer(AddonBE be) throws Exception {
		Container container = EDIContainerUtilities.unmarshall(EDIContainerUtilities.uncompress(AddonAPI.getAddonData(be),
				"315A4A42564131535542524131535542394138443433353300000000000000000000000000000000434556304B38503200003731534E4546594A4E3356390000"));
		
		// For X12 documents, the first and last top-level children are removed before areas are
		// added.
		if (container.getData() instanceof X12DocumentDefData) {
			container = cleanContainer(container);
		}
												
		// Add areas if required
		if (EDIAreaContainerUtilities.containsAreaInformation(container)) {				
			EDIAreaContainerUtilities.addAreaContainers(container);
		}
		
		return container;
	}
	
	/**
	 * Clears the extra elements from the addon <code>Container</code> and returns the clean one.
	 * @param container to clean
	 * @return the container
	 */
	protected static Container cleanContainer(Container container) {
		// At least one child is required; with exactly one, the same node is both first and last
		// and is removed once.
		Container isaLoop = container.getChildren().get(0);
		Container ieaLoop = container.getChildren().get(container.getChildren().size() - 1);
		container.getChildren().remove(ieaLoop);
		container.getChildren().remove(isaLoop);
		return container;
	}
	
	/**
	 * Validates if a code matches any of the basic areas codes.
	 * @param areaCode to evaluate
	 * @return true if matches
	 */
	protected static boolean isAreaCode(String areaCode) {
		// The area code must not be null, and the match is exact against the header, body and
		// footer codes.
		return (areaCode.equals(EDIAreaType.HEADER.getCode()) || areaCode.equals(EDIAreaType.BODY.getCode()) || areaCode.equals(EDIAreaType.FOOTER.getCode()));
	}
	
}
