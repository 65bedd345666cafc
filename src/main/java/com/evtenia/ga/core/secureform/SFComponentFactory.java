/*
 * Builds, converts and validates the components of a secure form. New components are wrapped in a
 * fresh row and column and given IDs made from the form ID and the form's component sequence. The
 * component tree is flattened into ComponentVO records in depth-first order, each record carrying
 * its parent ID. The tree is rebuilt from such records by grouping them by parent ID and recursing
 * from the top-level entries, applying stored values or defaults and, on request, expanding
 * expressions and loading database-sourced dropdown options. The remaining methods read request
 * values by variable name and check each input against its type's rules, returning a payload with
 * success or an HTTP 400 status, message and error code.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.DriverManagerPlus;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.expressions.FormExpressionEvaluator;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.secureform.component.OptionSourceType;
import com.evtenia.ga.core.secureform.component.OptionsComponent;
import com.evtenia.ga.core.secureform.component.ParametersComponent;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFBulletedList;
import com.evtenia.ga.core.secureform.component.SFCheckbox;
import com.evtenia.ga.core.secureform.component.SFColumn;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFConfigComponent;
import com.evtenia.ga.core.secureform.component.SFDate;
import com.evtenia.ga.core.secureform.component.SFDropdown;
import com.evtenia.ga.core.secureform.component.SFFileUpload;
import com.evtenia.ga.core.secureform.component.SFFormButtons;
import com.evtenia.ga.core.secureform.component.SFHiddenField;
import com.evtenia.ga.core.secureform.component.SFInputComponent;
import com.evtenia.ga.core.secureform.component.SFLayoutComponent;
import com.evtenia.ga.core.secureform.component.SFMultiCheckbox;
import com.evtenia.ga.core.secureform.component.SFNumber;
import com.evtenia.ga.core.secureform.component.SFOutputText;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.secureform.component.SFRadioButton;
import com.evtenia.ga.core.secureform.component.SFRow;
import com.evtenia.ga.core.secureform.component.SFTextArea;
import com.evtenia.ga.core.secureform.component.SFTextField;
import com.evtenia.ga.core.secureform.property.SFBooleanProperty;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyType;
import com.evtenia.ga.core.secureform.property.SFQueryParameter;
import com.evtenia.ga.core.secureform.property.SFQueryProperty;
import com.evtenia.ga.core.secureform.property.SFResourceProperty;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.resources.DatabaseResource;
import com.evtenia.ga.ui.admin.secureform.ValueOption;
import com.evtenia.ga.ui.wc.secureform.ResultSetColumnName;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.sf.ValidateRestSecureFormPayload;

import java.net.HttpURLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and declares no fields; all state it reads or changes lives in the
 * SecureFormVO and components passed in, chiefly the form's component list and its component
 * sequence.
 */
public class SFComponentFactory
{
    /**
     * Passes a negative layout index, which makes the new row land after all existing top-level
     * rows.
     */
    public static SFAbstractComponent createComponent(SecureFormVO secureFormVO, SFComponentType type, Locale locale)
    {
        return createComponent(secureFormVO, type, -1, locale);
    }

    /**
     * Create a new component and apply it to the layout based on given parameters. If layoutIndex <
     * 0 new component will be added after the existing rows.
     */
    public static SFAbstractComponent createComponent(SecureFormVO secureFormVO, SFComponentType type, int layoutIndex, Locale locale)
    {
        // IDs are requested in a fixed order: the row first, then the column (its argument is
        // evaluated before createNewComponent runs), then the component. If the sequence yields 3,
        // 4 and 5 for form 7, the row is 7-3, the column 7-4 and the component 7-5.
        SFRow newRow = createNewRow(secureFormVO, locale);
        SFAbstractComponent newComponent = createNewComponent(secureFormVO, type, createNewColumn(secureFormVO, newRow, locale), locale);

        // A negative index uses getRowCount() as the insertion point; a non-negative index inserts
        // before the row now at that position and shifts the later rows down by one.
        if (layoutIndex < 0)
        {
            // The row is added to the form only after its column and component exist, so the whole
            // new branch enters the list at once.
            secureFormVO.getComponents().add(secureFormVO.getRowCount(), newRow);
        }
        else
        {
            secureFormVO.getComponents().add(layoutIndex, newRow);
        }

        return newComponent;
    }

    /**
     * Create a new component and apply it to the given component group based on given
     * parameters. If layoutIndex < 0 new component will be added to the end of the list.
     */
    public static SFAbstractComponent createComponentInGroup(SecureFormVO secureFormVO, SFComponentType type, int layoutIndex, SFComponentGroup componentGroup, Locale locale)
    {
        // Unlike the top-level case, the row is given the group as its parent, so the new branch
        // is nested as group, row, column, component.
        SFRow newRow = createNewRow(secureFormVO, componentGroup, locale);

        SFAbstractComponent newComponent = createNewComponent(secureFormVO, type, createNewColumn(secureFormVO, newRow, locale), locale);

        // A negative index appends at the group's current child count; otherwise the row goes to
        // the given position through the group's own addComponent.
        if (layoutIndex < 0)
        {
            componentGroup.addComponent(componentGroup.getComponents().size(), newRow);
        }
        else
        {
            componentGroup.addComponent(layoutIndex, newRow);
        }

        return newComponent;
    }

    /**
     * Create a new config component not yet added to a SF.
     */
    public static SFConfigComponent createConfigComponent(SecureFormVO secureFormVO, SFComponentType type, Locale locale)
    {
        // Only FORM_BUTTONS has a case; any other type reaches the empty default and the method
        // returns null. The config gets no parent and an ID from the form's sequence, but it is
        // not placed in the form's component list.
        SFConfigComponent config = null;
        switch (type)
        {
        case FORM_BUTTONS:
            config = new SFFormButtons(null, locale);
            config.setId(nextComponentId(secureFormVO));
            config.setNewComp(true);
            break;
        default:
        }

        return config;
    }

    /**
     * Create a new component and add it to the given layout component.
     */
    private static SFAbstractComponent createNewComponent(SecureFormVO secureFormVO, SFComponentType type, SFLayoutComponent layoutComponent, Locale locale)
    {
        // The component is constructed with the column as its parent, then gets its ID and new
        // flag, and only then is added to the column.
        SFAbstractComponent newComponent = createComponent(type, layoutComponent, secureFormVO, locale);
        newComponent.setId(nextComponentId(secureFormVO));
        newComponent.setNewComp(true);

        layoutComponent.addComponent(newComponent);

        return newComponent;
    }

