/*
 * Static helpers that check and apply edits to the elements of an EDI document definition, which
 * is a tree of Container objects rooted at an X12 or EDIFACT document. Elements are leaf
 * containers under segments or composites, and every segment with the same id, or composite with
 * the same composite number, counts as an occurrence of one definition. Add, insert and delete
 * make the same change at the same child index in each occurrence, then renumber the sibling
 * codes. Data type, lengths and options live on the root's document data, keyed by the upper-cased
 * reference number. The validate methods return localized messages, and the save and delete
 * methods change the tree in place.
 */
package com.evtenia.ga.core.datamapper;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.ui.core.datamap.ElementOption;
import com.evtenia.ga.ui.core.datamap.ElementOptionModel;

import edi.container.def.Container;
import edi.container.def.ContainerData;
import edi.container.def.ContainerType;
import edi.container.def.edi.EDICompositeDefData;
import edi.container.def.edi.EDIDocumentDefData;
import edi.container.def.edi.EDIElementDefData;
import edi.container.def.edi.EDIElementDetails;
import edi.container.def.edi.EDISegmentDefData;
import edi.container.def.edi.edifact.EDIFACTElementDefData;
import edi.container.def.edi.x12.X12ElementDefData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds no state of its own: every method works only on the containers passed in and changes them
 * in place.
 */
public class DataMapperElementController {

  /**
   * This will search for a 'grandChild' Container by code on a given 'parent'
   * container argument.
   *
   * @param parent Container
   * @param parentCode String
   * @param id String
   * @return Container
   */
  protected static Container findElementByCode(
      Container parent, String parentCode, String id) {
    // Depth-first walk in child order. Any child that is not an element definition is searched
    // recursively, and the first hit found in that subtree is returned.
    for (final Container child : parent.getChildren()) {
      if (child.getType() != ContainerType.EDIFACT_ELEMENT_DEF
          && child.getType() != ContainerType.X12_ELEMENT_DEF) {
        final Container container = findElementByCode(child, parentCode, id);
        if (container != null) {
          return container;
        }
      } else if (parent.getCode().equals(parentCode) && child.getCode().equals(id)) {
        return child;
      }
    }
    // Reached when nothing in the subtree matches, including when parent has no children.
    return null;
  }

  /**
   * Finds the first element below the given container that uses the given
   * reference number.
   *
   * @param start Container
   * @param refNum String
   * @return Container
   */
  protected static Container findFirstElementByRefNum(Container start, String refNum) {
    // Same depth-first order as findElementByCode, so the result is the first user in child order.
    // Example: if a segment's second element and a later composite's first element both use
    // refNum, the segment's element is returned.
    for (final Container child : start.getChildren()) {
      if (child.getType() != ContainerType.EDIFACT_ELEMENT_DEF
          && child.getType() != ContainerType.X12_ELEMENT_DEF) {
        final Container container = findFirstElementByRefNum(child, refNum);
        if (container != null) {
          return container;
        }
      } else if (((EDIElementDefData) child.getData()).getDataElementNumber().equals(refNum)) {
        return child;
      }
    }
    return null;
  }

  protected static EDIElementDetails findElementDetails(Container root, String refNum) {
    // Details are looked up by reference number on the root's document data, not on the element.
    // The intermediate Object cast lets the compiler accept the cast, and at run time the root
    // data must be an EDIDocumentDefData or a ClassCastException is thrown.
    return ((EDIDocumentDefData) (Object) root.getData()).getElementDetails(refNum);
  }

