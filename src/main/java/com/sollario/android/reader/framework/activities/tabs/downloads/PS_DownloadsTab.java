/*
 * Lists the download manager's editions, showing each one's name and date, its state and its
 * progress. The adapter is built over the manager's own list object, and this activity registers
 * as the manager's downloader listener. Every listener callback just redraws the rows from that
 * list. The listener is cleared again in onDestroy.
 */
package com.sollario.android.reader.framework.activities.tabs.downloads;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_DownloadManager;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;

/**
 * The downloads: each edition downloaded with its state and progress, kept current as the
 * download manager reports.
 */
public class PS_DownloadsTab extends ListActivity implements PS_Sollario.DownloaderListener {

	/** The download manager. */
	private PS_DownloadManager downloadManager;

	/** The adapter over the download manager's list. */
	private ArrayAdapter<PS_EditionModel> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		downloadManager = ((PS_Application) getApplication()).getDownloadManager();
		// The adapter takes the manager's list directly rather than a copy, so a
		// notifyDataSetChanged call is enough to show whatever the manager has changed in that
		// list.
		adapter = new ArrayAdapter<PS_EditionModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1, downloadManager.getDownloads()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base class inflates or reuses the two-line row and fills text1 from the
				// item's toString. Both lines are then overwritten.
				View row = super.getView(position, convertView, parent);
				PS_EditionModel download = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(download.name + " " + download.date);
				((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.str_download_row, getString(stateName(download.download_state)), download.downloadProgress));
				return row;
			}
		};
		setListAdapter(adapter);
		downloadManager.setDownloaderListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on return, so the rows match the list's state after time spent on another tab.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener so that the manager stops calling into this activity's adapter once
		// the activity is gone.
		downloadManager.setDownloaderListener(null);
	}

	private static int stateName(int state) {
		switch (state) {
			case PS_EditionModel.DOWNLOAD_QUEUED:
				return R.string.str_download_queued;
			case PS_EditionModel.DOWNLOAD_IN_PROGRESS:
				return R.string.str_download_in_progress;
			case PS_EditionModel.DOWNLOAD_FINISHED:
				return R.string.str_download_finished;
			default:
				// Any state outside the three named ones is shown as paused.
				return R.string.str_download_paused;
		}
	}

	@Override
	public void cancelled() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void progressUpdate(int progress) {
		// The progress argument is not used here. Each row reads its own download's
		// downloadProgress field from the model.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void started() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void finished() {
		adapter.notifyDataSetChanged();
	}
}
