/*
 * Builds and sends a tracking GET request for one event and returns the outcome to the calling
 * runtime as a string. The first four arguments become strings, and the fifth, an array of
 * name/value objects, becomes NanigansEventParameter entries. A local Callable then gathers device
 * identifiers, a persisted hash and an optional Facebook attribution id, appends fixed parameters,
 * encodes everything into a query string and reads the response. call submits that Callable to an
 * executor and blocks on its Future, so the caller waits for the whole network round trip.
 */
package com.bralanor.extension.nanigans;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NanigansTracking implements FREFunction
{
	/**
	 * Sent as the avers parameter; Double.toString turns it into "1.0".
	 */
	private static final double CLIENT_VERSION= 1.0;

	/**
	 * Tracks an event by issuing a request to the Nanigans backend on a
	 * background thread and waiting for it to finish.
	 * 
	 * Expects at least five arguments: "key:value" user or advertising id,
	 * event type, event name, Facebook app id and an array of objects with
	 * "name" and "value" properties.
	 * 
	 * @return the request URL, an error message, or null if the request failed
	 */
	@Override
	public FREObject call (final FREContext ctx, final FREObject[] params)
	{
		final Context context = ctx.getActivity();
		
		// With fewer than five arguments this whole block is skipped and the message at the end is
		// returned; arguments past the fifth are ignored.
		if (params.length >= 5)
		{
			String[] stringParams= new String[4];
			
			for (int i=0 ; i<4 ; i++)
			{
				// get objects and deal with all types of strings automatically
				try {
					// A failed conversion leaves "", so a missing type or name later yields the
					// matching "required" error from the callable.
					stringParams[i]= params[i].getAsString();
				}catch(Exception e){
					stringParams[i]= "";
				}
			}
			
			String uidORadvertID= stringParams[0];
			String typeOfEvent= stringParams[1];
			String eventName= stringParams[2];
			String fbAppID= stringParams[3];
			final FREArray body= (FREArray) params[4];
			
			// Split on ":" so that "adid:abc" later becomes the query pair adid=abc, and any
			// pieces after the second are dropped. A value with no colon has no index 1 when the
			// pair is added, so the callable throws and call returns null through its outer catch.
			final String[] uidORadvertIDArray= uidORadvertID.split(":");
			
			// Stays 1 when getLength throws, so the loop below still makes one attempt and takes
			// the fallback if that attempt also fails.
			int lengthOfObject=1;
			try{
				lengthOfObject= (int) body.getLength();
			}catch(Exception e){
				//
			}
			
			final NanigansEventParameter[] eventParameter= new NanigansEventParameter[lengthOfObject];
			
			// A failing element overwrites slot 0 and ends the loop. For example, with three
			// elements where 0 and 1 succeed and 2 fails, slot 0 holds the fallback, slot 1 is
			// kept and slot 2 stays null; null slots are skipped later.
			for (int i=0 ; i<lengthOfObject ; i++)
			{
				String paramName;
				String paramValue;
				FREObject paramObject;
				
				try {
					paramObject= body.getObjectAt(i);
					paramName= paramObject.getProperty("name").getAsString();
					paramValue= paramObject.getProperty("value").getAsString();
					
					eventParameter[i] = new NanigansEventParameter(paramName, paramValue);
				}catch(Exception e){
					// fall back to a single parameter holding the raw argument
					eventParameter[0]= new NanigansEventParameter(eventName, params[4].toString());
					break;
				}
			}
			
			// The request runs on a pool thread while this thread waits in get below, so call does
			// not return until the network exchange ends.
			ExecutorService executorService= Executors.newCachedThreadPool();
			
			try {
				// Declared locally so it can read the arguments gathered above; its string result
				// becomes the value call hands back.
				class RequestCallable implements Callable<String>{
					@Override
					public String call() throws Exception {
						
						String androidID= null;
						try {
							// A null result, here or for the other device values below, simply
							// leaves that parameter out of the query.
							androidID= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						String deviceID= null;
						
						try {
							// The device id is read only when READ_PHONE_STATE is granted;
							// otherwise nan_did is omitted.
							if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){  
								TelephonyManager phoneMgr= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
								deviceID= phoneMgr.getDeviceId();
							}
						} catch (Exception e) {
						}
						
						String timezone= null;
						try {
							// Short name of the default zone in its standard-time form, because
							// daylight is passed as false.
							timezone= Calendar.getInstance().getTimeZone().getDisplayName (false, TimeZone.SHORT);
						} catch (Exception ex) { 
						}
						
						// create or load nan_hash
						SharedPreferences prefs = context.getSharedPreferences ("nanTrackingPrefs", Context.MODE_PRIVATE);
						// The hash is created once as a 32-character hex string (a UUID without
						// its four dashes) and is then reused on every later call.
						String nanHash= prefs.getString("nan_hash", null);
						if (nanHash == null)
						{
							nanHash= UUID.randomUUID().toString().replaceAll("-", "");
							SharedPreferences.Editor editor= prefs.edit();
							editor.putString ("nan_hash", nanHash);
							editor.commit();
						}
						
						// Type is checked before name, so when both are blank only the type error
						// is returned.
						if (typeOfEvent != null && typeOfEvent.trim().length() != 0)
						{
							if (eventName != null && eventName.trim().length() != 0)
							{
								String fb_attr_id= null;
								// try and fetch the attribution id for install/visit event types
								if (typeOfEvent.equalsIgnoreCase("install") || typeOfEvent.equalsIgnoreCase("visit"))
								{
									try
									{
										Cursor c= context.getContentResolver().query (Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"), new String[] {"aid"}, null, null, null);
										// A missing provider yields a null cursor and is logged as
										// not found; the cursor is closed in either case.
										if (c!=null && c.moveToFirst())
										{
											fb_attr_id= c.getString(c.getColumnIndex("aid"));
											if (fb_attr_id == null || fb_attr_id.trim().length() == 0)
												System.out.println ("TRACK EVENT : attribution is null/empty?!");
										}
										else
										{
											System.out.println ("TRACK EVENT ERROR: attribution id could not be found?!");
										}
										if (c != null)
											c.close();
									}
									catch (Exception ex)
									{
										System.out.println ("Error getting FB attribution id!");
										ex.printStackTrace();
									}
								}

								int size= (eventParameter == null ? 0 : eventParameter.length);
								// lest make the array a little bigger to account for potential uuid, and others that could be added without exceeding the size of the list
								List<NanigansEventParameter> trackingParams= new ArrayList<NanigansEventParameter> (size + 6);
								boolean containsUniqueKey= false;
								if (eventParameter != null)
								{
									for (NanigansEventParameter currParam : eventParameter)
									{
										// Entries with a null name or value are dropped, and once
										// any caller entry is named unique, no generated unique is
										// added.
										if (currParam != null && currParam.name != null && currParam.value != null)
										{
											trackingParams.add(currParam);
											if (containsUniqueKey == false)
												containsUniqueKey= currParam.name.equals("unique");
										}
									}
								}
								
								// add other nanigins params
								if (!containsUniqueKey)
								{
									trackingParams.add (new NanigansEventParameter("unique", UUID.randomUUID().toString().replaceAll("-", "")));
									containsUniqueKey= true;
								}
								if (androidID != null)
									trackingParams.add (new NanigansEventParameter("nan_aid", androidID));
								if (deviceID != null)
									trackingParams.add (new NanigansEventParameter("nan_did", deviceID));
								if (timezone != null)
									trackingParams.add (new NanigansEventParameter("nan_tz", timezone));
								// The remaining pairs are added in the order in which they will
								// appear in the query string.
								trackingParams.add (new NanigansEventParameter("nan_os", Integer.toString(Build.VERSION.SDK_INT)));
								trackingParams.add (new NanigansEventParameter("nan_dt", "and"));
								
								trackingParams.add (new NanigansEventParameter("type", typeOfEvent));
								trackingParams.add (new NanigansEventParameter("fb_app_id", fbAppID));

								if (fb_attr_id != null)
									trackingParams.add (new NanigansEventParameter ("fb_attr_id", fb_attr_id));
								
								trackingParams.add (new NanigansEventParameter ("name", eventName));
								
								trackingParams.add (new NanigansEventParameter ("nan_hash", nanHash));
								trackingParams.add (new NanigansEventParameter ("avers", Double.toString(CLIENT_VERSION)));
								
								if (!containsUniqueKey)
									trackingParams.add (new NanigansEventParameter ("unique", UUID.randomUUID().toString().replaceAll("-", "")));
								
								// add user or advertising id
								trackingParams.add (new NanigansEventParameter(uidORadvertIDArray[0], uidORadvertIDArray[1]));
								
								InputStream resultStream= null;
								ByteArrayOutputStream responseBytes= null;
								StringBuilder request = null;
								try
								{
									for(NanigansEventParameter param : trackingParams)
									{
										if(param != null && param.name != null && param.value != null)
										{
											// The base URL comes from the system property
											// nanigans.endpoint, or the built-in endpoint when it
											// is unset. It is created on the first valid pair, so
											// every later pair gets a leading "&".
											if (request == null)
												request = new StringBuilder (System.getProperty("nanigans.endpoint", "https://api.nanigans.com/mobile.php") + "?");
											else
												request.append("&");

											// Values are URL-encoded as UTF-8 but names are not.
											// One value "x y" gives name=x+y, and several values
											// give name[0]=a&name[1]=b.
											if (param.value.length == 1)
											{
												request.append (param.name).append("=").append(URLEncoder.encode(param.value[0], "UTF-8"));
											}
											else
											{
												for (int i= 0; i < param.value.length; i++)
												{
													if (i != 0)
														request.append("&");
													request.append (param.name).append("[").append(i).append("]=").append(URLEncoder.encode(param.value[i], "UTF-8"));
												}
											}
										}
									}

									URL url= new URL (request.toString());
 									// openStream sends a GET request for the assembled URL.
 									resultStream= url.openStream();

									responseBytes= new ByteArrayOutputStream();
									byte[] buf= new byte[1024];
									int c= 0;
									// The response is read in 1024-byte chunks only so that it can
									// be logged; it does not change the returned string.
									while ((c= resultStream.read(buf)) !=-1)
									{
										responseBytes.write(buf, 0, c);
									}
									System.out.println ("TRACK EVENT REQUEST " + request.toString() + ",RESPONSE: " + responseBytes.toString("UTF-8"));
									// On success the full request URL is returned, otherwise the
									// exception message. The finally block closes both streams and
									// ignores errors from closing.
									return request.toString();
								}
								catch (Exception e2)
								{
									e2.printStackTrace();
									return e2.getMessage();
								}
								finally
								{
									if (resultStream != null)
										try { resultStream.close(); } catch (Exception e3){ }
									if (responseBytes != null)
										try { responseBytes.close(); } catch (Exception e3){ }
								}
							}
							else
							{
								System.out.println ("TRACK EVENT ERROR: name required");
								return "TRACK EVENT ERROR: name required";
							}
						}
						else
						{
							System.out.println ("TRACK EVENT ERROR: type required");
							return "TRACK EVENT ERROR: type required";
						}
					}
				}
				
				// get rethrows any failure of the callable wrapped in an ExecutionException, which
				// the outer catch turns into a null result.
				Future<String> futureReturnString = executorService.submit(new RequestCallable ());
				
				// calling .get() on the future blocks until the task has completed and returns its value
				String returnURLstring= futureReturnString.get();
				
				FREObject returnedValue= null;
				try
				{
					// If the string can't be converted, null is returned.
					returnedValue= FREObject.newObject(returnURLstring);
				}
				catch (Exception e)
				{
				}
				
				return returnedValue;
				
			} catch (Exception e) {
				return null;
			}
		
		}
		
		// Reached only when fewer than five arguments were passed.
		FREObject errorMessage= null;
		try
		{
			errorMessage= FREObject.newObject("Argument length is less than 5");
		}
		catch (Exception e)
		{
		}
		
		return errorMessage;
	}
}
