package com.fennelia.billing;

import android.app.Activity;
import android.widget.Toast;

/**
 * STAND-IN for the app store's in-app billing, which cannot be had here. It answers unpaid: no store
 * takes a purchase, so "unlimited images" is never owned unless a test's own call to setOwned marks it.
 */
public final class AppStoreBilling {

    private static boolean unlimitedImagesOwned = false;

    private AppStoreBilling() {
    }

    public static boolean isUnlimitedImagesOwned() {
        return unlimitedImagesOwned;
    }

    /** Where the store would show its purchase screen; here the purchase does not go through. */
    public static void startUnlimitedImagesPurchase(Activity activity) {
        Toast.makeText(activity, "No app store here: nothing was bought.", Toast.LENGTH_LONG).show();
    }

    /** For tests only: what the store would answer after a paid purchase. */
    public static void setOwned(boolean owned) {
        unlimitedImagesOwned = owned;
    }
}
