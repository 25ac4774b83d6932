package com.midevio.musicallydownloader.listeners;

/**
 * Callback for status updates and errors, each with a code and message.
 */
public interface StatusListener {

    void onStatus(int statusCode, String message);

    void onError(int errorCode, String message);

}
