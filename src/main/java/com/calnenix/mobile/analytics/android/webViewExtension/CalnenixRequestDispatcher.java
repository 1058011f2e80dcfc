/*
 * Turns a call named by a string, with its arguments in a positional JSON array, into the matching
 * method on the CalnenixDataCollector singleton. dispatch compares func against a fixed set of
 * names and reads each argument by index. Object-typed slots become a String map through getMap,
 * and array-typed slots become a String array through getStringArray. The values are then passed
 * on in the same order. One shared dispatcher is built when the class loads and is handed out by
 * getInstance.
 */
package com.calnenix.mobile.analytics.android.webViewExtension;

import com.calnenix.mobile.analytics.IllegalCalnenixParameterValueException;
import com.calnenix.mobile.analytics.CalnenixDataCollector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a function name and a positional JSON argument array onto the matching
 * CalnenixDataCollector call.
 */
public class CalnenixRequestDispatcher
{
    /**
     * Built during class initialization, so getInstance needs no locking and never returns null.
     */
    private static CalnenixRequestDispatcher _instance = new CalnenixRequestDispatcher();

    /**
     * The private constructor keeps the eager instance as the only one.
     */
    private CalnenixRequestDispatcher()
    {
    }

    public static CalnenixRequestDispatcher getInstance()
    {
        return _instance;
    }
    
    /**
     * Reads slot nParam as a JSON object and copies each entry with its value turned into text by
     * toString. For example, {"n":5,"s":"a"} gives n="5" and s="a", and a nested object becomes
     * its JSON text. It throws JSONException if the slot is missing or is not an object. An empty
     * object gives an empty map.
     */
    private Map<String, String> getMap( JSONArray jsonParams, int nParam ) throws JSONException
    {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject jObj = jsonParams.getJSONObject( nParam );

        String key;
        for ( Iterator<String> iter = jObj.keys(); iter.hasNext(); )
        {
            key = iter.next();
            params.put( key, jObj.get( key ).toString() );
        }
        
        return params;
    }

    /**
     * Reads slot nParam as a JSON array and builds a String array of the same length, so an empty
     * JSON array gives an empty array. It throws JSONException if the slot is missing, is not an
     * array, or holds an element that getString cannot read.
     */
    private String[] getStringArray( JSONArray jsonParams, int nParam ) throws JSONException
    {
        JSONArray jsonArr = jsonParams.getJSONArray( nParam );
        String[] array = new String[jsonArr.length()];
        for ( int i = 0; i < jsonArr.length(); i++ )
           array[i] = jsonArr.getString( i );
        return array;
    }
    
