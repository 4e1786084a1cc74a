/*
 * Callback with one no-argument method that signals some work has completed.
 */
package com.callavex.girl.bikini.photo.suit.listener;

public interface CompleteCallback {
    void onComplete();
}
