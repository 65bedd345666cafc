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
import com.evtenia.ga.projects.map.nodes.properties.ExpressionMapNodeProperty;
import com.evtenia.ga.projects.map.nodes.properties.StringMapNodeProperty;
import com.evtenia.ga.projects.map.validators.BuiltInMapValidator;
import com.evtenia.ga.projects.tasks.edi.EDIDataMapperTemplates;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Mapper configuration for writing EDI, the reverse of ReadEDIMapConfiguration: the source side
 * holds the rowsets (with their columns) the document is built from, the output side is the EDI
 * segment tree. A rowset is linked to the segment or loop it repeats, and each element gets the
 * value of an expression over the mapped columns.
 */
public class WriteEDIMapConfiguration extends EDITaskMapConfiguration {

	private BuiltInMapValidator uniqueValidator = null;
	private BuiltInMapValidator variableValidator = null;
	private StringMapNodeProperty editableRowset = null;
	private StringMapNodeProperty editableRowsetColumnLabel = null;
	private ExpressionMapNodeProperty editableOutputValue = null;

	public WriteEDIMapConfiguration(MappedComponent component, Locale locale) {
		super(MapperType.WRITE_EDI, component, locale);
	}

	@Override
	protected void initializeAttributes() {
		// Built-in validator ids; the instances are shared by the properties below.
		uniqueValidator = new BuiltInMapValidator("unique");
		variableValidator = new BuiltInMapValidator("variable");

		// Rowset names are variable names, so they must be unique and valid; column labels only
		// need to be unique within their rowset.
		editableRowset = new StringMapNodeProperty("label", getBundleString("label.rowsetName", locale));
		editableRowset.addValidator(uniqueValidator);
		editableRowset.addValidator(variableValidator);

		editableRowsetColumnLabel = new StringMapNodeProperty("label", getBundleString("label.label", locale));
		// Column labels must not also have to be valid variable names, so only uniqueness is
		// checked.
		editableRowsetColumnLabel.addValidator(uniqueValidator);

		// An element's value is an expression over the mapped columns, not plain text.
		editableOutputValue = new ExpressionMapNodeProperty("outputValue", getBundleString("label.value", locale));
	}

