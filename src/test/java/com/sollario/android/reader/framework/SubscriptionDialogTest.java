/*
 * Checks PS_SubscriptionDialog and PS_GooglePurchaseDialog through the app. Each test starts the
 * app with ReaderHarness, optionally starts payments holding given products, and edits the live
 * PS_AppSettings. It then opens the dialog by tapping Read on the fourth cover and building the
 * activity Robolectric recorded. The subscription manager is null until payments start, and
 * markPaid, addProduct and the login manager's addAccount decide what later purchases, restores
 * and logins find. Tests cover the purchase check, login validation and permissions, single and
 * weekday prices, purchase for the default and AmazonBuild applications, restore, the contact
 * email and the custom login.
 */
package com.sollario.android.reader.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_GooglePurchaseDialog;
import com.sollario.android.reader.framework.activities.tabs.subs.dialogs.PS_SubscriptionDialog;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the subscription dialog does. Each opens the dialog as the app does: Read on the catalogue's
 * paid title (Finance Review, the fourth cover), with the subscription stand-in's products.
 */
public class SubscriptionDialogTest extends ReaderHarness {

	/** An Amazon build: the store flag is the only difference. */
	public static class AmazonBuild extends PS_Application {
		@Override
		public boolean isAmazon() {
			return true;
		}
	}

	/**
	 * The live settings fetched after start; tests change its fields and the next dialog built
	 * reads them.
	 */
	private PS_AppSettings settings;

	/** Starts the app and, with products, payments holding them. */
	private void start(PS_SubscriptionProduct... products) {
		startApp();
		settings = application.getAppSettingsManager().getAppSettings();
		// With no products, payments are not started, so the manager stays null, which several
		// tests rely on.
		if (products.length > 0) {
			payments(products);
		}
	}

	private void payments(PS_SubscriptionProduct... products) {
		// initializePayments gets the current tab and a listener that ignores both outcomes;
		// addProduct is called right after, so the manager is expected to exist once this returns.
		application.initializePayments(tab(), new PS_Misc.BillingReadyListener() {
			@Override
			public void onBillingReady(String user_id) {
			}

			@Override
			public void onBillingNotSupported(int mPlatform) {
			}
		});
		for (PS_SubscriptionProduct product : products) {
			manager().addProduct(product);
		}
	}

	private PS_SubscriptionManager manager() {
		return application.getSubscriptionManager();
	}

	/** A product for Finance Review: a subscription, or a single edition when single, on the days given. */
	private static PS_SubscriptionProduct product(String id, String price, boolean single, String... days) {
		PS_SubscriptionProduct product = new PS_SubscriptionProduct();
		product.product_id = id;
		product.Guid = "finance";
		product.title = id;
		product.display_price = price;
		product.singlepayment = single;
		// Any weekday names make the product special, with those names as its days.
		product.specialpayment = days.length > 0;
		product.dayOfWeek.addAll(Arrays.asList(days));
		return product;
	}

