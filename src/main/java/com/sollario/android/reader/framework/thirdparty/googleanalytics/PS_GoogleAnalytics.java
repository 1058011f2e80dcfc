package com.sollario.android.reader.framework.thirdparty.googleanalytics;

import android.content.Context;
import android.util.Log;

/**
 * Every public call does its work only while isDebug is false. Setting isDebug to true turns the
 * whole class into a no-op, including the launch logging in initialize.
 */
public class PS_GoogleAnalytics
{
	//CONSTANTS
	public static String FACEBOOK 	= "fb";
	public static String TWITTER 	= "twitter";
	public static String EMAIL 		= "email";
	
	//VARIABLES
	protected boolean isDebug = false;
	
	/**
	 * Dummy Method
	 * @param UACode
	 * @param context
	 */
	public void initialize(String UACode, Context context)
	{
		if(!isDebug)
		{
			// Any exception from logging or launch tracking is printed and swallowed, so
			// initialize never throws to its caller.
			try
			{
				Log.d("Robin", "GA Code: " + UACode);
				
				// App launch is recorded as part of initialize, so callers should not also call
				// track_app_launch or the launch counts twice.
				track_app_launch();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Dummy Method
	 */
	public void stop()
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 */
	public void track_app_launch()
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 */
	public void track_app_close()
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param pid
	 * @param eid
	 */
	public void track_edition_launch(String pid, String eid)
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param pid
	 * @param eid
	 */
	public void track_edition_download(String pid, String eid)
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param editionName
	 * @param pages
	 * @param isDownloaded
	 */
	public void track_page_turn(String editionName, String pages, Boolean isDownloaded)
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param category
	 * @param action
	 * @param user_id
	 */
	public void track_login(String category, String action, String user_id)
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param screenName
	 */
	public void track_screen_view(String screenName)
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param screenName
	 * @param customDimensionIndex
	 * @param customDimensionValue
	 */
	public void track_screen_view(String screenName, int customDimensionIndex, String customDimensionValue)
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param pid
	 * @param eid
	 * @param pnum
	 * @param type
	 */
	public void track_social_share(String pid, String eid, int pnum, String type)
	{
		if(!isDebug)
		{
			// type must not be null, or equals throws. Matching is exact and case-sensitive, and a
			// type that matches none of the three is ignored. The constants are public and not
			// final, so reassigning one changes what this dispatch accepts.
			if(type.equals(FACEBOOK))
			{
				track_fb(pid, eid, pnum);
			}
			else if(type.equals(TWITTER))
			{
				track_twitter(pid, eid, pnum);
			}
			else if(type.equals(EMAIL))
			{
				track_email(pid, eid, pnum);
			}
		}
	}
	
	//PRIVATE METHODS
	/**
	 * Dummy Method
	 * @param pub
	 * @param edition
	 */
	private void track_fb(String pub, String edition, int pnum)
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param pub
	 * @param edition
	 */
	private void track_twitter(String pub, String edition, int pnum)
	{
		if(!isDebug)
		{
			
		}
	}
	
	/**
	 * Dummy Method
	 * @param pub
	 * @param edition
	 */
	private void track_email(String pub, String edition, int pnum)
	{
		if(!isDebug)
		{
			
		}
	}
}
