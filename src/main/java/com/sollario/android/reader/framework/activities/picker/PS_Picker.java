package com.sollario.android.reader.framework.activities.picker;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the "strings" extra. A chosen row ends the picker with its index as the result code;
 * leaving without a choice gives -1.
 */
public class PS_Picker extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result stays -1 until a row is chosen, since RESULT_CANCELED (0) is a row index.
		setResult(-1);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getIntent().getStringArrayExtra("strings")));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(position);
		finish();
	}
}
