package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import a5.PurchaseCallback;
import app.call.ui.UpdateListener;
import app.buddy.AddPointsTask;

/*
 * Handles many of the billing tasks
 */
public final class BillingManager implements com.android.billingclient.api.n_2 {

	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares one
	 * client, one dialog slot and the static maps below.
	 */
	private static BillingManager instance = null;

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
	 * Product id and display price, built from either of the two product-details types so callers
	 * read both the same way.
	 */
	public static final class ProductInfo {
		public final String sku;
		public final String priceInfo;

		public ProductInfo(com.android.billingclient.api.q_2 d) {
			sku = d.f();
			boolean isSubs = TextUtils.equals(d.g(), "subs");
			priceInfo = d.c();
			d.d();
			d.b();
			d.e();
		}

		public ProductInfo(com.android.billingclient.api.j_2 d) {
			sku = d.b();
			if (TextUtils.equals(d.c(), "subs")) {
				String temp = "";
				// For subscriptions, priceInfo ends as the price of the last pricing phase, across
				// all offers, whose c() is 1. It stays the empty string if none match.
				for (com.android.billingclient.api.j_2.d_2 dObj: d.d()) {
					for (com.android.billingclient.api.j_2.b_2 pricingPhase: dObj.a().a()) {
						pricingPhase.a();
						if (pricingPhase.c() == 1) {
							temp = pricingPhase.b();
						}
					}
				}
				priceInfo = temp;
			} else {
				priceInfo = d.a().a();
				d.a();
				d.a();
			}
		}
	}

	private final Context appContext;
	private com.android.billingclient.api.c_2 billingClient;

	/**
	 * Keyed by product id. The loaders only add ids they have not stored yet, so the first details
	 * loaded for an id are kept.
	 */
	public static final HashMap<String, ProductInfo> productInfos = new HashMap<>();
	private static final HashMap<String, com.android.billingclient.api.q_2> skuDetails = new HashMap<>();
	private static final HashMap<String, com.android.billingclient.api.j_2> subDetails = new HashMap<>();
	private Dialog progressDialog;
	private static boolean subscriptionsSupported;
	/**
	 * Order ids whose point credit has already started. add() returns false for a repeat, so an
	 * order delivered twice is credited once. Ids are removed again on failure so a later delivery
	 * can retry.
	 */
	private static final HashSet<String> handledOrderIds = new HashSet<>();

	// lazily created singleton
	public static BillingManager getInstance(Context context) {
		if (null != instance) {
			return instance;
		}
		return (instance = new BillingManager(context));
	}

	private BillingManager(Context context) {
		// The application context is kept because this singleton outlives any Activity passed in.
		appContext = context.getApplicationContext();
		com.android.billingclient.api.e_2 stateListener = new com.android.billingclient.api.e_2() {
			@Override
			public void d(com.android.billingclient.api.g_2 billingResult) {
				final com.android.billingclient.api.c_2 client = billingClient;
				// On a non-zero result setup stops here, and subscriptionsSupported keeps its
				// previous value.
				if (billingResult.b() != 0) {
					return;
				}
				subscriptionsSupported = (client.b().b() == 0);
				// continue on a background thread
				ChatService.executor.execute(new DispatchRunnable(this, 1, client));
			}

			@Override
			public void e() {
			}
		};
		com.android.billingclient.api.c_2.a_2 oneTimeBuilder = com.android.billingclient.api.c_2.d(context);
		oneTimeBuilder.c(this);
		oneTimeBuilder.b();

		// Assign the field before registering the listener, because the callback reads
		// billingClient rather than a local.
		billingClient = oneTimeBuilder.a();
		billingClient.i(stateListener);
	}


