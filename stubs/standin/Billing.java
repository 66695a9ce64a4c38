// Stand-in for the app store's billing service (not rebuilt here): answers unpaid unless a test says otherwise.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app store's billing service (not rebuilt here). It keeps each purchase handed to
 * it and answers unpaid; only a test's own call to answerPaidForTest makes it answer paid. Its
 * subscription management is an ACTION_VIEW intent to SUBSCRIPTIONS_URI.
 */
public final class Billing {

    public static final String SUBSCRIPTIONS_URI = "billing://subscriptions";
    /** the buyer did not pay */
    public static final int CODE_UNPAID = 1;

    /** One answer to a purchase. */
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid, int code, String message);
    }

    private static final List<String> purchases = new CopyOnWriteArrayList<>();
    private static boolean paidForTest;

    private Billing() {
    }

    /** For tests only: the answer every later purchase gets. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** The purchases handed in so far, one line each. */
    public static List<String> getPurchases() {
        return purchases;
    }

    public static boolean isSubscriptionSupported() {
        return true;
    }

    public static void launchPurchase(Activity activity, String productId, String orderId, float price,
                                      boolean subscription, PurchaseListener listener) {
        String purchase = (subscription ? "subscription " : "purchase ") + productId + " order=" + orderId + " price=" + price;
        purchases.add(purchase);
        System.out.println("Billing <- " + purchase);
        if (paidForTest) {
            listener.onPurchaseResult(true, 0, "paid");
        } else {
            listener.onPurchaseResult(false, CODE_UNPAID, "支付未完成");
        }
    }

    public static void manageSubscriptions(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(SUBSCRIPTIONS_URI + "?package=" + activity.getPackageName())));
    }
}
