/*
 * Starts the app once, as ReaderHarness does, on a fixed 360x640 dp xhdpi screen, and prints what
 * the titles screen shows. The printout covers each tab's label with the showing one marked, the
 * header, and each cover's publication name and edition count with the selected one marked. It
 * also lists the labels of the visible action buttons. It then draws the titles window into an
 * ARGB bitmap and writes it as a PNG under target.
 */
package com.sollario.android.reader.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Gallery;
import android.widget.TabHost;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the README, `mvn -q test -Dtest=ReaderStart`: serves the sample catalogue, starts
 * the app, prints what the titles screen shows and saves it to target/reader-titles.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderStart extends ReaderHarness {

	@Test
	public void start() throws Exception {
		PS_TitlesTab titles = startApp();
		TabHost tabHost = host.getTabHost();
		Gallery covers = titles.findViewById(R.id.cover_flow);
		// Waits for cover images so the printout and screenshot show loaded covers, not
		// placeholders.
		waitFor(() -> UrlImageViewHelper.getPendingDownloads() == 0);

		for (String tag : new String[] { PS_TabHostActivity.TITLES_TAB, PS_TabHostActivity.ARCHIVE_TAB, PS_TabHostActivity.DOWNLOADS_TAB }) {
			System.out.println("Tab: " + shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorLabel()
					+ (tag.equals(tabHost.getCurrentTabTag()) ? " (showing)" : ""));
		}
		System.out.println("Header: " + ((TextView) titles.findViewById(R.id.cover_flow_header)).getText());
		for (int i = 0; i < covers.getCount(); i++) {
			// Cover i is read from application.publications at the same index, so gallery order
			// and publication order are taken to match.
			System.out.println("Cover " + (i + 1) + ": " + application.publications.get(i).settings.name
					+ " (editions: " + application.publications.get(i).editions.size() + ")"
					+ (i == covers.getSelectedItemPosition() ? ", selected" : ""));
		}
		for (int id : new int[] { R.id.cover_flow_download_button, R.id.cover_flow_read_button, R.id.cover_flow_list_button }) {
			TextView button = titles.findViewById(id);
			// Buttons that are invisible or gone are left out of the printout.
			if (button.getVisibility() == View.VISIBLE) {
				System.out.println("Button: " + button.getText());
			}
		}

		View screen = titles.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
		// real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/reader-titles.png");
		// try-with-resources closes the stream even if compress throws; PNG is lossless, so the
		// quality value of 100 is ignored.
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