	@Override
	public void c(com.android.billingclient.api.g_2 billingResult, List<com.android.billingclient.api.k_2> purchases) {
		billingResult.b();
		if (billingResult.b() == 0) {
			if (purchases == null) {
				return;
			}
			for (com.android.billingclient.api.k_2 p : purchases) {
				if (!p.f()) {
					// Only purchases with f() false and b() equal to 1 are processed. Only aha
					// skus lead to a points credit.
					if (p.b() == 1) {
						// deal with the product
						final ArrayList<String> skus = p.e();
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
								if (handledOrderIds.add(p.c())) {
									// credit the points on a worker thread
									IMWrapper.getInstance();
									final Context context = appContext;
									final PurchaseCallback callback = new PurchaseCallback(this, p);
									try {
										String purchaseJson = p.a();
										String signature = p.d();
										// Without network the callback gets -1 at once. With an
										// empty or null signature nothing is started, and the
										// order id stays in handledOrderIds.
										if (!NetUtil.isNetworkAvailable(context)) {
											callback.onUpdate(-1, p);
										} else if (signature != null && signature.length() != 0) {
											ChatService.executor.execute(new AddPointsTask(purchaseJson, signature, context, callback, p));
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
		final ProductInfo product = productInfos.get(productId);
		if (null == product) {
			// error
			Log.e("BillingWrap", "error should not be null");
			return;
		}
		final com.android.billingclient.api.f.a_2 purchaseParams = com.android.billingclient.api.f.a();
		// The detail map used follows the same flag that queryProducts used to fill it, so the
		// product must have been loaded through that path.
		if (subscriptionsSupported) {
			final com.android.billingclient.api.j_2 details = subDetails.get(product.sku);
			details.a();
			ArrayList<com.android.billingclient.api.f.b_2> list = new ArrayList<>();
			com.android.billingclient.api.f.b_2.a_2 builder = com.android.billingclient.api.f.b_2.a();
			builder.b(details);
			list.add(builder.a());
			purchaseParams.b(list);
		} else {
			final com.android.billingclient.api.q_2 details = skuDetails.get(product.sku);
			details.f();
			details.c();
			details.a();
			purchaseParams.c(details);
		}
		billingClient.c(activity, purchaseParams.a());

	}

	/**
	 * A non-zero result frees the order id so a later delivery of that order can be credited
	 * again.
	 */
	public static void releasePendingOrder(com.android.billingclient.api.g_2 billingResult, String name) {
		if (billingResult.b() != 0) {
			handledOrderIds.remove(name);
		}
	}

	static void queryProducts(BillingManager bm, final com.android.billingclient.api.c_2 client, final List skuList) {
		if (TextUtils.equals("inapp", "inapp") || TextUtils.equals("inapp", "subs")) {
			if (subscriptionsSupported) {
				final ArrayList<com.android.billingclient.api.o_2.b_2> list = new ArrayList<>();
				for (String sku : (List<String>)skuList) {
					com.android.billingclient.api.o_2.b_2.a_2 builder = com.android.billingclient.api.o_2.b_2.a();
					builder.b(sku);
					builder.c();
					list.add(builder.a());
				}
				com.android.billingclient.api.o_2.a_2 builder = com.android.billingclient.api.o_2.a();
				builder.b(list);
				client.e(builder.a(), new LoginResultListener(bm, null));
			} else {
				final boolean isSubs = TextUtils.equals("inapp", "subs");
				com.android.billingclient.api.r_2.a_2 builder = com.android.billingclient.api.r_2.c();
				builder.b(skuList);
				builder.c(isSubs ? "subs" : "inapp");
				final com.android.billingclient.api.r_2 params = builder.a();
				client.h(params, new com.facebook.login.l_2(bm, null));
			}
		}
	}


	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(AlertDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	static com.android.billingclient.api.c_2 getBillingClient(BillingManager bm) {
		return bm.billingClient;
	}

	static boolean isSubscriptionsSupported() {
		return subscriptionsSupported;
	}

	static void setSubscriptionsSupported(boolean supported) {
		subscriptionsSupported = supported;
	}

	public static void dismissDialogSafely(BillingManager bm, Dialog dialog) {
		try {
			dialog.dismiss();
			bm.progressDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissDialogQuietly(BillingManager bm, Dialog dialog) {
		try {
			dialog.dismiss();
			bm.progressDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status 0 acknowledges the purchase unless p.f() is true, posts IntValue(2) and closes the
	 * dialog. Any other status posts IntValue(1) and frees the order id.
	 */
	public static void onPurchaseFinished(BillingManager bm, com.android.billingclient.api.k_2 p, int status) {
		if (status == 0) {
			try {
				p.f();
				if (!p.f()) {
					// acknowledge the purchase
					com.android.billingclient.api.h_2.a_2 builder = com.android.billingclient.api.h_2.b();
					builder.b(p.c());
					final com.android.billingclient.api.h_2 params = builder.a();
					bm.billingClient.a(params, new m3.o_2(4));
				}
				fb.c_2.b().f(new IntValue(2));
				final Dialog dialog = bm.progressDialog;
				if (null != dialog) {
					((Activity)dialog.getContext()).runOnUiThread(() -> dismissDialogQuietly(bm, dialog));
					bm.progressDialog = null;
				}
			} catch (Exception e) {
				b4.Logger.logException("BillingWrap", e);
			}
		} else {
			fb.c_2.b().f(new IntValue(1));
			handledOrderIds.remove(p.c());
			try {
				final Dialog dialog = bm.progressDialog;
				if (null != dialog) {
					((Activity)dialog.getContext()).runOnUiThread(() -> dismissDialogSafely(bm, dialog));
					bm.progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static void onProductDetailsLoaded(BillingManager bm, UpdateListener listener, com.android.billingclient.api.g_2 billingResult, ArrayList productDetailsList) {
		// The listener and IntValue(0) fire on every result code 0, even when no new ids were
		// added.
		if (billingResult.b() == 0 && productDetailsList != null) {
			int len = productDetailsList.size();
			for (int i = 0; i < len; ++i) {
				com.android.billingclient.api.q_2 pd = (com.android.billingclient.api.q_2) productDetailsList.get(i);
				final String productId = pd.f();
				HashMap<String, com.android.billingclient.api.q_2> o = skuDetails;
				if (!o.containsKey(productId)) {
					String name = pd.f();
					String price = pd.c();
					o.put(productId, pd);
					productInfos.put(productId, new ProductInfo(pd));
				}
			}
			if (listener != null) {
				listener.onUpdate(0, null);
			}
			fb.c_2.b().f(new IntValue(0));
		}
 	}

	public static void onSubDetailsLoaded(BillingManager bm, UpdateListener listener, com.android.billingclient.api.g_2 billingResult, ArrayList productDetailsList) {
		if (billingResult.b() == 0) {
			int len = productDetailsList.size();
			for (int i = 0; i < len; ++i) {
				com.android.billingclient.api.j_2 pd = (com.android.billingclient.api.j_2) productDetailsList.get(i);
				final String id = pd.b();
				if (!subDetails.containsKey(id)) {
					String productType = pd.c();
					if (TextUtils.equals(productType, "subs")) {
						for (com.android.billingclient.api.j_2.d_2 offer : pd.d()) {
							for (com.android.billingclient.api.j_2.b_2 pricingPhase : offer.a().a()) {
							}
						}
					} else { // inapp offer
						pd.a();
					}
					subDetails.put(id, pd);
					productInfos.put(id, new ProductInfo(pd));
				}
			}
			if (listener != null) {
				listener.onUpdate(0, null);
			}
			fb.c_2.b().f(new IntValue(0));
		}
	}
}
