/*
 * Sets up the READ_EDI data mapper by building shared validators and editable properties in
 * initializeAttributes, then filling the menu, container, zone and template collections handed in
 * by the base class. The pieces are tied together by ids from EDIDataMapperTemplates: a template
 * or zone names its menu through setMenuId, and that menu is the MapMenu built with the same id.
 * The source side holds the EDI tree and its segments. The output side holds row sets of columns
 * and one variables table, whose rows carry a label and an output value expression.
 * loadNodeTemplates reuses the property fields, which stay null until initializeAttributes has
 * run.
 */
package com.evtenia.ga.ui.core.datamap;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.projects.map.ConnectionType;
import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.MappedComponent;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.projects.map.filters.MapLinkFilter;
import com.evtenia.ga.projects.map.filters.MapNodeFilter;
import com.evtenia.ga.projects.map.nodes.AbstractMapNode;
import com.evtenia.ga.projects.map.nodes.Category;
import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.projects.map.nodes.Point;
import com.evtenia.ga.projects.map.nodes.Table;
import com.evtenia.ga.projects.map.nodes.Tree;
import com.evtenia.ga.projects.map.nodes.properties.BooleanMapNodeProperty;
import com.evtenia.ga.projects.map.nodes.properties.ExpressionMapNodeProperty;
import com.evtenia.ga.projects.map.nodes.properties.StringMapNodeProperty;
import com.evtenia.ga.projects.map.validators.BuiltInMapValidator;
import com.evtenia.ga.projects.tasks.edi.EDIDataMapperTemplates;
import com.evtenia.ga.projects.tasks.edi.EDITaskMessages;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReadEDIMapConfiguration extends EDITaskMapConfiguration {

	/**
	 * One validator instance of each kind is shared by every property it is added to, so a change
	 * to one affects all of them.
	 */
	private BuiltInMapValidator uniqueValidator = null;
	private BuiltInMapValidator variableValidator = null;
	private BuiltInMapValidator unusedMappingValidator = null;
	/**
	 * The three string properties all edit the same "label" key and differ only in the caption
	 * shown and in the validators attached.
	 */
	private StringMapNodeProperty editableRowset = null;
	private StringMapNodeProperty editableRowsetColumnLabel = null;
	private StringMapNodeProperty editableVariableLabelColumn = null;
	private ExpressionMapNodeProperty editableOutputValue = null;
	
	public ReadEDIMapConfiguration(MappedComponent component,Locale locale) {
		super(MapperType.READ_EDI,component,locale);
	}

	@Override
	protected void initializeAttributes() {
		uniqueValidator = new BuiltInMapValidator("unique");
		variableValidator = new BuiltInMapValidator("variable");
		unusedMappingValidator = new BuiltInMapValidator("mappedValueInExpression");
		// Binds the mapped-value check to the "outputValue" key, the same key the expression
		// property edits.
		unusedMappingValidator.setKey("outputValue");
		// Row set names are checked by both the unique and the variable validator, column labels
		// only by unique, and variable names by both.
		editableRowset = new StringMapNodeProperty("label",getBundleString("label.rowsetName",locale));
		editableRowset.addValidator(uniqueValidator);
		editableRowset.addValidator(variableValidator);
		
		// Column labels use only the unique check, so a column name is not held to the variable
		// rule that row set and variable names must pass.
		editableRowsetColumnLabel = new StringMapNodeProperty("label",getBundleString("label.label",locale));
		editableRowsetColumnLabel.addValidator(uniqueValidator);

		editableVariableLabelColumn = new StringMapNodeProperty("label",getBundleString("label.variableName",locale));
		editableVariableLabelColumn.addValidator(uniqueValidator);
		editableVariableLabelColumn.addValidator(variableValidator);

		// A single expression property instance is attached to both the row set column template
		// and the variable template.
		editableOutputValue = new ExpressionMapNodeProperty("outputValue",getBundleString("label.value",locale));
		editableOutputValue.addValidator(unusedMappingValidator);
	}

	@Override
	protected void loadMenus(List<MapMenu> menus) {
		MapMenu tree = new MapMenu(EDIDataMapperTemplates.EDI_TREE.getId());
		tree.addMenuItem("ExpandContainer");
		tree.addMenuItem("CollapseContainer");
		menus.add(tree);

		MapMenu segment = new MapMenu(EDIDataMapperTemplates.EDI_SEGMENT.getId());
		// The edit item runs a client script on the clicked node and is shown under the
		// "data.repeating" condition, the same expression that controls whether the loopSegment
		// property is visible on the segment template.
		MapMenuItem edit = segment.addMenuItem("ExecuteScript");
		edit.setLabel(getBundleString("menuitem.edit",locale));
		edit.addData("script", "Utility.openEditNodeDialog(obj)");
		edit.setStateCondition(MapMenuState.SHOWN, "data.repeating");
		menus.add(segment);

		// The output zone uses this menu through setMenuId in loadZones, so right-clicking empty
		// output space offers to add a new row set.
		MapMenu zone = new MapMenu(EDIDataMapperTemplates.OUTPUT_ZONE.getId());
		MapMenuItem item = zone.addMenuItem("AddContainer");
		item.setLabel(getBundleString("label.addRowSet",locale));
		item.addData("templateId", EDIDataMapperTemplates.ROWSET.getId());
		menus.add(zone);
		
		MapMenu rowset = new MapMenu(EDIDataMapperTemplates.ROWSET.getId());
		rowset.addMenuItem("ExpandContainer");
		rowset.addMenuItem("CollapseContainer");
		rowset.addMenuItem("DeleteContainer");
		rowset.addMenuItem("Edit");

		// AddRow creates the new row from the ROWSET_COLUMN template, which is also the row set
		// table's default template.
		item = rowset.addMenuItem("AddRow");
		item.setLabel(getBundleString("label.addColumn",locale));
		item.addData("templateId", EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		menus.add(rowset);
		
		MapMenu column = new MapMenu(EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		column.addMenuItem("DeleteRow")
			.setLabel(getBundleString("label.deleteColumn",locale));
		column.addMenuItem("Edit")
			.setLabel(getBundleString("label.edit",locale));
		item = column.addMenuItem("AddRowBefore");
		item.setLabel(getBundleString("label.addColumnBefore",locale));
		item.addData("templateId", EDIDataMapperTemplates.ROWSET_COLUMN.getId());

		item = column.addMenuItem("AddRowAfter");
		item.setLabel(getBundleString("label.addColumnAfter",locale));
		item.addData("templateId", EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		menus.add(column);
		
		MapMenu variables = new MapMenu(EDIDataMapperTemplates.VARIABLES.getId());
		variables.addMenuItem("ExpandContainer");
		variables.addMenuItem("CollapseContainer");
		item = variables.addMenuItem("AddRow");
		item.setLabel(getBundleString("label.addVariable",locale));
		item.addData("templateId", EDIDataMapperTemplates.VARIABLE_COLUMN.getId());
		menus.add(variables);


		// Variable rows offer a plain AddRow, while row set columns offer AddRowBefore and
		// AddRowAfter.
		MapMenu variable = new MapMenu(EDIDataMapperTemplates.VARIABLE_COLUMN.getId());
		variable.addMenuItem("DeleteRow")
			.setLabel(getBundleString("label.deleteVariable",locale));
		variable.addMenuItem("Edit")
			.setLabel(getBundleString("label.edit",locale));
		item = variable.addMenuItem("AddRow");
		item.setLabel(getBundleString("label.addVariable",locale));
		item.addData("templateId", EDIDataMapperTemplates.VARIABLE_COLUMN.getId());
		menus.add(variable);
	}

	@Override
	protected void loadContainers(List<MapContainer> containers) {
		// The row set caption is looked up in the admin interface locale, while the variables
		// caption below uses the configuration's locale.
		MapContainer container = new Table(getBundleString("label.rowSet",SystemInfo.getAdminInterfaceLocale()),Direction.OUTPUT);
		container.setTemplateId(EDIDataMapperTemplates.ROWSET.getId());
		// Each of the two output containers must be present at least once.
		container.setMinRequired(1);
		containers.add(container);

		container = new Table(getBundleString("label.outputVariables",locale),Direction.OUTPUT);
		container.setTemplateId(EDIDataMapperTemplates.VARIABLES.getId());
		container.setMinRequired(1);
		containers.add(container);
	}

	@Override
	public boolean isAllowSampleDocument() {
		// Returning false keeps this mapper from offering sample documents, unlike the XML reader.
		return false;
	}

	@Override
	protected void loadZones(List<MapZone> zones) {
		// The canvas is split at x = 0: the source zone spans everything left of it, the output
		// zone everything right, and both are unbounded vertically. Each zone's scrollbars sit on
		// its outer side.
		MapZone zone = new MapZone(Direction.SOURCE.toString());
		zone.setMinLocation(new Point(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY));
		zone.setMaxLocation(new Point(0, Double.POSITIVE_INFINITY));
		zone.setScrollbarOnBottom(true);
		zone.setScrollbarOnLeft(true);
		zones.add(zone);
		
		zone = new MapZone(Direction.OUTPUT.toString());
		zone.setMenuId(EDIDataMapperTemplates.OUTPUT_ZONE.getId());
		zone.setMinLocation(new Point(0, Double.NEGATIVE_INFINITY));
		zone.setMaxLocation(new Point(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
		zone.setScrollbarOnBottom(true);
		zone.setScrollbarOnRight(true);
		zones.add(zone);
	}

	@Override
	protected void loadNodeTemplates(Map<String, AbstractMapNode> templates) {
		Locale adminLocale = SystemInfo.getAdminInterfaceLocale();
		// The EDI tree is fixed in order, refuses dropped nodes and only accepts MAP links.
		// setLinkableFrom lets links start from it.
		Tree tree = new Tree(getBundleString("label.ediTree", locale),Direction.SOURCE);
		tree.setMenuId(EDIDataMapperTemplates.EDI_TREE.getId());
		tree.setOrderable(false);
		tree.denyDrop(MapNodeFilter.getFiltersForAllNodes());
		tree.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
		tree.setLinkableFrom(true);
		templates.put(EDIDataMapperTemplates.EDI_TREE.getId(),tree);

		// Segment nodes get a null label. Saving one calls the x12SegmentSaved client handler, and
		// their only editable property is the loopSegment flag, shown only when data.repeating
		// holds.
		MapNode node = new MapNode(null,Category.TREENODE,Direction.SOURCE);
		node.setMenuId(EDIDataMapperTemplates.EDI_SEGMENT.getId());
		node.setOnSave("x12SegmentSaved(diagram, changes, data)");
		BooleanMapNodeProperty nodeProperty = new BooleanMapNodeProperty("loopSegment",
				EDITaskMessages.getString("label.repeatSegment", locale));
		nodeProperty.setPropertyVisible("data.repeating");
		node.addEditableProperty(nodeProperty);
		templates.put(EDIDataMapperTemplates.EDI_SEGMENT.getId(),node);
		
		// The row set table exposes the row set name property, lets its columns be reordered, and
		// creates new rows from the column template. It accepts both dropped nodes and MAP links.
		Table table = new Table(getBundleString("label.rowSet",adminLocale),Direction.OUTPUT);
		table.addEditableProperty(editableRowset);
		table.setMenuId(EDIDataMapperTemplates.ROWSET.getId());
		table.setOrderable(true);
		table.setDefaultTemplateId(EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		table.acceptDrop(MapNodeFilter.getFiltersForAllNodes());
		table.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
		templates.put(EDIDataMapperTemplates.ROWSET.getId(),table);

		// Column rows edit a label and an output value, and on save they call the shared
		// valueSaved client handler.
		node = new MapNode(getBundleString("label.column",locale),Category.ROW,Direction.OUTPUT);
		node.setMenuId(EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		node.setOnSave("Utility.saveHandlers.valueSaved(diagram, changes, data)");
		node.addEditableProperty(editableRowsetColumnLabel);
		node.addEditableProperty(editableOutputValue);
		templates.put(EDIDataMapperTemplates.ROWSET_COLUMN.getId(),node);

		// The variables table is given empty validator and editable-property sets, so unlike the
		// row set table it carries no name property to edit.
		table = new Table(getBundleString("label.outputVariables", locale), Direction.OUTPUT);
		table.setMenuId(EDIDataMapperTemplates.VARIABLES.getId());
		table.setOrderable(true);
		table.setDefaultTemplateId(EDIDataMapperTemplates.VARIABLE_COLUMN.getId());
		table.setValidators(new HashSet<>(0));
		table.setEditableProperties(new LinkedHashSet<>(0));
		table.acceptDrop(MapNodeFilter.getFiltersForAllNodes());
		table.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
		templates.put(EDIDataMapperTemplates.VARIABLES.getId(),table);

		// Variable rows share the column rows' save handler and output value property, but use the
		// variable-name label property with its variable check.
		node = new MapNode(getBundleString("label.variable",adminLocale),Category.ROW,Direction.OUTPUT);
		node.setMenuId(EDIDataMapperTemplates.VARIABLE_COLUMN.getId());
		node.setOnSave("Utility.saveHandlers.valueSaved(diagram, changes, data)");
		node.addEditableProperty(editableVariableLabelColumn);
		node.addEditableProperty(editableOutputValue);
		templates.put(EDIDataMapperTemplates.VARIABLE_COLUMN.getId(), node);
	}

}