    /**
     * Create a new component based on the given type not yet added to a layout.
     */
    protected static SFAbstractComponent createComponent(SFComponentType type, SFAbstractComponent parent, SecureFormVO sf, Locale locale)
    {
        // Each type maps to one concrete class, and only DROPDOWN also receives the form's domain.
        // A type with no case leaves the result null, which is returned as is.
        SFAbstractComponent newComponent = null;
        switch (type)
        {
        case FORM_BUTTONS:
            newComponent = new SFFormButtons(parent, locale);
            break;
        case DROPDOWN:
            newComponent = new SFDropdown(parent, sf.getDomain(), locale);
            break;
        case OUTPUT_TEXT:
            newComponent = new SFOutputText(parent, locale);
            break;
        case TEXT_FIELD:
            newComponent = new SFTextField(parent, locale);
            break;
        case FILE_UPLOAD:
            newComponent = new SFFileUpload(parent, locale);
            break;
        case COLUMN:
            newComponent = new SFColumn(parent, locale);
            break;
        case ROW:
            newComponent = new SFRow(parent, locale);
            break;
        case CHECKBOX:
            newComponent = new SFCheckbox(parent, locale);
            break;
        case NUMBER:
            newComponent = new SFNumber(parent, locale);
            break;
        case TEXT_AREA:
            newComponent = new SFTextArea(parent, locale);
            break;
        case MULTI_CHECKBOX:
            newComponent = new SFMultiCheckbox(parent, locale);
            break;
        case RADIO_BUTTON:
            newComponent = new SFRadioButton(parent, locale);
            break;
        case BULLET_LIST:
            newComponent = new SFBulletedList(parent, locale);
            break;
        case HIDDEN:
            newComponent = new SFHiddenField(parent, locale);
            break;
        case DATE:
            newComponent = new SFDate(parent, locale);
            break;
        case COMPONENT_GROUP:
            newComponent = new SFComponentGroup(parent, locale);
            break;
        }

        return newComponent;
    }

    /**
     * Create a new row not yet added to a layout.
     */
    private static SFRow createNewRow(SecureFormVO secureFormVO, Locale locale)
    {
        return createNewRow(secureFormVO, null, locale);
    }

    /**
     * Create a new row not yet added to a layout.
     */
    private static SFRow createNewRow(SecureFormVO secureFormVO, SFAbstractComponent parent, Locale locale)
    {
        // The row is constructed without a parent and the parent is set afterwards; the top-level
        // overload passes null, so rows placed directly in the form keep no parent.
        SFRow newRow = new SFRow(null, locale);
        newRow.setId(nextComponentId(secureFormVO));
        newRow.setNewComp(true);

        newRow.setParent(parent);

        return newRow;
    }

    /**
     * Create a new column and add it to the given row.
     */
    private static SFColumn createNewColumn(SecureFormVO secureFormVO, SFRow row, Locale locale)
    {
        // The column is built with the row as its parent and added to the row before the caller
        // creates the component inside it, so the component's parent chain is column, then row.
        SFColumn newColumn = new SFColumn(row, locale);
        newColumn.setId(nextComponentId(secureFormVO));
        row.addComponent(newColumn);
        newColumn.setNewComp(true);

        return newColumn;
    }

    /**
     * Create a component ID from the SF ID plus the next component sequence.
     */
    private static String nextComponentId(SecureFormVO secureFormVO)
    {
        // Joins the form's numeric ID, a hyphen and the value from getNextComponentSequence; for
        // form 42 and a sequence value of 9 the result is "42-9".
        return String.valueOf(secureFormVO.getId()) + "-" + secureFormVO.getNextComponentSequence();
    }

    /**
     * Returns list of ComponentVO matching components in given SF VO.
     */
    public static List<ComponentVO> getComponentVOs(SecureFormVO secureFormVO)
    {
        // Both flags are false, so every component, layout rows and columns included, gets a
        // record.
        List<ComponentVO> componentVOs = new ArrayList<ComponentVO>();
        componentVOs.addAll(getComponentVOs(secureFormVO.getId(), secureFormVO.getComponents(), false, false));

        return componentVOs;
    }

    /**
     * Returns list of ComponentVO for SFInputComponent.
     */
    public static List<ComponentVO> getInputComponentVOs(SecureFormVO secureFormVO)
    {
        // With onlyInputs true only SFInputComponent records are kept, but the walk still descends
        // into layouts and groups to reach inputs nested inside them.
        List<ComponentVO> componentVOs = new ArrayList<ComponentVO>();
        componentVOs.addAll(getComponentVOs(secureFormVO.getId(), secureFormVO.getComponents(), true, false));

        return componentVOs;
    }

    /**
     * Returns list of ComponentVO for SFInputComponent with repeating elements.
     */
    public static List<ComponentVO> getInputComponentVOsWithRepeatingElements(SecureFormVO secureFormVO)
    {
        List<ComponentVO> componentVOs = new ArrayList<ComponentVO>();
        // Same walk as getInputComponentVOs with the repeatingElements flag set to true; the flag
        // is passed along to every recursive call.
        componentVOs.addAll(getComponentVOs(secureFormVO.getId(), secureFormVO.getComponents(), true, true));

        return componentVOs;
    }

    /**
     * Depth-first collection in tree order: an input is taken and not searched further, a layout
     * is searched recursively, and anything that is neither is skipped.
     */
    public static List<SFInputComponent> getInputComponents(List<SFAbstractComponent> components)
    {
        List<SFInputComponent> inputComponents = new ArrayList<SFInputComponent>();

        for (SFAbstractComponent component : components)
        {
            // The input check runs first, so a component that is both an input and a layout is
            // collected without its children being searched.
            if (component instanceof SFInputComponent)
            {
                inputComponents.add((SFInputComponent)component);
            }
            else if (component instanceof SFLayoutComponent)
            {
                inputComponents.addAll(getInputComponents(((SFLayoutComponent)component).getComponents()));
            }
        }

        return inputComponents;
    }

    private static List<ComponentVO> getComponentVOs(int secureFormId, List<SFAbstractComponent> components, boolean onlyInputs, boolean repeatingElements)
    {
        return getComponentVOs(secureFormId, components, onlyInputs, repeatingElements, null);
    }

