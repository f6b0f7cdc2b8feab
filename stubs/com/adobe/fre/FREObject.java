// Stand-in for the Adobe AIR runtime's Java API, which only AIR supplies: an ActionScript value,
// either a string or an object with named properties.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {
	private final String string;
	private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

	/** An ActionScript Object with no properties yet. */
	public FREObject() {
		this(null);
	}

	private FREObject(String string) {
		this.string = string;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	/** Throws, as AIR does, when the value is not a string. */
	public String getAsString() {
		if (string == null)
			throw new IllegalStateException("FRETypeMismatchException: not a String");
		return string;
	}

	public FREObject getProperty(String name) {
		if (string != null || !properties.containsKey(name))
			throw new IllegalStateException("FREASErrorException: no property " + name);
		return properties.get(name);
	}

	public FREObject setProperty(String name, FREObject value) {
		properties.put(name, value);
		// Returns this for chaining, whereas AIR's setProperty returns void and can throw.
		return this;
	}

	@Override
	public String toString() {
		return string != null ? string : "[object Object]";
	}
}
