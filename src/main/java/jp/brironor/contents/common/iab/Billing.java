/*
 * Wraps the Play Billing client for one-time in-app products. initialize builds the client with
 * this object as its purchase listener and starts the connection, querySkuDetails fetches product
 * details and checks the returned count, and launchBillingFlow opens the purchase screen. Purchase
 * results come back through onPurchasesUpdated, which passes each completed purchase to
 * handlePurchase to be granted and then consumed. The listener given to launchBillingFlow is kept
 * in a field and used by every later purchase, consume and failure callback, so initialize must
 * run before the other calls and launchBillingFlow before any purchase result arrives. Failures
 * are reported as message strings to a listener or only logged, never thrown to the caller.
 */
package jp.brironor.contents.common.iab;

import android.app.Activity;
import android.content.Context;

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

import java.util.List;

import jp.brironor.contents.common.system.AppLog;

public class Billing implements PurchasesUpdatedListener {

	/**
	 * Null until initialize runs; querySkuDetails and launchBillingFlow dereference it, and the
	 * resulting exception is caught in each.
	 */
	private BillingClient billingClient;
    /**
     * Replaced on each launchBillingFlow call, so results of an earlier flow are delivered to the
     * most recently given listener.
     */
    private BillingFlowListener billingFlowListener;

    // 課金初期化
    public void initialize(Context context) {
        // The setup result and any disconnection are only logged; nothing here waits for setup to
        // finish before the other methods may be called, and the setup result code is not checked.
        try {
            // 課金初期化ログ
            AppLog.p("onBillingInitialize");

            // 課金クライアント生成
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            // 接続開始
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
	                AppLog.p("onBillingServiceConnected");
                }

                @Override
                public void onBillingServiceDisconnected() {
	                AppLog.p("onBillingServiceDisconnected");
                }
            });
        } catch (Exception e) {
            // 課金初期化例外ログ
            AppLog.p("onBillingInitializeException: " + e.getMessage());
        }
    }

    // 商品情報取得
    public void querySkuDetails(List<String> skuList, QuerySkuDetailsResponseListener listener) {
        // Only INAPP products are queried. Exceptions here, including from an initialize that
        // never ran, are only logged and the caller's listener is not called. Problems found
        // inside the response go to onFailed instead. The requested list size is handed to the
        // response listener so it can compare it with how many details come back.
        try {
            // 商品情報ログ
            AppLog.p("querySkuDetails");

            // 商品情報パラメータ
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.INAPP)
                    .setSkusList(skuList)
                    .build();

            // 商品情報問い合わせ
            billingClient.querySkuDetailsAsync(params, new _SkuDetailsResponseListener(skuList.size(), listener));
        } catch (Exception e) {
            // 商品情報取得例外ログ
            AppLog.p("querySkuDetailsException: " + e.getMessage());
        }
    }

    // 購入処理起動
    public void launchBillingFlow(Activity activity, SkuDetails sd, BillingFlowListener listener) {
        // Stored before the try so that the catch below and the later purchase callbacks can
        // report through it.
        billingFlowListener = listener;

        try {
            AppLog.p("launchBillingFlow: " + sd.getSku());

            // 購入フローパラメータ
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sd).build();

            // 購入処理起動
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } catch (Exception e) {
            // A null sd fails at getSku and ends here. The BillingResult returned by the client's
            // launchBillingFlow is discarded.
            billingFlowListener.onFail("launchBillingFlowException: " + e.getMessage());
        }
    }

    // 購入完了リスナ
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    	// 購入結果コード
        int responseCode = billingResult.getResponseCode();

        // Response codes other than the four handled cases match no case, so the listener gets no
        // callback for them.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with a null list produces no callback at all.
                if (purchases != null) {
                    // 購入明細でループ
                    for (Purchase purchase : purchases) {
                        // 支払い完了前(保留中など)の購入は付与しない
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            // Pending purchases, which enablePendingPurchases allows, are skipped
                            // here: they are neither granted nor consumed in this pass.
                            AppLog.p("onPurchasesUpdated: Not purchased " + purchase.getSku()
                                    + " State:" + purchase.getPurchaseState());
                            continue;
                        }

                        AppLog.p("onPurchasesUpdated: Handle " + purchase.getSku());

                        // 購入完了処理
                        handlePurchase(purchase);
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
            	// ユーザキャンセルログ
                billingFlowListener.onFail("onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            	// 所有済みログ
                billingFlowListener.onFail("onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            	// 開発者エラーログ
                billingFlowListener.onFail(
                        "onPurchasesUpdated: " +
                        "Developer error means that Google Play " +
                        "does not recognize the configuration. " +
                        "If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    // 購入完了処理と消費処理
    private void handlePurchase(Purchase purchase) {
        // Granting is attempted up to twice synchronously. If both attempts throw, this flag
        // records it so a third attempt can run after consumption succeeds. Consumption starts
        // whether or not granting worked.
        boolean handlePurchaseFailed = false;

        try {
            // 明細情報ログ
            AppLog.p("onHandlePurchase: " + purchase.getSku());

            // 課金完了処理
            billingFlowListener.onHandlePurchase(purchase.getSku());
        } catch (Exception e) {
            // 失敗時は一度リトライ
            try {
                AppLog.p("onHandlePurchase(Retry): " + purchase.getSku() + " Error:" + e.getMessage());
                billingFlowListener.onHandlePurchase(purchase.getSku());
            } catch (Exception e2) {
                AppLog.p("onHandlePurchase(Error): " + e2.getMessage());
                handlePurchaseFailed = true;
            }
        }

        try {
            // 消費情報パラメータ
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            // The flag is reassigned above, so it is not effectively final and cannot be captured
            // by the anonymous listener; this copy can be.
            boolean HandlePurchaseError = handlePurchaseFailed;

            // 消費リスナ
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    // A non-OK consume result produces no callback, so onConsume and the recovery
                    // grant only happen after a successful consume.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // OKログ
                        AppLog.p("onConsume: " + purchase.getSku());

                        // 課金完了処理に失敗してた場合、ここでリトライ
                        if (HandlePurchaseError) {
                            AppLog.p("onHandlePurchase(Recovery): " + purchase.getSku());
                            // Not wrapped in a try, so an exception from this third attempt leaves
                            // the consume callback and onConsume is then skipped.
                            billingFlowListener.onHandlePurchase(purchase.getSku());
                        }

                        // 消費完了
                        billingFlowListener.onConsume(purchase.getSku());
                    }
                }
            };

            // 消費処理
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } catch (Exception e) {
            // 消費完了例外ログ
            billingFlowListener.onFail("launchBillingFlowException(onConsume): " + e.getMessage());
        }
    }

    // 商品情報取得リスナ
    private class _SkuDetailsResponseListener implements SkuDetailsResponseListener {
        /**
         * Number of SKUs requested; a response must contain exactly this many details to count as
         * success.
         */
        final int ExpectedSkuDetailsCount;
        final QuerySkuDetailsResponseListener Listener;

        public _SkuDetailsResponseListener(int expectedSkuDetailsCount, QuerySkuDetailsResponseListener listener) {
            ExpectedSkuDetailsCount = expectedSkuDetailsCount;
            Listener = listener;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // A null result returns without calling Listener, so the caller gets neither onSuccess
            // nor onFailed.
            if (billingResult == null) {
                return;
            }

            int responseCode = billingResult.getResponseCode();

            String debugMessage = billingResult.getDebugMessage();

            if (responseCode != BillingClient.BillingResponseCode.OK) {
                // 商品情報取得失敗ログ
                Listener.onFailed("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            } else if (skuDetailsList == null) {
                // 商品情報取得NULLログ
                Listener.onFailed(
                        "onSkuDetailsResponse: "
                        + "Expected " + ExpectedSkuDetailsCount +", Found null SkuDetails. "
                        + "Check to see if the SKUs you requested are correctly published "
                        + "in the Google Play Console.");
            } else {
                // 取得数
                int skuDetailsCount = skuDetailsList.size();

                // For example, requesting three SKUs and receiving two details gives onFailed with
                // "Expected 3, Found 2". An empty request list with an empty response counts as
                // success.
                if (skuDetailsCount == ExpectedSkuDetailsCount) {
                    Listener.onSuccess(skuDetailsList);
                } else {
                	// 商品情報取得数不一致ログ
                    Listener.onFailed(
                            "onSkuDetailsResponse: "
                            + "Expected " + ExpectedSkuDetailsCount + ", Found " + skuDetailsCount
                            + " SkuDetails. Check to see if the SKUs you requested are correctly "
                            + "published in the Google Play Console.");
                }
            }
        }
    }
}