    /**
     * inputParentIndex tags each record built at this level with the position of the repeating
     * group entry it belongs to; it stays null at the top level and inside non-repeatable groups.
     */
    private static List<ComponentVO> getComponentVOs(int secureFormId, List<SFAbstractComponent> components, boolean onlyInputs, boolean repeatingElements, Integer inputParentIndex)
    {
        List<ComponentVO> componentVOs = new ArrayList<ComponentVO>();

        // i is the position among siblings in this list and restarts at 0 in every recursive call.
        int i = 0;
        for (SFAbstractComponent component : components)
        {
            ComponentVO componentVO = new ComponentVO();
            componentVO.setInputParentIndex(inputParentIndex);
            componentVO.setComponentId(component.getId());
            componentVO.setIndex(i++);

            // Top-level components keep a null parent ID, which getComponentsAsMap later turns
            // into the "NULL" key.
            if (component.getParent() != null)
            {
                componentVO.setParentId(component.getParent().getId());
                // The great-grandparent is checked because an input placed in a group sits in a
                // column inside a row inside the group (input, column, row, group); when that
                // ancestor is an input component its ID is recorded as the input parent.
                if (component.getParent().getParent() != null && component.getParent().getParent().getParent() instanceof SFInputComponent)
                {
                    componentVO.setInputParentId(component.getParent().getParent().getParent().getId());
                }
            }
            componentVO.setSecureFormId(secureFormId);
            componentVO.setType(component.getType());
            componentVO.setNewComp(component.isNewComp());
            componentVO.setSettings(getPropertiesAsMap(component.getSettings()));

            // Repeatable inputs store their repeat values together with the repeating flag; other
            // inputs store their current values as strings. Non-input components carry no values.
            if (component instanceof SFInputComponent)
            {
                if (((SFInputComponent)component).getRepeatable())
                {
                    componentVO.setRepeating(((SFInputComponent)component).getRepeatable());
                    componentVO.setValues(((SFInputComponent)component).getRepeatValues());
                }
                else
                {
                    componentVO.setValues(((SFInputComponent)component).getValuesAsString());
                }
            }

            // The record's type, not the object's class, decides whether options and parameters
            // are copied, so the casts depend on the type matching the component's class.
            if (componentVO.getType().isOptionsComponent())
            {
                componentVO.setOptions(((OptionsComponent)component).getOptions());
                componentVO.setSelectedOptions(((OptionsComponent)component).getSelectedOptions());
            }

            if (componentVO.getType().isParamsComponent())
            {
                componentVO.setParameters(((ParametersComponent)component).getParameters());
            }

            // The record is built for every component but added only when it passes the filter;
            // the recursion below runs either way so nested inputs still appear.
            if (onlyInputs)
            {
                if (component instanceof SFInputComponent)
                {
                    componentVOs.add(componentVO);
                }
            }
            else
            {
                componentVOs.add(componentVO);
            }

            // Children are emitted right after their parent, giving a pre-order list; a layout's
            // children inherit the current inputParentIndex.
            if (component instanceof SFLayoutComponent)
            {
                componentVOs.addAll(getComponentVOs(secureFormId, ((SFLayoutComponent)component).getComponents(), onlyInputs, repeatingElements, inputParentIndex));
            }

            if (component instanceof SFComponentGroup)
            {
                List<SFInputComponent> children = getInputComponents(((SFComponentGroup)component).getComponents());
                // For a repeatable group with N value maps, the group's record appears N times:
                // the first pass reuses the record already built, and later passes add clones. The
                // first record may already be in the list, so setting its group index changes the
                // listed object. Example: two entries give group records with componentGroupIndex
                // 0 and 1, each followed by child records tagged inputParentIndex 0 and 1.
                if (((SFComponentGroup)component).getRepeatable())
                {
                    List<Map<String, Object>> componentGroupVals = ((SFComponentGroup)component).getChildrenValues();
                    if (componentGroupVals != null)
                    {
                        for (int childIndex = 0; childIndex < componentGroupVals.size(); childIndex++)
                        {
                            if (childIndex != 0)
                            {
                                componentVO = componentVO.clone();
                                componentVOs.add(componentVO);
                            }
                            componentVO.setComponentGroupIndex(childIndex);
                            // Before each pass the group's input children are loaded with that
                            // entry's values, so the recursive walk captures entry childIndex; the
                            // live children keep the last entry's values afterwards.
                            setComponentValues(componentGroupVals.get(childIndex), children);
                            componentVOs.addAll(getComponentVOs(secureFormId, ((SFComponentGroup)component).getComponents(), onlyInputs, repeatingElements, childIndex));
                        }
                    }
                    else
                    {
                        // A repeatable group with no stored values gets a single pass with index 0
                        // and no values loaded into its children.
                        componentVOs.addAll(getComponentVOs(secureFormId, ((SFComponentGroup)component).getComponents(), onlyInputs, repeatingElements, 0));
                    }
                }
                else
                {
                    // Non-repeatable groups pass null, so their children carry no entry index.
                    componentVOs.addAll(getComponentVOs(secureFormId, ((SFComponentGroup)component).getComponents(), onlyInputs, repeatingElements, null));
                }
            }
        }

        return componentVOs;
    }

    /**
     * Set components based on matching key found in given map of input request parameters.
     */
    private static void setComponentValues(Map<String, Object> values, List<SFInputComponent> inputComponents)
    {
        // For each input, defaults are restored first, then the value is looked up by variable
        // name. A missing or null entry, a value of the wrong type or an empty string falls back
        // to the component's defaults from getDefaultValues.
        String[] currentValues;
        for (SFInputComponent inputComp : inputComponents)
        {
            inputComp.resetDefaults();
            currentValues = null;

            // Exactly one of this block and the next applies, since they test the same condition
            // with opposite results.
            if (values == null || values.get(inputComp.getVariableName()) == null)
            {
                // Set defaults
                currentValues = getDefaultValues(inputComp);
            }
            if (values != null && values.get(inputComp.getVariableName()) != null)
            {
                // A nested group's entry may be a list of maps, one per repeat, or a single map.
                // For a list, each map is applied in turn to the same child components, so the
                // children end with the last map's values while the group keeps the full list.
                // currentValues stays null in this branch, so the group itself gets no values from
                // the final block.
                if (inputComp instanceof SFComponentGroup)
                {
                    Object objVal = values.get(inputComp.getVariableName());
                    if (objVal instanceof List)
                    {
                        List<Map<String, Object>> children = (List)objVal;
                        ((SFComponentGroup)inputComp).setChildrenValues(children);

                        for (Map<String, Object> singleVals : children)
                        {
                            setComponentValues(singleVals, getInputComponents(((SFComponentGroup)inputComp).getComponents()));
                        }
                    }
                    else
                    {
                        setComponentValues((Map<String, Object>)objVal, getInputComponents(((SFComponentGroup)inputComp).getComponents()));
                    }
                }
                else
                {
                    // getInputValue reports a wrongly typed value as RestException; catching it
                    // here leaves currentValues null, so such a value is treated as missing and
                    // replaced by defaults below.
                    try
                    {
                        currentValues = getInputValue(values, inputComp);
                    }
                    catch(RestException e)
                    {
                    }

                    // Multi-checkbox values are applied as selected options.
                    if (currentValues != null)
                    {
                        // Multi-checkboxes take values as selected options rather than stored
                        // strings, which is why the final block skips them.
                        if (inputComp instanceof SFMultiCheckbox)
                        {
                            setMultiCheckBoxValues(inputComp, currentValues);
                        }
                    }
                    if (currentValues == null)
                    {
                        // Set defaults
                        currentValues = getDefaultValues(inputComp);
                    }
                }
            }

            // Repeatable inputs receive the whole array as repeat values; others receive it
            // through setValuesAsString.
            if (!(inputComp instanceof SFMultiCheckbox) && currentValues != null)
            {
                if (inputComp.getRepeatable())
                {
                    inputComp.setRepeatValues(currentValues);
                }
                else
                {
                    inputComp.setValuesAsString(currentValues);
                }
            }
        }
    }

    /**
     * OPTIONS properties are left out because options travel in the record's own options list; for
     * a duplicate key the later property's value wins.
     */
    private static Map<String, String> getPropertiesAsMap(Collection<SFComponentProperty> properties)
    {
        Map<String, String> settings = new HashMap<String, String>();
        for (SFComponentProperty prop : properties)
        {
            if (prop.getPropertyType() != SFPropertyType.OPTIONS)
            {
                settings.put(prop.getKey(), prop.getStringValue());
            }
        }

        return settings;
    }

