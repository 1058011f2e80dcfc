/*
 * Shows the application's publications as a cover-flow carousel whose header shows the name of the
 * centred cover. A cover can be chosen by tapping it or by picking its name from the list picker.
 * Either way, its position is recorded in application.selectedPublication and the parent tab host
 * is asked to open the archive tab. doCreate copies the publication list before initialise runs.
 * That one list backs the adapter, the header text, the picker names and the download and read
 * actions, so a position means the same thing everywhere.
 */
package com.sollario.android.reader.framework.activities.tabs.titles;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.picker.PS_Picker;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.coverflow.CoverFlowTab;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.util.ArrayList;

/**
 * Intial screen activity, the activities that drop below this are PS_ArchiveTab
 *
 */
public class PS_TitlesTab extends CoverFlowTab {

	/** The tab host activity. */
	private PS_TabHostActivity tabHostActivity;
	
	/** The publications. */
	private ArrayList<PS_Publication> publications;

	/**
	 * Create class
	 */
	@Override
	protected void doCreate() {
		super.doCreate();
		
		// The parent is cast to PS_TabHostActivity, so this tab only works inside one; the
		// reference is later used to open the archive tab.
		tabHostActivity = (PS_TabHostActivity)getParent();
		// A copy of the application's list, so clearing it in onDestroy leaves
		// application.publications for the next titles screen.
		publications = new ArrayList<PS_Publication>(application.publications);
		
		initialise();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		publications.clear();
		publications = null;
		
		tabHostActivity = null;
		
	}
	
	@Override
	protected void setUpButtons(){
		
		super.setUpButtons();
		
		TextView refreshButton = (TextView) findViewById(R.id.archive_refresh_button);
		// The refresh button from the shared layout is hidden on this screen.
		refreshButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void initialise(){

		super.initialise();	
		
		// A tile is applied only when useBackgroundImage is yes, in any letter case, and a tile
		// file name is set.
		if (appSettings.useBackgroundImage.equalsIgnoreCase("yes") && !appSettings.backgroundTileImage.equals("")){
			setBackgroundTile();
		} 

		
		final TextView title = ((TextView)findViewById(R.id.cover_flow_header));
		title.setTextColor(application.getTextColor());
		// The header starts with the first publication's name, so the list must not be empty here
		// or get(0) throws.
		title.setText(this.publications.get(0).settings.name);	
		
		coverFlow.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				title.setText(publications.get(position).settings.name);				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
        });
	
	}

	/**
	 * Sets the background tile.
	 */
	private void setBackgroundTile() {
		
		View rootView = findViewById(R.id.archive_root);
		String fileUri = getFilesDir() + "/"+ PS_Sollario.RESOURCES_FILE_LOCATION + "/" + PS_Sollario.BACKGROUND_TILE_NAME;
   		 
		Bitmap image = BitmapFactory.decodeFile(fileUri);
		
		if (!application.isTab) {
			// On phones the decoded tile is scaled to 125 by 125 pixels before tiling; tablets
			// tile it at its stored size.
			image = Bitmap.createScaledBitmap(image, 125, 125, true); 
		}
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(image);
		
		bitmapDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		rootView.setBackgroundDrawable(bitmapDrawable);
		
	}

	/**
	 * Gets the onItem Click Listener that is to be used as the activity decends.
	 *
	 * @return the on item click listener
	 */
	@Override
	protected OnItemClickListener getOnItemClickListener() {
		
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// The carousel position also serves as an index into application.publications,
				// because the local list is a copy in the same order.
				application.selectedPublication = position;
				tabHostActivity.openArchiveTab();
			}
		};
	}

	/**
	 * Gets the adapter.
	 *
	 * @return the adapter
	 */
	@Override
	protected CoverAdapter getAdapter() {
		return new PS_TitlesCoverAdapter(this, application, publications);

	}

	public void openListView(View view) {
    	
    	// Get the titles and pass a list view
    	int size = this.publications.size();
    	
    	// Names go to the picker in list order, so the picker's result can be used directly as a
    	// position.
    	String[] strings = new String[size];
    	
    	for (int i=0; i<size;i++){
    		strings[i] = publications.get(i).settings.name;
    	}
    	
		Intent picker = new Intent(PS_TitlesTab.this, PS_Picker.class);
		picker.putExtra("mode", 1);
		picker.putExtra("strings", strings);

        startActivityForResult(picker, PS_Sollario.PICKER_REQUEST_CODE);
	}
	
	/**
	 * On activity result.
	 *
	 * @param requestCode the request code
	 * @param resultCode the result code
	 * @param data the data
	 */
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         
         // The result code is treated as the picked index, and any negative code leaves the
         // selection unchanged. For example, a result code of 2 selects the third publication.
         if ((requestCode == PS_Sollario.PICKER_REQUEST_CODE) && (resultCode > -1)) {
     		application.selectedPublication = resultCode;
			tabHostActivity.openArchiveTab();
         }
        
	 }
	 
	 public void download(View view){
	    	// Only the first edition of the centred publication is downloaded.
	    	application.getDownloadManager().downloadEdition(publications.get(coverFlow.getSelectedItemPosition()).editions.get(0), this);
	    	if (getString(R.string.showDownloadsTabImmediately).equalsIgnoreCase("true"))
				application.getTabActivity().openDownloadsTab();
	    }
	    
	    public void read(View view){
	    	// Any failure is printed and otherwise ignored, such as a publication with no editions
	    	// making get(0) throw.
	    	try{
		    	String pid = publications.get(coverFlow.getSelectedItemPosition()).guid;
		    	String eid = publications.get(coverFlow.getSelectedItemPosition()).editions.get(0).editionguid;
		    	
		    	application.launchEdition(this, pid, eid);
	    	}catch(Exception e){
		    	e.printStackTrace();
	    	}
	    }
}
