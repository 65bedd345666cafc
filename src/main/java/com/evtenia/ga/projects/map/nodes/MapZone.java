package com.evtenia.ga.projects.map.nodes;

/**
 * A region of the map canvas between two corner points (coordinates may be infinite); containers
 * placed in it belong to its side of the map. The scrollbar flags tell on which edges the zone
 * shows scrollbars.
 */
public class MapZone extends MapGroup
{
	private static final long serialVersionUID = 4301575810662117339L;

	/**
	 * The default corners are infinite, so a new zone covers the whole canvas and contains every
	 * finite point.
	 */
	private Point minLocation = new Point(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	private Point maxLocation = new Point(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	private boolean scrollbarOnTop = false;
	private boolean scrollbarOnBottom = false;
	private boolean scrollbarOnLeft = false;
	private boolean scrollbarOnRight = false;

	public MapZone(String key)
	{
		super(key, Category.ZONE);
	}

	@Override
	public MapZone copy(String key)
	{
		MapZone zone = new MapZone(key);
		copyTo(zone);
		// The corner points are shared, but Point has no setters, so one zone cannot change the
		// other's corners through them.
		zone.minLocation = minLocation;
		zone.maxLocation = maxLocation;
		zone.scrollbarOnTop = scrollbarOnTop;
		zone.scrollbarOnBottom = scrollbarOnBottom;
		zone.scrollbarOnLeft = scrollbarOnLeft;
		zone.scrollbarOnRight = scrollbarOnRight;
		return zone;
	}

	public Point getMinLocation()
	{
		return minLocation;
	}

	public void setMinLocation(Point minLocation)
	{
		this.minLocation = minLocation;
	}

	public Point getMaxLocation()
	{
		return maxLocation;
	}

	public void setMaxLocation(Point maxLocation)
	{
		this.maxLocation = maxLocation;
	}

	/**
	 * Tells whether the point lies inside the zone (edges included).
	 */
	public boolean contains(Point point)
	{
		// Edges are included. A NaN coordinate fails every comparison and gives false, as does any
		// point when min exceeds max.
		return point != null && point.getX() >= minLocation.getX() && point.getX() <= maxLocation.getX()
			&& point.getY() >= minLocation.getY() && point.getY() <= maxLocation.getY();
	}

	public boolean isScrollbarOnTop()
	{
		return scrollbarOnTop;
	}

	public void setScrollbarOnTop(boolean scrollbarOnTop)
	{
		this.scrollbarOnTop = scrollbarOnTop;
	}

	public boolean isScrollbarOnBottom()
	{
		return scrollbarOnBottom;
	}

	public void setScrollbarOnBottom(boolean scrollbarOnBottom)
	{
		this.scrollbarOnBottom = scrollbarOnBottom;
	}

	public boolean isScrollbarOnLeft()
	{
		return scrollbarOnLeft;
	}

	public void setScrollbarOnLeft(boolean scrollbarOnLeft)
	{
		this.scrollbarOnLeft = scrollbarOnLeft;
	}

	public boolean isScrollbarOnRight()
	{
		return scrollbarOnRight;
	}

	public void setScrollbarOnRight(boolean scrollbarOnRight)
	{
		this.scrollbarOnRight = scrollbarOnRight;
	}
}