    /**
     * Get list of SFAbstractComponents based on given VO list.
     *
     * @param componentVOs List of component VOs
     * @param expandResources True if stored values should be applied to input components, otherwise defaults are reset.
     * @param setFormattedDefaults True if formatted defaults should be used when resetting defaults.
     * @return List of SFAbstractComponents based on given VO list.
     */
    public static List<SFAbstractComponent> getVOsAsComponents(List<ComponentVO> componentVOs, SecureFormVO secureFormVO, boolean expandResources, boolean setFormattedDefaults, Locale locale)
    {
        // Passes expandSettings as false, so the null error list is never written to.
        return getVOsAsComponents(componentVOs, secureFormVO, expandResources, setFormattedDefaults, false, null, locale);
    }

    /**
     * Get list of SFAbstractComponents based on given VO list.
     *
     * @param componentVOs List of component VOs
     * @param expandResources True if stored values should be applied to input components, otherwise defaults are reset.
     * @param context Supplies formatted defaults, expansion, error list and locale settings.
     * @return List of SFAbstractComponents based on given VO list.
     */
    public static List<SFAbstractComponent> getVOsAsComponents(List<ComponentVO> componentVOs, SecureFormVO secureFormVO, boolean expandResources, SecureFormContext context)
    {
        // Takes the formatted-defaults flag, the expansion flag, the error list and the locale
        // from the context.
        return getVOsAsComponents(componentVOs, secureFormVO, expandResources, context.isFormattedDefaults(), context.isExpandSettings(), context.getComponentErrors(), context.getLocale());
    }

    /**
     * Get list of SFAbstractComponents based on given VO list.
     *
     * @param componentVOs List of component VOs
     * @param withValues True if stored values should be applied to input components, otherwise defaults are reset.
     * @param expandSettings True if components should be expanded, including database query options.
     * @return List of SFAbstractComponents based on given VO list.
     */
    public static List<SFAbstractComponent> getVOsAsComponents(List<ComponentVO> componentVOs, SecureFormVO secureFormVO, boolean withValues, boolean formattedDefaults, boolean expandSettings, List<Exception> errors, Locale locale)
    {
        // An input that CollectionsUtilities.isEmpty reports as empty gives a new empty list
        // without building the parent map.
        if (CollectionsUtilities.isEmpty(componentVOs))
        {
            return new ArrayList<SFAbstractComponent>();
        }

        // Each parent's list keeps the input order, so sibling order in the rebuilt tree follows
        // the order of the records given. At least one record without a parent ID is needed, since
        // the top-level list under "NULL" is iterated directly.
        Map<String, List<ComponentVO>> componentVOsByParent = getComponentsAsMap(componentVOs);
        List<ComponentVO> baseComponents = componentVOsByParent.get("NULL");

        // Loop through first level components and then search for components with
        // matching parent component ID from parent->child mapped to nested child component
        // within parent
        List<SFAbstractComponent> components = new ArrayList<SFAbstractComponent>();
        for (ComponentVO vo : baseComponents)
        {
            components.add(getVOAsComponent(null, secureFormVO, vo, componentVOsByParent, withValues, formattedDefaults, expandSettings, errors, locale));
        }

        return components;
    }

    /**
     * Map componentVOs as listed by parent id for later search by parent ID.
     */
    private static Map<String, List<ComponentVO>> getComponentsAsMap(List<ComponentVO> componentVOs)
    {
        // Records with no parent ID are grouped under the key "NULL" because the map is keyed by
        // parent ID strings.
        Map<String, List<ComponentVO>> componentVOsByParent = new HashMap<String, List<ComponentVO>>();
        List<ComponentVO> subList;

        for (ComponentVO vo : componentVOs)
        {
            String parentId = vo.getParentId();
            if (parentId == null)
            {
                parentId = "NULL";
            }

            subList = componentVOsByParent.get(parentId);
            if (subList == null)
            {
                subList = new ArrayList<ComponentVO>();
                componentVOsByParent.put(parentId, subList);
            }
            subList.add(vo);
        }

        return componentVOsByParent;
    }

    /**
     * Get the given VO as component, recursively adding its children found in the parent-key map.
     */
    private static SFAbstractComponent getVOAsComponent(SFAbstractComponent parent, SecureFormVO secureFormVO, ComponentVO componentVO,
            Map<String, List<ComponentVO>> componentVOsByParent, boolean expandResources, boolean setFormattedDefaults, boolean expandSettings, List<Exception> errors, Locale locale)
    {
        // The component is created and configured before its children are attached, so each child
        // is constructed with a reference to a parent whose child list is still being filled.
        SFAbstractComponent component = convertVOToComponent(parent, componentVO, secureFormVO, expandResources, setFormattedDefaults, expandSettings, errors, locale);

        // Loop through component children and use key map to find direct children parents.
        // Then create component children layoutComponent and add
        if (component instanceof SFLayoutComponent)
        {
            // Layout children are found by this record's component ID; the lookup result is
            // iterated directly, so each layout record is expected to have child records.
            List<ComponentVO> componentChildren = componentVOsByParent.get(componentVO.getComponentId());
            SFLayoutComponent layout = (SFLayoutComponent)component;

            for (ComponentVO child : componentChildren)
            {
                layout.addComponent(getVOAsComponent(layout, secureFormVO, child, componentVOsByParent, expandResources, setFormattedDefaults, expandSettings, errors, locale));
            }
        }

        // Group children are attached only when some records name the group as their parent.
        if (component instanceof SFComponentGroup)
        {
            List<ComponentVO> componentChildren = componentVOsByParent.get(componentVO.getComponentId());
            if (componentChildren != null)
            {
                SFComponentGroup componentGroup = (SFComponentGroup)component;
                for (ComponentVO child : componentChildren)
                {
                    componentGroup.addComponent(getVOAsComponent(componentGroup, secureFormVO, child, componentVOsByParent, expandResources, setFormattedDefaults, expandSettings, errors, locale));
                }
            }
        }

        // A hidden field hides its column and that column's row, relying on the input, column, row
        // nesting; the field therefore needs both a parent and a grandparent.
        if (component instanceof SFHiddenField)
        {
            component.getParent().setHidden(true);
            component.getParent().getParent().setHidden(true);
        }

        return component;
    }

    /**
     * Converts a componentVO into a utility SF component.
     */
    private static SFAbstractComponent convertVOToComponent(SFAbstractComponent parent, ComponentVO componentVO, SecureFormVO secureFormVO, boolean expandResources, boolean setFormattedDefaults, boolean expandSettings,
            List<Exception> errors, Locale locale)
    {
        // The component is created with its constructor defaults, then the record's settings are
        // applied and the stored ID replaces any ID set so far. Options and parameters are copied
        // according to the record's type.
        SFAbstractComponent component = createComponent(componentVO.getType(), parent, secureFormVO, locale);
        component.applySettings(componentVO.getSettings());
        component.setId(componentVO.getComponentId());

        if (componentVO.getType().isOptionsComponent())
        {
            ((OptionsComponent)component).setOptions(componentVO.getOptions());
        }

        if (componentVO.getType().isParamsComponent())
        {
            ((ParametersComponent)component).setParameters(componentVO.getParameters());
        }

        // With expandResources true, only a non-empty stored value array replaces the component's
        // values; a null or empty array leaves the values from construction and settings. With it
        // false, stored values are ignored and defaults are reset, plain or formatted.
        if (component instanceof SFInputComponent)
        {
            if (expandResources)
            {
                if (componentVO.getValues() != null && componentVO.getValues().length != 0)
                {
                    ((SFInputComponent)component).setValuesAsString(componentVO.getValues());
                }
            }
            else
            {
                if (!setFormattedDefaults)
                {
                    ((SFInputComponent)component).resetDefaults();
                }
                else
                {
                    ((SFInputComponent)component).resetFormattedDefaults();
                }
            }
        }

        // Expansion is optional because it evaluates expressions and, for database-sourced
        // dropdowns, opens a database connection.
        if (expandSettings)
        {
            component = expandComponent(component, errors, secureFormVO);
        }

        return component;
    }