  /**
   * Runs every check and gathers one message per failed rule, so an empty list means the edit
   * passes. Allowed ranges: label up to 80 characters, decimal places 0 to 9, both lengths 1 to
   * 999999 with minimum not above maximum, and repetition count 1 to 99.
   */
  protected static List<String> validateEdit(
      Locale requestLocale,
      String label,
      int decimalPlaces,
      int maximumLength,
      int minimumLength,
      int repCount,
      ElementOptionModel model) {
    // Messages appear in the order the checks run.
    final List<String> errors = new ArrayList<>();
    if (StringUtilities.isEmpty(label)) {
      errors.add(EditEdiDefMessages.getBundleString("validate.label.req", requestLocale));
    }
    if (label.length() > 80) {
      errors.add(EditEdiDefMessages.getBundleString("validate.label.size", requestLocale));
    }
    if (decimalPlaces < 0 || decimalPlaces > 9) {
      errors.add(
          EditEdiDefMessages.getBundleString("validate.decimalPlaces.size", requestLocale));
    }
    if (maximumLength < 1 || maximumLength > 999999) {
      errors.add(EditEdiDefMessages.getBundleString("validate.maxLength.size", requestLocale));
    }
    if (minimumLength < 1 || minimumLength > 999999) {
      errors.add(EditEdiDefMessages.getBundleString("validate.minLength.size", requestLocale));
    }
    // Independent of the range checks above. For min 10 and max 0 this adds both the maxLength and
    // the minMax messages; for min 0 and max 0 it adds only the two range messages, since 0 > 0 is
    // false.
    if (minimumLength > maximumLength) {
      errors.add(EditEdiDefMessages.getBundleString("validate.minMax.size", requestLocale));
    }
    if (repCount < 1 || repCount > 99) {
      errors.add(EditEdiDefMessages.getBundleString("validate.repCount.size", requestLocale));
    }
    // Option rules apply only when a model wrapping a list is given. A null model or empty wrapper
    // skips them.
    if (model != null && model.getWrappedData() != null) {
      final List<ElementOption> options = (List<ElementOption>) model.getWrappedData();
      // Flags, not counters, so each option message is added at most once however many options
      // fail.
      boolean optionLabelError = false;
      boolean optionValueError = false;
      boolean optionLabelSizeError = false;
      boolean optionValueSizeError = false;
      // Holds the first option value found to be duplicated; it is shown in the message.
      String optionDupValueError = null;
      for (final ElementOption option : options) {
        if (StringUtilities.isEmpty(option.getLabel())) {
          optionLabelError = true;
        }
        if (option.getLabel().length() > 256) {
          optionLabelSizeError = true;
        }
        if (StringUtilities.isEmpty(option.getValue())) {
          optionValueError = true;
        }
        if (option.getValue().length() > 6) {
          optionValueSizeError = true;
        }
        // A duplicate is any other option with an equal value and a key that differs under !=.
        // Each option scans the whole list, so n options cost about n squared comparisons.
        // Example: keys 1 and 2 with value "A" make the first option report "A".
        if (options.parallelStream().anyMatch(target -> {
          return (target.getValue().equals(option.getValue())
              && target.getKey() != option.getKey());
        })) {
          optionDupValueError = option.getValue();
        }
        // Every check on the current option runs before this test, but the loop then stops.
        // Problems in later options go unreported: if option one lacks a label and option two's
        // value is too long, only the label message is added.
        if (optionLabelError
            || optionLabelSizeError
            || optionValueError
            || optionValueSizeError
            || !StringUtilities.isEmpty(optionDupValueError)) {
          break;
        }
      }
      if (optionLabelError) {
        errors.add(
            EditEdiDefMessages.getBundleString("validate.option.label.req", requestLocale));
      }
      if (optionLabelSizeError) {
        errors.add(
            EditEdiDefMessages.getBundleString("validate.option.label.size", requestLocale));
      }
      if (optionValueError) {
        errors.add(
            EditEdiDefMessages.getBundleString("validate.option.value.req", requestLocale));
      }
      if (optionValueSizeError) {
        errors.add(
            EditEdiDefMessages.getBundleString("validate.option.value.size", requestLocale));
      }
      // Uses the stored value rather than a flag, because the message needs to name the duplicate.
      if (!StringUtilities.isEmpty(optionDupValueError)) {
        errors.add(
            EditEdiDefMessages.elementOptionValueExistsError(
                requestLocale, optionDupValueError));
      }
    }
    return errors;
  }

