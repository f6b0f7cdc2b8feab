/*
 * Reports OS release, manufacturer and model as one string shaped
 * Version:<release>:::Manufacturer:<maker>:::Model:<model>. Fields are separated by ":::", and
 * each label is separated from its value by ":". On failure the exception text is returned, or
 * null if that conversion also fails.
 */
package com.bralanor.extension;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DeviceDetailsFunctions implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject deviceDetailsObj = null;
		try {
			String deviceDetails = "Version:" + Build.VERSION.RELEASE;
			deviceDetails += ":::Manufacturer:" + Build.MANUFACTURER;
			deviceDetails += ":::Model:" + Build.MODEL;
			deviceDetailsObj = FREObject.newObject(deviceDetails);
		} catch (Exception e) {
			try {
				deviceDetailsObj = FREObject.newObject(e.toString());
			} catch (Exception e1) {
				;
			}
		}
		return deviceDetailsObj; 
	}
}
