package com.evtenia.ga.projects.map.icons;

/**
 * An icon with fill and stroke colours (CSS colour values, for example "#A8B8A8" or
 * "transparent"); null leaves the diagram's default.
 */
public abstract class AbstractIcon implements MapIcon
{
	private static final long serialVersionUID = 2982532424786154735L;

	/**
	 * Set only by the constructor, from the subclass's TYPE, so the reflected "type" field always
	 * names the concrete icon kind.
	 */
	private String type = null;
	private String fill = null;
	private String stroke = null;

	protected AbstractIcon(String type)
	{
		this.type = type;
	}

	@Override
	public String getType()
	{
		return type;
	}

	public String getFill()
	{
		return fill;
	}

	public void setFill(String fill)
	{
		this.fill = fill;
	}

	public String getStroke()
	{
		return stroke;
	}

	public void setStroke(String stroke)
	{
		this.stroke = stroke;
	}
}