  /**
   * Same rules as validateEdit, plus a reference number check. When refetchedDetails is false,
   * only the repetition count is validated, because no new details are built for the element.
   */
  protected static List<String> validateAddOrInsert(
      Locale requestLocale,
      Container root,
      String refNum,
      boolean refetchedDetails,
      String label,
      int decimalPlaces,
      int maximumLength,
      int minimumLength,
      int repCount,
      ElementOptionModel model) {
    final List<String> errors = new ArrayList<>();
    // Upper-cased so the uniqueness check matches how saveAdd and saveInsert store the number.
    refNum = refNum.toUpperCase();
    // A refetch means a new definition, so the reference number is required and must not already
    // be used by any element in the tree.
    if (refetchedDetails) {
      if (StringUtilities.isEmpty(refNum)) {
        errors.add(EditEdiDefMessages.getBundleString("validate.refNum.req", requestLocale));
      } else if (!isValidRefNum(root, refNum)) {
        errors.add(
            EditEdiDefMessages.elementRefNumExistsError(requestLocale, refNum));
      }
      if (StringUtilities.isEmpty(label)) {
        errors.add(EditEdiDefMessages.getBundleString("validate.label.req", requestLocale));
      }
      if (label.length() > 80) {
        errors.add(EditEdiDefMessages.getBundleString("validate.label.size", requestLocale));
      }
      if (decimalPlaces < 0 || decimalPlaces > 9) {
        errors.add(
            EditEdiDefMessages.getBundleString("validate.decimalPlaces.size", requestLocale));
      }
      if (maximumLength < 1 || maximumLength > 999999) {
        errors.add(
            EditEdiDefMessages.getBundleString("validate.maxLength.size", requestLocale));
      }
      if (minimumLength < 1 || minimumLength > 999999) {
        errors.add(
            EditEdiDefMessages.getBundleString("validate.minLength.size", requestLocale));
      }
      if (minimumLength > maximumLength) {
        errors.add(EditEdiDefMessages.getBundleString("validate.minMax.size", requestLocale));
      }
      // Same option checks, early stop and single-message flags as in validateEdit.
      if (model != null && model.getWrappedData() != null) {
        final List<ElementOption> options = (List<ElementOption>) model.getWrappedData();
        boolean optionLabelError = false;
        boolean optionValueError = false;
        boolean optionLabelSizeError = false;
        boolean optionValueSizeError = false;
        String optionDupValueError = null;
        for (final ElementOption option : options) {
          if (StringUtilities.isEmpty(option.getLabel())) {
            optionLabelError = true;
          }
          if (option.getLabel().length() > 256) {
            optionLabelSizeError = true;
          }
          if (StringUtilities.isEmpty(option.getValue())) {
            optionValueError = true;
          }
          if (option.getValue().length() > 6) {
            optionValueSizeError = true;
          }
          if (options.parallelStream().anyMatch(target -> {
            return (target.getValue().equals(option.getValue())
                && target.getKey() != option.getKey());
          })) {
            optionDupValueError = option.getValue();
          }
          if (optionLabelError
              || optionLabelSizeError
              || optionValueError
              || optionValueSizeError
              || !StringUtilities.isEmpty(optionDupValueError)) {
            break;
          }
        }
        if (optionLabelError) {
          errors.add(
              EditEdiDefMessages
                  .getBundleString("validate.option.label.req", requestLocale));
        }
        if (optionLabelSizeError) {
          errors.add(
              EditEdiDefMessages
                  .getBundleString("validate.option.label.size", requestLocale));
        }
        if (optionValueError) {
          errors.add(
              EditEdiDefMessages
                  .getBundleString("validate.option.value.req", requestLocale));
        }
        if (optionValueSizeError) {
          errors.add(
              EditEdiDefMessages
                  .getBundleString("validate.option.value.size", requestLocale));
        }
        if (!StringUtilities.isEmpty(optionDupValueError)) {
          errors.add(EditEdiDefMessages
              .elementOptionValueExistsError(requestLocale, optionDupValueError));
        }
      }
    }
    // Checked whether or not the details were refetched, since every new element carries its own
    // repetition count.
    if (repCount < 1 || repCount > 99) {
      errors.add(EditEdiDefMessages.getBundleString("validate.repCount.size", requestLocale));
    }
    return errors;
  }

