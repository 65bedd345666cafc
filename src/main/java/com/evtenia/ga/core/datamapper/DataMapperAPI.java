/*
 * Exposes the data mapper's find, validate, save, delete and container operations on an EDI
 * definition tree as static methods, each forwarding its arguments unchanged to the loop, segment,
 * composite or element controller, or to DataMapperUtilities. The class keeps no state, so callers
 * pass the root or start Container on every call. For composites the save methods run no checks of
 * their own, so the matching validate method is what rejects bad input. Its list holds localized
 * messages, and an empty list means the input passed.
 */
package com.evtenia.ga.core.datamapper;

import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.ui.core.datamap.ElementOptionModel;

import edi.container.def.Container;
import edi.container.def.edi.EDIElementDetails;

import java.util.List;
import java.util.Locale;

/**
 * All members are static and there are no fields, so the class is used without an instance.
 */
public class DataMapperAPI {
	// find
	public static Container findLoop(Container root, String loopId) {
		return DataMapperLoopController.findLoop(root, loopId);
	}

	public static Container findSegmentByCode(Container start, String segmentCode) {
		return DataMapperSegmentController.findSegmentByCode(start, segmentCode);
	}

	public static Container findFirstSegmentById(Container start, String segmentId) {
		return DataMapperSegmentController.findFirstSegmentById(start, segmentId);
	}

	/**
	 * compositeCode is matched against the code of the node that holds the composite, such as a
	 * segment, not against the composite's own code. compositeIndex is the composite's position
	 * among all of that node's children, counting non-composite children too. The first hit in
	 * depth-first order is returned, or null.
	 */
	public static Container findCompositeByIndex(Container document, String compositeCode, int compositeIndex) {
		return DataMapperCompositeController.findCompositeByIndex(document, compositeCode, compositeIndex);
	}

	/**
	 * Returns the first composite, in depth-first order through areas, loops and segments, whose
	 * ref number equals refNum exactly, case included, or null when none does.
	 */
	public static Container findFirstCompositeByRefNum(Container document, String refNum) {
		return DataMapperCompositeController.findFirstCompositeByRefNum(document, refNum);
	}

	public static Container findElementByCode(Container document, String parentCode, String id) {
		return DataMapperElementController.findElementByCode(document, parentCode, id);
	}

	public static Container findFirstElementByRefNum(Container document, String refNum) {
		return DataMapperElementController.findFirstElementByRefNum(document, refNum);
	}

	public static EDIElementDetails findElementDetails(Container root, String refNum) {
		return DataMapperElementController.findElementDetails(root, refNum);
	}

	// validate
	public static List<String> validateLoopEdit(Locale locale, String label, int maximumUse) {
		return DataMapperLoopController.validateEdit(locale, label, maximumUse);
	}

	public static List<String> validateSegmentEdit(Locale locale, String label, int maximumUse) {
		return DataMapperSegmentController.validateEdit(locale, label, maximumUse);
	}

	/**
	 * Adds a message for an empty label, one for a label over 80 characters and one for a repCount
	 * outside 1 to 99; the checks are independent, so an 81-character label with repCount 0 yields
	 * two messages.
	 */
	public static List<String> validateCompositeEdit(Locale locale, String label, int repCount) {
		return DataMapperCompositeController.validateEdit(locale, label, repCount);
	}

	public static List<String> validateElementEdit(Locale locale, String label, int decimalPlaces, int maximumLength, int minimumLength, int repCount, ElementOptionModel elementOptionModel) {
		return DataMapperElementController.validateEdit(locale, label, decimalPlaces, maximumLength, minimumLength, repCount, elementOptionModel);
	}

	public static List<String> validateLoopAdd(Locale locale, Container root, Container loop, boolean insert, String areaParentOrLoopId, String label, int maximumUse) {
		return DataMapperLoopController.validateAdd(locale, root, loop, insert, areaParentOrLoopId, label, maximumUse);
	}

