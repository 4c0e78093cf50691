package com.nornetor.android.purchase.androidmarket;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Nonces of the market billing requests and the check of the signed purchase data that the market
 * sends back. Purchases are taken only when the data carries a nonce of this process and a valid
 * signature of the application's public key. This build holds no key, so no purchase passes.
 */
public class Security {

    /** The application's base64 encoded public key; none is set in this build. */
    private static final String PUBLIC_KEY = null;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Nonces sent and not yet answered. */
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    /** One purchase out of the signed data. */
    public static class SignedPurchase {
        public MarketTypes.PurchaseState state;
        public String notificationId;
        public String itemId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;

        public SignedPurchase(MarketTypes.PurchaseState state, String notificationId, String itemId,
                String orderId, long purchaseTime, String developerPayload) {
            this.state = state;
            this.notificationId = notificationId;
            this.itemId = itemId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
        }
    }

    public static long generateNonce() {
        long nonce = RANDOM.nextLong();
        synchronized (knownNonces) {
            knownNonces.add(nonce);
        }
        return nonce;
    }

    public static void removeNonce(long nonce) {
        synchronized (knownNonces) {
            knownNonces.remove(nonce);
        }
    }

    private static boolean isNonceKnown(long nonce) {
        synchronized (knownNonces) {
            return knownNonces.contains(nonce);
        }
    }

    /**
     * @return the purchases of the signed data, or null when the signature or the nonce does not
     *         verify or the data cannot be read
     */
    public static ArrayList<SignedPurchase> verifyPurchase(String signedData, String signature) {
        if (signedData == null || signature == null || !verify(signedData, signature)) {
            Log.w("Security", "purchase data not verified");
            return null;
        }
        ArrayList<SignedPurchase> purchases = new ArrayList<SignedPurchase>();
        try {
            JSONObject data = new JSONObject(signedData);
            long nonce = data.optLong("nonce");
            if (!isNonceKnown(nonce)) {
                Log.w("Security", "nonce not found: " + nonce);
                return null;
            }
            removeNonce(nonce);
            JSONArray orders = data.optJSONArray("orders");
            int count = orders == null ? 0 : orders.length();
            for (int i = 0; i < count; i++) {
                JSONObject order = orders.getJSONObject(i);
                purchases.add(new SignedPurchase(
                        MarketTypes.PurchaseState.fromIndex(order.getInt("purchaseState")),
                        order.has("notificationId") ? order.getString("notificationId") : null,
                        order.getString("productId"),
                        order.optString("orderId", ""),
                        order.getLong("purchaseTime"),
                        order.optString("developerPayload", null)));
            }
        } catch (JSONException e) {
            return null;
        }
        return purchases;
    }

    private static boolean verify(String signedData, String signature) {
        if (PUBLIC_KEY == null)
            return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