  /**
   * Perform edits, with the exception of electronic data interchange refetch, and
   * modify a given 'element' argument key Container for their respective
   * attributes ...
   *
   * 1.) Set the new element reference number data. 2.) Set new occurrence data. 3.)
   * Set new requirement data. 4.) Overwrite the document details data. 5.) Set any
   * uniform label data used for other occurrences of the edited key element. 6.) Set
   * any parent unfirm values used, examples being requirement, occurrence, and
   * reference number.
   *
   * @param root Container to modify for the given element
   * @param element Container
   * @param details EDIElementDetails
   * @param refNum String
   * @param elementDataType String
   * @param label String
   * @param repCount int
   */
  protected static void saveEdit(
      Container root,
      Container element,
      EDIElementDetails details,
      String refNum,
      String elementDataType,
      String label,
      int repCount,
      String requirement,
      int decimalPlaces,
      int maximumLength,
      int minimumLength,
      ElementOptionModel model) {
    // The generic element data type covers both X12 and EDIFACT element definitions.
    final EDIElementDefData elementData = (EDIElementDefData) element.getData();
    elementData.setDataElementNumber(refNum);
    elementData.setRepetitionCount(Integer.toString(repCount));
    elementData.setRequirement(requirement);

    // Writes into the passed details object only. Unlike saveAdd and saveInsert, nothing is
    // registered on root here.
    applyDetailsData(
        details,
        elementDataType,
        decimalPlaces,
        maximumLength,
        minimumLength,
        model);
    // The label goes to every element in the whole document with refNum, not just to occurrences
    // of this parent. It runs after the element's number is set, so the edited element is among
    // them.
    applyUniformDataForEdit(root, refNum, label);
    // Copies the reference number, repetition count and requirement to the element with the same
    // code in each other occurrence of the parent.
    applyParentUnfirmDataForEdit(
        root, element.getParent(), element, refNum, Integer.toString(repCount), requirement);
  }

