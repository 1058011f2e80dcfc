package com.calnenix.mobile.analytics.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.calnenix.mobile.analytics.CalnenixDataCollector;
import com.calnenix.mobile.analytics.utils.CalnenixEncodeUtils;

import java.util.Date;
import java.util.Random;

/**
 * Static helpers that read device, locale and stored referrer values. Context arguments are typed
 * as Object and cast inside each method. Most getters return "unknown" when the platform gives
 * null or an empty string, and null when an exception is caught, so callers must handle both.
 */
public abstract class CalnenixAndroidValueFetcher
{
	/**
	 * Gets an application's version code
	 * 
	 * @param context The Context
	 * @return The version code
	 */
	public static String getVersionCode( Object context )
	{
		String versionCode = null;

		// A non-Context argument, a null context or an unknown package name is caught below and
		// leaves the result null, not "unknown".
		try
		{
			PackageManager pm = ( (Context)context ).getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo( ( (Context)context ).getPackageName(), 0 );
			if ( packageInfo == null )
				versionCode = "unknown";
			else
			{
				// versionCode is an int, so e.g. 42 becomes "42".
				versionCode = String.valueOf( packageInfo.versionCode );
			}
		} 
		catch ( Exception ex )
		{
			CalnenixDataCollector.getLog().d( "Exception fetching Manifest's versionCode. ", ex );
		}

		return versionCode;
	}


    /**
	 * Gets the OS version of the device
	 * 
	 * @return The version number as a string.
	 */
	public static String getOSVersion()
	{
		String osVer = null;

		try
		{
			osVer = android.os.Build.VERSION.RELEASE;
			if ( osVer == null || osVer.equals( "" ) )
				osVer = "unknown";
		} 
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().d( "Exception fetching Build.VERSION.RELEASE value. ", e );
		}

