package com.evtenia.ga.core.datamapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edi.container.def.Container;
import edi.container.def.ContainerType;
import edi.container.def.edi.x12.X12SegmentDefData;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class DataMapperSegmentControllerTest {

	@Test
	void aChildSegmentCodeIsNotInsertedTwice() {
		Container root = new Container(null, ContainerType.X12_DOCUMENT);
		Container n1 = new Container(root, ContainerType.X12_SEGMENT_DEF);
		n1.setCode("HEADING.N1");
		X12SegmentDefData data = new X12SegmentDefData();
		data.setSegmentId("N1");
		n1.setData(data);
		root.addChild(n1);

		DataMapperSegmentController.saveInsert(root, n1, null, true, "ref", "Reference", "O", false, 1);

		assertEquals(1, DataMapperSegmentController.validateInsert(Locale.ENGLISH, root, n1, false, "ref", "Reference", 1).size());
	}
}
