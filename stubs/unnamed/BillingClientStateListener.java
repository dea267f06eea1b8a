// Stand-in for the Play Billing Library 1.x setup listener (not served; see BillingClient).
package unnamed;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
