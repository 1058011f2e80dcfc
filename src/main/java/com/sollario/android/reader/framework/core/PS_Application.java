package com.sollario.android.reader.framework.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;

import java.util.ArrayList;

/**
 * The reader's application: holds the publications, the device class and the managers.
 * Nothing is loaded here; PS_TabHostActivity starts loading through the settings manager.
 */
public class PS_Application extends Application {

	/** The publications, filled by the settings manager. The titles tab holds a copy of it. */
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

	/** The id the subscription service knows this device by, set before payments start. */
	public String DEVICE_ID;

	/** The subscription manager, null until initializePayments. */
	private PS_SubscriptionManager subscriptionManager;

	@Override
	public void onCreate() {
		super.onCreate();

		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isXLargeTab = size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		isMidTab = size == Configuration.SCREENLAYOUT_SIZE_LARGE;
		isTab = isXLargeTab || isMidTab;

		appSettingsManager = new PS_AppSettingsManager(this);
		downloadManager = new PS_DownloadManager();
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

	public PS_SubscriptionManager getSubscriptionManager() {
		return subscriptionManager;
	}

	/**
	 * Starts payments through the store this build is for: makes the subscription manager, which
	 * answers the listener once billing is set up.
	 *
	 * @param activity the activity purchases are made from
	 * @param listener the listener
	 */
	public void initializePayments(Activity activity, PS_Misc.BillingReadyListener listener) {
		subscriptionManager = new PS_SubscriptionManager(activity, isAmazon() ? PS_Misc.PLATFORM_AMAZON : PS_Misc.PLATFORM_GOOGLE);
		subscriptionManager.initializeBilling(listener);
	}

	/**
	 * Shows why the permissions are needed, then requests them. The answer comes to the
	 * activity's onRequestPermissionsResult with the request code.
	 *
	 * @param activity the activity asking
	 * @param permissions the permissions
	 * @param requestCode the request code
	 * @param reasonResId the string that gives the reason
	 */
	public void askForPermission(Activity activity, String[] permissions, int requestCode, int reasonResId) {
		Toast.makeText(activity, getString(reasonResId), Toast.LENGTH_LONG).show();
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * Whether this build is for the Amazon store (the isAmazon bool); false is a Google build.
	 *
	 * @return true on an Amazon build
	 */
	public boolean isAmazon() {
		return getResources().getBoolean(R.bool.isAmazon);
	}

	public boolean isGoogle() {
		return !isAmazon();
	}

	/**
	 * Gets the subject of a feedback email: the app's name.
	 *
	 * @return the subject
	 */
	public String getFeedbackEmailSubject() {
		return getString(R.string.str_feedback_subject, getString(R.string.app_name));
	}

	/**
	 * Gets the body of a feedback email: room for the message, then the app version, the device
	 * and the Android version.
	 *
	 * @return the body
	 */
	public String getFeedbackEmailBody() {
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return getString(R.string.str_feedback_body, version, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE);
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
	 * Launches an edition. A publication whose settings have usesPayments "yes" asks the
	 * subscription manager for access; with no manager, or access denied, the subscription dialog
	 * opens for the edition. The rest, and granted ones, open the edition's launch address, for the
	 * PDF renderer is an outside program.
	 *
	 * @param activity the activity
	 * @param pid the publication guid
	 * @param eid the edition guid
	 */
	public void launchEdition(final Activity activity, String pid, final String eid) {
		PS_Publication launched = null;
		for (PS_Publication publication : publications) {
			if (publication.guid.equals(pid)) {
				launched = publication;
			}
		}

		if (launched != null && launched.settings != null && "yes".equalsIgnoreCase(launched.settings.usesPayments)) {
			String date = null;
			for (PS_Edition edition : launched.editions) {
				if (edition.editionguid.equals(eid)) {
					date = edition.date;
				}
			}
			for (PS_Edition edition : launched.supplements) {
				if (edition.editionguid.equals(eid)) {
					date = edition.date;
				}
			}
			final Intent subscribe = new Intent(activity, PS_SubscriptionDialog.class);
			subscribe.putExtra("eguid", eid);
			subscribe.putExtra("date", date);
			if (subscriptionManager == null) {
				activity.startActivity(subscribe);
				return;
			}
			subscriptionManager.requestPermission(pid, eid, new PS_Misc.GetAccessListener() {

				@Override
				public void onAccessGranted() {
					openEdition(activity, eid);
				}

				@Override
				public void onAccessDenied() {
					activity.startActivity(subscribe);
				}
			});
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