    /**
     * Expands a component with settings marked as needing expansion.
     */
    private static SFAbstractComponent expandComponent(SFAbstractComponent component, List<Exception> errors, SecureFormVO secureFormVO)
    {
        // Expressions are evaluated against the form's variable container first; if evaluation
        // fails, the error is recorded and the component is returned without the database step, so
        // a dropdown keeps the options copied from its record.
        try
        {
            FormExpressionEvaluator.evaluate(component, secureFormVO.getVariableContainer());
        }
        catch(ExpressionException e)
        {
            errors.add(e);
            return component;
        }

        // Only dropdowns whose options-source setting equals the DATABASE code get their options
        // replaced by the query result. The EDITABLE setting is passed as value-as-label, so an
        // editable dropdown uses each value as its label. The resource setting must hold an
        // integer ID, since Integer.parseInt throws NumberFormatException otherwise.
        if (component instanceof SFDropdown)
        {
            SFResourceProperty resourceProp = (SFResourceProperty)component.getSetting(SFPropertyKey.RESOURCE.getKey());
            SFDropdownProperty optionsSourceProp = (SFDropdownProperty)component.getSetting(SFPropertyKey.OPTIONS_SOURCE.getKey());
            SFQueryProperty sqlQueryProp = (SFQueryProperty)component.getSetting(SFPropertyKey.SQL_AREA.getKey());
            boolean valueAsLabel = ((SFBooleanProperty)component.getSetting(SFPropertyKey.EDITABLE.getKey())).getValue();
            String sqlQuery = sqlQueryProp.getValue();

            if (optionsSourceProp.getStringValue().equals(OptionSourceType.DATABASE.getCode()))
            {
                List<ValueOption> options = getOptionsFromQuery(sqlQuery, Integer.parseInt(resourceProp.getValue()), valueAsLabel, errors, (SFDropdown)component);
                ((SFDropdown)component).setOptions(options);
            }
        }

        return component;
    }

    /**
     * Reset defaults for all SF components.
     */
    public static void resetDefaults(SecureFormVO secureFormVO)
    {
        for (SFAbstractComponent component : secureFormVO.getComponents())
        {
            resetDefaults(component);
        }
    }

    private static void resetDefaults(SFAbstractComponent component)
    {
        if (component instanceof SFLayoutComponent)
        {
            for (SFAbstractComponent child : ((SFLayoutComponent)component).getComponents())
            {
                resetDefaults(child);
            }
        }
        else if (component instanceof SFInputComponent)
        {
            ((SFInputComponent)component).resetDefaults();
        }
    }

    /**
     * Recalculates ID for all components in given SF based on the SF ID and component sequence.
     */
    public static void updateFormComponentIds(SecureFormVO secureFormVO)
    {
        for (SFAbstractComponent component : secureFormVO.getComponents())
        {
            updateComponentId(component, secureFormVO);
        }
    }

    /**
     * Recursive method for updating component ID.
     */
    private static void updateComponentId(SFAbstractComponent component, SecureFormVO secureFormVO)
    {
        component.setId(nextComponentId(secureFormVO));

        if (component.getType().isLayout())
        {
            for (SFAbstractComponent child : ((SFLayoutComponent)component).getComponents())
            {
                updateComponentId(child, secureFormVO);
            }
        }
        if (component instanceof SFComponentGroup)
        {
            for (SFAbstractComponent child : ((SFComponentGroup)component).getComponents())
            {
                updateComponentId(child, secureFormVO);
            }
        }
    }

    /**
     * Sets all components as new.
     */
    public static void updateComponentAsNew(SecureFormVO secureFormVO)
    {
        for (SFAbstractComponent component : secureFormVO.getComponents())
        {
            updateComponentAsNew(component, secureFormVO);
        }
    }

    /**
     * Recursive method for updating component as new.
     */
    private static void updateComponentAsNew(SFAbstractComponent component, SecureFormVO secureFormVO)
    {
        component.setNewComp(true);

        if (component.getType().isLayout())
        {
            for (SFAbstractComponent child : ((SFLayoutComponent)component).getComponents())
            {
                updateComponentAsNew(child, secureFormVO);
            }
        }
        if (component instanceof SFComponentGroup)
        {
            for (SFAbstractComponent child : ((SFComponentGroup)component).getComponents())
            {
                updateComponentAsNew(child, secureFormVO);
            }
        }
    }

