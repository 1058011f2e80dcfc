package com.sollario.android.reader.framework.core;

import android.os.AsyncTask;

import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.android.reader.framework.xml.appsettings.PS_PublicationSettings;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the settings feed and each publication's edition list off the main thread, and fills the
 * application's publications.
 */
public class PS_AppSettingsManager {

	/** The application. */
	private PS_Application application;

	/** The settings, null until loaded. */
	private PS_AppSettings appSettings;

	/**
	 * Instantiates a new PS_AppSettingsManager
	 *
	 * @param application the application
	 */
	public PS_AppSettingsManager(PS_Application application) {
		this.application = application;
	}

	/**
	 * Gets the app settings.
	 *
	 * @return the app settings, null until loaded
	 */
	public PS_AppSettings getAppSettings() {
		return appSettings;
	}

	/**
	 * Loads the settings feed, then each publication's edition list, and the background tile when
	 * the settings use one. The listener hears finished, or cancelled when the settings feed can't
	 * be had; a publication whose edition list can't be had is kept with no editions.
	 *
	 * @param listener the listener, called on the main thread
	 */
	public void loadSettings(final PS_Sollario.GenericListener listener) {

		new AsyncTask<Object, Integer, PS_AppSettings>() {

			private ArrayList<PS_Publication> loaded = new ArrayList<PS_Publication>();

			@Override
			protected PS_AppSettings doInBackground(Object... p) {
				PS_XmlParser parser = new PS_XmlParser();
				PS_AppSettings settings = parser.parseAppSettingsResponse(fetchText(PS_Sollario.APP_SETTINGS_URL));
				if (settings == null) {
					return null;
				}

				for (PS_PublicationSettings publicationSettings : settings.publications) {
					PS_Publication publication = parser.parsePublicationListResponse(
							fetchText(PS_Sollario.EDITION_LIST_URL + publicationSettings.GUID), publicationSettings, true);
					if (publication == null) {
						publication = new PS_Publication();
						publication.guid = publicationSettings.GUID;
						publication.settings = publicationSettings;
					}
					loaded.add(publication);
				}

				if (settings.useBackgroundImage.equalsIgnoreCase("yes") && settings.backgroundTileImage != null
						&& !settings.backgroundTileImage.equals("")) {
					File folder = new File(application.getFilesDir(), PS_Sollario.RESOURCES_FILE_LOCATION);
					folder.mkdirs();
					PS_DownloadManager.save(new PS_Resource(settings.backgroundTileImage,
							new File(folder, PS_Sollario.BACKGROUND_TILE_NAME).getPath()));
				}
				return settings;
			}

			@Override
			protected void onPostExecute(PS_AppSettings settings) {
				if (settings == null) {
					listener.cancelled();
					return;
				}
				appSettings = settings;
				application.publications.clear();
				application.publications.addAll(loaded);
				listener.finished();
			}
		}.execute();
	}

	/**
	 * Fetches a feed's text.
	 *
	 * @param url the url
	 * @return the text, null when it can't be had
	 */
	private static String fetchText(String url) {
		try {
			return new String(PS_DownloadManager.fetch(url), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