		return osVer;
	}
    /**
	 * Gets the display name of the country of the default locale
	 * 
	 * @return The country name
	 */
	public static String getLocaleCountry()
	{
		String country = null;

		try
		{
			country = java.util.Locale.getDefault().getDisplayCountry();
			if ( country == null || country.equals( "" ) )
				country = "unknown";
		} 
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().e( "Exception fetching Locale.getDefault.getDisplayCountry", e );
		}

		return country;
	}
	
	/**
	 * Gets the display name of the language of the default locale
	 * 
	 * @return The language name
	 */
	public static String getLocaleLanguage()
	{
		String language = null;

		try
		{
			language = java.util.Locale.getDefault().getDisplayLanguage();
			if ( language == null || language.equals( "" ) )
				language = "unknown";
		} 
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().e( "Exception fetching Locale.getDefault.getDisplayLanguage", e );
		}

		return language;
	}
	
    
	/**
	 * Gets the model of the device
	 * 
	 * @return The model of the device
	 */
	public static String getDeviceModel()
	{
		String model = null;

		try
		{
			model = android.os.Build.MODEL;
			if ( model == null || model.equals( "" ) )
				model = "unknown";
		} 
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().d( "Exception fetching Build.MODEL value. ", e );
		}

		return model;
	}


    /**
	 * Gets the cell carrier of the phone
	 * 
	 * @param context The Context
	 * @return The name of the SIM operator
	 */
	public static String getSimOperatorName( Object context )
	{
		String simOpName = null;

		try
		{
			// A null context or a missing telephony service ends in the catch, returning null
			// rather than "unknown".
			TelephonyManager manager = (TelephonyManager)( (Context)context ).getSystemService( Context.TELEPHONY_SERVICE );
			simOpName = manager.getSimOperatorName();
			if ( simOpName == null || simOpName.equals( "" ) )
				simOpName = "unknown";
		} 
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().d( "Exception fetching TelephonyManager.getSimOperatorName value. ", e );
		}

		return simOpName;
	
	}   
	

    /**
	 * Gets the country code of the phone
	 * 
	 * @param context The Context
	 * @return The country code of the network
	 */
	public static String getCountryCode( Object context )
	{
		String countryCode = null;

		try
		{
			TelephonyManager manager = (TelephonyManager)( (Context)context ).getSystemService( Context.TELEPHONY_SERVICE );
			countryCode = manager.getNetworkCountryIso();
			if ( countryCode == null || countryCode.equals( "" ) )
				countryCode = "unknown";
		} 
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().e( "Exception fetching RadioInfo.getCountryCode", e );
		}

		return countryCode;
	}   
	
	
	
	
    /**
	 * Gets the type of the data connection
	 * 
	 * @param context The Context
	 * @return The name of the connection type
	 */
	public static String getConnectionType( Object context )
	{
		String type = null;

		try
		{
			final ConnectivityManager manager = (ConnectivityManager)( (Context)context ).getSystemService( Context.CONNECTIVITY_SERVICE );
			final NetworkInfo info = manager.getActiveNetworkInfo();
			// With no active network the result is "unknown" rather than null.
			if ( info != null )
			{
				type = info.getTypeName();
				if ( type == null || type.equals( "" ) )
					type = "unknown";
			} 
			else
				type = "unknown";
		} 
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().d( "Exception fetching ActiveNetworkInfo value.", e );
		}

		return type;
	}   
	
	   
	/**
	 * Returns the dimensions of the default display in terms of pixel width and height
	 * 
	 * @param context The Context
	 * @return The width by the height in pixels
	 */
	public static String getScreenResolution( Object context )
	{
		String wxh = null;

		try
		{
			final Display display = ( (WindowManager)( (Context)context ).getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();

			// A display reporting zero size maps to "unknown"; e.g. 720 by 1280 gives "720x1280".
			wxh = display.getWidth() + "x" + display.getHeight();
			if ( wxh == null || wxh.equals( "" ) || wxh.equals( "x" ) || wxh.equals( "0x0" ) )
				wxh = "unknown";
		} 
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().e( "Exception fetching Locale.getDefault.getDisplayCountry", e );
		}

		return wxh;
	}
	
	
	/**
	 * Stores the dcsref in the shared preferences
	 * 
	 * @param dcsRef The new referrer
	 */
	public static void setAndroidDcsref( String dcsRef, Object sharedPreferenceStore )
	{
		try
		{
            // getAndroidDcsref reads the same file and key.
            // commit() writes synchronously, and a failure is only logged.
            SharedPreferences.Editor sharePrefEdit = ( (Context)sharedPreferenceStore ).getSharedPreferences( "CalnenixPrefFile", Context.MODE_PRIVATE ).edit();
            sharePrefEdit.putString( "DCS_Dcsref" , dcsRef );
            sharePrefEdit.commit();
		}
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().e( "Exception setting referrer at setAndroidDcsref", e );
		}
	}  

	/**
     * Gets the dcsref stored in the shared preferences
	 * 
     * @param context The Context
	 * @return The referrer
	 */
	public static String getAndroidDcsref( Object context )
	{
		String referrer = "";

		try
		{
            // A null context gives "", a key never stored gives "unknown", and a non-Context
            // argument is caught and also leaves "".
            referrer = context != null?
                ( (Context)context ).getSharedPreferences( "CalnenixPrefFile", Context.MODE_PRIVATE ).getString( "DCS_Dcsref", "unknown"):
                "";
		}
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().e( "Exception fetching referrer at getAndroidDcsref", e );
		}
		
		return referrer;
	}  
	
   /**
	 * Stores the market referrer in the shared preferences
	 * 
	 * @param referrer The new referrer
	 */
	public static void setAndroidMarketReferrer( String referrer, Object context )
	{
		try
		{
            // Same file as the dcsref, under the separate key "WT_Referrer".
            SharedPreferences.Editor editor = ( (Context)context ).getSharedPreferences( "CalnenixPrefFile", Context.MODE_PRIVATE ).edit();
            editor.putString( "WT_Referrer", referrer );
            editor.commit();
		}
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().e( "Exception setting referrer at setAndroidMarketReferrer", e );
		}
	}  

	/**
	 * Gets the market referrer stored in the shared preferences
	 * 
	 * @return The referrer
	 */
	public static String getAndroidMarketReferrer( Object context )
	{
		String referrer = "";

		try
		{
            // A null context gives "", a key never stored gives "unknown", and an exception leaves
            // "".
            referrer = 	context != null?
                ( (Context)context ).getSharedPreferences( "CalnenixPrefFile", Context.MODE_PRIVATE ).getString( "WT_Referrer", "unknown"):
                "";
		}
		catch ( Exception e )
		{
			CalnenixDataCollector.getLog().e( "Exception fetching referrer at getAndroidMarketReferrer", e );
		}
		
		return referrer;
	}  

    /**
     * Only used by the WTID lookup
     *
     * @param context The Context
     * @return The Android ID, or null on failure
     */
    private static String getAndroidId( final Object context )
    {
        String id = null;
        
        try
        {
            // A missing setting becomes "" while an exception leaves null; getHashedAndroidId
            // treats both as no id.
            id = android.provider.Settings.System.getString( ( (Context)context ).getContentResolver(), android.provider.Settings.System.ANDROID_ID );
            if ( id == null )
                id = "";
        }
        catch ( Exception e )
        {
            CalnenixDataCollector.getLog().d( "Exception fetching System.ANDROID_ID value. ", e );
        }
        
        return id;
    }
    
    /**
     * WTID is the Base64 encoded hash of the Android ID value
     * returned by android.provider.Settings.System.ANDROID_ID
     * 
     * @param context The Context
     * @return the WTID
     */
    public static String getHashedAndroidId( final Object context )
    {
        String id = "";
    
        // This cast is outside any try, so a non-Context argument throws ClassCastException to the
        // caller instead of yielding "".
        final String andId = getAndroidId( (Context)context );
        CalnenixDataCollector.getLog().d( "WTID: The value returned from android.provider.Settings.Secure.ANDROID_ID = " + andId );
                
        // With no Android ID the WTID is "", never null.
        if ( andId != null && !"".equals( andId ) )
        {
            id = CalnenixEncodeUtils.toBase64HASH( andId );   
            CalnenixDataCollector.getLog().d( "WTID: The WTID after hashing it and base64ing the hash = " + id );
            if ( id == null )
                id = "";
        }

        return id;   
    }
    
	/**
	 * Gets the pixel format of the default display
	 * 
	 * @param context The Context
	 * @return The pixel format
	 */
	public static int bitsPerPixel( Context context )
	{
		// Returns the display's PixelFormat constant, not a count of bits; unlike the other
		// getters, exceptions propagate.
		return ( (WindowManager)context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getPixelFormat();
	}   


	/**
	 * Gets a semi-unique id for usage in the Calnenix API
	 * 
	 * @return The id as a string
	 */
	public static String getUniqueId( Date date, long seed )
	{
		String id = "2";
		String timestamp = String.valueOf( date.getTime() );
		// Seeded generator: the same seed and date always yield the same id.
		Random random = new Random( seed );

		// A 32-character id: "2", then random hex digits, then the timestamp
		for ( int i = 2; i <= 32 - timestamp.length(); i++ )
			id += Integer.toHexString( random.nextInt( 16 ) );

		// With a 13-digit timestamp the loop adds 31 - 13 = 18 hex digits, giving 1 + 18 + 13 =
		// 32. A long prints in at most 20 characters, so the result is always 32 characters.
		id += timestamp;

		return id;
	}   
}
