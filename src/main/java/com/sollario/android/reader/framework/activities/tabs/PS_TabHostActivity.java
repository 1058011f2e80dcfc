/*
 * Shows a loading line until the settings manager has loaded the settings feed, then builds the
 * titles, archive and downloads tabs, labelled with the names the settings give. If loading fails,
 * the line shows a failure message and no tabs are added. The activity registers itself with the
 * application first, so the application can return it from getTabActivity. Other code can then
 * switch tabs by tag through openArchiveTab and openDownloadsTab.
 */
package com.sollario.android.reader.framework.activities.tabs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.downloads.PS_DownloadsTab;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.core.PS_TabInfo;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

/**
 * The launcher: loads the settings through the settings manager, then shows the titles, archive
 * and downloads tabs.
 */
public class PS_TabHostActivity extends TabActivity {

	/** The tab tags. */
	public static final String TITLES_TAB = "titles", ARCHIVE_TAB = "archive", DOWNLOADS_TAB = "downloads";

	/** The loading status line. */
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ps_tab_host);
		status = (TextView) findViewById(R.id.tab_host_status);

		final PS_Application application = (PS_Application) getApplication();
		application.setTabActivity(this);
		// The listener runs on the main thread. The manager stores the settings before it calls
		// finished, so getAppSettings is not null inside finished.
		application.getAppSettingsManager().loadSettings(new PS_Sollario.GenericListener() {

			@Override
			public void finished() {
				status.setVisibility(View.GONE);
				addTabs(application.getAppSettingsManager().getAppSettings());
			}

			@Override
			public void cancelled() {
				// The status line stays visible with the failure text and no tabs are built, so
				// the host stays empty.
				status.setText(R.string.str_settings_failed);
			}
		});
	}

	/**
	 * Adds the tabs, labelled from the settings' names.
	 *
	 * @param appSettings the app settings
	 */
	private void addTabs(PS_AppSettings appSettings) {
		PS_TabInfo[] tabs = {
				tabInfo(PS_TitlesTab.class, TITLES_TAB, appSettings.nametitles),
				tabInfo(PS_ArchiveTab.class, ARCHIVE_TAB, appSettings.namearchive),
				tabInfo(PS_DownloadsTab.class, DOWNLOADS_TAB, appSettings.namedownloads) };

		TabHost tabHost = getTabHost();
		for (PS_TabInfo tab : tabs) {
			// Each tab's content is an Intent that starts that tab's activity. The tag given here
			// is the one that openArchiveTab and openDownloadsTab look up.
			tabHost.addTab(tabHost.newTabSpec(tab.TAG).setIndicator(tab.label).setContent(new Intent(this, tab.c)));
		}
	}

	private static PS_TabInfo tabInfo(Class<?> c, String tag, String label) {
		PS_TabInfo info = new PS_TabInfo();
		info.c = c;
		info.TAG = tag;
		info.label = label;
		return info;
	}

	/**
	 * Opens the archive tab, which shows the application's selected publication.
	 */
	public void openArchiveTab() {
		getTabHost().setCurrentTabByTag(ARCHIVE_TAB);
	}

	/**
	 * Opens the downloads tab.
	 */
	public void openDownloadsTab() {
		getTabHost().setCurrentTabByTag(DOWNLOADS_TAB);
	}
}