	@Override
	protected void loadMenus(List<MapMenu> menus) {
		// "source_zone" must match the menu id that loadZones gives the source zone.
		MapMenu zone = new MapMenu("source_zone");
		MapMenuItem item = zone.addMenuItem("AddContainer");
		item.setLabel(getBundleString("label.addRowSet", locale));
		// The templateId names the node template to add and must be a key that loadNodeTemplates
		// puts into the templates.
		item.addData("templateId", EDIDataMapperTemplates.ROWSET.getId());
		menus.add(zone);

		MapMenu rowset = new MapMenu(EDIDataMapperTemplates.ROWSET.getId());
		rowset.addMenuItem("ExpandContainer");
		rowset.addMenuItem("CollapseContainer");
		rowset.addMenuItem("DeleteContainer");
		rowset.addMenuItem("Edit");
		// Columns are rows of the rowset table, so the row actions add and delete them under
		// column labels.
		item = rowset.addMenuItem("AddRow");
		item.setLabel(getBundleString("label.addColumn", locale));
		item.addData("templateId", EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		menus.add(rowset);

		MapMenu column = new MapMenu(EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		column.addMenuItem("DeleteRow").setLabel(getBundleString("label.deleteColumn", locale));
		column.addMenuItem("Edit").setLabel(getBundleString("label.edit", locale));
		item = column.addMenuItem("AddRowBefore");
		item.setLabel(getBundleString("label.addColumnBefore", locale));
		item.addData("templateId", EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		item = column.addMenuItem("AddRowAfter");
		item.setLabel(getBundleString("label.addColumnAfter", locale));
		item.addData("templateId", EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		menus.add(column);

		// The EDI tree only expands and collapses; its structure comes from the definition.
		MapMenu tree = new MapMenu(EDIDataMapperTemplates.EDI_TREE.getId());
		tree.addMenuItem("ExpandContainer");
		tree.addMenuItem("CollapseContainer");
		menus.add(tree);

		MapMenu element = new MapMenu(EDIDataMapperTemplates.EDI_ELEMENT.getId());
		element.addMenuItem("Edit").setLabel(getBundleString("label.edit", locale));
		menus.add(element);
	}

	@Override
	protected void loadContainers(List<MapContainer> containers) {
		// The rowset label uses the admin interface locale, while menu labels use this
		// configuration's locale.
		MapContainer container = new Table(getBundleString("label.rowSet", SystemInfo.getAdminInterfaceLocale()), Direction.SOURCE);
		container.setTemplateId(EDIDataMapperTemplates.ROWSET.getId());
		// At least one rowset is required.
		container.setMinRequired(1);
		containers.add(container);
	}

	@Override
	public boolean isAllowSampleDocument() {
		return false;
	}

	@Override
	protected void loadZones(List<MapZone> zones) {
		// As in the other maps, x = 0 splits the source side from the output side.
		MapZone zone = new MapZone(Direction.SOURCE.toString());
		zone.setMenuId("source_zone");
		// The source zone ends at x = 0, where the output zone begins.
		zone.setMinLocation(new Point(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY));
		zone.setMaxLocation(new Point(0, Double.POSITIVE_INFINITY));
		// Scrollbars sit on the outer side of each zone: left for source, right for output.
		zone.setScrollbarOnBottom(true);
		zone.setScrollbarOnLeft(true);
		zones.add(zone);

		zone = new MapZone(Direction.OUTPUT.toString());
		zone.setMinLocation(new Point(0, Double.NEGATIVE_INFINITY));
		zone.setMaxLocation(new Point(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
		zone.setScrollbarOnBottom(true);
		zone.setScrollbarOnRight(true);
		zones.add(zone);
	}

	@Override
	protected void loadNodeTemplates(Map<String, AbstractMapNode> templates) {
		Table table = new Table(getBundleString("label.rowSet", SystemInfo.getAdminInterfaceLocale()), Direction.SOURCE);
		table.addEditableProperty(editableRowset);
		table.setMenuId(EDIDataMapperTemplates.ROWSET.getId());
		// Rowset columns can be reordered. The rowset accepts dropped nodes and map links.
		table.setOrderable(true);
		// Rows added without a templateId use the column template.
		table.setDefaultTemplateId(EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		table.acceptDrop(MapNodeFilter.getFiltersForAllNodes());
		table.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
		templates.put(EDIDataMapperTemplates.ROWSET.getId(), table);

		MapNode node = new MapNode(getBundleString("label.column", locale), Category.ROW, Direction.SOURCE);
		node.setMenuId(EDIDataMapperTemplates.ROWSET_COLUMN.getId());
		node.addEditableProperty(editableRowsetColumnLabel);
		templates.put(EDIDataMapperTemplates.ROWSET_COLUMN.getId(), node);

		// The EDI tree keeps the definition's order and takes only map links.
		Tree tree = new Tree(getBundleString("label.ediTree", locale), Direction.OUTPUT);
		tree.setMenuId(EDIDataMapperTemplates.EDI_TREE.getId());
		tree.setOrderable(false);
		// Nodes cannot be dropped into the tree, so its structure stays as defined.
		tree.denyDrop(MapNodeFilter.getFiltersForAllNodes());
		tree.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
		templates.put(EDIDataMapperTemplates.EDI_TREE.getId(), tree);

		// Segments and loops bring their own names; a rowset linked to one repeats it per row.
		node = new MapNode(null, Category.TREENODE, Direction.OUTPUT);
		node.setMenuId(EDIDataMapperTemplates.EDI_SEGMENT.getId());
		templates.put(EDIDataMapperTemplates.EDI_SEGMENT.getId(), node);

		node = new MapNode(null, Category.TREENODE, Direction.OUTPUT);
		node.setMenuId(EDIDataMapperTemplates.EDI_ELEMENT.getId());
		// The handler is a script string passed on as given, so the names in it must match the
		// client side.
		node.setOnSave("Utility.saveHandlers.valueSaved(diagram, changes, data)");
		node.addEditableProperty(editableOutputValue);
		templates.put(EDIDataMapperTemplates.EDI_ELEMENT.getId(), node);
	}
}