    /**
     * Retrieve list of value options from the given database resource based on given SQL query.
     */
    private static List<ValueOption> getOptionsFromQuery(String sqlQuery, int resourceId, boolean valueAsLabel, List<Exception> errors, SFDropdown currentDropDown)
    {
        // Failures are added to errors and the options read before the failure are returned; with
        // no failure the list holds one option per result row.
        List<ValueOption> options = new ArrayList<ValueOption>();
        ResourceVO resourceVO = new ResourceVO();
        Connection conn = null;
        PreparedStatement ps = null;
        SystemSession session = new SystemSession();

        List<Object> params = new ArrayList<Object>();
        // Parameter values are evaluated before the connection is opened and bound by position in
        // the dropdown's parameter order, so the n-th parameter fills the n-th placeholder in the
        // query.
        for (SFQueryParameter parameter : currentDropDown.getParameters())
        {
            params.add(parameter.getEvalValue());
        }

        try
        {
            // The resource is loaded through a new system session, and its resource object must be
            // a DatabaseResource for the cast below to succeed.
            resourceVO.setId(resourceId);
            resourceVO = ResourceAPI.getDetails(session, resourceVO);
            resourceVO.setResourceObject(ResourceAPI.getResourceObject(session, resourceVO));
            DatabaseResource db = (DatabaseResource)resourceVO.getResourceObject();
            // A password whose encrypted flag is missing, or read as false by
            // StringUtilities.parseBoolean, is used as stored.
            String passwordString = db.getPassword();
            // Only decrypt password if it is encrypted.
            if (passwordString != null && db.getPasswordIsEncrypted() != null && StringUtilities.parseBoolean(db.getPasswordIsEncrypted()))
            {
                passwordString = EncryptionTool.decryptPassword(passwordString);
            }

            // The connection is marked read-only after it is opened; the query text is used
            // exactly as stored in the component's SQL setting and only parameter values are
            // bound.
            conn = DriverManagerPlus.getConnection(db.getDriver(), db.getUrl(), db.getUser(), passwordString);
            conn.setReadOnly(true);

            ps = conn.prepareStatement(sqlQuery);

            int index = 0;
            for (Object value : params)
            {
                index++;
                ps.setObject(index, value);
            }
            ResultSet rs = ps.executeQuery();

            boolean valueExists = false;
            boolean labelExists = false;
            boolean descriptionExists = false;

            // Check metadata to determine what data is included in query
            ResultSetMetaData metadata = rs.getMetaData();
            // Column labels, so aliases count, are matched case-insensitively against the VALUE,
            // LABEL and DESCRIPTION codes; any other column is ignored.
            for (int i = 1; i <= metadata.getColumnCount(); i++)
            {
                String columnName = metadata.getColumnLabel(i);
                if (columnName.equalsIgnoreCase(ResultSetColumnName.VALUE.getCode()))
                {
                    valueExists = true;
                }
                else if (columnName.equalsIgnoreCase(ResultSetColumnName.LABEL.getCode()))
                {
                    labelExists = true;
                }
                else if (columnName.equalsIgnoreCase(ResultSetColumnName.DESCRIPTION.getCode()))
                {
                    descriptionExists = true;
                }
            }

            // A missing VALUE column is raised as SQLException so it reaches the same catch and
            // ends up in errors, leaving the option list empty.
            if (valueExists == false)
            {
                throw new SQLException("Results set does not contain " + ResultSetColumnName.VALUE.getCode() + ".");
            }

            // Loop through next b/c VALUE must be defined.
            while (rs.next())
            {
                ValueOption option = new ValueOption();

                if (valueExists)
                {
                    // Columns are read by name; a null becomes the empty string and text is cut to
                    // 256 characters for values, 100 for labels and 512 for descriptions. A
                    // 300-character value keeps its first 256 characters.
                    String value = rs.getString(ResultSetColumnName.VALUE.getCode());
                    if (value == null)
                    {
                        value = "";
                    }
                    value = value.substring(0, Math.min(value.length(), 256));
                    option.setValue(value);
                    if (valueAsLabel)
                    {
                        option.setLabel(value);
                    }
                }
                // When values double as labels, a LABEL column is ignored even if present; with no
                // LABEL column and valueAsLabel false, options get no label.
                if (labelExists && !valueAsLabel)
                {
                    String label = rs.getString(ResultSetColumnName.LABEL.getCode());
                    if (label == null)
                    {
                        label = "";
                    }
                    label = label.substring(0, Math.min(label.length(), 100));
                    option.setLabel(label);
                }
                if (descriptionExists)
                {
                    String description = rs.getString(ResultSetColumnName.DESCRIPTION.getCode());
                    if (description == null)
                    {
                        description = "";
                    }
                    description = description.substring(0, Math.min(description.length(), 512));
                    option.setDescription(description);
                }

                options.add(option);
            }
        }
        catch(SQLException | ClassNotFoundException | DAOException | CryptoException e)
        {
            // Only these checked exceptions are collected; runtime exceptions such as a failed
            // cast or parse propagate to the caller after the finally block runs.
            errors.add(e);
        }
        finally
        {
            // Closing is best-effort and any Throwable is swallowed; under JDBC, closing the
            // statement also closes its current result set.
            try
            {
                if (ps != null)
                {
                    ps.close();
                }
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (Throwable ignore)
            {
            }
        }

        return options;
    }


    /**
     * Returns components settings default value based on type. If no default specified returns null.
     */
    public static String[] getDefaultValues(SFInputComponent component)
    {
        // Types are checked in a fixed order and the first match wins. Text field, dropdown, text
        // area and hidden field yield null when their default is empty, and the dropdown uses its
        // formatted default. Checkbox, number and radio button get a one-element array with no
        // emptiness check; the checkbox default is normalised through Boolean.valueOf to "true" or
        // "false". A multi-checkbox returns its own default array, and any other type returns
        // null.
        String[] defaultValues = null;
        if (component instanceof SFTextField && !StringUtilities.isEmpty(((SFTextField)component).getDefaultValue()))
        {
            defaultValues = new String[] {((SFTextField)component).getDefaultValue()};
        }
        else if (component instanceof SFDropdown && !StringUtilities.isEmpty(((SFDropdown)component).getFormattedDefaultValue()))
        {
            defaultValues = new String[] {((SFDropdown)component).getFormattedDefaultValue()};
        }
        else if (component instanceof SFCheckbox)
        {
            defaultValues = new String[] {(Boolean.valueOf(((SFCheckbox)component).getDefaultValue()).toString())};
        }
        else if (component instanceof SFTextArea && !StringUtilities.isEmpty(((SFTextArea)component).getDefaultValue()))
        {
            defaultValues = new String[] {((SFTextArea)component).getDefaultValue()};
        }
        else if (component instanceof SFNumber)
        {
            defaultValues = new String[] {String.valueOf(((SFNumber)component).getDefaultValue())};
        }
        else if (component instanceof SFMultiCheckbox)
        {
            defaultValues = ((SFMultiCheckbox)component).getDefaultValues();
        }
        else if (component instanceof SFRadioButton)
        {
            defaultValues = new String[] {((SFRadioButton)component).getDefaultValue()};
        }
        else if (component instanceof SFHiddenField && !StringUtilities.isEmpty(((SFHiddenField)component).getDefaultValue()))
        {
            defaultValues = new String[] {((SFHiddenField)component).getDefaultValue()};
        }
        return defaultValues;
    }


    /**
     * Reads the request entry named by the component's variable name and returns it as a string
     * array, or null when nothing usable is present.
     */
    public static String[] getInputValue(Map<String, Object> parameters, SFInputComponent comp) throws RestException
    {
        try{
            // Multi-checkbox: a non-empty string becomes a one-element array, a list becomes an
            // array in list order, and any other value, or none, gives null.
            if (comp instanceof SFMultiCheckbox)
            {
                Object obj = parameters.get(comp.getVariableName());
                if (obj instanceof String)
                {
                    String val = (String)parameters.get(comp.getVariableName());
                    if (!StringUtilities.isEmpty(val))
                    {
                        String[] vals = {val};
                        return vals;
                    }
                }
                else if (obj instanceof List)
                {
                    List<String> vals = (List)parameters.get(comp.getVariableName());
                    return vals.toArray(new String[vals.size()]);
                }
                return null;
            }
            else
            {
                // Other components: a list is copied element by element into a String array, and
                // anything else is treated as a single string.
                Object val = parameters.get(comp.getVariableName());

                if(val instanceof List)
                {

                    String[] valsArray = Arrays.stream(((List)val).toArray()).toArray(String[]::new);
                    return valsArray;
                }
                else
                {
                    // A missing key gives a null String here; a value that is neither a list nor a
                    // string, such as a number or a map, throws ClassCastException, which is
                    // handled below.
                    String valStr = (String)val;
                    if (StringUtilities.isEmpty(valStr))
                    {
                        return null;
                    }
                    else
                    {
                        String[] vals = {valStr};
                        return vals;
                    }
                }
            }
        }
        catch(ClassCastException e){
            // The wrong-type case becomes a RestException with HTTP 400, the invalid.type message
            // with the variable name filled in and the INVALID_ARGUMENT code.
            String errMsg = MessageFormat.format(RESTMessages.getString("invalid.type"), comp.getVariableName());
            throw new RestException(HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_ARGUMENT.name());
        }
    }


    /**
     * Selection follows the option list's order, not the order of vals, and values matching no
     * option are dropped. An option is added once for every matching value, so a repeated value
     * adds it twice. Example: options a, b, c with vals {c, a} select [a, c]. An empty option list
     * leaves an empty selection.
     */
    public static void setMultiCheckBoxValues(SFInputComponent comp, String[] vals)
    {
        // Mark the current options matching the given values as selected
        List<ValueOption> selectedOptions = new ArrayList<ValueOption>();

        List optionList = ((SFMultiCheckbox)comp).getOptions();
        if (!optionList.isEmpty())
        {
            for (ValueOption option : ((SFMultiCheckbox)comp).getOptions())
            {
                for (int i = 0; i < vals.length; i++)
                {
                    if (option.getValue().equals(vals[i]))
                    {
                        selectedOptions.add(option);
                    }
                }
            }
        }

        ((SFMultiCheckbox)comp).setSelectedOptions(selectedOptions);
    }

    /**
     * Validates that the request value falls within the min,max allowed, match an available option(s), or length.
     */
    public static ValidateRestSecureFormPayload validateSecureFormComponent(SFInputComponent comp, String[] vals)
    {
        // File uploads pass without any check.
        if (comp instanceof SFFileUpload)
        {
            return new ValidateRestSecureFormPayload(true);
        }

        // Count limits apply to repeatable inputs other than component groups: a null array counts
        // as 0, a maximum of 0 means no upper limit, and the maximum is checked before the
        // minimum. With max 3 and min 1, four values fail on the maximum and none fail on the
        // minimum.
        if (comp.getRepeatable() && !comp.getType().equals(SFComponentType.COMPONENT_GROUP))
        {
            int valCount = vals == null ? 0 : vals.length;
            int maxAllowed = comp.getMaxAllowed();
            int minAllowed = comp.getMinAllowed();
            if(maxAllowed != 0 && valCount > maxAllowed)
            {
                String errMsg = MessageFormat.format(RESTMessages.getString("invalid.repeatable.max"), comp.getVariableName(), String.valueOf(maxAllowed));
                return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_ARGUMENT_LENGTH);
            }
            if(valCount < minAllowed)
            {
                String errMsg = MessageFormat.format(RESTMessages.getString("invalid.repeatable.min"), comp.getVariableName(), String.valueOf(minAllowed));
                return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_ARGUMENT_LENGTH);
            }
        }

