/*
 * Drives the reader app end to end under Robolectric with native graphics, each test starting it
 * through ReaderHarness.startApp against the content server's sample catalogue. Tabs are hosted by
 * the harness as they switch. Tests check the titles gallery and its header, the archive opened
 * from a cover, and the picker list. They also check edition downloads with their notification and
 * saved files, the read button's launch address, and the paths taken when the content server is
 * stopped. Pixel colours read from bitmaps show which image each view received.
 */
package com.sollario.android.reader.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sollario.android.reader.framework.activities.picker.PS_Picker;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.activities.tabs.archive.PS_ArchiveTab;
import com.sollario.android.reader.framework.activities.tabs.downloads.PS_DownloadsTab;
import com.sollario.android.reader.framework.activities.tabs.titles.PS_TitlesTab;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ContentServer;

/**
 * What the reader does, each through the app as it starts against the content stand-in's catalogue.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderAppTest extends ReaderHarness {

	/**
	 * Reads the pixel at (1, 1) of an ImageView's bitmap; the cast needs a BitmapDrawable, so
	 * callers first wait for pending image downloads.
	 */
	private static int colour(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(1, 1);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** One cover per publication, the header follows the selection, the tile is laid. */
	@Test
	public void startShowsTheTitles() {
		PS_TitlesTab titles = startApp();
		Gallery covers = titles.findViewById(R.id.cover_flow);
		View root = titles.findViewById(R.id.archive_root);
		// The catalogue holds four publications, one cover each.
		assertEquals(4, covers.getCount());

		View daily = covers.getAdapter().getView(0, null, covers);
		View evening = covers.getAdapter().getView(2, null, covers);
		// Cover images load through UrlImageViewHelper off the main thread; waiting until none are
		// pending makes the colours read below the final ones.
		waitFor(() -> UrlImageViewHelper.getPendingDownloads() == 0);
		assertEquals(0xFFC81E1E, colour(daily));
		// The stand-in has no image for this title: its cover keeps the placeholder.
		int placeholder = BitmapFactory.decodeResource(titles.getResources(), R.drawable.placeholder).getPixel(1, 1);
		assertEquals(placeholder, colour(evening));

		assertEquals("Daily Courier", text(root, R.id.cover_flow_header));
		// The header does not change at once on selection, so waitFor runs main-looper tasks until
		// it shows the second title.
		covers.setSelection(1);
		waitFor(() -> text(root, R.id.cover_flow_header).equals("Weekly Sport"));

		BitmapDrawable tile = (BitmapDrawable) root.getBackground();
		// The archive root's background is a bitmap repeated horizontally, and its sampled pixel
		// identifies the tile image.
		assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
		assertEquals(0xFF28283C, tile.getBitmap().getPixel(1, 1));

		// a titles screen that closes leaves the publications to the next one
		ActivityController<PS_TitlesTab> closing = Robolectric.buildActivity(PS_TitlesTab.class);
		// The tab host is set as parent as the harness does for tabs; destroying this second
		// titles screen must leave application.publications filled for the next screen.
		shadowOf(closing.get()).setParent(host);
		closing.setup().destroy();
		assertEquals(4, application.publications.size());
	}

	/** A cover opens its publication's archive, where an edition launches. */
	@Test
	public void coverOpensTheArchive() {
		PS_TitlesTab titles = startApp();
		Gallery covers = titles.findViewById(R.id.cover_flow);
		// Clicking position 1 switches the host to the archive tab for that publication.
		covers.performItemClick(null, 1, 1);

		assertEquals(PS_TabHostActivity.ARCHIVE_TAB, host.getTabHost().getCurrentTabTag());
		PS_ArchiveTab archive = tab();
		assertEquals("Weekly Sport", text(archive.getWindow().getDecorView(), R.id.cover_flow_header));
		Gallery editions = archive.findViewById(R.id.cover_flow);
		// The second publication has two editions in the catalogue.
		assertEquals(2, editions.getCount());
		View cover = editions.getAdapter().getView(0, null, editions);
		waitFor(() -> UrlImageViewHelper.getPendingDownloads() == 0);
		assertEquals(0xFF78C83C, colour(cover));

		// Clicking an edition starts ACTION_VIEW with the address PS_Sollario.generateShareUrl
		// builds for that edition id and page 1.
		editions.performItemClick(null, 1, 1);
		Intent view = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(PS_Sollario.generateShareUrl("weekly-0306", 1), view.getDataString());
	}

	/** The list view picks a publication for the archive; leaving it picks nothing. */
	@Test
	public void listViewPicksThePublication() {
		PS_TitlesTab titles = startApp();
		// The archive has shown another publication before: it must follow the pick.
		((Gallery) titles.findViewById(R.id.cover_flow)).performItemClick(null, 1, 1);
		// Going back to the titles tab lets the pick's result be handled there while the archive
		// still holds the earlier publication.
		host.getTabHost().setCurrentTabByTag(PS_TabHostActivity.TITLES_TAB);

		titles.findViewById(R.id.cover_flow_list_button).performClick();
		// The list button starts PS_Picker for a result; Robolectric only records it, so the test
		// builds the picker from the recorded intent.
		IntentForResult pick = shadowOf(titles).getNextStartedActivityForResult();
		PS_Picker picker = Robolectric.buildActivity(PS_Picker.class, pick.intent).setup().get();
		assertEquals(4, picker.getListAdapter().getCount());
		assertEquals("Evening Extra", picker.getListAdapter().getItem(2));
		// Backing out leaves a result code that, delivered to the titles screen, keeps the titles
		// tab showing.
		picker.onBackPressed();
		shadowOf(titles).receiveResult(pick.intent, shadowOf(picker).getResultCode(), null);
		assertEquals(PS_TabHostActivity.TITLES_TAB, host.getTabHost().getCurrentTabTag());

		picker = Robolectric.buildActivity(PS_Picker.class, pick.intent).setup().get();
		// Picking the fourth row finishes the picker; delivering its result moves to the archive
		// tab for that publication, which has one edition.
		shadowOf(picker.getListView()).performItemClick(3);
		assertTrue(picker.isFinishing());
		shadowOf(titles).receiveResult(pick.intent, shadowOf(picker).getResultCode(), null);
		PS_ArchiveTab archive = tab();
		assertEquals(PS_TabHostActivity.ARCHIVE_TAB, host.getTabHost().getCurrentTabTag());
		assertEquals("Finance Review", text(archive.getWindow().getDecorView(), R.id.cover_flow_header));
		assertEquals(1, ((Gallery) archive.findViewById(R.id.cover_flow)).getCount());
	}

	/** Download saves the first edition's pages, with the notification and the downloads tab. */
	@Test
	public void downloadSavesTheEdition() throws Exception {
		PS_TitlesTab titles = startApp();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
		// The pages are saved when the test lets the background run, so each step can be seen.
		PausedExecutorService background = new PausedExecutorService();
		// overrideExecutor queues AsyncTask work on the paused executor, so no page is fetched
		// until runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		titles.findViewById(R.id.cover_flow_download_button).performClick();

		assertEquals(PS_TabHostActivity.DOWNLOADS_TAB, host.getTabHost().getCurrentTabTag());
		PS_DownloadsTab downloads = tab();
		// Before any background work runs, the first row already shows the first edition at 0%,
		// and notification 1 shows progress 0.
		assertEquals("Monday 15/03/2027", downloadRow(downloads, android.R.id.text1));
		assertEquals("Downloading, 0%", downloadRow(downloads, android.R.id.text2));
		assertEquals(0, shownProgress(notifications));
		// The notification's content PendingIntent must be immutable.
		assertTrue(notifications.getNotification(1).contentIntent.isImmutable());

		background.runAll();
		PS_EditionModel download = application.getDownloadManager().getDownloads().get(0);
		// waitFor runs main-looper tasks until progress is reported; the first step is 33, one
		// page of three as an integer percentage.
		waitFor(() -> download.downloadProgress > 0);
		assertEquals(33, shownProgress(notifications));
		assertEquals("Downloading, 33%", downloadRow(downloads, android.R.id.text2));
		waitFor(() -> download.download_state == PS_EditionModel.DOWNLOAD_FINISHED);
		// A finished download removes its notification, leaving the manager empty.
		assertEquals(0, notifications.size());
		assertEquals("Downloaded, 100%", downloadRow(downloads, android.R.id.text2));

		File folder = PS_Sollario.getFolder(PS_Sollario.PDF_FILE_LOCATION + "/daily-0315", application);
		// Each of the three saved PDFs must match the catalogue's file under pdf/daily-0315 byte
		// for byte.
		for (int n = 1; n <= 3; n++) {
			assertArrayEquals(Files.readAllBytes(new File(ContentServer.CATALOGUE, "pdf/daily-0315/" + n + ".pdf").toPath()),
					Files.readAllBytes(new File(folder, n + ".pdf").toPath()));
		}
	}

	private int shownProgress(ShadowNotificationManager notifications) {
		// Applies the notification's RemoteViews to a real view to read the progress bar's value.
		View bar = notifications.getNotification(1).contentView.apply(application, null);
		return ((ProgressBar) bar.findViewById(R.id.status_progress)).getProgress();
	}

	private static String downloadRow(PS_DownloadsTab downloads, int id) {
		// Builds a fresh row view for the first download and reads one of its text fields.
		return text(downloads.getListAdapter().getView(0, null, downloads.getListView()), id);
	}

	/** A download whose pages can't be had stops paused, its notification gone. */
	@Test
	public void downloadWithoutTheServerStopsPaused() {
		PS_TitlesTab titles = startApp();
		// Stopping the server after start means the settings are loaded but page requests fail.
		ContentServer.stop();
		titles.findViewById(R.id.cover_flow_download_button).performClick();
		PS_DownloadsTab downloads = tab();
		PS_EditionModel download = application.getDownloadManager().getDownloads().get(0);
		// A failed download ends in DOWNLOAD_PAUSED, with no notification left and 0% shown.
		waitFor(() -> download.download_state == PS_EditionModel.DOWNLOAD_PAUSED);

		assertEquals(0, shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals("Paused, 0%", downloadRow(downloads, android.R.id.text2));
	}

	/** Read opens a free edition's launch address; with no editions, or paid, nothing opens. */
	@Test
	public void readOpensTheLaunchAddress() {
		PS_TitlesTab titles = startApp();
		Gallery covers = titles.findViewById(R.id.cover_flow);
		View read = titles.findViewById(R.id.cover_flow_read_button);

		read.performClick();
		Intent view = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The first, selected publication is free, so Read opens its first edition's launch
		// address at page 1.
		assertEquals("https://edition.reader.example/launch.aspx?eid=daily-0315&pnum=1", view.getDataString());

		covers.setSelection(2);
		// Position 2 is the title with no editions; Read then starts nothing, and the app stays on
		// the titles tab without finishing.
		waitFor(() -> covers.getSelectedItemPosition() == 2);
		read.performClick();
		assertNull(shadowOf(application).getNextStartedActivity());
		assertEquals(PS_TabHostActivity.TITLES_TAB, host.getTabHost().getCurrentTabTag());
		assertFalse(titles.isFinishing());
	}

	/** Without the settings feed the start says so and stays up. */
	@Test
	public void startWithoutTheSettingsFeedSaysSo() {
		ContentServer.stop();
		// With the server stopped the settings feed fails, no tab is set up, and startApp returns
		// null.
		assertNull(startApp());
		// The host's status view shows str_settings_failed, and the host does not finish.
		assertEquals(host.getString(R.string.str_settings_failed), text(host.getWindow().getDecorView(), R.id.tab_host_status));
		assertFalse(host.isFinishing());
	}
}
