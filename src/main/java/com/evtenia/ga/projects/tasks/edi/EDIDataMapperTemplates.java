package com.evtenia.ga.projects.tasks.edi;

/**
 * The ids of the node templates and menus the EDI data mapper pages use; each id names a template
 * in the mapper configuration and the client menu of the same name.
 */
public enum EDIDataMapperTemplates
{
	EDI_TREE("edi_tree"),
	EDI_DOCUMENT("edi_document"),
	EDI_LOOP("edi_loop"),
	EDI_SEGMENT("edi_segment"),
	EDI_COMPOSITE("edi_composite"),
	EDI_ELEMENT("edi_element"),
	OUTPUT_ZONE("output_zone"),
	ROWSET("rowset"),
	ROWSET_COLUMN("rowset_column"),
	VARIABLES("variables"),
	VARIABLE_COLUMN("variable_column");

	/**
	 * The id, not the constant name, is what matches a template and a menu, so ids must stay
	 * unchanged and distinct.
	 */
	private final String id;

	private EDIDataMapperTemplates(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}
}
