package com.sollario.android.reader.framework.coverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import java.util.ArrayList;

/**
 * Covers for a cover flow, each loaded through the image manager. With a list it is the archive's
 * adapter of the editions.
 */
public class CoverAdapter extends BaseAdapter {

	/** The context. */
	protected Context context;

	/** The application. */
	protected PS_Application replicApplication;

	/** The cover size in pixels. */
	protected int coverWidth, coverHeight;

	/** The editions. */
	private ArrayList<PS_Edition> editions;

	/**
	 * Instantiates a new CoverAdapter
	 *
	 * @param context the context
	 * @param application the application
	 * @param editions the editions
	 */
	public CoverAdapter(Context context, PS_Application application, ArrayList<PS_Edition> editions) {
		this.context = context;
		this.replicApplication = application;
		this.editions = editions;
		initialize();
	}

	/**
	 * Sets the cover size, that of the 300 high thumbnails.
	 */
	public void initialize() {
		coverWidth = 225;
		coverHeight = 300;
	}

	/**
	 * Gets the thumb url.
	 *
	 * @param position the position
	 * @return the thumb url
	 */
	protected String getThumbUrl(int position) {
		return PS_Sollario.EDITION_THUMB_URL_300 + editions.get(position).editionguid;
	}

	@Override
	public int getCount() {
		return editions.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Check if edition purchased. Editions are sold through the subscriptions, so none counts
	 * as purchased here.
	 *
	 * @param position the position
	 * @return true, if purchased
	 */
	protected boolean checkIfEditionPurchased(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cover = (ImageView) convertView;
		if (cover == null) {
			cover = new ImageView(context);
			cover.setLayoutParams(new Gallery.LayoutParams(coverWidth, coverHeight));
			cover.setScaleType(ScaleType.FIT_CENTER);
		}
		replicApplication.getImageManager().loadImage(cover, getThumbUrl(position));
		return cover;
	}
}
