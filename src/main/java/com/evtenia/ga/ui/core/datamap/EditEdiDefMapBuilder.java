/*
 * Builds the editable tree for an EDI definition stored as an addon. The addon's bytes are
 * uncompressed and unmarshalled into a Container hierarchy, and each container becomes a MapNode
 * in one Tree, held by a new DataMap. For X12 documents the first and last children are moved to
 * the configuration as envelopes before the tree is built, and the parsed document container is
 * also given to the configuration. Each node stores a "path" of child indexes joined by
 * underscores, such as "0_2_1", along with template ids and EDI codes.
 */
package com.evtenia.ga.ui.core.datamap;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.projects.map.DataMap;
import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.MapDataTreeNode;
import com.evtenia.ga.projects.map.icons.IconKey;
import com.evtenia.ga.projects.map.nodes.Category;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.Tree;
import com.evtenia.ga.projects.tasks.edi.EDIDataMapperTemplates;
import com.evtenia.projects.context.ProjectContext;

import edi.container.def.Container;
import edi.container.def.ContainerType;
import edi.container.def.edi.EDICompositeDefData;
import edi.container.def.edi.EDIDocumentDefData;
import edi.container.def.edi.EDIElementDefData;
import edi.container.def.edi.EDILoopDefData;
import edi.container.def.edi.EDISegmentDefData;
import edi.container.def.edi.utils.EDIAreaContainerUtilities;
import edi.container.def.edi.utils.EDIContainerUtilities;
import edi.container.def.edi.x12.X12DocumentDefData;

import java.util.ArrayList;
import java.util.List;

public class EditEdiDefMapBuilder
{	
	protected AddonBE definition = null;
	private Tree ediTree = null;
	private EDIDocumentDefData documentData = null;
	private EditEdiDefMapConfiguration config = null;
	
	/**
	 * The configuration must be an EditEdiDefMapConfiguration; any other subclass makes this cast
	 * throw ClassCastException.
	 */
	public EditEdiDefMapBuilder(AddonBE definition, DataMapConfiguration config)
	{
		this.definition = definition;
		this.config = (EditEdiDefMapConfiguration) config;
	}
		
	/**
	 * The map is named after the definition and holds exactly one container, the EDI tree.
	 */
	public DataMap build()
	{
		final DataMap map = new DataMap(this.definition.getName());
		Tree tree = loadEDIDocument();
		map.addContainer(tree);
		return map;
	}
	
	private Tree loadEDIDocument()
	{
		MapNode docNode = null;	
		Container docContainer = null;
		
		try
		{
			// getContainer also sets documentData, which the lines below read, so it must run
			// first. Any failure is rethrown as an unchecked exception.
			docContainer = this.getContainer();
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Unable to load EDI definition " + this.definition.getName(), e);
		}
		this.ediTree = new Tree(this.definition.getName(), Direction.NEITHER);	
		// The configuration receives the whole document container, already stripped of its
		// envelopes for X12, before any tree nodes are built.
		config.setEdiDoc(docContainer);
		this.ediTree.setTemplateId(EDIDataMapperTemplates.EDI_TREE.getId());
		docNode = this.ediTree.addRootNode(docContainer.getLabel());
		docNode.setTemplateId(EDIDataMapperTemplates.EDI_DOCUMENT.getId());
		docNode.setDirection(Direction.NEITHER);
		// Document-level metadata stored on the root node: version, functional group id and
		// standard version. edi_type is "X12" when the document data is X12DocumentDefData and
		// "EDIFACT" for anything else.
		docNode.addAdditionalData("edi_doc_ver", this.documentData.getVersion(), true);
		docNode.addAdditionalData("edi_doc_func_grp_id", this.documentData.getFunctionalGroupId(), true);
		docNode.addAdditionalData("edi_doc_std_ver", this.documentData.getStandardVersion(), true);
		if ((Object) this.documentData instanceof X12DocumentDefData)
			docNode.addAdditionalData("edi_type", EDIType.X12.getLabel(), true);
		else
			docNode.addAdditionalData("edi_type", EDIType.EDIFACT.getLabel(), true);
		// The root's path is "0" and its children get "0_0", "0_1" and so on. loadTree adds one
		// index per level, so a path lists child positions from the root down.
		String pathKey = "0";
		docNode.addAdditionalData("path", pathKey, true);
		int idx = 0;
		for (Container child : (List<Container>) (List) docContainer.getChildren())
			this.loadTree(this.ediTree, docNode, child, pathKey + "_" + idx++);	
		return this.ediTree;		
	}
	
	/**
	 * Creates the node for this container, attaches it under parentNode and then recurses into the
	 * container's children, adding each child's index to pathKey.
	 */
	private void loadTree(Tree tree, MapNode parentNode, Container container, String pathKey)
	{
		ArrayList<MapDataTreeNode> dataEntryKids = new ArrayList<MapDataTreeNode>();
		int idx = 0;
		MapNode childNode = null;			
			
		childNode = this.createMapNode(container, pathKey);
		if (idx < dataEntryKids.size())
		{
			String val = dataEntryKids.get(idx++).getDataValue("outputValue");
			childNode.addAdditionalData("tooltip", val, true);
			if (StringUtilities.isNotEmpty(val))
			{
				childNode.addAdditionalData("outputValue", val, true);
				childNode.setDirection(Direction.NEITHER);
				childNode.setIcon(new IconKey("property-set"));
				
				MapNode tmpParentNode = parentNode; 
				while (tmpParentNode != null)
				{					
					tmpParentNode.setExpanded(true);
					tmpParentNode = tree.getNodeParent(tmpParentNode.getKey());
				}
			}
		}			
		childNode = tree.addChildNode(parentNode, childNode);

		// Area containers, which getContainer adds when the document holds area information, start
		// expanded.
		if (container.getType() == ContainerType.AREA) 
			childNode.setExpanded(true);
					
		int i = 0;
		for (Container child : (List<Container>) (List) container.getChildren())
			this.loadTree(tree, childNode, child, pathKey + "_" + i++);
	}
		
