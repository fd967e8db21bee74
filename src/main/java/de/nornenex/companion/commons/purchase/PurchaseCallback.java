package de.nornenex.companion.commons.purchase;

import android.app.PendingIntent;

/**
 * 
 * Observer for a purchase service.
 *
 */
public interface PurchaseCallback {

	/**
	 * Called when the billing service is connected.
	 */
	public void onMarketServiceConnected();

	/**
	 * Called when the market service is disconnected.
	 */
	public void onMarketServiceDisconnected();

	/**
	 * Called when the purchased state changed.
	 */
	public void onPurchasedStateChanged();

	/**
	 * Call method called when billing failed.
	 */
	public void onError();

	/**
	 * Method called by the billing service to start a market activity
	 * 
	 * @param activityPendingIntent
	 *            The pending intent which triggers the activity.
	 */
	public void startMarketActivity(PendingIntent activityPendingIntent);
}
