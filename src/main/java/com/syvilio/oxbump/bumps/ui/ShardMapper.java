/*
 * Looks up an int, such as a drawable resource id, by boat name.
 */
package com.syvilio.oxbump.bumps.ui;

public interface ShardMapper {
    int get(String boatName);
}