        // Per-type rules follow, chosen by the first matching class in this order; a type with no
        // rule passes.
        if (comp instanceof SFTextField)
        {
            return validateTextField(comp, vals);
        }
        else if (comp instanceof SFTextArea)
        {
            return validateTextArea(comp, vals);
        }
        else if (comp instanceof SFNumber)
        {
            return validateNumber(comp, vals);
        }
        else if (comp instanceof SFCheckbox)
        {
            return validateCheckbox(comp, vals);
        }
        else if (comp instanceof SFDropdown)
        {
            return validateDropdown(comp, vals);
        }
        else if (comp instanceof SFRadioButton)
        {
            return validateRadioButton(comp, vals);
        }
        else if (comp instanceof SFMultiCheckbox)
        {
            return validateMultiCheckbox(comp, vals);
        }
        else if (comp instanceof SFHiddenField)
        {
            return validateHidden(comp, vals);
        }
        else if (comp instanceof SFDate)
        {
            return validateDate(comp, vals);
        }
        else
        {
            return new ValidateRestSecureFormPayload(true);
        }
    }

    /**
     * A required component needs at least one value, and every given value must match an option
     * value exactly. With an empty option list no value is compared, so any values pass.
     */
    public static ValidateRestSecureFormPayload validateMultiCheckbox(SFInputComponent comp, String[] vals)
    {
        if (((SFMultiCheckbox)comp).isRequired() && (vals == null || vals.length == 0))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        boolean isValid = true;

        // An empty value is valid when the component is not required
        if (((SFMultiCheckbox)comp).isRequired() == false && (vals == null || vals.length == 0 || StringUtilities.isEmpty(vals[0])))
        {
            isValid = true;
        }
        List<ValueOption> options = ((SFMultiCheckbox)comp).getOptions();
        if (!options.isEmpty() && vals != null && vals.length > 0)
        {
            for (String val : vals)
            {
                if (isAllowedOption(options, val) == false)
                {
                    isValid = false;
                    break;
                }
            }
        }

        // The rejected input is listed in readable form: vals {x, y, z} give "x, y and z.", {x, y}
        // give "x and y.", and a single value gets no trailing period. The allowed options are
        // listed through getValueOptionsAsString.
        if (!isValid)
        {
            StringBuilder selectedVals = null;
            if(vals != null && vals.length > 0)
            {
                selectedVals = new StringBuilder();
                for(int i = 0; i < vals.length; i++)
                {
                    selectedVals.append(vals[i]);
                    if(i == vals.length - 1)
                    {
                        if(vals.length > 1)
                        {
                            selectedVals.append(".");
                        }
                    }
                    else if(i == vals.length - 2)
                    {
                        selectedVals.append(" and ");
                    }
                    else
                    {
                        selectedVals.append(", ");
                    }
                }
            }
            String errMsg = MessageFormat.format(RESTMessages.getString("invalid.option"), comp.getVariableName(), selectedVals.toString(), getValueOptionsAsString(options));
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_OPTION);
        }
        else
        {
            return  new ValidateRestSecureFormPayload(true);
        }
    }

    /**
     * The required check counts an empty first value as missing, and only the first value is held
     * to the 1000-character limit.
     */
    private static ValidateRestSecureFormPayload validateHidden(SFInputComponent comp, String[] vals)
    {
        if (comp.isRequired() && (vals == null || vals.length == 0 || StringUtilities.isEmpty(vals[0])))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        if (vals != null && vals[0].length() > 1000)
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("invalid.text.size"), comp.getVariableName(), "1000");
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_ARGUMENT_LENGTH);
        }

        return new ValidateRestSecureFormPayload(true);
    }

    /**
     * A required date needs a non-empty first value. Each given value must match four digits, a
     * hyphen, two digits, a hyphen and two digits, and then parse with the yyyy-MM-dd format; the
     * first failing value ends the check.
     */
    private static ValidateRestSecureFormPayload validateDate(SFInputComponent comp, String[] vals)
    {
        if (comp.isRequired() && (vals == null || vals.length == 0 || StringUtilities.isEmpty(vals[0])))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        if (vals != null)
        {
            for(String val : vals)
            {
                Pattern datePattern = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})");
                Matcher matcher = datePattern.matcher(val);
                if(!matcher.matches())
                {
                    String errMsg = MessageFormat.format(RESTMessages.getString("invalid.date.format"), comp.getVariableName());
                    return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try
                {
                    sdf.parse(val);
                }
                catch(Exception e)
                {
                    String errMsg = MessageFormat.format(RESTMessages.getString("invalid.date.format"), comp.getVariableName());
                    return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
                }
            }
        }

        return new ValidateRestSecureFormPayload(true);
    }

    private static ValidateRestSecureFormPayload validateRadioButton(SFInputComponent comp, String[] vals)
    {
        if (comp.isRequired() && (vals == null || vals.length == 0))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        // Missing values pass when the component is not required. Otherwise at least one given
        // value must match an option, and an empty option list gives a failure.
        boolean isValid = vals == null || vals.length == 0;
        // One matching value is enough, unlike the multi-checkbox rule where every value must
        // match.
        List<ValueOption> options = ((SFRadioButton)comp).getOptions();
        if (!options.isEmpty() && vals != null && vals.length > 0)
        {
            for (String val : vals)
            {
                if (isAllowedOption(options, val))
                {
                    isValid = true;
                    break;
                }
            }
        }

        // The message names only the first given value, even when several were sent.
        if (isValid == false)
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("invalid.option"), comp.getVariableName(), vals[0], getValueOptionsAsString(options));
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_OPTION);
        }
        else
        {
            return new ValidateRestSecureFormPayload(true);
        }
    }

    /**
     * Each value is checked on its own and the first failure returns. A non-editable dropdown
     * needs an exact match with an option value, so an empty option list rejects every value; the
     * message lists the formatted options, not the raw ones.
     */
    private static ValidateRestSecureFormPayload validateDropdown(SFInputComponent comp, String[] vals)
    {
        if (comp.isRequired() && (vals == null || vals.length == 0))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        if (vals != null)
        {
            for(String val : vals)
            {
                boolean isValid = false;
                if (((SFDropdown)comp).isEditable() == false)
                {
                    List<ValueOption> options = ((SFDropdown)comp).getOptions();
                    if (!options.isEmpty())
                    {
                        for (ValueOption option : options)
                        {
                            if (option.getValue().equals(val))
                            {
                                isValid = true;
                                break;
                            }
                        }
                    }
                }
                // Editable dropdown accepts any value; store it as the selected value
                else
                {
                    // Each accepted value replaces the selected value, so when several values are
                    // sent the last one remains selected.
                    isValid = true;
                    ValueOption option = new ValueOption();
                    option.setLabel(val);
                    option.setValue(val);
                    ((SFDropdown)comp).setValue(option);
                }

                if (isValid == false)
                {
                    String valuesAllowed = RESTMessages.getString("invalid.option");

                    List<ValueOption> options = ((SFDropdown)comp).getFormattedOptions();

                    String errMsg = MessageFormat.format(valuesAllowed, comp.getVariableName(), val, getValueOptionsAsString(options));
                    return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_OPTION);
                }
            }
        }

        return new ValidateRestSecureFormPayload(true);
    }

    /**
     * Only the first value is checked; a string for which StringUtilities.parseBoolean throws
     * IllegalArgumentException becomes an INVALID_OPTION result naming that value.
     */
    private static ValidateRestSecureFormPayload validateCheckbox(SFInputComponent comp, String[] vals)
    {
        if (comp.isRequired() && (vals == null || vals.length == 0))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        try{
            if (vals != null && vals.length > 0) StringUtilities.parseBoolean(vals[0]);
        }catch(IllegalArgumentException e){
            String errMsg = MessageFormat.format(RESTMessages.getString("invalid.checkbox.option"), comp.getVariableName(), vals[0]);
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_OPTION);
        }

        return new ValidateRestSecureFormPayload(true);
    }

    /**
     * Each value must parse as an int and lie in the inclusive range from min to max. With range 1
     * to 10, "11" fails with INVALID_ARGUMENT, and "1.5" or a number beyond int range fails to
     * parse with PARSE_ERROR; both messages include the range.
     */
    private static ValidateRestSecureFormPayload validateNumber(SFInputComponent comp, String[] vals)
    {
        if (comp.isRequired() && (vals == null || vals.length == 0))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        for(String val : vals == null ? new String[0] : vals)
        {
            int number = 0;
            try
            {
                number = Integer.parseInt(val);
            }
            catch(NumberFormatException e)
            {
                String errMsg = MessageFormat.format(RESTMessages.getString("invalid.number"), comp.getVariableName(), val, ((SFNumber)comp).getMinValue(), ((SFNumber)comp).getMaxValue());
                return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARSE_ERROR);
            }
            if (number < ((SFNumber)comp).getMinValue() || number > ((SFNumber)comp).getMaxValue())
            {
               String errMsg = MessageFormat.format(RESTMessages.getString("invalid.number"), comp.getVariableName(), val, ((SFNumber)comp).getMinValue(), ((SFNumber)comp).getMaxValue());
               return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_ARGUMENT);
            }
        }

        return new ValidateRestSecureFormPayload(true);
    }

    /**
     * The required check counts an empty first value as missing; every given value is then
     * compared with the component's configured maximum length.
     */
    private static ValidateRestSecureFormPayload validateTextArea(SFInputComponent comp, String[] vals)
    {
        if (comp.isRequired() && (vals == null || vals.length == 0 || StringUtilities.isEmpty(vals[0])))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        // If provided validate based on max length
        if (vals != null)
        {
            for (String val : vals)
            {
                if ((val.length() > ((SFTextArea)comp).getMaxLength()))
                {
                    String errMsg = MessageFormat.format(RESTMessages.getString("invalid.text.size"), comp.getVariableName(), ((SFTextArea)comp).getMaxLength());
                    return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_ARGUMENT_LENGTH);
                }
            }
        }

        return new ValidateRestSecureFormPayload(true);
    }

    /**
     * Unlike the text area, the text field uses a fixed limit of 1000 characters for each value
     * rather than a configured one.
     */
    private static ValidateRestSecureFormPayload validateTextField(SFInputComponent comp, String[] vals)
    {
        if (comp.isRequired() && (vals == null || vals.length == 0 || StringUtilities.isEmpty(vals[0])))
        {
            String errMsg = MessageFormat.format(RESTMessages.getString("input.required.no.default"), comp.getVariableName());
            return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.PARAMETER_REQUIRED);
        }
        // If provided validate based on max length
        if (vals != null)
        {
            for(String val : vals)
            {
                if (val.length() > 1000)
                {
                    String errMsg = MessageFormat.format(RESTMessages.getString("invalid.text.size"), comp.getVariableName(), "1000");
                    return new ValidateRestSecureFormPayload(false, HttpURLConnection.HTTP_BAD_REQUEST, errMsg, RestErrorStatus.INVALID_ARGUMENT_LENGTH);
                }
            }
        }

        return new ValidateRestSecureFormPayload(true);
    }

    /**
     * Quotes each option value and joins them: options a, b, c give 'a', 'b' and 'c'. while a
     * single option gives 'a'. and an empty list gives an empty string.
     */
    private static String getValueOptionsAsString(List<ValueOption> options)
    {
        StringBuilder vals = new StringBuilder();
        for (int i = 0; i < options.size(); i++)
        {
            vals.append("'").append(options.get(i).getValue()).append("'");
            if (i == options.size() - 1)
            {
                vals.append(".");
            }
            else if (i == options.size() - 2)
            {
                vals.append(" and ");
            }
            else
            {
                vals.append(", ");
            }
        }
        return vals.toString();
    }

    /**
     * Exact, case-sensitive comparison of the given value with each option value; an empty list
     * returns false.
     */
    private static boolean isAllowedOption(List<ValueOption> options, String val)
    {
        for (ValueOption option : options)
        {
            if (option.getValue().equals(val))
            {
                return true;
            }
        }
        return false;
    }
}
