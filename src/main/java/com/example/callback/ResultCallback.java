/*
 * Callback that returns a name and an int colour value to the caller in a single call.
 */
package com.example.callback;

public interface ResultCallback {
    void onResult(String name, int color);
}
