// Stand-in for the Adobe AIR runtime's Java API, which only AIR supplies: a function ActionScript calls by name.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