  /**
   * Adds a new element before or after the given 'element' in every occurrence of
   * its parent segment or composite.
   *
   * @param root Container
   * @param element Container next to which the new element is placed
   * @param location DataMapperLocation
   * @return InsertOrAddElementResponse
   */
  protected static InsertOrAddElementResponse saveAdd(
      Container root,
      Container element,
      DataMapperLocation location,
      boolean refetchedDetails,
      String label,
      String refNum,
      int decimalPlaces,
      String requirement,
      int repCount,
      String dataType,
      int minimumLength,
      int maximumLength,
      ElementOptionModel model) {
    // The index is taken from this occurrence and reused for all the others, which assumes every
    // occurrence has the same child layout.
    final Container parent = element.getParent();
    // Upper-cased so the details key and the stored element number agree with what
    // validateAddOrInsert checked.
    refNum = refNum.toUpperCase();
    // Only a refetch builds new details and stores them under refNum. Otherwise the details
    // already on root under that number are left unchanged.
    if (refetchedDetails) {
      final EDIElementDetails details = new EDIElementDetails();
      applyDetailsData(
          details,
          dataType,
          decimalPlaces,
          maximumLength,
          minimumLength,
          model);
      ((EDIDocumentDefData) (Object) root.getData()).addElementDetails(refNum, details);
    }

    int index = -1;
    // Any parent that is not a segment definition is handled as a composite.
    if (parent.getType() != ContainerType.X12_SEGMENT_DEF
        && parent.getType() != ContainerType.EDIFACT_SEGMENT_DEF) {
      final String compRefNum =
          ((EDICompositeDefData) parent.getData()).getCompositeDataElementNumber();
      final List<Container> composites = new ArrayList<Container>();
      // Gathers every composite in the document with the same composite number, including parent
      // itself.
      DataMapperCompositeController.loadCompositsByRefNum(root, compRefNum, composites);
      if (composites.get(0) != null) {
        // BEFORE takes the element's position and pushes it right, while AFTER uses the next slot.
        // Example: an element at index 2 gives 2 for BEFORE and 3 for AFTER.
        if (location == DataMapperLocation.BEFORE) {
          index = parent.getChildren().indexOf(element);
        } else {
          index = parent.getChildren().indexOf(element);
          index++;
        }
      }

      for (final Container composite : composites) {
        final List<Container> children = composite
            .getChildren();
        // Each occurrence gets its own new container, with that occurrence as its parent.
        children.add(
            index,
            buildNewElement(
                root.getType(),
                composite,
                label,
                refNum,
                requirement,
                Integer.toString(repCount)));
        // Composite children are renumbered with the composite's own index plus one passed in,
        // while segment children below use the single-argument form.
        DataMapperUtilities
            .resetIndexBasedSiblingCodes(
                children,
                DataMapperCompositeController.findIndexByComposite(composite)
                    + 1);
      }
    } else {
      final String segId = ((EDISegmentDefData) parent.getData()).getSegmentId();
      final List<Container> segs = new ArrayList<Container>();
      // Gathers every segment in the document with the same segment id, including parent itself.
      DataMapperSegmentController.loadSegmentsById(root, segId, segs);
      if (segs.get(0) != null) {
        if (location == DataMapperLocation.BEFORE) {
          index = parent.getChildren().indexOf(element);
        } else {
          index = parent.getChildren().indexOf(element);
          index++;
        }
      }

      for (final Container seg : segs) {
        final List<Container> children = seg.getChildren();
        children.add(
            index,
            buildNewElement(
                root.getType(),
                seg,
                label,
                refNum,
                requirement,
                Integer.toString(repCount)));
        DataMapperUtilities.resetIndexBasedSiblingCodes(children);
      }
    }

    // Tells the caller the kind of parent, its id or composite number, and the index used. Both
    // parent values stay null for any other parent type.
    String parentRefNum = null;
    DataMapperParentType parentType = null;
    switch (parent.getType()) {
      case X12_COMPOSITE_DEF:
      case EDIFACT_COMPOSITE_DEF:
        parentType = DataMapperParentType.COMPOSITE;
        parentRefNum =
            ((EDICompositeDefData) parent.getData()).getCompositeDataElementNumber();
        break;
      case X12_SEGMENT_DEF:
      case EDIFACT_SEGMENT_DEF:
        parentType = DataMapperParentType.SEGMENT;
        parentRefNum = ((EDISegmentDefData) parent.getData()).getSegmentId();
      default:
    }
    return new InsertOrAddElementResponse(parentType, parentRefNum, index);
  }

