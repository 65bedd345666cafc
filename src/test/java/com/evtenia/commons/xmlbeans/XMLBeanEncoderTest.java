package com.evtenia.commons.xmlbeans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class XMLBeanEncoderTest {

	/**
	 * The Attribute and Element suffixes of the accessors name how each property is written; the
	 * test checks that each one decodes back the same.
	 */
	public static class Folder extends AbstractXMLBean {
		private String id;
		private String name;
		private long size;
		private boolean shared;
		private byte[] key;
		private final List<Folder> folders = new ArrayList<Folder>();

		@Override
		public String getTagName() {
			return "folder";
		}

		public String getIdAttribute() {
			return id;
		}

		public void setIdAttribute(String id) {
			this.id = id;
		}

		public String getNameElement() {
			return name;
		}

		public void setNameElement(String name) {
			this.name = name;
		}

		public long getSizeElement() {
			return size;
		}

		public void setSizeElement(long size) {
			this.size = size;
		}

		public boolean isSharedElement() {
			return shared;
		}

		public void setSharedElement(boolean shared) {
			this.shared = shared;
		}

		public byte[] getKeyElement() {
			return key;
		}

		/**
		 * The setter takes base64 bytes and decodes them, while the getter returns raw bytes, so
		 * the round trip holds only if the key is written as base64.
		 */
		public void setKeyElement(byte[] base64) {
			this.key = java.util.Base64.getDecoder().decode(base64);
		}

		/**
		 * Makes and keeps a bean for each nested folder element; it does not call addChild itself
		 * (see the check on getChildren).
		 */
		public Folder createFolderElement() {
			Folder folder = new Folder();
			folders.add(folder);
			return folder;
		}
	}

	@Test
	void decodingWhatWasEncodedGivesTheSameBeans() throws Exception {
		Folder root = new Folder();
		// &, quotes and angle brackets in attribute and text values must come back after escaping.
		root.setIdAttribute("1 & \"2\"");
		root.setNameElement("Reports <2024>");
		// A value beyond the int range checks that the long is kept whole.
		root.setSizeElement(1234567890123L);
		root.setSharedElement(true);
		// Set directly, because the setter expects base64.
		root.key = new byte[] { 0, 1, (byte) 0xFF };
		Folder child = new Folder();
		child.setNameElement("in");
		root.addChild(child);

		// Tidy and compact output must both decode to the same beans.
		for (boolean tidy : new boolean[] { false, true }) {
			BeanConfig config = BeanConfig.getDefaultConfig();
			config.setTidyOutput(tidy);
			StringWriter xml = new StringWriter();
			new XMLBeanEncoder(config).encode(root, xml);

			XMLBeanDecoder decoder = new XMLBeanDecoder();
			decoder.setConfig(config);
			Folder read = (Folder) decoder.decode(xml.toString());
			assertEquals(root.id, read.id);
			assertEquals(root.name, read.name);
			assertEquals(root.size, read.size);
			assertEquals(root.shared, read.shared);
			assertArrayEquals(root.key, read.key);
			assertEquals(1, read.folders.size());
			assertEquals("in", read.folders.get(0).name);
			assertEquals(1, read.getChildren().size(), "decoded sub-beans are children, so they encode again");
		}
	}

	@Test
	void unknownElementsAreRefused() {
		// The class attribute names the bean type; an element with no matching setter must make
		// the decode fail.
		String prefix = "<folder class=\"" + Folder.class.getName() + "\">";
		assertThrows(DecodingException.class, () -> new XMLBeanDecoder().decode(prefix + "<colour>red</colour></folder>"));
	}
}