	/**
	 * Segments and loops get their id placed before the label: segment id N1 with label Name
	 * becomes "N1 - Name", and a loop also gets " Loop" appended.
	 */
	private MapNode createMapNode(Container container, String pathValue)
	{
		String displayName = container.getLabel();
		MapNode result = null;
		EDISegmentDefData segmentData = null;
		EDIElementDefData elementData = null;
		EDICompositeDefData compositeData = null;
		EDILoopDefData loopData = null;
			
		if (container.getType() == ContainerType.X12_SEGMENT_DEF || container.getType() == ContainerType.EDIFACT_SEGMENT_DEF)
		{
			segmentData = (EDISegmentDefData) container.getData();
			displayName = segmentData.getSegmentId() + " - " + displayName; 
		}
		else if (container.getType() == ContainerType.X12_LOOP_DEF || container.getType() == ContainerType.EDIFACT_LOOP_DEF)
		{
			loopData = (EDILoopDefData) container.getData();
			displayName = loopData.getLoopId() + " - " + displayName + " Loop"; 
		}		
		result = new MapNode(displayName, Category.TREENODE, Direction.NEITHER);		
		result.addAdditionalData("path", pathValue, true);
		// Sets the template id and EDI attributes for each container type. Elements and composites
		// also record their parent's code as "segmentPath". Any other container type gets only the
		// label and path.
		switch (container.getType())
		{
			case X12_ELEMENT_DEF:
			case EDIFACT_ELEMENT_DEF:
				result.setTemplateId(EDIDataMapperTemplates.EDI_ELEMENT.getId());
				result.addAdditionalData("segmentPath", container.getParent().getCode(), true);
				elementData = (EDIElementDefData) container.getData();
				result.addAdditionalData("edi_elem_ref_num", elementData.getDataElementNumber(), true);
				result.addAdditionalData("edi_elem_code", container.getCode(), true);				
				break;
			case X12_COMPOSITE_DEF:
			case EDIFACT_COMPOSITE_DEF:
				result.setTemplateId(EDIDataMapperTemplates.EDI_COMPOSITE.getId());
				result.addAdditionalData("segmentPath", container.getParent().getCode(), true);
				compositeData = (EDICompositeDefData) container.getData();
				result.addAdditionalData("edi_comp_ref_num", compositeData.getCompositeDataElementNumber(), true);
				result.addAdditionalData("edi_comp_code", container.getCode(), true);				
				break;
			case X12_SEGMENT_DEF:
			case EDIFACT_SEGMENT_DEF:
				result.setTemplateId(EDIDataMapperTemplates.EDI_SEGMENT.getId());
				result.addAdditionalData("edi_seg_id", ((EDISegmentDefData) container.getData()).getSegmentId(), true);
				result.addAdditionalData("edi_seg_code", container.getCode(), true);				
				break;
			case X12_LOOP_DEF:
			case EDIFACT_LOOP_DEF:
				result.setTemplateId(EDIDataMapperTemplates.EDI_LOOP.getId());
				result.addAdditionalData("edi_loop_id", ((EDILoopDefData) container.getData()).getLoopId(), true);
				result.addAdditionalData("edi_loop_code", container.getCode(), true);
			default:										
		}		
		return result;		
	}
	
	/**
	 * Pipeline: addon bytes, then uncompress with the ZIP license code, then unmarshal. As a side
	 * effect it sets documentData, which loadEDIDocument reads. X12 documents lose their envelope
	 * children, and area containers are added only when the container holds area information.
	 */
	public Container getContainer() throws Exception
	{
		byte[] bytes = AddonAPI.getAddonData(this.definition);		
		bytes = EDIContainerUtilities.uncompress(bytes, ProjectContext.getInstance().getZIPLicenseCode());
		Container result = EDIContainerUtilities.unmarshall(bytes);		
		this.documentData = (EDIDocumentDefData) (Object) result.getData();
		if ((Object) result.getData() instanceof X12DocumentDefData)
			result = this.cleanContainer(result);			
		if (EDIAreaContainerUtilities.containsAreaInformation(result))
			EDIAreaContainerUtilities.addAreaContainers(result);		
		return result;
	}
	
	// Detaches the first and last children (the envelopes) and hands them to the configuration.
	private Container cleanContainer(Container document)
	{
		// Both envelopes are looked up before either is removed, so index size - 1 still points at
		// the last child. An empty child list throws IndexOutOfBoundsException. With a single
		// child, both variables refer to that one container, and it is removed.
		Container startEnv = document.getChildren().get(0);
		Container endEnv = document.getChildren().get(document.getChildren().size() - 1);
		this.config.setClosingEnvelope(endEnv);
		this.config.setOpeningEnvelope(startEnv);
		document.getChildren().remove(endEnv);
		document.getChildren().remove(startEnv);		
		return document;		
	}
}
