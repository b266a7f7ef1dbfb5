/*
 * Marker interface with no methods. Implementing it adds no behaviour.
 */
package com.example.adapter;

public interface ThemeCallback {
}
