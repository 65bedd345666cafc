package com.evtenia.ga.report.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Text is printed into the report design in CDATA, so any text (markup, a CDATA end) stays well
 * formed and comes back unchanged.
 */
class GRStaticTextTest {

	@Test
	void textWithMarkupAndCdataEndSurvives() throws Exception {
		String text = "a < b & \"c\" ]]> d";
		GRStaticText staticText = new GRStaticText(text);
		staticText.getReportElement().setWidth(100);
		staticText.getReportElement().setHeight(20);
		String xml = staticText.print();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// The parse above fails if the printed design is not well formed, so getting this far
		// shows the markup and the "]]>" were kept inside the text.
		assertEquals("staticText", doc.getDocumentElement().getNodeName());
		// getTextContent joins adjacent text and CDATA nodes, so the text compares equal however
		// the printer splits it into sections.
		assertEquals(text, doc.getElementsByTagName("text").item(0).getTextContent());
	}
}
