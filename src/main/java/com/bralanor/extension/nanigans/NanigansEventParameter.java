package com.bralanor.extension.nanigans;

/**
 * One tracking parameter with one or more values.
 */
public class NanigansEventParameter
{
	// Strict parameter to track event in Nanigans related analytics system.
	public final String name;
	// Strict value of parameter to track event in Nanigans related analytics system.
	public final String[] value;

	/**
	 * Creates a Nanigans Parameter to send to Nanigans tracking.
	 */
	public NanigansEventParameter (final String name, final String ... value)
	{
		this.name = name;
		this.value = value;
	}
};
