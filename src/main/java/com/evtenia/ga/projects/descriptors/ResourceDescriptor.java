package com.evtenia.ga.projects.descriptors;

/**
 * An attribute (type 4) naming a resource of the given type; for cloud connectors the add-on's
 * id narrows the choice.
 */
public class ResourceDescriptor extends AttributeDescriptor
{
	private static final long serialVersionUID = -1779342633082734440L;

	private String resourceType = null;
	private String addonUUID = null;

	public ResourceDescriptor(Class<?> componentClass)
	{
		super(componentClass);
		setType(4);
	}

	public String getResourceType()
	{
		return this.resourceType;
	}

	public void setResourceType(String resourceType)
	{
		this.resourceType = resourceType;
	}

	public String getAddonUUID()
	{
		return this.addonUUID;
	}

	public void setAddonUUID(String addonUUID)
	{
		this.addonUUID = addonUUID;
	}
}
