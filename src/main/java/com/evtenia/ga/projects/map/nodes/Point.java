package com.evtenia.ga.projects.map.nodes;

import java.io.Serializable;

/**
 * A point of the map canvas. Its text form is "x y", the form the diagram uses; coordinates may be
 * infinite, written "Infinity" and "-Infinity".
 */
public class Point implements Serializable
{
	private static final long serialVersionUID = 2626312391722232294L;

	private double x = 0;
	private double y = 0;

	public Point(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	/**
	 * Parses "x y" (a comma may separate the values too); returns null for null or blank text.
	 *
	 * @throws IllegalArgumentException when the text is not two numbers.
	 */
	public static Point parse(String value)
	{
		if (value == null || value.trim().isEmpty())
		{
			return null;
		}
		// Splits on runs of whitespace or commas, so "10, 20" and "10 20" both give two parts.
		// parseDouble accepts "Infinity" and "-Infinity".
		String[] parts = value.trim().split("[\\s,]+");
		if (parts.length != 2)
		{
			throw new IllegalArgumentException("Invalid point: " + value);
		}
		try
		{
			return new Point(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Invalid point: " + value, e);
		}
	}

	private static String format(double d)
	{
		// Whole numbers lose ".0": 10.0 gives "10". Infinite values skip the long cast and are
		// written "Infinity" or "-Infinity", which parse reads back.
		if (d == Math.rint(d) && !Double.isInfinite(d))
		{
			return Long.toString((long) d);
		}
		return Double.toString(d);
	}

	@Override
	public String toString()
	{
		return format(x) + " " + format(y);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Point))
		{
			return false;
		}
		Point p = (Point) obj;
		// Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, consistent with
		// Double.hashCode.
		return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}
}
