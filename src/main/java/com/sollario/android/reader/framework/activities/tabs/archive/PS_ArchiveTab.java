package com.sollario.android.reader.framework.activities.tabs.archive;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.coverflow.CoverFlowTab;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

/**
 * The archive: the editions of the application's selected publication. Tapping one launches it.
 */
public class PS_ArchiveTab extends CoverFlowTab {

	/** The publication shown. */
	private PS_Publication publication;

	/**
	 * The archive has none of the titles screen's buttons.
	 */
	@Override
	protected void setUpButtons() {
		findViewById(R.id.cover_flow_buttons).setVisibility(View.GONE);
		findViewById(R.id.archive_refresh_button).setVisibility(View.GONE);
	}

	/**
	 * The selected publication may have changed while another tab showed, so it is read anew.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		publication = application.publications.get(application.selectedPublication);
		TextView title = (TextView) findViewById(R.id.cover_flow_header);
		title.setTextColor(application.getTextColor());
		title.setText(publication.settings.name);
		initialise();
	}

	@Override
	protected OnItemClickListener getOnItemClickListener() {
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				application.launchEdition(PS_ArchiveTab.this, publication.guid, publication.editions.get(position).editionguid);
			}
		};
	}

	@Override
	protected CoverAdapter getAdapter() {
		return new CoverAdapter(this, application, publication.editions);
	}
}
