package app.music.interfaces;

/**
 * Receives the server's success and msg values for a status request.
 */
public interface StatusCallback {

    void onLoadStart();

    void onLoadResult(String result, String status, String message);
}
