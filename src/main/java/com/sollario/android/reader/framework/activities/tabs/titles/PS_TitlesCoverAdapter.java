/*
 * Works out the cover size for a carousel of publication covers from the device class, the screen
 * orientation and the carouselLandscape resource, then supplies one cover per publication. The
 * constructor stores the list before calling initialize, and getThumbUrl builds each image request
 * from the chosen coverHeight, so covers are requested at the height they are shown at.
 */
package com.sollario.android.reader.framework.activities.tabs.titles;

import android.content.Context;
import android.content.res.Configuration;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.util.ArrayList;

/**
 * The Class PS_TitlesCoverAdapter.
 */
public class PS_TitlesCoverAdapter extends CoverAdapter {
    
	/** The publications. */
	private ArrayList<PS_Publication> publications;
	
	/**
	 * Instantiates a new PS_ TitlesCoverAdapter
	 *
	 * @param context the context
	 * @param application the application
	 * @param publications the publications
	 */
	public PS_TitlesCoverAdapter(Context context, PS_Application application, ArrayList<PS_Publication> publications) {

        // The third argument is null because this subclass keeps its own list, which getCount and
        // getThumbUrl read by position.
        super(context, application, null);
        this.publications = publications;
        initialize();
	}

	/**
	 * Initialize.
	 */
	@Override
	public void initialize(){
		
		// Sizes are fixed pixel pairs, and carouselLandscape only swaps width and height within a
		// branch. The mid-tab and default branches set the same values. For example, a mid tab in
		// landscape with carouselLandscape false gets 175 wide by 235 high, and 374 by 500 in
		// portrait.
		boolean isLand = false;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			isLand = true;
		} 
				
		if (replicApplication.isXLargeTab) {
			
			if (isLand){	
				
				if (context.getResources().getBoolean(R.bool.carouselLandscape)){
					coverWidth = 400;	
					coverHeight = 299;
				} else {
					coverWidth = 299;	
					coverHeight = 400;
				}
				
			} else {
				
				if (context.getResources().getBoolean(R.bool.carouselLandscape)){
					coverWidth = 500;
					coverHeight = 374;
				} else {
					coverWidth = 374;
					coverHeight = 500;
				}
			}

		} else if (replicApplication.isMidTab) {
			
			if (isLand){	
								
				if (context.getResources().getBoolean(R.bool.carouselLandscape)){
					coverWidth = 235;
					coverHeight = 175;
				} else {
					coverWidth = 175;	
					coverHeight = 235;
				}
				
			} else {
				
				if (context.getResources().getBoolean(R.bool.carouselLandscape)){
					coverWidth = 500;
					coverHeight = 374;
				} else {
					coverWidth = 374;
					coverHeight = 500;
				}
			}
		} else {
				
			if (isLand){	
				
				if (context.getResources().getBoolean(R.bool.carouselLandscape)){
					coverWidth = 235;
					coverHeight = 175;
				} else {
					coverWidth = 175;	
					coverHeight = 235;
				}
				
			} else {
				
				if (context.getResources().getBoolean(R.bool.carouselLandscape)){
					coverWidth = 500;
					coverHeight = 374;
				} else {
					coverWidth = 374;
					coverHeight = 500;
				}
			}
		}
		
	}
	
	/**
	 * Gets the thumb url.
	 *
	 * @param position the position
	 * @return the thumb url
	 */
	@Override
	protected String getThumbUrl(int position) {
		
		// The h parameter follows the size chosen in initialize. For example, a large tablet in
		// portrait with carouselLandscape false requests h=500. The position must lie within the
		// list, or get throws IndexOutOfBoundsException.
		return PS_Sollario.EDITION_THUMB_INDEXURL + "h=" + coverHeight + "&pbid="+ publications.get(position).guid;
	}
	
	/**
	 * Gets the count.
	 *
	 * @return the count
	 */
	@Override
	public int getCount() {
		 
 	   return publications.size();
	}

	/**
	 * Check if edition purchased.
	 *
	 * @param position the position
	 * @return true, if successful
	 */
	
	@Override
	protected boolean checkIfEditionPurchased(int position) {
		// Every title is reported as not purchased, whatever the position.
		return false;
	}

}