    /**
     * Each name expects a fixed argument layout. Every value is read before the collector is
     * called, so a missing or mistyped slot throws JSONException and no collector method runs.
     * IllegalCalnenixParameterValueException is thrown only by the collector call and is passed up
     * to the caller.
     */
    public String dispatch( String func, JSONArray jsonParams ) throws IllegalCalnenixParameterValueException, JSONException
    {
        if ( "onApplicationStart".equals( func ) )
        {
            // The five application and activity lifecycle names share the layout [id, {params}],
            // where the map is at index 1.
            String id = jsonParams.getString( 0 );
            Map<String, String> params = getMap( jsonParams, 1 );
            
            CalnenixDataCollector.getInstance().onApplicationStart( id, params );
        }
        else if ( "onApplicationError".equals( func ) )
        {
            String id = jsonParams.getString( 0 );
            Map<String, String> params = getMap( jsonParams, 1 );
            
            CalnenixDataCollector.getInstance().onApplicationError( id, params );
        }
        else if ( "onApplicationTerminate".equals( func ) )
        {
            String id = jsonParams.getString( 0 );
            Map<String, String> params = getMap( jsonParams, 1 );
            
            CalnenixDataCollector.getInstance().onApplicationTerminate( id, params );
        }
        else if ( "onActivityStart".equals( func ) )
        {
            String id = jsonParams.getString( 0 );
            Map<String, String> params = getMap( jsonParams, 1 );
            
            CalnenixDataCollector.getInstance().onActivityStart( id, params );
        }
        else if ( "onActivityEnd".equals( func ) )
        {
            String id = jsonParams.getString( 0 );
            Map<String, String> params = getMap( jsonParams, 1 );
            
            CalnenixDataCollector.getInstance().onActivityEnd( id, params );
        }
        else if ( "onAdClickEvent".equals( func ) )
        {
            // Layout is [adName, adUrl, type, {params}, eventName], so the map sits at index 3
            // with one more string after it.
            String adName = jsonParams.getString( 0 );
            String adUrl = jsonParams.getString( 1 );
            String type = jsonParams.getString( 2 );
            Map<String, String> params = getMap( jsonParams, 3 );
            String eventName = jsonParams.getString( 4 );
            
            CalnenixDataCollector.getInstance().onAdClickEvent( 
                adName, adUrl, type, params, eventName );
        }
        else if ( "onAdImpressionEvent".equals( func ) )
        {
            String adName = jsonParams.getString( 0 );
            String adUrl = jsonParams.getString( 1 );
            String type = jsonParams.getString( 2 );
            Map<String, String> params = getMap( jsonParams, 3 );
            // Here index 4 must be a JSON array of URLs, not a string, unlike eventName in the
            // click branch.
            String[] urls = getStringArray( jsonParams, 4 );
            
            CalnenixDataCollector.getInstance().onAdImpressionEvent(
                adName, adUrl, type, params, urls );
        }
        else if ( "onButtonClick".equals( func ) )
        {
            String id = jsonParams.getString( 0 );
            String url = jsonParams.getString( 1 );
            String pageName = jsonParams.getString( 2 );
            Map<String, String> params = getMap( jsonParams, 3 );
            
            CalnenixDataCollector.getInstance().onButtonClick(
                id, url, pageName, params );
        }
        else if ( "onConversionEvent".equals( func ) )
        {
            String id = jsonParams.getString( 0 );
            String url = jsonParams.getString( 1 );
            String type = jsonParams.getString( 2 );
            Map<String, String> params = getMap( jsonParams, 3 );
            String pageName = jsonParams.getString( 4 );
            // categories is read as a single string, not as an array.
            String categories = jsonParams.getString( 5 );
            
            CalnenixDataCollector.getInstance().onConversionEvent(
                id, url, type, params, pageName, categories );
        }
        else if ( "onCustomEvent".equals( func ) )
        {
            // onCustomEvent has no id, so its map is at index 2 rather than 3.
            String url = jsonParams.getString( 0 );
            String type = jsonParams.getString( 1 );
            Map<String, String> params = getMap( jsonParams, 2 );
            
            CalnenixDataCollector.getInstance().onCustomEvent(
                url, type, params );
        }
        else if ( "onMediaEvent".equals( func ) )
        {
            String mediaId = jsonParams.getString( 0 );
            String mediaUrl = jsonParams.getString( 1 );
            String customUrl = jsonParams.getString( 2 );
            Map<String, String> params = getMap( jsonParams, 3 );
            String pageName = jsonParams.getString( 4 );
            String categories = jsonParams.getString( 5 );
            // The media layout has eight slots, indexes 0 through 7, and all of them must be
            // present even when unused.
            String mediaAction = jsonParams.getString( 6 );
            String mediaName = jsonParams.getString( 7 );
            
            CalnenixDataCollector.getInstance().onMediaEvent(
                mediaId, mediaUrl, customUrl, params, pageName, categories, mediaAction, mediaName );
        }
        else if ( "onProductView".equals( func ) )
        {
            String category = jsonParams.getString( 0 );
            String productId = jsonParams.getString( 1 );
            String productCat = jsonParams.getString( 2 );
            Map<String, String> params = getMap( jsonParams, 3 );
            String name = jsonParams.getString( 4 );
            String pageName = jsonParams.getString( 5 );
            // The product layout is [category, productId, productCat, {params}, name, pageName,
            // categories].
            String categories = jsonParams.getString( 6 );
            
            CalnenixDataCollector.getInstance().onProductView(
                category, productId, productCat, params, name, pageName, categories );
        }
        else if ( "onScreenView".equals( func ) )
        {
            String url = jsonParams.getString( 0 );
            String name = jsonParams.getString( 1 );
            String screenName = jsonParams.getString( 2 );
            Map<String, String> params = getMap( jsonParams, 3 );
            // screenName at index 2 comes before the map, and categories comes after it.
            String categories = jsonParams.getString( 4 );
            
            CalnenixDataCollector.getInstance().onScreenView(
                url, name, screenName, params, categories );
        }
        else if ( "onSearchEvent".equals( func ) )
        {
            String category = jsonParams.getString( 0 );
            String term = jsonParams.getString( 1 );
            String searchUrl = jsonParams.getString( 2 );
            Map<String, String> params = getMap( jsonParams, 3 );
            String pageName = jsonParams.getString( 4 );
            String categories = jsonParams.getString( 5 );
            
            CalnenixDataCollector.getInstance().onSearchEvent(
                category, term, searchUrl, params, pageName, categories );
        }
        
        // Also returned when no branch matches, including when func is null, because the name is
        // always the receiver of equals and the call simply does nothing.
        return "OK";
    }
}
