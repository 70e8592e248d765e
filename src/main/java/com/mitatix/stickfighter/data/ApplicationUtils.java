/*
 * Reports whether this build shows ads, judged by the package name of the frame-editing activity
 * class rather than by any stored flag.
 */
package com.mitatix.stickfighter.data;

import com.mitatix.stickfighter.activities.EditFrameActivity;

public class ApplicationUtils 
{
	public static final String ADMOB_ID = "YOUR_ADMOB_ID";
	
	public static boolean IsAdVersion()
	{
		boolean isAdVersion = true;
		
		// A package name containing "donate" anywhere, for example in a middle segment, turns ads
		// off; every other name keeps the default of true.
		String activityPackageName = EditFrameActivity.class.getPackage().getName();
		
		if (activityPackageName.contains("donate"))
		{
			isAdVersion = false;
		}
		
		return isAdVersion;
	}
}
