/*
 * Callback with one method that receives a String through onPath.
 */
package com.callavex.girl.bikini.photo.suit.listener;

public interface PathCallback {
    void onPath(String string);
}
