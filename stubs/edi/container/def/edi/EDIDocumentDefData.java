/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * The definition of a whole document (transaction set or message), with the details of its
 * elements by reference number.
 */
package edi.container.def.edi;

import edi.container.def.ContainerData;

import java.util.HashMap;
import java.util.Map;

public class EDIDocumentDefData implements ContainerData {

	private String version;
	private String standardVersion;
	private String functionalGroupId;
	private Map<String, EDIElementDetails> elementDetails = new HashMap<String, EDIElementDetails>();

	public String getVersion() {
		return version;
	}

	public String getStandardVersion() {
		return standardVersion;
	}

	public String getFunctionalGroupId() {
		return functionalGroupId;
	}

	public Map<String, EDIElementDetails> getElementDetails() {
		return elementDetails;
	}

	public EDIElementDetails getElementDetails(String dataElementNumber) {
		return elementDetails.get(dataElementNumber);
	}

	public void addElementDetails(String dataElementNumber, EDIElementDetails details) {
		elementDetails.put(dataElementNumber, details);
	}
}