	public static List<String> validateSegmentAdd(Locale locale, Container root, Container selectedSegment, boolean insert, String segmentId, String label, int maximumUse) {
		return DataMapperSegmentController.validateAdd(locale, root, selectedSegment, insert, segmentId, label, maximumUse);
	}

	/**
	 * The ref number is upper-cased before the uniqueness check, so "c001" and "C001" count as the
	 * same; label rules apply only when isNewRefNum is true.
	 */
	public static List<String> validateCompositeAddOrInsert(Locale locale, Container root, boolean isNewRefNum, String refNum, String label, int repCount) {
		// isNewRefNum also gates the ref-number checks: a non-empty new number is rejected when
		// any composite under root already carries it, while repCount must be 1 to 99 either way.
		return DataMapperCompositeController.validateAddOrInsert(locale, root, isNewRefNum, refNum, label, repCount);
	}

	public static List<String> validateElementAddOrInsert(Locale locale, Container root, String refNum, boolean refetchedDetails, String label, int decimalPlaces, int maximumLength, int minimumLength, int repCount, ElementOptionModel elementOptionModel) {
		return DataMapperElementController.validateAddOrInsert(locale, root, refNum, refetchedDetails, label, decimalPlaces, maximumLength, minimumLength, repCount, elementOptionModel);
	}

	public static List<String> validateLoopInsert(Locale locale, Container root, Container loop, boolean insert, String areaParentOrLoopId, String label, int maximumUse) {
		return DataMapperLoopController.validateInsert(locale, root, loop, insert, areaParentOrLoopId, label, maximumUse);
	}

	public static List<String> validateSegmentInsert(Locale locale, Container root, Container selectedSegment, boolean insert, String segmentId, String label, int maximumUse) {
		return DataMapperSegmentController.validateInsert(locale, root, selectedSegment, insert, segmentId, label, maximumUse);
	}

	// save
	public static void saveLoopEdit(Container root, Container loop, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		DataMapperLoopController.saveEdit(root, loop, label, requirement, maxRepeatInfinite, maxRepeatNumber);
	}

	public static void saveSegmentEdit(Container root, Container segment, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		DataMapperSegmentController.saveEdit(root, segment, label, requirement, maxRepeatInfinite, maxRepeatNumber);
	}

	/**
	 * refNum, repCount and requirement are written only to the given composite, while label goes
	 * to every composite under root whose ref number equals refNum after the update; refNum is
	 * stored as passed, without upper-casing.
	 */
	public static void saveCompositeEdit(Container root, Container composite, String refNum, int repCount, String requirement, String label) {
		DataMapperCompositeController.saveEdit(root, composite, refNum, repCount, requirement, label);
	}

	public static void saveElementEdit(Container root, Container element, EDIElementDetails elementDetails, String refNum, String elementDataType, String label, int repCount, String requirement, int decimalPlaces, int maximumLength, int minimumLength, ElementOptionModel elementOptionModel) {
		DataMapperElementController.saveEdit(root, element, elementDetails, refNum, elementDataType, label, repCount, requirement, decimalPlaces, maximumLength, minimumLength, elementOptionModel);
	}

	/**
	 * The add methods take a DataMapperLocation to place the new node relative to an existing one,
	 * while the matching insert methods take none; for composites, insert appends after the
	 * segment's existing children.
	 */
	public static Container saveLoopAdd(Container start, Container loop, Container source, DataMapperLocation location, boolean emptyLoop, String areaParentOrLoopId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		return DataMapperLoopController.saveAdd(start,loop, source, location, emptyLoop, areaParentOrLoopId, label, requirement, maxRepeatInfinite, maxRepeatNumber);
	}

	public static Container saveSegmentAdd(Container start, Container segment, Container source, DataMapperLocation location, boolean emptySegment, String segmentId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		return DataMapperSegmentController.saveAdd(start, segment, source, location, emptySegment, segmentId, label, requirement, maxRepeatInfinite, maxRepeatNumber);
	}

