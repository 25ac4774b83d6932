package com.midevio.musicallydownloader.listeners;

/**
 * Callback for an outcome, success or failure, each with a code and message.
 */
public interface ResultListener {

    void onSuccess(int statusCode, String message);

    void onFailure(int errorCode, String message);

}
