package com.sollario.android.reader.framework.coverflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;

/**
 * A tab showing covers in a cover flow, with the header and the buttons below it.
 */
public abstract class CoverFlowTab extends Activity {

	/** The application. */
	protected PS_Application application;

	/** The app settings. */
	protected PS_AppSettings appSettings;

	/** The cover flow. */
	protected Gallery coverFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doCreate();
	}

	/**
	 * Sets the layout and the fields, and sets up the buttons.
	 */
	protected void doCreate() {
		setContentView(R.layout.ps_cover_flow);

		application = (PS_Application) getApplication();
		appSettings = application.getAppSettingsManager().getAppSettings();
		coverFlow = (Gallery) findViewById(R.id.cover_flow);

		findViewById(R.id.archive_root).setBackgroundColor(PS_Sollario.getColourCode(appSettings.bgColour));
		setUpButtons();
	}

	/**
	 * Shows or hides the buttons and colours them, as the settings say.
	 */
	protected void setUpButtons() {
		setUpButton(R.id.cover_flow_download_button, appSettings.showDownloadButton, appSettings.btnDownloadBGColour, appSettings.btnDownloadTextColour);
		setUpButton(R.id.cover_flow_read_button, appSettings.showReadButton, appSettings.btnReadBGColour, appSettings.btnReadTextColour);
		setUpButton(R.id.cover_flow_list_button, appSettings.showListViewButton, appSettings.btnListViewBGColour, appSettings.btnListViewTextColour);
		setUpButton(R.id.archive_refresh_button, appSettings.showRefreshButton, appSettings.refreshButtonBackgroundColour, appSettings.refreshButtonTextColour);
	}

	private void setUpButton(int id, String show, String background, String text) {
		TextView button = (TextView) findViewById(id);
		button.setVisibility(show.equalsIgnoreCase("yes") ? View.VISIBLE : View.GONE);
		button.setBackgroundColor(PS_Sollario.getColourCode(background));
		button.setTextColor(PS_Sollario.getColourCode(text));
	}

	/**
	 * Sets the adapter and the click listener of the cover flow.
	 */
	protected void initialise() {
		coverFlow.setAdapter(getAdapter());
		coverFlow.setOnItemClickListener(getOnItemClickListener());
	}

	/**
	 * Gets the listener for a tapped cover.
	 *
	 * @return the on item click listener
	 */
	protected abstract OnItemClickListener getOnItemClickListener();

	/**
	 * Gets the adapter of the covers.
	 *
	 * @return the adapter
	 */
	protected abstract CoverAdapter getAdapter();
}
