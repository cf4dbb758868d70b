/*
 * Receives a request's outcome: the response text, or the exception on failure.
 */
package app.ads;

public interface ResponseCallback {

    void onFailureResponse(Exception ex);

    void onReadyResponse(String jsonObject);
}
