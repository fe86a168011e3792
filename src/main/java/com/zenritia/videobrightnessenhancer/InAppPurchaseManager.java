/*
 * Wraps the Play Billing client so an activity can price, buy, check and consume the single in-app
 * product whose SKU is queried here. The constructor starts an asynchronous connection followed by
 * a product-details query, and only when both succeed does the manager count as ready. Until then,
 * and after any failure or disconnect, every public method goes through reconnectIfDisconnected
 * and returns "N/A", false or a toast instead of acting. Purchases reported by the billing
 * callback or by a query are filtered and merged by updatePurchasesMap, which tells the activity
 * about owned items and acknowledges new ones. The context must be an Activity that also
 * implements BuyableActivity, because both types are cast to.
 */
package com.zenritia.videobrightnessenhancer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPurchaseManager implements PurchasesUpdatedListener {
	public static final String NO_ADS_FEATURE_NAME = "videobrightnessenhancer_pro";
	private Map<String, SkuDetails> _skusDetails = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> _purchasesMap = new HashMap<String, Purchase>();
	private BillingClient billingClient;
	private Context _context;
	/**
	 * Together these flags hold the readiness state: the manager is usable only when isConnected
	 * is true and isInitializing is false.
	 */
	private boolean isConnected = false;
	private boolean isInitializing = true;


	public InAppPurchaseManager(Context ctx) {
		_context = ctx;
		initialize();
	}

	/**
	 * Returns "N/A" while the first details query is still running, when setup failed, or when the
	 * SKU was not in the details response.
	 */
	public String getItemPrice(String itemId) {
		if (reconnectIfDisconnected() && _skusDetails.containsKey(itemId)) {
			return _skusDetails.get(itemId).getPrice();
		}
		return "N/A";
	}

	public String getItemCurrencyCode(String itemId) {
		if (reconnectIfDisconnected() && _skusDetails.containsKey(itemId)) {
			return _skusDetails.get(itemId).getPriceCurrencyCode();
		}
		return "N/A";
	}

	/**
	 * The billing flow starts only after the user presses OK in the confirmation dialog, and its
	 * outcome arrives later through onPurchasesUpdated rather than here.
	 */
	public void purchaseItem(String itemId) {
		if (!reconnectIfDisconnected()) {
			Toast.makeText(_context, "Error purchasing item, please make sure you have internet connection and try again",
					Toast.LENGTH_LONG).show();
			return;
		}


		if (!_skusDetails.containsKey(itemId)) {
			Toast.makeText(_context, "Error purchasing item, please make sure you have internet connection and try again." +
					" For more details contact support", Toast.LENGTH_LONG).show();
			return;
		}

		final SkuDetails skuDetails = _skusDetails.get(itemId);

		// The text is HTML that showBuyMessageOKCancel renders through Html.fromHtml, so the bold
		// and line-break tags show as formatting.
		String message = "This feature allows you to <b>" + skuDetails.getDescription().toLowerCase() +
				"</b>, and it costs " + skuDetails.getPrice() + ".<br/>" +
				"Would you like to buy it ?";
		if (itemId.equals(NO_ADS_FEATURE_NAME)) {
			message += "<br/><br/>Note: After purchasing, you may have to restart the app to see no ads.";
		}

		showBuyMessageOKCancel(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
						.setSkuDetails(skuDetails)
						.build();
				billingClient.launchBillingFlow((Activity) _context, flowParams);
			}
		});
	}

	/**
	 * Refreshes the purchase map synchronously before the lookup, so the answer reflects the
	 * client's current purchase list; when the manager is not ready it reports false even for an
	 * owned item.
	 */
	public boolean isItemPurchased(String itemId) {
		if (!reconnectIfDisconnected()) {
			return false;
		}
		updatePurchases();
		return _purchasesMap.containsKey(itemId) && (_purchasesMap.get(itemId).getPurchaseState() == Purchase.PurchaseState.PURCHASED);
	}

	public void updatePurchases() {
		if (!reconnectIfDisconnected()) {
			return;
		}
		// A non-OK result leaves the existing map untouched, so an earlier answer remains in
		// effect.
		Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			return;
		}
		updatePurchasesMap(purchaseListToMap(purchasesResult.getPurchasesList()));
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
				Toast.makeText(_context, "Error fetching in app products, please make sure you are connected to internet and try again",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		updatePurchasesMap(purchaseListToMap(purchases));
	}

	/**
	 * Any failure here only shows a toast. Nothing is thrown.
	 */
	public void consumePurchase(String itemId) {
		if (!reconnectIfDisconnected()) {
			return;
		}
		if (!isItemPurchased(itemId)) {
			Toast.makeText(_context, "Cannot consume item because it is not purchased", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// isItemPurchased has just refreshed the map and confirmed the key, so this lookup finds
		// an entry.
		String purchaseToken = _purchasesMap.get(itemId).getPurchaseToken();
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchaseToken)
				.build();
		billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String s) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Toast.makeText(_context, "Consumed in app purchase", Toast.LENGTH_LONG).show();
					((BuyableActivity) _context).methodsDoToWhenInAppPurchaseManagerIsLoaded();
					// Consuming removes the item from the refreshed list, so the map's key set
					// changes and the map is replaced without that SKU.
					updatePurchases();
				} else {
					Toast.makeText(_context, "Error consuming in app purchase", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * A reconnect is started only when none is already in progress. The call that starts it still
	 * returns false, because initialize sets isInitializing before returning. Later calls return
	 * true only once the details query has succeeded.
	 */
	private boolean reconnectIfDisconnected() {
		if (!isConnected && !isInitializing) {
			initialize();
		}
		return isConnected && !isInitializing;
	}

	/**
	 * Each call builds a new client and drops the old one, so callbacks from an earlier client can
	 * still change the shared flags.
	 */
	private void initialize() {
		isInitializing = true;

		billingClient = BillingClient.newBuilder(_context)
				.setListener(this)
				.enablePendingPurchases()
				.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Toast.makeText(_context, "Error fetching in app products, please make sure you are connected to internet and try again",
							Toast.LENGTH_SHORT).show();
					// Clearing both flags lets the next public call retry the whole setup.
					isConnected = false;
					isInitializing = false;
					return;
				}

				// Connected but not yet ready: isInitializing stays true until the product details
				// arrive.
				isConnected = true;

				List<String> skuList = new ArrayList<>();
				skuList.add(NO_ADS_FEATURE_NAME);
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
				billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
							Toast.makeText(_context, "Error fetching in app products, please make sure you are connected to internet and try again",
									Toast.LENGTH_SHORT).show();
							isConnected = false;
							isInitializing = false;
							return;
						}

						Map<String, SkuDetails> skusDetailsMap = new HashMap<>();
						for (SkuDetails skuDetails : skuDetailsList) {
							skusDetailsMap.put(skuDetails.getSku(), skuDetails);
						}
						// The whole map is replaced, so any SKU missing from the response becomes
						// unknown to getItemPrice and purchaseItem.
						_skusDetails = skusDetailsMap;
						isInitializing = false;
						((BuyableActivity) _context).methodsDoToWhenInAppPurchaseManagerIsLoaded();
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Clearing both flags makes the next public call reconnect.
				isConnected = false;
				isInitializing = false;
			}
		});
	}

	/**
	 * Pending and other non-purchased entries are dropped. If one SKU appears twice, the later
	 * entry overwrites the earlier one.
	 */
	private Map<String, Purchase> purchaseListToMap(List<Purchase> purchaseList) {
		Map<String, Purchase> purchasesMap = new HashMap<>();
		for (Purchase purchase : purchaseList) {
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				continue;
			}
			purchasesMap.put(purchase.getSku(), purchase);
		}
		return purchasesMap;
	}

	private void updatePurchasesMap(Map<String, Purchase> newPurchasesMap) {
		// Only the key sets are compared. For example, going from {pro} to {pro} changes nothing
		// and fires no callbacks, while going from {} to {pro} stores the new map, calls
		// startPurchasedItem("pro") and acknowledges the purchase if needed.
		if (!_purchasesMap.keySet().equals(newPurchasesMap.keySet())) {
			_purchasesMap = newPurchasesMap;
			for (String itemId : _purchasesMap.keySet()) {
				((BuyableActivity) _context).startPurchasedItem(itemId);
				Purchase purchase = _purchasesMap.get(itemId);

				if (!purchase.isAcknowledged()) {
					acknowledgePurchase(purchase);
				}
			}
		}
	}

	private void acknowledgePurchase(Purchase purchase) {
		AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
		AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				// The toast appears whatever response code comes back.
				Toast.makeText(_context, "Acknowledged purchase", Toast.LENGTH_SHORT).show();
			}
		};
		billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
	}

	private void showBuyMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(_context)
				.setMessage(Html.fromHtml(message))
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}
}
