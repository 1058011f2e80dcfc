/*
 * An Android activity, sized as a dialog, that offers a subscription purchase, a single-issue
 * purchase, restore of earlier purchases, a publisher login form and a feedback email. onCreate
 * reads the edition guid and date from the launching intent and sizes the window by device class.
 * doMoreCreating then shows or hides the login form, the info box, the single-purchase box and the
 * custom login views, based on app settings and the subscription manager's product lists.
 * Purchase, restore and login run through asynchronous callbacks from the subscription manager,
 * and most success paths finish the activity. When login finds no subscription manager,
 * askForPermissions checks two permissions, initializes payments and calls login again once
 * subscriptions are verified, and the permission-result handler re-enters that path when every
 * permission is granted.
 */
package com.sollario.android.reader.framework.activities.tabs.subs.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.appsettings.PS_AppSettings;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionsdk.api.API_Helper;
import com.sollario.subscriptionsdk.managers.login.PS_LoginManager;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PS_SubscriptionDialog extends Activity
{
	/**
	 * Source of settings, the subscription and image managers, platform checks (Amazon, Google,
	 * tablet size) and network state used throughout.
	 */
	protected PS_Application mApplication;
    protected PS_AppSettings appSettings;
	/**
	 * Kept for Toasts and cast back to Activity when the subscription manager needs one for
	 * purchases.
	 */
	protected Context context;
	/**
	 * Only assigned in doMoreCreating when the first publication's psintegration is "YES"; login
	 * and setUpCustomLogin read the same view ids.
	 */
	protected EditText email, password;
	/**
	 * Read in onCreate and read again in doLogin; restore and doLogin handle it being null.
	 */
	protected PS_SubscriptionManager subsManager;
	/**
	 * Shared by the login request and the verify spinner, so hideVerifySpinner closes whichever
	 * one is current.
	 */
	protected ProgressDialog verifyProgressDialog;
	/**
	 * Request code passed to askForPermission and matched again in onRequestPermissionsResult.
	 */
	protected static final int REQUEST_PERMISSION = 77077;

    /**
     * Kept so the verify callback in askForPermissions can call login again; only set when the
     * login form is enabled.
     */
    protected View mLoginButton;
    /**
     * Taken from the "eguid" extra and sent with single purchases and restore permission requests;
     * stays null without extras.
     */
    protected String eguid;
    /**
     * Taken from the "date" extra; dateMatches expects it as dd/MM/yyyy.
     */
    protected String editionDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;

        // Without extras both fields stay null, so dateMatches returns false and purchases pass a
        // null eguid.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            eguid = extras.getString("eguid");
            editionDate = extras.getString("date");
        }

		// Has to run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        mApplication = (PS_Application)getApplication();
        appSettings = mApplication.getAppSettingsManager().getAppSettings();
        subsManager = mApplication.getSubscriptionManager();
		// Overridable layout; a replacement must still contain every view id looked up below, or
		// findViewById returns null.
		setContentView(getContentView());
		// Extra-large tablets wrap the window to its content, mid tablets fill the width, and
		// phones fill the width and are locked to portrait.
		if(this.mApplication.isXLargeTablet())
		{
			setLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} 
		else if(this.mApplication.isMidTablet())
		{
			setLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		} 
		else 
		{
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}

		//Sets up the login, info box, single purchase and custom login views
		doMoreCreating();
	}
	
	protected void setLayoutParams(int width, int height)
	{
		// Sets the size of this activity's window.
		getWindow().setLayout(width, height);
	}
	
	protected int getContentView()
	{
		// Default layout, returned to onCreate for setContentView.
		return R.layout.ps_subscription_dialog;
	}
	
	protected void doMoreCreating()
	{
        // The login form needs the first publication's psintegration to equal "YES" in any case;
        // each link of the chain is null-checked before it is read.
        boolean ps_integration = false;
        if(appSettings != null && appSettings.publications != null &&  appSettings.publications.get(0) != null
                && appSettings.publications.get(0).psintegration != null &&
                appSettings.publications.get(0).psintegration.equalsIgnoreCase("YES")) {
            ps_integration = true;
        }
		if(ps_integration) 
		{
			email = (EditText) findViewById(R.id.ps_sollario_login_email);
			email.setHint(mApplication.getString(R.string.str_email));

			password = (EditText) findViewById(R.id.ps_sollario_login_password);
			password.setHint(mApplication.getString(R.string.str_password));
            // A second box not set to "yes" is made INVISIBLE, so it keeps its space, and login
            // then does not require a password.
            if(!appSettings.showSecondBox.equalsIgnoreCase("yes")) {
                password.setVisibility(View.INVISIBLE);
            }

            mLoginButton = findViewById(R.id.ps_sollario_login_button);
		}
        else {
            View v = findViewById(R.id.login_container);
            v.setVisibility(View.GONE);
        }

        // The info box is shown only when showsubinfobox is "YES" in any case; a null settings
        // object or value leaves it hidden.
        boolean showInfoBox = false;
        if(appSettings != null && appSettings.showsubinfobox != null && appSettings.showsubinfobox.equalsIgnoreCase("YES")) {
            showInfoBox = true;
        }
        if(showInfoBox) {
            View v = findViewById(R.id.ps_trial_info_box);
            v.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView)findViewById(R.id.ps_iv_trial_info);
            // Without an image the image view is removed rather than left empty.
            if(appSettings.subinfoboximage != null) {
                mApplication.getImageManager().loadImage(iv, appSettings.subinfoboximage);
            }
            else {
                iv.setVisibility(View.GONE);
            }
            // A null text leaves the layout's own text; an empty one gets a built-in prompt, with
            // a sentence about restoring added on Amazon builds.
            if(appSettings.subinfoboxtext != null) {
                TextView tv = (TextView)findViewById(R.id.ps_tv_trial_info);
                if(!appSettings.subinfoboxtext.isEmpty()) {
                    tv.setText(appSettings.subinfoboxtext);
                }
                else {
                    String subinfo = "Please subscribe to this publication using the purchase option below.";
                    if(mApplication.isAmazon()) {
                        subinfo += " If you have an existing subscription, you can restore it here";
                    }
                    tv.setText(subinfo);
                }
            }
            if(appSettings.purchaseButtonText != null && !appSettings.purchaseButtonText.isEmpty()) {
                Button btn = (Button)findViewById(R.id.btn_purchase);
                btn.setText(appSettings.purchaseButtonText);
            }

            Button btnRestore = (Button)findViewById(R.id.btn_restore);

            // The restore button is removed on Google builds, so restore is reachable there only
            // from other views that call restore.
            if(mApplication.isGoogle()) {
                btnRestore.setVisibility(View.GONE);
            }

            // An empty or null restore label keeps the layout's label.
            if(appSettings.restoreButtonText != null && !appSettings.restoreButtonText.isEmpty()) {
                btnRestore.setText(appSettings.restoreButtonText);
            }
        }
        else if (ps_integration){
            // With login enabled but no info box, the subscription info box is hidden too.
            hideInfoBox();
        }

        // Runs after the info box setup, so an empty subscription list hides the subscription info
        // box whatever the settings said.
        checkForSubs();

        checkForSinglePayments();

        //Show/Hide custom sign in
        setUpCustomLogin(showInfoBox);
	}

    /**
     * Hides the subscription info box when there is no subscription manager or its subscription
     * list is empty.
     */
    private void checkForSubs() {
        if(subsManager == null) {
            hideInfoBox();
        }
        else if(subsManager != null && subsManager.getSubscriptionList().isEmpty()){
            hideInfoBox();
        }
    }

    protected void hideInfoBox() {
        findViewById(R.id.ps_subscription_info_box).setVisibility(View.GONE);
    }

    /**
     * Walks the single product list in order. Each ordinary product reconfigures the same single
     * button, so the last ordinary product seen ends up on it. The first special product whose
     * weekday matches the edition replaces it and ends the walk. Example: [A ordinary, B special
     * Monday, C ordinary] with a Monday edition sets A, then B, and returns before C; with a
     * Tuesday edition B is skipped and the button shows C's price.
     */
    protected void checkForSinglePayments() {
        if(subsManager != null) {
            for(final PS_SubscriptionProduct prod : subsManager.getSingleProductList()) {
                if(!prod.specialpayment) {
                    final View singleBox = findViewById(R.id.ps_subscription_single_box);
                    singleBox.setVisibility(View.VISIBLE);
                    setupSinglePurchaseButton(prod);
                }
                else if (prod.specialpayment && dateMatches(prod)) {
                    final View singleBox = findViewById(R.id.ps_subscription_single_box);
                    singleBox.setVisibility(View.VISIBLE);
                    setupSpecialPurchaseButton(prod);
                    return;
                }
            }
        }
    }

    /**
     * The edition date must be dd/MM/yyyy. Its weekday is written out in the device's default
     * locale and compared to product.dayOfWeek without regard to case, so those entries have to be
     * in the device's language to match. A missing date, or one that can't be parsed, gives false.
     */
    private boolean dateMatches(PS_SubscriptionProduct product) {
        if (this.editionDate == null) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date = null;
        try {
            // SimpleDateFormat is lenient by default, so a day such as 32 rolls into the next
            // month instead of throwing.
            date = sdf.parse(this.editionDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Full weekday name, such as "Monday" under an English locale.
            String day = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            Log.d("Joss", "edition day" + day);
            for(String productDay : product.dayOfWeek) {
                Log.d("Joss", "product day = " + productDay);
                if(day.equalsIgnoreCase(productDay)) {
                    return true;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hides the special button and shows the single one, so at most one of the two is visible; it
     * is labelled with the display price and buys product_id for this edition.
     */
    protected void setupSinglePurchaseButton(final PS_SubscriptionProduct product) {
        final Button specialButton = (Button) findViewById(R.id.btn_purchase_special);
        specialButton.setVisibility(View.GONE);
        final Button button = (Button) findViewById(R.id.btn_purchase_single);
        button.setVisibility(View.VISIBLE);
        button.setText(product.display_price);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                purchaseSingle(product.product_id);
            }
        });
    }

    /**
     * Mirror of setupSinglePurchaseButton that shows the special button instead and hides the
     * single one.
     */
    protected void setupSpecialPurchaseButton(final PS_SubscriptionProduct product) {
        final Button singleButton = (Button) findViewById(R.id.btn_purchase_single);
        singleButton.setVisibility(View.GONE);
        final Button button = (Button) findViewById(R.id.btn_purchase_special);
        button.setVisibility(View.VISIBLE);
        button.setText(product.display_price);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                purchaseSingle(product.product_id);
            }
        });
    }

    /**
     * Acts only when showCustomLogin is "YES". Because the outer check already holds, the inner
     * branch depends on showInfoBox alone: with the info box shown, the custom image loads into
     * the standard login image view; otherwise the custom image view is shown and the standard one
     * removed.
     */
    protected void setUpCustomLogin(boolean showInfoBox) {

        if(appSettings.showCustomLogin.equalsIgnoreCase("YES")) {
            final ImageView customLoginImage = (ImageView) findViewById(R.id.ps_sollario_customlogin_image);
            final ImageView standardLoginImage = (ImageView) findViewById(R.id.ps_sollario_login_image);
            if(appSettings.showCustomLogin.equalsIgnoreCase("YES") && showInfoBox) {
                mApplication.getImageManager().loadImage(standardLoginImage, appSettings.customLoginImage);
            }
            else {
                customLoginImage.setVisibility(View.VISIBLE);
                mApplication.getImageManager().loadImage(customLoginImage, appSettings.customLoginImage);
                standardLoginImage.setVisibility(View.GONE);
            }

            final TextView description = (TextView) findViewById(R.id.custom_login_description);
            setCustomLoginDescription(description);

            final EditText firstEditText = (EditText) findViewById(R.id.ps_sollario_login_email);
            // Empty placeholders keep the hints set in doMoreCreating.
            if(!appSettings.customLoginFirstPlaceholder.equals(""))
                firstEditText.setHint(appSettings.customLoginFirstPlaceholder);

            final EditText secondEditText = (EditText) findViewById(R.id.ps_sollario_login_password);
            if(!appSettings.customLoginSecondPlaceholder.equals(""))
                secondEditText.setHint(appSettings.customLoginSecondPlaceholder);
            // A second-box hint without the word "password" (any case) switches input to plain
            // text, so the entry is not masked; for example a hint of "Subscriber number" shows
            // what is typed.
            if(!secondEditText.getHint().toString().toLowerCase().contains("password")) {
                secondEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    protected void setCustomLoginDescription(final TextView description) {
        // Lets a long description scroll inside its TextView.
        description.setMovementMethod(new ScrollingMovementMethod());

        // The setting is rendered as HTML; an empty one falls back to the built-in login text,
        // also rendered as HTML.
        if(!appSettings.customLoginDescription.equals("")) {
            description.setText(Html.fromHtml(appSettings.customLoginDescription));
        }
        else {
            description.setText(Html.fromHtml(getString(R.string.str_login_with_your_existing)));
        }
    }

    /**
     * Amazon builds buy in this activity; every other build hands off to the Google purchase
     * screen.
     */
    public void purchase(View v)
    {
        if(this.mApplication.isAmazon()) {
            purchaseAmazon();
        }
        else {
            purchaseGoogle();
        }
    }
	
	
	protected void purchaseAmazon()
	{
        // Shown only when the network is available; with no network the method does nothing and no
        // message appears.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(mApplication.getString(R.string.str_please_wait));

		try 
		{
			if(mApplication.isNetworkAvailable())
			{
                progressDialog.show();

                // Asynchronous: one of the listener's two callbacks closes the progress dialog.
                subsManager.getProducts(new PS_Misc.GetProductsListener() {

                    @Override
                    public void onSuccess(ArrayList<PS_SubscriptionProduct> prodList) {
                        // Only the first product that is not a single payment is bought, and the
                        // return ends the loop after that request. The progress dialog is then closed
                        // by the purchase callbacks.
                        for (PS_SubscriptionProduct prod : prodList) {
                            if(!prod.singlepayment) {
                                Log.d("Joss", prod.product_id + " guid + " + prod.Guid);
                                subsManager.requestSubscriptionPurchase(((Activity) context),
                                        prod.product_id, prod.Guid, new PS_Misc.PurchaseListener() {
                                    @Override
                                    public void onPurchaseSuccess() {
                                        progressDialog.dismiss();
                                        PS_SubscriptionDialog.this.finish();
                                        Toast.makeText(mApplication, mApplication.getString(R.string.str_purchase_success), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onPurchaseFail() {
                                        progressDialog.dismiss();
                                        Toast.makeText(mApplication, mApplication.getString(R.string.str_purchase_failed), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                        }
                        // No subscription product to buy: nothing will answer, so the dialog closes here.
                        progressDialog.dismiss();
                        showMessage(mApplication.getString(R.string.str_error), mApplication.getString(R.string.str_failed_to_retrieve_product));
                    }

                    @Override
                    public void onFail() {
                        progressDialog.dismiss();
                        showMessage(mApplication.getString(R.string.str_error), mApplication.getString(R.string.str_failed_to_retrieve_product));
                    }
                });

			}
		}
		catch (Exception ex) 
		{
			// Covers only exceptions thrown before getProducts returns; exceptions later in the
			// callbacks are not caught here.
			ex.printStackTrace();
            if(progressDialog !=null) {
                progressDialog.dismiss();
            }
		}
	}

    protected void purchaseGoogle() {
        // Starts the separate Google purchase screen and finishes this one at once, so any result
        // is handled there; eguid is not passed on.
        final Intent intent = new Intent(this, PS_GooglePurchaseDialog.class);
        startActivity(intent);
        finish();
    }

    /**
     * Buys one product for this edition's eguid. Without a network it returns silently and shows
     * no progress dialog. Success closes this screen, while failure only shows a Toast and leaves
     * it open.
     */
    protected void purchaseSingle(String itemId) {
        Log.d("Joss", "" + itemId);
        if(mApplication.isNetworkAvailable()) {
            subsManager.requestSinglePurchase(((Activity)context), itemId, eguid, new PS_Misc.PurchaseListener() {
                @Override
                public void onPurchaseSuccess() {
                    PS_SubscriptionDialog.this.finish();
                    Toast.makeText(mApplication, mApplication.getString(R.string.str_purchase_success), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onPurchaseFail() {
                    Toast.makeText(mApplication, mApplication.getString(R.string.str_purchase_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
	
	
	public void restore(View v)
	{
        // A missing manager gives an error Toast and nothing else.
        if(subsManager == null)
        {
            showMessage(mApplication.getString(R.string.str_error), mApplication.getString(R.string.str_failed_to_initialize));
        }
        else if(mApplication != null)
        {
            // Closed by the empty-list check or by any access answer; with products to ask about
            // it can be dismissed more than once.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(mApplication.getString(R.string.str_please_wait));
            progressDialog.show();

            // Each subscription product asks for access on its own. Each answer closes the
            // progress dialog, and the first grant closes this screen. With no subscription
            // product nothing is asked, so no subscription is found.
            subsManager.restoreTransactions(new PS_Misc.TransactionRestoreListener() {
                @Override
                public void onTransactionsRestored() {
                    // The check uses the subscription list, but the loop walks the full product
                    // list and skips single payments. So the not-found message can show and a
                    // permission request can still go out for each subscription product.
                    if(subsManager.getSubscriptionList().isEmpty()) {
                        progressDialog.dismiss();
                        showMessage(mApplication.getString(R.string.str_error), mApplication.getString(R.string.str_no_subscription_found));
                    }
                    for(PS_SubscriptionProduct prod : subsManager.getProductList()) {
                        if(!prod.singlepayment) {
                            Log.d("Joss", prod.product_id + " guid + " + prod.Guid);
                            subsManager.requestPermission(prod.Guid, eguid,  new PS_Misc.GetAccessListener() {

                                @Override
                                public void onAccessGranted() {
                                    progressDialog.dismiss();
                                    PS_SubscriptionDialog.this.finish();
                                }

                                @Override
                                public void onAccessDenied() {
                                    progressDialog.dismiss();
                                    showMessage(mApplication.getString(R.string.str_error), mApplication.getString(R.string.str_no_subscription_found));
                                }
                            });
                        }
                    }
                }
            });
        }
	}
	
	
    /**
     * An ACTION_OUTSIDE touch, when the window delivers one, closes the activity; every other
     * touch goes to the default handling.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
    	final boolean handled;
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) 
        {
            finish();
            handled = true;
        }
        else 
        {
        	handled = super.onTouchEvent(event);
        }
        return handled;
    }
    
	/**
	 * Sends the feedback email through ACTION_SEND to the developer contact address, with the
	 * application's subject and body.
	 */
	public void issues(View v)
	{
		try
		{
            String emailAddress = appSettings.ContactDeveloperEmail;
			String[] aEmailList = { emailAddress };
			final String subject = mApplication.getFeedbackEmailSubject();
			final String body = mApplication.getFeedbackEmailBody();

			Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
			intent.setType("application/octet-stream");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);  
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			// With no app able to handle the intent, startActivity throws
			// ActivityNotFoundException, which is caught below and reported with a Toast.
			startActivity(intent);
		}
		catch (Exception e) 
		{
            e.printStackTrace();
			Toast.makeText(this, mApplication.getString(R.string.str_no_email_client_found), Toast.LENGTH_SHORT).show();
		}
	}

	
	public void login(View v)
	{
		// Hides the keyboard for both fields before validating, so the error Toast or progress
		// dialog is not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
		
		String usernameET = email.getText().toString();
		String passwordET = password.getText().toString();
		
		// Despite its name, pwOK is true when the password is missing. A hidden second box clears
		// it, so only the email is required: with the box hidden, an email of "a" and an empty
		// password give false and login goes on.
		boolean pwOK = passwordET.equals("");
        if(!appSettings.showSecondBox.equalsIgnoreCase("yes")) {
            pwOK = false;
        }
		if(usernameET.equals("") || pwOK)
		{
			showMessage(mApplication.getString(R.string.str_error), mApplication.getString(R.string.str_incomplete_details_entered));
		}
		else
		{
			// Without a network only a Toast is shown and no request is made.
			if(mApplication.isNetworkAvailable())
			{
				doLogin(usernameET, passwordET);
			}
			else
            {
                showMessage(mApplication.getString(R.string.str_error), mApplication.getString(R.string.str_no_network_available));
			}
		}
	}
	
	
	protected void doLogin(String usernameET, String passwordET)
	{
        // Reads the manager again from the application, so one made available after onCreate, for
        // example by the initialization in askForPermissions, is used.
        subsManager = mApplication.getSubscriptionManager();
		if(subsManager != null)
		{
			final PS_LoginManager loginManager = subsManager.getLoginManager();
			if(loginManager != null)
			{
				verifyProgressDialog = new ProgressDialog(this);
				verifyProgressDialog.setMessage(mApplication.getString(R.string.str_please_wait));
				// Not cancelable, so only the login callbacks close it through hideVerifySpinner.
				verifyProgressDialog.setCancelable(false);
				verifyProgressDialog.show();
				loginManager.login(usernameET, passwordET, new PS_LoginManager.LoginListener() 
				{
                    @Override
                    public void success()
                    {
                        hideVerifySpinner();
                        Toast toast = Toast.makeText(PS_SubscriptionDialog.this, mApplication.getString(R.string.str_login_successful), Toast.LENGTH_LONG);
                        toast.show();
                        finish();
                    }

                    @Override
                    public void failure(String message)
                    {
                        hideVerifySpinner();
                        showFailed(message);
                    }
				});
			}
			else
			{
				String message = getString(R.string.str_failed_to_initialize);
				// On non-Amazon builds a Google-specific note is appended to the failure message.
				if(!mApplication.isAmazon())
				{
					message += getString(R.string.str_failed_to_initialize_google);
				}
				showFailed(message);
			}
		}
		else
		{
			// With no manager, login goes through the permission and initialization path, which
			// ends by calling login again.
			askForPermissions();
		}
	}
	
	
	
	protected void askForPermissions()
	{
		try
		{
			boolean hasPhoneStatePermission = false;
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			{
				hasPhoneStatePermission = true;
			}

			boolean hasGetAccountsPermission = false;
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
			{
				hasGetAccountsPermission = true;
			}

			// With both permissions it stores the device id, shows the verify spinner only if
			// online, and starts payments and subscription verification. Either billing callback
			// or the verified callback hides the spinner, and later calls find it already cleared.
			if(hasPhoneStatePermission && hasGetAccountsPermission)
			{
				this.mApplication.DEVICE_ID = API_Helper.getDeviceID(this);
				if(mApplication.isNetworkAvailable())
				{
					showVerifySpinner();
				}
				mApplication.initializePayments(PS_SubscriptionDialog.this , new PS_Misc.BillingReadyListener()
				{

                    @Override
                    public void onBillingReady(String user_id)
                    {
                        hideVerifySpinner();
                    }

                    @Override
                    public void onBillingNotSupported(int mPlatform)
                    {
                        hideVerifySpinner();
                    }

				});

				// Read again after initializePayments and used to start subscription verification.
				PS_SubscriptionManager subManager = mApplication.getSubscriptionManager();
				Log.i("verify", "initializePayments PS_TabHostActivity 253");
				subManager.initialize(
						new PS_Misc.SubscriptionsVerifiedListener()
						{
							@Override
							public void onSubscriptionsVerified()
							{
								hideVerifySpinner();
								//Call the login method again after asking for the permission
                                login(mLoginButton);
							}
						});
			}
			else
			{
				// Asks for both permissions at once; the answer arrives in
				// onRequestPermissionsResult under REQUEST_PERMISSION.
				mApplication.askForPermission(this, new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION, R.string.permissions_reasons_accounts);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	protected void showVerifySpinner()
	{
		// Replaces the held reference without dismissing a dialog already held, so
		// hideVerifySpinner can only reach this new one. Unlike the login dialog, this one keeps
		// the default cancelable setting.
		verifyProgressDialog = new ProgressDialog(this);
		verifyProgressDialog.setMessage("Verifying subscription");
		verifyProgressDialog.show();
	}
	
	
	protected void hideVerifySpinner()
	{
		// The null check makes repeated calls harmless; clearing the field records that no spinner
		// is showing.
		if(verifyProgressDialog != null)
		{
			verifyProgressDialog.dismiss();
			verifyProgressDialog = null;
		}
	}
	
	
	protected void showFailed(String message)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.str_login_unsusccessful));
			// An empty message falls back to a generic prompt to re-enter the details.
			if(message.isEmpty())
			{
				builder.setMessage(getString(R.string.str_please_reenter_details));
			}
			else
			{
				builder.setMessage(message);
			}
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.str_ok), null);
			AlertDialog alert = builder.create();
            // Skipped while the activity is finishing, so a failure reported during a close does
            // not show the dialog.
            if(!isFinishing())
			    alert.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	protected void showMessage(String title, String message)
	{
		// Only the message is shown, as a short Toast; the title argument is not used.
		Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
	}


	
	//Passes activity results on to the google purchase helper
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("Joss", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// When the Google purchase helper exists and handles the result, the superclass is not
		// called; otherwise the result goes to the default handling.
		if(this.subsManager.getBillingManager().getGooglePurchaseHelper() != null)
		{
			if(!this.subsManager.getBillingManager().getGooglePurchaseHelper().handleActivityResult(requestCode, resultCode, data))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
			else
			{
				Log.d("Joss", "onActivityResult handled by IABUtil.");
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for this screen's own permission request are handled.
        if(requestCode == REQUEST_PERMISSION)
        {
            try
            {
                // An empty result array, as from an interrupted request, changes nothing.
                if(grantResults.length > 0)
                {
                    int passed = 0;
                    for(int result : grantResults)
                    {
                        if(result == PackageManager.PERMISSION_GRANTED)
                        {
                            passed += 1;
                        }
                    }
                    // All granted calls askForPermissions again, which now finds both permissions
                    // and goes on. Any denial hides the spinner: for example [GRANTED, DENIED]
                    // counts 1 of 2 and stops there.
                    if(passed == grantResults.length)
                    {
                        askForPermissions();
                    }
                    else
                    {
                        hideVerifySpinner();
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

}