  /**
   * Appends a new element to every occurrence of the given segment or composite.
   *
   * @param root Container
   * @param element Container the segment or composite receiving the new element
   * @return InsertOrAddElementResponse
   */
  protected static InsertOrAddElementResponse saveInsert(
      Container root,
      Container element,
      boolean refetchedDetails,
      String label,
      String refNum,
      int decimalPlaces,
      String requirement,
      int repCount,
      String dataType,
      int minimumLength,
      int maximumLength,
      ElementOptionModel model) {
    // Upper-cased for the same key consistency as in saveAdd.
    refNum = refNum.toUpperCase();
    if (refetchedDetails) {
      final EDIElementDetails details = new EDIElementDetails();
      applyDetailsData(
          details,
          dataType,
          decimalPlaces,
          maximumLength,
          minimumLength,
          model);
      ((EDIDocumentDefData) (Object) root.getData()).addElementDetails(refNum, details);
    }

    // Becomes the child count of the given element before anything is appended, which is the new
    // element's position. Example: a composite with 4 elements gives 4. It stays -1 only if the
    // first lookup result is null.
    int index = -1;
    // As in saveAdd, any non-segment container is treated as a composite.
    if (element.getType() != ContainerType.X12_SEGMENT_DEF
        && element.getType() != ContainerType.EDIFACT_SEGMENT_DEF) {
      final String compRefNum =
          ((EDICompositeDefData) element.getData()).getCompositeDataElementNumber();
      final List<Container> composites = new ArrayList<Container>();
      DataMapperCompositeController.loadCompositsByRefNum(root, compRefNum, composites);
      if (composites.get(0) != null) {
        index = element.getChildren().size();
      }

      for (final Container composite : composites) {
        // Each copy gets its own occurrence as its parent.
        composite.addChild(
            buildNewElement(
                root.getType(),
                composite,
                label,
                refNum,
                requirement,
                Integer.toString(repCount)));
        // The composite's position supplies the starting number for renumbering its children.
        final int compositeIndex =
            DataMapperCompositeController.findIndexByComposite(composite);
        DataMapperUtilities.resetIndexBasedSiblingCodes(
            composite.getChildren(), compositeIndex + 1);
      }
    } else {
      final String segId = ((EDISegmentDefData) element.getData()).getSegmentId();
      final List<Container> segs = new ArrayList<Container>();
      DataMapperSegmentController.loadSegmentsById(root, segId, segs);
      if (segs.get(0) != null) {
        index = element.getChildren().size();
      }

      for (final Container seg : segs) {
        seg.addChild(
            buildNewElement(
                root.getType(),
                seg,
                label,
                refNum,
                requirement,
                Integer.toString(repCount)));
        // Replaces the placeholder code of the new element along with its siblings.
        DataMapperUtilities.resetIndexBasedSiblingCodes(seg.getChildren());
      }
    }

    String parentRefNum = null;
    DataMapperParentType parentType = null;
    // The same response fields as in saveAdd, but read from the receiving container itself.
    switch (element.getType()) {
      case X12_COMPOSITE_DEF:
      case EDIFACT_COMPOSITE_DEF:
        parentType = DataMapperParentType.COMPOSITE;
        parentRefNum =
            ((EDICompositeDefData) element.getData()).getCompositeDataElementNumber();
        break;
      case X12_SEGMENT_DEF:
      case EDIFACT_SEGMENT_DEF:
        parentType = DataMapperParentType.SEGMENT;
        parentRefNum = ((EDISegmentDefData) element.getData()).getSegmentId();
      default:
    }
    return new InsertOrAddElementResponse(parentType, parentRefNum, index);
  }

  /**
   * Removes the given element from every occurrence of its parent segment or
   * composite, and drops its document details when no other element uses its
   * reference number.
   *
   * @param root Container
   * @param element Container
   * @return DeleteElementResponse
   */
  protected static DeleteElementResponse delete(final Container root, Container element) {
    final Container parent = element.getParent();
    // The position is read from this occurrence, and the element is then removed at that same
    // position from every occurrence.
    final int index = parent.getChildren().indexOf(element);
    boolean removeRefNum = false;
    String parentRefNum = null;
    DataMapperParentType parentType = null;

    if (parent.getType() != ContainerType.X12_SEGMENT_DEF
        && parent.getType() != ContainerType.EDIFACT_SEGMENT_DEF) {
      parentType = DataMapperParentType.COMPOSITE;
      parentRefNum =
          ((EDICompositeDefData) parent.getData()).getCompositeDataElementNumber();
      final List<Container> composites = new ArrayList<Container>();
      // The list includes parent, so the given element is removed as part of this loop.
      DataMapperCompositeController.loadCompositsByRefNum(root, parentRefNum, composites);
      for (final Container composite : composites) {
        // Removes by position, not by identity, so each copy is dropped even though they are
        // distinct objects.
        composite.getChildren().remove(index);
        final int compositeIndex =
            DataMapperCompositeController.findIndexByComposite(composite);
        DataMapperUtilities.resetIndexBasedSiblingCodes(
            composite.getChildren(), compositeIndex + 1);
      }
    } else {
      parentType = DataMapperParentType.SEGMENT;
      parentRefNum = ((EDISegmentDefData) parent.getData()).getSegmentId();
      final List<Container> segs = new ArrayList<Container>();
      DataMapperSegmentController.loadSegmentsById(root, parentRefNum, segs);
      for (final Container seg : segs) {
        seg.getChildren().remove(index);
        DataMapperUtilities.resetIndexBasedSiblingCodes(seg.getChildren());
      }
    }

    // Read from the removed element, which keeps its data after leaving the tree.
    final String elementRefNum =
        ((EDIElementDefData) element.getData()).getDataElementNumber();
    // Searches the tree after removal, so only the remaining elements count. If every user of the
    // number sat in occurrences of this parent, none remain and its details are dropped.
    final boolean isOtherElementsByRefNum =
        isOtherElementsByRefNum(root, elementRefNum);
    if (!isOtherElementsByRefNum) {
      final EDIDocumentDefData docData = (EDIDocumentDefData) (Object) root.getData();
      if (docData.getElementDetails(elementRefNum) != null) {
        // Removes the entry from the map returned by getElementDetails, keyed by the reference
        // number.
        docData.getElementDetails().remove(elementRefNum);
      }
      // Set once no element uses the number, whether or not a details entry existed.
      removeRefNum = true;
    }
    return new DeleteElementResponse(parentType, parentRefNum, index, removeRefNum);
  }

