/*
 * Declares one back-press hook whose boolean result goes back to its caller.
 */
package com.syvilio.oxbump.fragments;

public interface CustomStackable {
    boolean onBackPressed();
}
