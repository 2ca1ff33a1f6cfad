/*
 * Wraps a single BillingClient that loads product details, launches purchases and verifies aha
 * point purchases. The constructor starts the connection, and on a successful setup SetupListener
 * records whether ProductDetails is supported before handing work to ChatService.executor.
 * queryProducts fills the static skuDetails or subDetails map plus productInfos, and each load is
 * announced with IntValue(0) on the EventBus. launchBillingFlow relies on those maps already
 * holding the chosen id. Purchase updates pass through onPurchasesUpdated, which dedupes by
 * purchase token in handledOrderIds and verifies on the executor; the result ends in
 * onPurchaseFinished, which acknowledges, posts IntValue(2) or IntValue(1) and dismisses the
 * progress dialog.
 */
package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.call.ui.UpdateListener;
import app.buddy.PurchaseVerifyTask;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import org.greenrobot.eventbus.EventBus;

/*
 * Handles many of the billing tasks
 */
public final class BillingManager implements PurchasesUpdatedListener {

	/**
	 * Shared instance, created by the first getInstance call and returned unchanged after that.
	 */
	private static BillingManager instance = null;

	/**
	 * Point product ids; only a purchase containing one of these ids is sent for verification in
	 * onPurchasesUpdated.
	 */
	public static final String[] ahaSkus = {
			"aha.100",		// Aha point sku
			"aha.500",
			"aha.1k",
			"aha.5k",
			"aha.10k",
			"aha.50k",
	};

	public static final String[] vipSkus = {
			"vip",
			"vip1_3m",
			"vip1_1y",
	};

	public static final String[] vip2Skus = {
			"vip2",
	 		"vip2_3m",
	 		"vip2_1y",
	};

	/**
	 * Display data for one product, its id and a formatted price string, built from either the
	 * SkuDetails or the ProductDetails API.
	 */
	public static final class ProductInfo {
		public final String sku;
		public final String priceInfo;

		public ProductInfo(SkuDetails d) {
			sku = d.getSku();
			boolean isSubs = TextUtils.equals(d.getType(), "subs");
			// The SkuDetails price is taken as is for both in-app and subscription types.
			priceInfo = d.getPrice();
		}

		public ProductInfo(ProductDetails d) {
			sku = d.getProductId();
			if (TextUtils.equals(d.getProductType(), "subs")) {
				String temp = "";
				// For subscriptions, priceInfo ends as the price of the last pricing phase, across
				// all offers, whose recurrence mode is 1 (infinite). It stays the empty string if none
				// match.
				for (ProductDetails.SubscriptionOfferDetails dObj: d.getSubscriptionOfferDetails()) {
					for (ProductDetails.PricingPhase pricingPhase: dObj.getPricingPhases().getPricingPhaseList()) {
						pricingPhase.getBillingPeriod();
						if (pricingPhase.getRecurrenceMode() == 1) {
							temp = pricingPhase.getFormattedPrice();
						}
					}
				}
				priceInfo = temp;
			} else {
				// For in-app products the formatted price of the one-time offer is used.
				priceInfo = d.getOneTimePurchaseOfferDetails().getFormattedPrice();
			}
		}
	}

	private final Context appContext;
	private BillingClient billingClient;

	/**
	 * Display info keyed by product id, filled by both loaders and read by launchBillingFlow;
	 * being static, it is shared by every instance.
	 */
	public static final HashMap<String, ProductInfo> productInfos = new HashMap<>();
	/**
	 * Raw details for launching a purchase: skuDetails is filled when subscriptionsSupported is
	 * false and subDetails when it is true, and each keeps the first entry seen for an id.
	 */
	private static final HashMap<String, SkuDetails> skuDetails = new HashMap<>();
	private static final HashMap<String, ProductDetails> subDetails = new HashMap<>();
	private Dialog progressDialog;
	/**
	 * Set on successful setup from the PRODUCT_DETAILS feature check. When true it selects the
	 * ProductDetails path and when false the SkuDetails path; it stays false if setup fails.
	 */
	private static boolean subscriptionsSupported;
	/**
	 * Holds the purchase tokens already sent for handling. add returns false for a repeat, so one
	 * purchase is verified once, and failures remove the token so a later update can try again.
	 */
	private static final HashSet<String> handledOrderIds = new HashSet<>();

	// lazily created singleton
	public static BillingManager getInstance(Context context) {
		// The context from the first call is kept; later calls ignore their argument.
		if (null != instance) {
			return instance;
		}
		return (instance = new BillingManager(context));
	}

	private BillingManager(Context context) {
		// Only the application context is stored in the field.
		appContext = context.getApplicationContext();
		BillingClient.Builder oneTimeBuilder = BillingClient.newBuilder(context);
		oneTimeBuilder.setListener(this);
		oneTimeBuilder.enablePendingPurchases();

		billingClient = oneTimeBuilder.build();
		// The connection is asynchronous: SetupListener gets the result later, so this instance
		// loads nothing before that.
		billingClient.startConnection(new SetupListener(this));
	}