	/** Taps Read on the paid title and returns what it started. */
	private Intent readPaid() {
		Gallery covers = tab().findViewById(R.id.cover_flow);
		// The fourth cover is the paid title; selection settles only as the main looper runs, so
		// waitFor drives it before Read is tapped.
		covers.setSelection(3);
		waitFor(() -> covers.getSelectedItemPosition() == 3);
		tab().findViewById(R.id.cover_flow_read_button).performClick();
		// Gives whatever Read started: the dialog when access is lacking, or the edition's view
		// intent when it is paid.
		return shadowOf(application).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks the recorded intent names the expected activity before building it, so a wrong
		// screen fails here and not as a cast error.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Each call taps Read again and builds a new dialog, so settings and products changed since
	 * the previous one apply.
	 */
	private PS_SubscriptionDialog dialog() {
		return open(PS_SubscriptionDialog.class, readPaid());
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void login(Activity dialog, String email, String password) {
		((EditText) dialog.findViewById(R.id.ps_sollario_login_email)).setText(email);
		((EditText) dialog.findViewById(R.id.ps_sollario_login_password)).setText(password);
		click(dialog, R.id.ps_sollario_login_button);
	}

	private void assertToast(int resId) {
		assertEquals(application.getString(resId), ShadowToast.getTextOfLatestToast());
	}

	private static void assertRefused() {
		// A refusal shows an alert with the fixed title and PS_LoginManager.REFUSED_MESSAGE.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		ShadowAlertDialog shadow = shadowOf(alert);
		assertEquals("Login unsuccessful", shadow.getTitle().toString());
		assertEquals(PS_LoginManager.REFUSED_MESSAGE, shadow.getMessage().toString());
	}

	/** Behind the purchase check, with the login box, the info box and no restore on Google. */
	@Test
	public void opensBehindThePurchaseCheck() {
		start(product("finance.monthly", "£4.99", false));
		// Settings are changed after start but before readPaid, so the dialog built next sees
		// them.
		settings.showsubinfobox = "YES";
		settings.subinfoboxtext = "Try a month free";
		settings.subinfoboximage = "https://edition.reader.example/get_image.aspx?id=finance";
		settings.purchaseButtonText = "Subscribe now";
		settings.restoreButtonText = "Restore mine";
		Intent intent = readPaid();
		// The dialog intent carries the edition's guid and date as extras.
		assertEquals("finance-0312", intent.getStringExtra("eguid"));
		assertEquals("12/03/2027", intent.getStringExtra("date"));

		PS_SubscriptionDialog dialog = open(PS_SubscriptionDialog.class, intent);
		assertEquals(View.VISIBLE, visibility(dialog, R.id.login_container));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.ps_trial_info_box));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.ps_iv_trial_info));
		assertEquals("Try a month free", text(dialog, R.id.ps_tv_trial_info));
		assertEquals("Subscribe now", text(dialog, R.id.btn_purchase));
		assertEquals("Restore mine", text(dialog, R.id.btn_restore));
		// The restore label is applied, yet the button stays gone in the default build; the
		// AmazonBuild tests see it visible.
		assertEquals(View.GONE, visibility(dialog, R.id.btn_restore));

		// Setting psintegration to "no" on the first entry of settings.publications hides the
		// login box in the next dialog.
		settings.publications.get(0).psintegration = "no";
		assertEquals(View.GONE, visibility(dialog(), R.id.login_container));
	}

	/** Read on a paid title: with no manager the dialog opens; a paid subscription opens the edition. */
	@Test
	public void readAsksForAccessFirst() {
		start();
		// start() without products leaves the manager null, and Read still opens the dialog for
		// the paid edition.
		assertNull(manager());
		assertEquals("finance-0312", readPaid().getStringExtra("eguid"));

		payments(product("finance.monthly", "£4.99", false));
		// Once the monthly product is marked paid, Read skips the dialog and opens the edition's
		// launch address.
		manager().markPaid("finance.monthly");
		Intent view = readPaid();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://edition.reader.example/launch.aspx?eid=finance-0312&pnum=1", view.getDataString());
	}

	/** The single button with the last ordinary product's price; a special one for the edition's weekday instead. */
	@Test
	public void singlePurchasesShowTheirPrice() {
		// The ordinary single product sets the single button's price; the Monday product does not
		// match the edition's weekday, so the special button stays gone.
		start(product("finance.single", "£1.49", true), product("finance.monday", "£0.99", true, "Monday"));
		PS_SubscriptionDialog dialog = dialog();
		assertEquals(View.VISIBLE, visibility(dialog, R.id.ps_subscription_single_box));
		assertEquals("£1.49", text(dialog, R.id.btn_purchase_single));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.btn_purchase_single));
		assertEquals(View.GONE, visibility(dialog, R.id.btn_purchase_special));

		// 12/03/2027 is a Friday.
		manager().addProduct(product("finance.friday", "£0.79", true, "friday"));
		// A product for the edition's weekday shows its price on the special button and hides the
		// single one; the lowercase name still matches.
		dialog = dialog();
		assertEquals("£0.79", text(dialog, R.id.btn_purchase_special));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.btn_purchase_special));
		assertEquals(View.GONE, visibility(dialog, R.id.btn_purchase_single));

		// an edition without a date gets no special product
		application.publications.get(3).editions.get(0).date = null;
		// With the edition's date cleared, no weekday product applies and the ordinary single
		// price returns.
		dialog = dialog();
		assertEquals(View.VISIBLE, visibility(dialog, R.id.btn_purchase_single));
		assertEquals(View.GONE, visibility(dialog, R.id.btn_purchase_special));
	}

	/** Empty details, a refused account, an account the sign-in service knows. */
	@Test
	public void loginChecksTheAccount() {
		start(product("finance.monthly", "£4.99", false));
		PS_SubscriptionDialog dialog = dialog();
		// An empty email is rejected with the incomplete-details toast before any account check.
		login(dialog, "", "secret");
		assertToast(R.string.str_incomplete_details_entered);

		login(dialog, "reader@example.com", "secret");
		// An unknown account is refused with an alert, and the dialog stays open.
		assertRefused();
		assertFalse(dialog.isFinishing());

		// After addAccount the same details are accepted; success is toasted and the dialog
		// finishes.
		manager().getLoginManager().addAccount("reader@example.com", "secret");
		login(dialog, "reader@example.com", "secret");
		assertToast(R.string.str_login_successful);
		assertTrue(dialog.isFinishing());
	}

	/** The password is needed only while the second box is shown; no network stops the login. */
	@Test
	public void loginNeedsThePasswordOnlyWithTheSecondBox() {
		start(product("finance.monthly", "£4.99", false));
		PS_SubscriptionDialog dialog = dialog();
		// With the second box shown, an empty password counts as incomplete.
		login(dialog, "reader@example.com", "");
		assertToast(R.string.str_incomplete_details_entered);

		settings.showSecondBox = "no";
		// With showSecondBox "no" a new dialog makes the password field INVISIBLE, and an empty
		// password goes on to the account check.
		dialog = dialog();
		assertEquals(View.INVISIBLE, visibility(dialog, R.id.ps_sollario_login_password));
		login(dialog, "reader@example.com", "");
		assertRefused();

		// With no active network the same login gets the no-network toast instead of the refusal.
		shadowOf(application.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		login(dialog, "reader@example.com", "");
		assertToast(R.string.str_no_network_available);
	}

	/** Without payments, login asks for the permissions; a full grant starts payments and logs in again. */
	@Test
	public void loginWithoutPaymentsAsksForPermissions() {
		start();
		PS_SubscriptionDialog dialog = dialog();
		// With no payments, login toasts the permissions reason and requests READ_PHONE_STATE then
		// GET_ACCOUNTS.
		login(dialog, "reader@example.com", "secret");
		assertToast(R.string.permissions_reasons_accounts);
		ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
		String[] asked = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS };
		assertArrayEquals(asked, request.requestedPermissions);

		// A partial grant changes nothing.
		dialog.onRequestPermissionsResult(request.requestCode, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		// One denied permission leaves payments unstarted.
		assertNull(manager());

		// The grant is recorded on the application shadow before the full result is delivered.
		shadowOf(application).grantPermissions(asked);
		dialog.onRequestPermissionsResult(request.requestCode, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		// A full grant sets DEVICE_ID, starts payments and logs in again, which the login manager
		// refuses since no account was added.
		assertNotNull(application.DEVICE_ID);
		assertNotNull(manager());
		assertRefused();
	}

	/** On Google the purchase screen's button, and the single button, get the store's answer. */
	@Test
	public void purchaseOnGoogleGoesToThePurchaseScreen() {
		start(product("finance.monthly", "£4.99", false), product("finance.single", "£1.49", true));
		settings.showsubinfobox = "YES";
		PS_SubscriptionDialog dialog = dialog();
		// In the default build the single button fails while its product is unpaid, and the dialog
		// stays.
		click(dialog, R.id.btn_purchase_single);
		assertToast(R.string.str_purchase_failed);
		assertFalse(dialog.isFinishing());

		click(dialog, R.id.btn_purchase);
		// The main button finishes the dialog and starts PS_GooglePurchaseDialog, which lists one
		// row, the monthly product at its price, not the single one.
		assertTrue(dialog.isFinishing());
		PS_GooglePurchaseDialog purchase = open(PS_GooglePurchaseDialog.class, shadowOf(dialog).getNextStartedActivity());
		ViewGroup list = purchase.findViewById(R.id.ps_google_product_list);
		assertEquals(1, list.getChildCount());
		Button buy = list.getChildAt(0).findViewById(R.id.ps_product_button);
		assertEquals("£4.99", buy.getText().toString());
		buy.performClick();
		assertToast(R.string.str_purchase_failed);
		assertFalse(purchase.isFinishing());

		// After markPaid the same button reports success and finishes the purchase screen.
		manager().markPaid("finance.monthly");
		buy.performClick();
		assertToast(R.string.str_purchase_success);
		assertTrue(purchase.isFinishing());
	}

	/** On Amazon the purchase is made in place; the info text falls back with a restore note. */
	@Test
	@Config(application = AmazonBuild.class)
	public void purchaseOnAmazonBuysInPlace() {
		start(product("finance.single", "£1.49", true), product("finance.monthly", "£4.99", false));
		settings.showsubinfobox = "YES";
		// An empty info text makes the dialog use its own text, ending with a restore note.
		settings.subinfoboxtext = "";
		PS_SubscriptionDialog dialog = dialog();
		assertEquals(View.VISIBLE, visibility(dialog, R.id.btn_restore));
		assertTrue(text(dialog, R.id.ps_tv_trial_info).endsWith("you can restore it here"));

		// On AmazonBuild the purchase is tried in place: no activity starts, and an unpaid product
		// fails with a toast.
		click(dialog, R.id.btn_purchase);
		assertToast(R.string.str_purchase_failed);
		assertNull(shadowOf(dialog).getNextStartedActivity());
		assertFalse(dialog.isFinishing());

		manager().markPaid("finance.monthly");
		click(dialog, R.id.btn_purchase);
		assertToast(R.string.str_purchase_success);
		assertTrue(dialog.isFinishing());
	}

	/** Restore finds no subscription until one is paid, and needs payments started. */
	@Test
	@Config(application = AmazonBuild.class)
	public void restoreFindsOnlyPaidSubscriptions() {
		start();
		settings.showsubinfobox = "YES";
		// Restore before payments start fails to initialise.
		click(dialog(), R.id.btn_restore);
		assertToast(R.string.str_failed_to_initialize);

		payments(product("finance.monthly", "£4.99", false));
		PS_SubscriptionDialog dialog = dialog();
		click(dialog, R.id.btn_restore);
		// With payments but nothing paid, restore reports no subscription and keeps the dialog
		// open.
		assertToast(R.string.str_no_subscription_found);
		assertFalse(dialog.isFinishing());

		manager().markPaid("finance.monthly");
		click(dialog, R.id.btn_restore);
		assertTrue(dialog.isFinishing());
	}

	/** The contact button writes to ContactDeveloperEmail; with no email app it says so. */
	@Test
	public void contactSendsAnEmail() {
		start();
		PS_SubscriptionDialog dialog = dialog();
		// The issues button starts ACTION_SEND with a single recipient, a fixed subject and the
		// application's feedback body.
		click(dialog, R.id.btn_issues);
		Intent email = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "support@reader.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Reader feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(application.getFeedbackEmailBody(), email.getStringExtra(Intent.EXTRA_TEXT));

		// checkActivities(true) makes an unresolved startActivity fail, which the dialog answers
		// with the no-email-client toast.
		shadowOf(application).checkActivities(true);
		click(dialog, R.id.btn_issues);
		assertToast(R.string.str_no_email_client_found);
	}

	/** Opens the dialog with the custom login on. */
	private PS_SubscriptionDialog customLogin(String description, String first, String second) {
		// Each field is set before dialog() builds the activity; the description is markup, and
		// the placeholders become hints.
		settings.showCustomLogin = "YES";
		settings.customLoginImage = "https://edition.reader.example/get_image.aspx?id=finance";
		settings.customLoginDescription = description;
		settings.customLoginFirstPlaceholder = first;
		settings.customLoginSecondPlaceholder = second;
		return dialog();
	}

	/** The custom login's image, description and placeholders; a non-password second field shows its text. */
	@Test
	public void customLoginShowsItsSettings() {
		start();
		PS_SubscriptionDialog dialog = customLogin("Sign in with your <b>member number</b>", "Member number", "Postcode");
		assertEquals(View.VISIBLE, visibility(dialog, R.id.ps_sollario_customlogin_image));
		assertEquals(View.GONE, visibility(dialog, R.id.ps_sollario_login_image));
		// The bold markup is rendered, so the plain text holds no tags.
		assertEquals("Sign in with your member number", text(dialog, R.id.custom_login_description));
		EditText first = dialog.findViewById(R.id.ps_sollario_login_email);
		EditText second = dialog.findViewById(R.id.ps_sollario_login_password);
		assertEquals("Member number", first.getHint().toString());
		assertEquals("Postcode", second.getHint().toString());
		// A second placeholder that is not a password hint makes the field plain text, so what is
		// typed shows.
		assertEquals(InputType.TYPE_CLASS_TEXT, second.getInputType());
	}

	/** With the info box the custom image takes the standard image's place; a password hint keeps the field hidden. */
	@Test
	public void customLoginBesideTheInfoBox() {
		start(product("finance.monthly", "£4.99", false));
		settings.showsubinfobox = "YES";
		PS_SubscriptionDialog dialog = customLogin("", "", "Your password");
		// With the info box shown the custom image is gone and the standard one shows; the empty
		// description and first placeholder fall back to the default text and the Email hint.
		assertEquals(View.GONE, visibility(dialog, R.id.ps_sollario_customlogin_image));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.ps_sollario_login_image));
		assertEquals("Login with your existing subscription details.", text(dialog, R.id.custom_login_description));
		assertEquals("Email", ((EditText) dialog.findViewById(R.id.ps_sollario_login_email)).getHint().toString());
		int input = ((EditText) dialog.findViewById(R.id.ps_sollario_login_password)).getInputType();
		// Masking with TYPE_MASK_VARIATION drops the class bits, leaving the password variation
		// kept for a password hint.
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, input & InputType.TYPE_MASK_VARIATION);
	}
}