  /**
   * Apply the 'details' data to the element.
   *
   * @param details EDIElementDetails
   * @param dataType String
   * @param decimalPlaces int
   * @param maximumLength int
   * @param minimumLength int
   * @param model ElementOptionModel
   */
  private static void applyDetailsData(
      EDIElementDetails details,
      String dataType,
      int decimalPlaces,
      int maximumLength,
      int minimumLength,
      ElementOptionModel model) {
    // "N0" marks numeric data whose decimal count comes from decimalPlaces: 2 gives "N2", and 0
    // leaves "N0". Any other type is stored as given, and decimalPlaces is ignored.
    if (dataType.equals("N0")) {
      details.setDataElementType("N" + decimalPlaces);
    } else {
      details.setDataElementType(dataType);
    }
    // Lengths are stored as decimal strings.
    details.setMaximumLength(String.valueOf(maximumLength));
    details.setMinimumLength(String.valueOf(minimumLength));
    // Options are kept only for type "ID", mapping value to label, so a repeated value keeps its
    // last label. Any other type gets an empty map, which clears options left from an earlier
    // type.
    if (dataType.equals("ID") && model != null) {
      final HashMap<String, String> optionsMap = new HashMap<>();
      model.forEach(option -> {
        optionsMap.put(option.getValue(), option.getLabel());
      });
      details.setOptions(optionsMap);
    } else {
      details.setOptions(new HashMap<>());
    }
  }

  /**
   * A change to the label of one occurrence, during an edit, should reflect the
   * change all the other occurrences of the same reference number.
   *
   * @param start Container (to find all elements that use the given reference number)
   * @param refNum String
   * @param label String (the new label to be applied to all "wired" elements)
   */
  private static void applyUniformDataForEdit(Container start, String refNum, String label) {
    // Collects every element below start that carries refNum, across all segments and composites,
    // and relabels each one.
    final List<Container> elements = new ArrayList<Container>();
    loadElementsByRefNum(start, refNum, elements);
    for (final Container ele : elements) {
      ele.setLabel(label);
    }
  }

