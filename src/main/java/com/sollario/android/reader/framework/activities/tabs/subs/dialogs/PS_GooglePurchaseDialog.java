package com.sollario.android.reader.framework.activities.tabs.subs.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.android.reader.framework.R;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_SubscriptionProduct;

/**
 * The Google build's purchase screen, opened from PS_SubscriptionDialog's purchase button. It
 * lists the subscription products, each with a button that buys it. Store results come back
 * through PS_SubscriptionDialog's onActivityResult.
 */
public class PS_GooglePurchaseDialog extends PS_SubscriptionDialog
{
	@Override
	protected int getContentView()
	{
		return R.layout.ps_google_purchase_dialog;
	}

	/**
	 * Adds a row per subscription product.
	 */
	@Override
	protected void doMoreCreating()
	{
		ViewGroup list = (ViewGroup) findViewById(R.id.ps_google_product_list);
		for(final PS_SubscriptionProduct product : subsManager.getSubscriptionList())
		{
			View row = getLayoutInflater().inflate(R.layout.ps_google_purchase_row, list, false);
			((TextView) row.findViewById(R.id.ps_product_title)).setText(product.title);
			Button button = (Button) row.findViewById(R.id.ps_product_button);
			button.setText(product.display_price);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					purchaseSubscription(product);
				}
			});
			list.addView(row);
		}
	}

	/**
	 * A bought subscription closes this screen; a failed one says so and the list stays.
	 */
	protected void purchaseSubscription(PS_SubscriptionProduct product)
	{
		if(mApplication.isNetworkAvailable())
		{
			subsManager.requestSubscriptionPurchase(this, product.product_id, product.Guid, new PS_Misc.PurchaseListener() {
				@Override
				public void onPurchaseSuccess() {
					PS_GooglePurchaseDialog.this.finish();
					Toast.makeText(mApplication, mApplication.getString(R.string.str_purchase_success), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPurchaseFail() {
					Toast.makeText(mApplication, mApplication.getString(R.string.str_purchase_failed), Toast.LENGTH_SHORT).show();
				}
			});
		}
		else
		{
			showMessage(mApplication.getString(R.string.str_error), mApplication.getString(R.string.str_no_network_available));
		}
	}
}
