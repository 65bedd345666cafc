/*
 * Stand-in for the unserved EDI definition container library (package edi.container.def), written
 * from this project's callers: the tree of X12 and EDIFACT document definitions that the data
 * mapper reads and edits.
 * Reading a definition tree from an add-on's data, and writing an edited one back: the data is a
 * zip archive holding one entry, the tree as JSON (each node: type, code, label, data, children;
 * each data object names its class in "kind").
 */
package edi.container.def.edi.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import edi.container.def.Container;
import edi.container.def.ContainerData;
import edi.container.def.edi.EDICompositeDefData;
import edi.container.def.edi.EDIDocumentDefData;
import edi.container.def.edi.EDIElementDefData;
import edi.container.def.edi.EDILoopDefData;
import edi.container.def.edi.EDISegmentDefData;
import edi.container.def.edi.edifact.EDIFACTCompositeDefData;
import edi.container.def.edi.edifact.EDIFACTElementDefData;
import edi.container.def.edi.edifact.EDIFACTLoopDefData;
import edi.container.def.edi.edifact.EDIFACTSegmentDefData;
import edi.container.def.edi.x12.X12CompositeDefData;
import edi.container.def.edi.x12.X12DocumentDefData;
import edi.container.def.edi.x12.X12ElementDefData;
import edi.container.def.edi.x12.X12LoopDefData;
import edi.container.def.edi.x12.X12SegmentDefData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class EDIContainerUtilities {

	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind")
	private interface ContainerDataKind {
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The name of the one entry that {@link #compress(byte[], String)} writes. */
	private static final String ENTRY_NAME = "definition.json";

	static {
		// Fields only, so the parent link (transient) and the getters are not read as properties.
		MAPPER.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		MAPPER.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		MAPPER.addMixIn(ContainerData.class, ContainerDataKind.class);
		MAPPER.registerSubtypes(EDIDocumentDefData.class, X12DocumentDefData.class, EDILoopDefData.class,
				X12LoopDefData.class, EDIFACTLoopDefData.class, EDISegmentDefData.class, X12SegmentDefData.class,
				EDIFACTSegmentDefData.class, EDICompositeDefData.class, X12CompositeDefData.class,
				EDIFACTCompositeDefData.class, EDIElementDefData.class, X12ElementDefData.class,
				EDIFACTElementDefData.class);
	}

	private EDIContainerUtilities() {
	}

	/**
	 * @param data        a zip archive holding one entry
	 * @param licenseCode the runtime license code of the zip component (this stand-in needs none)
	 * @return the bytes of the archive's first entry
	 */
	public static byte[] uncompress(byte[] data, String licenseCode) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
			ZipEntry entry = in.getNextEntry();
			if (entry == null)
				throw new IOException("The definition archive holds no entry.");
			return in.readAllBytes();
		}
	}

	/**
	 * The inverse of {@link #uncompress(byte[], String)}.
	 *
	 * @param data        the bytes to store
	 * @param licenseCode the runtime license code of the zip component (this stand-in needs none)
	 * @return a zip archive holding the data as its one entry
	 */
	public static byte[] compress(byte[] data, String licenseCode) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry(ENTRY_NAME));
			out.write(data);
			out.closeEntry();
		}
		return bytes.toByteArray();
	}

	/**
	 * The inverse of {@link #unmarshall(byte[])}: the tree as JSON.
	 */
	public static byte[] marshall(Container root) throws IOException {
		return MAPPER.writeValueAsBytes(root);
	}

	/**
	 * Reads the tree and links every node to its parent.
	 */
	public static Container unmarshall(byte[] data) throws IOException {
		if (data == null)
			throw new IOException("No definition data.");
		Container root = MAPPER.readValue(data, Container.class);
		linkParents(root);
		return root;
	}

	private static void linkParents(Container parent) {
		for (Container child : parent.getChildren()) {
			child.setParent(parent);
			linkParents(child);
		}
	}
}
