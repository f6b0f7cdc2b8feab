/*
 * Hands AIR a new ExtensionContext on every createContext call, whatever type is asked for;
 * initialize does nothing.
 */
package com.bralanor.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's initializer, which AIR creates and asks for the context.
 */
public class Extension implements FREExtension {
	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new ExtensionContext();
	}
}
