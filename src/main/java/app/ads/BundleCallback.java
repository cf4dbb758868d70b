package app.ads;

import android.os.Bundle;

/**
 * Gets a Bundle holding "responseCode" as an int and "response" as a string; a request that got no
 * answer has code 0 and its error as the response.
 */
public interface BundleCallback {

    void onResult(Bundle bundle);
}