	static final class SetupListener implements BillingClientStateListener {
		final BillingManager manager;

		SetupListener(BillingManager manager) {
			this.manager = manager;
		}

		@Override
		public void onBillingSetupFinished(BillingResult billingResult) {
			final BillingClient client = manager.billingClient;
			// Any non-zero response leaves subscriptionsSupported unchanged and starts nothing.
			if (billingResult.getResponseCode() != 0) {
				return;
			}
			subscriptionsSupported = (client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == 0);
			// continue on a background thread
			ChatService.executor.execute(new DispatchRunnable(this, 1, client));
		}

		@Override
		public void onBillingServiceDisconnected() {
		}
	}


	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Non-zero results, such as a user cancel, are ignored.
		if (billingResult.getResponseCode() == 0) {
			if (purchases == null) {
				return;
			}
			for (Purchase p : purchases) {
				if (!p.isAcknowledged()) {
					// Only unacknowledged purchases in state 1 (purchased) are processed. Only aha
					// skus lead to a points credit.
					if (p.getPurchaseState() == 1) {
						// deal with the product
						final ArrayList<String> skus = p.getSkus();
						for(String sku : vipSkus) {
							if (skus.contains(sku)) {
							}
						}
						for(String sku : vip2Skus) {
							if (skus.contains(sku)) {
							}
						}
						for (String sku : ahaSkus) {
							if (skus.contains(sku)) {
								// The purchase token is the dedupe key, so repeated updates for
								// one purchase start verification only once.
								if (handledOrderIds.add(p.getPurchaseToken())) {
									// credit the points on a worker thread
									IMWrapper.getInstance();
									final Context context = appContext;
									// The verification status is routed to onPurchaseFinished with
									// this manager and this purchase.
									final UpdateListener callback = (status, obj) -> onPurchaseFinished(this, p, status);
									try {
										String purchaseJson = p.getOriginalJson();
										String signature = p.getSignature();
										// When offline the callback fails at once with status -1,
										// which posts IntValue(1) and frees the token.
										if (!AppUtil.isNetworkConnected(context)) {
											callback.onUpdate(-1, p);
										} else if (signature != null && signature.length() != 0) {
											ChatService.executor.execute(new PurchaseVerifyTask(purchaseJson, signature, context, callback, p));
										}
									} catch (Exception e) {
										b4.Logger.logError("IMWrap", "ERROR in addPoints", e);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void launchBillingFlow(Activity activity, String productId) {
		// Product details must be loaded first: the id must be in productInfos, and the matching
		// entry from subDetails or skuDetails is passed to the flow.
		final ProductInfo product = productInfos.get(productId);
		if (null == product) {
			// error
			Log.e("BillingWrap", "error should not be null");
			return;
		}
		final BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder();
		// This is the same flag that chose the query path, so the lookup reads the map that the
		// query filled.
		if (subscriptionsSupported) {
			final ProductDetails details = subDetails.get(product.sku);
			ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
			BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
			builder.setProductDetails(details);
			list.add(builder.build());
			purchaseParams.setProductDetailsParamsList(list);
		} else {
			final SkuDetails details = skuDetails.get(product.sku);
			purchaseParams.setSkuDetails(details);
		}
		billingClient.launchBillingFlow(activity, purchaseParams.build());

	}

	/**
	 * Acknowledge callback, where name is the purchase token: a non-zero result drops the token so
	 * the purchase can be handled again.
	 */
	public static void releasePendingOrder(BillingResult billingResult, String name) {
		if (billingResult.getResponseCode() != 0) {
			handledOrderIds.remove(name);
		}
	}

	/**
	 * Queries every id as type inapp on whichever API subscriptionsSupported selects. It passes a
	 * null listener, so results are reported only as IntValue(0) on the EventBus.
	 */
	static void queryProducts(BillingManager bm, final BillingClient client, final List skuList) {
		if (TextUtils.equals("inapp", "inapp") || TextUtils.equals("inapp", "subs")) {
			if (subscriptionsSupported) {
				final ArrayList<QueryProductDetailsParams.Product> list = new ArrayList<>();
				for (String sku : (List<String>)skuList) {
					QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
					builder.setProductId(sku);
					builder.setProductType("inapp");
					list.add(builder.build());
				}
				QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
				builder.setProductList(list);
				client.queryProductDetailsAsync(builder.build(), (result, details) -> onSubDetailsLoaded(bm, null, result, new ArrayList(details)));
			} else {
				final boolean isSubs = TextUtils.equals("inapp", "subs");
				SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
				builder.setSkusList(skuList);
				builder.setType(isSubs ? "subs" : "inapp");
				final SkuDetailsParams params = builder.build();
				client.querySkuDetailsAsync(params, (result, details) -> onProductDetailsLoaded(bm, null, result, details == null ? null : new ArrayList(details)));
			}
		}
	}


	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(AlertDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	static BillingClient getBillingClient(BillingManager bm) {
		return bm.billingClient;
	}

	static boolean isSubscriptionsSupported() {
		return subscriptionsSupported;
	}

	static void setSubscriptionsSupported(boolean supported) {
		subscriptionsSupported = supported;
	}

	/**
	 * After the dismiss the field is cleared; if dismiss throws, the exception is printed and the
	 * field is left as it was.
	 */
	public static void dismissDialogSafely(BillingManager bm, Dialog dialog) {
		try {
			dialog.dismiss();
			bm.progressDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as dismissDialogSafely.
	 */
	public static void dismissDialogQuietly(BillingManager bm, Dialog dialog) {
		try {
			dialog.dismiss();
			bm.progressDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status 0 acknowledges the purchase unless it is already acknowledged, posts IntValue(2) and closes the
	 * dialog. Any other status posts IntValue(1) and frees the order id.
	 */
	public static void onPurchaseFinished(BillingManager bm, Purchase p, int status) {
		if (status == 0) {
			try {
				if (!p.isAcknowledged()) {
					// acknowledge the purchase
					AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
					builder.setPurchaseToken(p.getPurchaseToken());
					final AcknowledgePurchaseParams params = builder.build();
					// Acknowledgement is asynchronous, and only a failure changes state, by
					// freeing the token.
					bm.billingClient.acknowledgePurchase(params, result -> releasePendingOrder(result, p.getPurchaseToken()));
				}
				// This is posted before the acknowledgement completes.
				EventBus.getDefault().post(new IntValue(2));
				final Dialog dialog = bm.progressDialog;
				if (null != dialog) {
					// Dismissal is posted to the main looper, so the dialog is only touched there
					// whatever thread calls this. The field is cleared at once, so a second call
					// finds no dialog.
					new Handler(Looper.getMainLooper()).post(() -> dismissDialogQuietly(bm, dialog));
					bm.progressDialog = null;
				}
			} catch (Exception e) {
				b4.Logger.logException("BillingWrap", e);
			}
		} else {
			EventBus.getDefault().post(new IntValue(1));
			// Freeing the token lets a later update for the same purchase try again.
			handledOrderIds.remove(p.getPurchaseToken());
			try {
				final Dialog dialog = bm.progressDialog;
				if (null != dialog) {
					new Handler(Looper.getMainLooper()).post(() -> dismissDialogSafely(bm, dialog));
					bm.progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void onProductDetailsLoaded(BillingManager bm, UpdateListener listener, BillingResult billingResult, ArrayList productDetailsList) {
		// Nothing is stored or posted on a non-zero response or a null list.
		if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
			int len = productDetailsList.size();
			for (int i = 0; i < len; ++i) {
				SkuDetails pd = (SkuDetails) productDetailsList.get(i);
				final String productId = pd.getSku();
				HashMap<String, SkuDetails> o = skuDetails;
				// The first details seen for an id win, so later queries do not replace the stored
				// price.
				if (!o.containsKey(productId)) {
					String name = pd.getSku();
					String price = pd.getPrice();
					o.put(productId, pd);
					productInfos.put(productId, new ProductInfo(pd));
				}
			}
			// The listener is told first, then the EventBus event follows.
			if (listener != null) {
				listener.onUpdate(0, null);
			}
			EventBus.getDefault().post(new IntValue(0));
		}
 	}

	/**
	 * ProductDetails counterpart of onProductDetailsLoaded: it fills subDetails and productInfos
	 * and keeps the first entry for each id.
	 */
	public static void onSubDetailsLoaded(BillingManager bm, UpdateListener listener, BillingResult billingResult, ArrayList productDetailsList) {
		if (billingResult.getResponseCode() == 0) {
			int len = productDetailsList.size();
			for (int i = 0; i < len; ++i) {
				ProductDetails pd = (ProductDetails) productDetailsList.get(i);
				final String id = pd.getProductId();
				if (!subDetails.containsKey(id)) {
					String productType = pd.getProductType();
					if (TextUtils.equals(productType, "subs")) {
						for (ProductDetails.SubscriptionOfferDetails offer : pd.getSubscriptionOfferDetails()) {
							for (ProductDetails.PricingPhase pricingPhase : offer.getPricingPhases().getPricingPhaseList()) {
							}
						}
					} else { // inapp offer
						pd.getOneTimePurchaseOfferDetails();
					}
					subDetails.put(id, pd);
					productInfos.put(id, new ProductInfo(pd));
				}
			}
			if (listener != null) {
				listener.onUpdate(0, null);
			}
			EventBus.getDefault().post(new IntValue(0));
		}
	}
}
