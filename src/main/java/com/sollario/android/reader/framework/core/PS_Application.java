package com.sollario.android.reader.framework.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.util.ArrayList;

/**
 * The reader's application: holds the publications, the device class and the managers.
 * Nothing is loaded here; PS_TabHostActivity starts loading through the settings manager.
 */
public class PS_Application extends Application {

	/** The publications, filled by the settings manager. The titles tab holds this same list. */
	public ArrayList<PS_Publication> publications = new ArrayList<PS_Publication>();

	/** The index in publications of the publication the archive shows. */
	public int selectedPublication = 0;

	/** The device class, from the screen size: large is a mid tablet, xlarge an extra-large one. */
	public boolean isTab, isMidTab, isXLargeTab;

	/** The settings manager. */
	private PS_AppSettingsManager appSettingsManager;

	/** The image manager, made once the settings are in. */
	private PS_ImageManager imageManager;

	/** The download manager. */
	private PS_DownloadManager downloadManager;

	/** The tab host activity. */
	private PS_TabHostActivity tabActivity;

	@Override
	public void onCreate() {
		super.onCreate();

		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isXLargeTab = size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		isMidTab = size == Configuration.SCREENLAYOUT_SIZE_LARGE;
		isTab = isXLargeTab || isMidTab;

		appSettingsManager = new PS_AppSettingsManager(this);
		downloadManager = new PS_DownloadManager(this);
	}

	public boolean isXLargeTablet() {
		return isXLargeTab;
	}

	public boolean isMidTablet() {
		return isMidTab;
	}

	public PS_AppSettingsManager getAppSettingsManager() {
		return appSettingsManager;
	}

	/**
	 * Gets the image manager. It is made on first use, which comes after the settings are in,
	 * so that it sees the settings' placeholder.
	 *
	 * @return the image manager
	 */
	public PS_ImageManager getImageManager() {
		if (imageManager == null) {
			imageManager = new PS_ImageManager(this, appSettingsManager.getAppSettings());
		}
		return imageManager;
	}

	public PS_DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public PS_TabHostActivity getTabActivity() {
		return tabActivity;
	}

	/**
	 * Set by the tab host activity as it is created.
	 *
	 * @param tabActivity the tab host activity
	 */
	public void setTabActivity(PS_TabHostActivity tabActivity) {
		this.tabActivity = tabActivity;
	}

	/**
	 * Checks for a connected network.
	 *
	 * @return true, if a network is connected
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Gets the text colour, the settings' selectedColour.
	 *
	 * @return the text colour
	 */
	public int getTextColor() {
		return PS_Sollario.getColourCode(appSettingsManager.getAppSettings().selectedColour);
	}

	/**
	 * Launches an edition. A publication whose settings have usesPayments "yes" goes through the
	 * subscriptions; the rest open the edition's launch address, for the PDF renderer is an outside
	 * program.
	 *
	 * @param activity the activity
	 * @param pid the publication guid
	 * @param eid the edition guid
	 */
	public void launchEdition(Activity activity, String pid, String eid) {
		PS_PublicationSettings settings = null;
		for (PS_Publication publication : publications) {
			if (publication.guid.equals(pid)) {
				settings = publication.settings;
			}
		}

		if (settings != null && "yes".equalsIgnoreCase(settings.usesPayments)) {
			// The paid branch (issue 5): access is asked of the subscription manager. Until it is
			// written a paid edition is not opened.
			return;
		}

		openEdition(activity, eid);
	}

	/**
	 * Opens the edition's launch address.
	 *
	 * @param activity the activity
	 * @param eid the edition guid
	 */
	private void openEdition(Activity activity, String eid) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PS_Sollario.generateShareUrl(eid, 1))));
	}
}
