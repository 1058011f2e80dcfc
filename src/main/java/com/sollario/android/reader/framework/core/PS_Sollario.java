package com.sollario.android.reader.framework.core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This file stores most of the constants for the service URLs. as well as some helper methods.
 * To be called statically.
 *
 */
public class PS_Sollario {
	
    /** The background tile name. */
	public static final String BACKGROUND_TILE_NAME = "background_tile.png";
    
    /** The logo file name. */
	public static final String LOGO_FILE_NAME = "logo.jpg";
    
    /** The splash portrait file name. */
	public static final String SPLASH_PORT_FILE_NAME ="splash_port.png";
    
    /** The splash landscape file name. */
	public static final String SPLASH_LAND_FILE_NAME ="land_port.png";
    
    /** The header portrait file name. */
	public static final String HEADER_PORT_FILE_NAME = "header_port.jpg";
    
    /** The header landscape file name. */
	public static final String HEADER_LAND_FILE_NAME = "header_land.jpg";
    
    /** The placeholder file name. */
	public static final String PLACEHOLDER_FILE_NAME = "placeholder.png";
    
	/**
	 * Each URL ending in "=" expects the caller to append the id value.
	 */
	public static final String EDITION_LIST_URL = "https://mobile.reader.example/list_editions_android.aspx?includepubname=true&publicationguid=";
	
	/** The Constant PUBLICATION_NAME_URL. */
	public static final String PUBLICATION_NAME_URL = "https://origin.mobile.reader.example/get_android_edition.aspx?pid=";
	
    /** The page list url. */
	public static final String PAGE_LIST_URL = "https://mobile.reader.example/list_pages.aspx?id=";
	
	/** The Constant APP_SETTINGS_URL. */
	public final static String APP_SETTINGS_URL = "https://mobile.reader.example/get_app_xml.aspx";
	
	/**  The thumb url. */
	public final static String EDITION_THUMB_URL = "https://edition.reader.example/get_image.aspx?h=200&eid=";
	

	/** The Constant EDITION_THUMB_URL_150. */
	public static String EDITION_THUMB_URL_150 = "https://edition.reader.example/get_image.aspx?h=150&eid=";	
	
	/** The Constant EDITION_THUMB_URL_300. */
	public final static String EDITION_THUMB_URL_300 = "https://edition.reader.example/get_image.aspx?h=300&eid=";
	
	/** The Constant EDITION_DETAILS_URL. */
	public final static String EDITION_DETAILS_URL = "https://origin.mobile.reader.example/get_android_edition.aspx?eid=";
	
	/** The Constant RESOURCES_FILE_LOCATION. */
	public final static String RESOURCES_FILE_LOCATION = "resources";
	
	/** The Constant PDF_FILE_LOCATION. */
	public final static String PDF_FILE_LOCATION = "pdf";	

	/** The Constant THUMBS_FILE_LOCATION. */
	public final static String THUMBS_FILE_LOCATION = "thumbs";
	
    public final static String PDF_PAGE_FILE_LOCATION = "pdfpage";
    
    /** The Constant FEED_FILE_LOCATION. */
    public final static String FEED_FILE_LOCATION = "feeds";	

    /**
     * Ends in "?" so callers append query pairs, e.g. "h=500&pbid=" plus a guid in the titles
     * adapter.
     */
    public final static String EDITION_THUMB_INDEXURL = "https://edition.reader.example/get_image.aspx?";
    public final static String PUBLICATION_THUMB_URL = "https://edition.reader.example/get_image.aspx?w=200&pbid=";
    /**
     * Unlike EDITION_THUMB_INDEXURL this has no "?", so callers must add it before any query.
     */
    public final static String PUBLICATION_THUMB_INDEXURL = "https://edition.reader.example/get_image.aspx";
    
    public final static String PDF_URL = "https://pdf.reader.example/get_pdf_page.aspx";
    
    public final static String SHARE_URL = "https://edition.reader.example/launch.aspx";

    
    /** The Constant PICKER_REQUEST_CODE. */
	public final static int PICKER_REQUEST_CODE = 1986;
    
    /**
	 * Generate share url.
	 *
	 * @param eid the eid
	 * @param pnum the pnum
	 * @return the string
	 */
    public static String generateShareUrl(String eid, int pnum){
    	// E.g. eid "abc" and page 3 give SHARE_URL + "?eid=abc&pnum=3". eid is appended as is,
    	// without URL encoding.
    	return SHARE_URL + "?eid=" + eid + "&pnum=" + pnum;
    }
    
    /**
	 * Gets the colour code.
	 *
	 * @param colour the colour
	 * @return the colour code
	 */
    public static int getColourCode(String colour) {
    	// Expects six hex digits without a "#". Subtracting 0x1000000 sets the alpha byte to FF,
    	// e.g. "FF0000" gives 0xFF0000 - 0x1000000 = 0xFFFF0000, opaque red. Non-hex input throws
    	// NumberFormatException.
    	int code =  Integer.parseInt(colour, 16 );
		return code-0x1000000;
    }
    
    /**
   	 * Normalize url.
   	 *
   	 * @param url the url
   	 * @return the string
   	 */
    public static String normalizeUrl(String url){
   		// Strips every dot and slash, e.g. "a.b/c/" becomes "abc", so different URLs can yield the
   		// same key.
   		return url.replace(".", "").replace("/", ""); // TODO make more robust? i.e. normalizing an url which has a slash as ending and one without
   	}

    public static File getFolder (String path, Context context){
        
    	// The first segment becomes a private directory from getDir, named app_<segment>. Each
    	// later segment is a subfolder created one level at a time, e.g. "pdf/123" gives
    	// app_pdf/123.
    	List<String> dirs = new ArrayList<String>(Arrays.asList(path.split("/")));
    	File mydir = context.getDir(dirs.get(0), Context.MODE_PRIVATE);
	  	
	  	for (int z=1; z<dirs.size();z++){
	  		mydir = new File(mydir, dirs.get(z));
	        // mkdir results are not checked, so the returned File may not exist.
	        if(!mydir.exists()){           
	            mydir.mkdir();
	        }
	  	}
	  	
	  	return mydir;
    }

    /**
	 * The listener interface for receiving confirmation events.
	 */
	public interface ConfirmationListener {
		
		/**
		 * Positive.
		 */
		void positive();
		
		/**
		 * Negative.
		 */
		void negative();
	}
	
	/**
	 * The listener interface for receiving generic events.
	 */
	public interface GenericListener {
		
		/**
		 * Finished.
		 */
		void finished();
		
		/**
		 * Cancelled.
		 */
		void cancelled();
	}

	/**
	 * The listener interface for receiving ScaleChangeTool events.
	 */
	public interface ScaleChangeToolListener {
		
		/**
		 * Scale changed.
		 *
		 * @param zoom the zoom
		 * @param pivotX the pivot x
		 */
		void scaleChanged(float zoom, float pivotX);
		
		/**
		 * Scale end.
		 *
		 * @param scale the scale
		 * @param pivotX the pivot x
		 */
		void scaleEnd(float scale, float pivotX);
		
		/**
		 * Scale begin.
		 *
		 * @param scale the scale
		 * @param pivotX the pivot x
		 */
		void scaleBegin(float scale, float pivotX);
	}

	public interface DownloaderListener {
		
		void cancelled();
		
		void progressUpdate(int progress);
		
		void started();
		
		void finished();
	}
}