  /**
   * Applies the reference number, occurrence and requirement to the matching
   * element in every other occurrence of the parent segment or composite.
   *
   * @param root Container
   * @param parent Container
   * @param element Container
   * @param refNum String
   * @param repCount String
   * @param requirement String
   */
  private static void applyParentUnfirmDataForEdit(
      Container root,
      Container parent,
      Container element,
      String refNum,
      String repCount,
      String requirement) {
    if (parent.getType() != ContainerType.X12_SEGMENT_DEF
        && parent.getType() != ContainerType.EDIFACT_SEGMENT_DEF) {
      final String compRefNum =
          ((EDICompositeDefData) parent.getData()).getCompositeDataElementNumber();
      final List<Container> composites = new ArrayList<Container>();
      DataMapperCompositeController.loadCompositsByRefNum(root, compRefNum, composites);
      for (final Container composite : composites) {
        // The edited occurrence is skipped because saveEdit already updated its element directly.
        if (composite == parent) {
          continue;
        }
        // Passing the occurrence's own code as parentCode limits matches to its direct children
        // whose code equals the edited element's code.
        final Container newParent =
            findElementByCode(composite, composite.getCode(), element.getCode());
        // An occurrence with no child of that code is left unchanged.
        if (newParent != null) {
          final EDIElementDefData data = (EDIElementDefData) newParent.getData();
          data.setDataElementNumber(refNum);
          data.setRepetitionCount(repCount);
          data.setRequirement(requirement);
        }
      }
    } else {
      final String compId = ((EDISegmentDefData) parent.getData()).getSegmentId();
      final List<Container> segs = new ArrayList<Container>();
      DataMapperSegmentController.loadSegmentsById(root, compId, segs);
      for (final Container seg : segs) {
        if (seg == parent) {
          continue;
        }
        final Container newParent =
            findElementByCode(seg, seg.getCode(), element.getCode());
        if (newParent != null) {
          final EDIElementDefData data = (EDIElementDefData) newParent.getData();
          data.setDataElementNumber(refNum);
          data.setRepetitionCount(repCount);
          data.setRequirement(requirement);
        }
      }
    }
  }

  /**
   * Build new 'Container' element object along with its data.
   *
   * @param rootType ContainerType
   * @param parent Container
   * @param label String
   * @param dataElementNumber String
   * @param requirement String
   * @param occurrence String
   * @return Container
   */
  private static Container buildNewElement(
      ContainerType rootType,
      Container parent,
      String label,
      String dataElementNumber,
      String requirement,
      String occurrence) {
    final Container element = new Container();
    // The code is a placeholder; each caller renumbers the siblings right after adding the
    // element.
    element.setCode("-1");
    element.setLabel(label);
    element.setParent(parent);
    ContainerData containerData = null;
    // Only an X12 document root yields X12 element data; any other root type yields EDIFACT.
    if (rootType == ContainerType.X12_DOCUMENT) {
      containerData =
          new X12ElementDefData(dataElementNumber, requirement, occurrence);
      element.setType(ContainerType.X12_ELEMENT_DEF);
    } else {
      containerData =
          new EDIFACTElementDefData(dataElementNumber, requirement, occurrence);
      element.setType(ContainerType.EDIFACT_ELEMENT_DEF);
    }
    element.setData(containerData);
    return element;
  }

  /**
   * Loop through root and validate against a reference number search.
   *
   * @param root Container
   * @param refNum String
   * @return boolean
   */
  private static boolean isValidRefNum(Container root, String refNum) {
    // A reference number counts as valid only while no element in the tree uses it.
    return !isOtherElementsByRefNum(root, refNum);
  }

  /**
   * Search the container model for matching elements in which the values are wired
   * together.
   *
   * @param root Container
   * @param refNum String
   * @param elements List
   */
  private static void loadElementsByRefNum(
      Container root, String refNum, List<Container> elements) {
    // Unlike findFirstElementByRefNum, this visits every container, recursing into elements too,
    // and appends all matches to the caller's list.
    for (final Container child : root.getChildren()) {
      if (child.getType() == ContainerType.EDIFACT_ELEMENT_DEF
          || child.getType() == ContainerType.X12_ELEMENT_DEF) {
        final EDIElementDefData elementData = (EDIElementDefData) child.getData();
        if (elementData.getDataElementNumber().equals(refNum)) {
          elements.add(child);
        }
      }
      loadElementsByRefNum(child, refNum, elements);
    }
  }

  /**
   * Checks whether any element below root uses the given reference number.
   *
   * @param root Container
   * @param refNum String
   * @return boolean
   */
  private static boolean isOtherElementsByRefNum(Container root, String refNum) {
    // True when at least one element under root carries refNum, found by the first-match walk.
    return findFirstElementByRefNum(root, refNum) != null;
  }

}