	/**
	 * composite must sit directly under a segment. A new composite goes before it or after it, by
	 * location, in every segment sharing that segment's id, at the same position in each, and the
	 * response carries the segment id and that position.
	 */
	public static InsertOrAddCompositeResponse saveCompositeAdd(Container root, Container composite, Container source, DataMapperLocation location, boolean isNewRefNum, String label, String refNum, String requirement, int repCount) {
		return DataMapperCompositeController.saveAdd(root, composite, source, location, isNewRefNum, label, refNum, requirement, repCount);
	}

	public static InsertOrAddElementResponse saveElementAdd(Container root, Container composite, DataMapperLocation location, boolean refetchedDetails, String label, String refNum, int decimalPlaces, String requirement, int repCount, String dataType, int minimumLength, int maximumLength, ElementOptionModel elementOptionModel) {
		return DataMapperElementController.saveAdd(root, composite, location, refetchedDetails, label, refNum, decimalPlaces, requirement, repCount, dataType, minimumLength, maximumLength, elementOptionModel);
	}

	public static Container saveLoopInsert(Container start, Container loop, Container source, boolean emptyLoop, String areaParentOrLoopId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		return DataMapperLoopController.saveInsert(start, loop, source, emptyLoop, areaParentOrLoopId, label, requirement, maxRepeatInfinite, maxRepeatNumber);
	}

	public static Container saveSegmentInsert(Container start, Container selectedSegment, Container source, boolean emptySegment, String segmentId, String label, String requirement, boolean maxRepeatInfinite, int maxRepeatNumber) {
		return DataMapperSegmentController.saveInsert(start, selectedSegment, source, emptySegment, segmentId, label, requirement, maxRepeatInfinite, maxRepeatNumber);
	}

	/**
	 * Appends a new composite to the end of every segment with the same id as segment; the returned
	 * index is the segment's child count before the append.
	 */
	public static InsertOrAddCompositeResponse saveCompositeInsert(Container root, Container segment, Container source, boolean isNewRefNum, String label, String refNum, String requirement, int repCount) {
		// When isNewRefNum is false, source's children are cloned into each new composite; with a
		// new ref number no children are copied, so source is only read in the first case.
		return DataMapperCompositeController.saveInsert(root, segment, source, isNewRefNum, label, refNum, requirement, repCount);
	}

	public static InsertOrAddElementResponse saveElementInsert(Container root, Container composite, boolean refetchedDetails, String label, String refNum, int decimalPlaces, String requirement, int repCount, String dataType, int minimumLength, int maximumLength, ElementOptionModel elementOptionModel) {
		return DataMapperElementController.saveInsert(root, composite, refetchedDetails, label, refNum, decimalPlaces, requirement, repCount, dataType, minimumLength, maximumLength, elementOptionModel);
	}

	// delete
	public static boolean deleteLoop(Container root, Container loop) {
		return DataMapperLoopController.delete(root, loop);
	}

	public static boolean deleteSegment(Container root, Container segment) {
		return DataMapperSegmentController.delete(root, segment);
	}

	/**
	 * Removes the composite's position from every segment sharing its segment's id; the response
	 * flag is true when no composite with that ref number remains anywhere under root afterwards.
	 */
	public static DeleteCompositeResponse deleteComposite(Container root, Container composite) {
		return DataMapperCompositeController.delete(root, composite);
	}

	public static DeleteElementResponse deleteElement(Container root, Container element) {
		return DataMapperElementController.delete(root, element);
	}

	// misc
	public static Container getContainer(AddonBE addonBE) throws Exception {
		return DataMapperUtilities.getContainer(addonBE);
	}

	public static Container cleanContainer(Container root) {
		return DataMapperUtilities.cleanContainer(root);
	}
}
