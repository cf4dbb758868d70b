package app.ads;

import android.os.Bundle;

/**
 * Gets a Bundle holding "responseCode" as an int and "response" as a string.
 */
public interface BundleCallback {

    void onResult(Bundle bundle);
}
