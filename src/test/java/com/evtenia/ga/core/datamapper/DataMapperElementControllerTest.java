package com.evtenia.ga.core.datamapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edi.container.def.Container;
import edi.container.def.ContainerType;
import edi.container.def.edi.x12.X12DocumentDefData;
import edi.container.def.edi.x12.X12ElementDefData;
import edi.container.def.edi.x12.X12SegmentDefData;

import org.junit.jupiter.api.Test;

class DataMapperElementControllerTest {

	@Test
	void anElementAddedToARepeatedSegmentIsDeletedThroughEitherCopy() {
		Container root = new Container(null, ContainerType.X12_DOCUMENT);
		root.setData(new X12DocumentDefData());
		Container first = segment(root);
		Container second = segment(root);

		DataMapperElementController.saveAdd(root, first.getChildren().get(0), DataMapperLocation.AFTER, false, "Name", "93", 0,
				"M", 1, "AN", 1, 60, null);
		DataMapperElementController.delete(root, second.getChildren().get(1));

		assertEquals(1, first.getChildren().size());
		assertEquals(1, second.getChildren().size());
	}

	private static Container segment(Container root) {
		Container seg = new Container(root, ContainerType.X12_SEGMENT_DEF);
		X12SegmentDefData data = new X12SegmentDefData();
		data.setSegmentId("N1");
		seg.setData(data);
		Container element = new Container(seg, ContainerType.X12_ELEMENT_DEF);
		element.setData(new X12ElementDefData("98", "M", "1"));
		seg.addChild(element);
		root.addChild(seg);
		return seg;
	}
}
