/*
 * Looks up the Google advertising ID on a new background thread and reports it to the runtime as
 * an asynchronous status event, not as a return value. The event carries "ID:<id>" when tracking
 * is allowed. It carries an "ERROR:" string when the user has limited ad tracking or the lookup
 * threw, and call itself always returns null at once.
 */
package com.bralanor.extension;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GetAdvertismentID implements FREFunction {

	@Override
	public FREObject call(final FREContext extensionContext, FREObject[] args) 
	{
		final Context context = extensionContext.getActivity();		
		// The ID is looked up off the calling thread and delivered as a status event
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				
				String advertID = "";
				try{	

					Log.w("ANETEST: Entered Call method of callable", "Entered");					
		        	
		            Log.w("ANETEST: Package Name", context.getPackageName());
		            // getAdvertisingIdInfo blocks while it contacts Google Play services and must
		            // not run on the main thread, which is why this code runs inside the spawned
		            // thread.
		            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		            Log.w("ANETEST: Got AdvertisingIdClient.Info", "Got Info");
		            
		            if(adInfo.isLimitAdTrackingEnabled()) {
		    			Log.w("ANETEST: User has disabled advertisement tracking.", "isLimitAdTrackingEnabled() = " + adInfo.isLimitAdTrackingEnabled());
		    			advertID = "ERROR:User has disabled advertisement tracking.";
		    		}
		            else {
		            	advertID = "ID:" + adInfo.getId();
		    		}		             

		        } 
				catch (NoClassDefFoundError cndfe) {
		            // NoClassDefFoundError is caught before Error and Throwable because it is a
		            // subclass of both. It arises for example when the Play services classes are
		            // not packaged with the app.
		            Log.w("ANETEST: Error extracting advertising ID (note that event will still be sent), you likely need to include the google play lib in your project (http://developer.android.com/google/play-services/setup.html)", cndfe);
		            advertID = "ERROR:NoClassDefFoundError with stacktrace : " + cndfe.getStackTrace().toString();
		        }
				catch (Exception exp){
					Log.w("ANETEST: Exception thrown", exp.getMessage());
					advertID = "ERROR:" + exp.getMessage();
				}
				catch (Error e){
					Log.w("ANETEST: Error thrown", e.getMessage());
					advertID = "ERROR:" + e.getMessage();
				}
		        catch (Throwable t) {
		            Log.w("ANETEST: Error extracting n ID, note that event should still be sent", t);
		            advertID = "ERROR:" + t.getMessage();
		        }
				
				try{
					// The result string is sent as the event code and "gotAdvertisementID" as its
					// level. A failure to dispatch is only logged, so the runtime then gets no
					// event.
					extensionContext.dispatchStatusEventAsync(advertID, "gotAdvertisementID");
				} 
				catch (Error error){
					Log.w("ANETEST: freContext threw error", "Error : " + error.getMessage());
				}
				catch (Exception expn){
					Log.w("ANETEST: freContext threw exception", "Exception : " + expn.getMessage());
				}
			}
		});
		thread.start();

		return null;		
	}		
}
