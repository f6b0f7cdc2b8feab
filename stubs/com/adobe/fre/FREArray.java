// Stand-in for the Adobe AIR runtime's Java API, which only AIR supplies: an ActionScript Array.
package com.adobe.fre;

public class FREArray extends FREObject {
	private final FREObject[] elements;

	public FREArray(FREObject... elements) {
		this.elements = elements;
	}

	public long getLength() {
		return elements.length;
	}

	public FREObject getObjectAt(long index) {
		return elements[(int) index];
	}
}
