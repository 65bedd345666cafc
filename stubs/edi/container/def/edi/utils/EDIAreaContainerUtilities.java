/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * Grouping a document's top level into AREA containers (header, body, footer), by the area its
 * segments are defined in.
 */
package edi.container.def.edi.utils;

import edi.container.def.Container;
import edi.container.def.ContainerType;
import edi.container.def.EDIAreaType;
import edi.container.def.edi.EDISegmentDefData;

import java.util.ArrayList;
import java.util.List;

public class EDIAreaContainerUtilities {

	private EDIAreaContainerUtilities() {
	}

	/**
	 * True when a segment under the document is defined in a header, body or footer area.
	 */
	public static boolean containsAreaInformation(Container document) {
		for (Container child : document.getChildren()) {
			if (areaOf(child) != null)
				return true;
		}
		return false;
	}

	/**
	 * Puts each run of top-level children of the same area under an AREA container whose code and
	 * label are the area's code. A child whose area is unknown joins the run before it; one before
	 * any area stays where it is.
	 */
	public static void addAreaContainers(Container document) {
		List<Container> result = new ArrayList<Container>();
		Container current = null;
		for (Container child : document.getChildren()) {
			EDIAreaType area = areaOf(child);
			if (area != null && (current == null || !current.getCode().equals(area.getCode()))) {
				current = new Container(document, ContainerType.AREA);
				current.setCode(area.getCode());
				current.setLabel(area.getCode());
				result.add(current);
			}
			if (current == null) {
				result.add(child);
			} else {
				child.setParent(current);
				current.getChildren().add(child);
			}
		}
		document.setChildren(result);
	}

	/**
	 * The area of a segment's definition, or the first one found inside a loop; null when none is
	 * a header, body or footer.
	 */
	private static EDIAreaType areaOf(Container container) {
		if (container.getData() instanceof EDISegmentDefData) {
			String code = ((EDISegmentDefData) container.getData()).getArea();
			for (EDIAreaType t : new EDIAreaType[] { EDIAreaType.HEADER, EDIAreaType.BODY, EDIAreaType.FOOTER }) {
				if (t.getCode().equals(code))
					return t;
			}
			return null;
		}
		for (Container child : container.getChildren()) {
			EDIAreaType area = areaOf(child);
			if (area != null)
				return area;
		}
		return null;
	}
}
