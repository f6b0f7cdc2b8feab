// Stand-in for the Adobe AIR runtime's Java API, which only AIR supplies: the extension's initializer,
// which AIR creates, initializes and asks for a context.
package com.adobe.fre;

/**
 * Unlike AIR's interface, this omits dispose.
 */
public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);
}
