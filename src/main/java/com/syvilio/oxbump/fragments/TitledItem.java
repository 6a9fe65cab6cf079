/*
 * Exposes a title and a subtitle, each as an int value.
 */
package com.syvilio.oxbump.fragments;

public interface TitledItem {

    public int getTitle();

    public int getSubtitle();
}
