/*
 * Maps three selector indices to restriction keys, looks each key up in the shared map and appends
 * that entry to the list adapter, tagged as a restriction or as a consideration. Because the
 * adapter is cleared first, each call rebuilds the whole list, and rows appear in the order the
 * add calls run.
 */
package com.syvilio.oxbump.utilities;

import com.syvilio.oxbump.utilities.data.Restriction;

import java.util.Map;

/**
 * Fills the restrictions list for a chosen river, term and day. Restrictions come first, then the
 * fixed considerations, always in the same order.
 */
public class RestrictionDecider {

    private final static int ISIS = 0, GODSTOW = 1;
    /**
     * HOLIDAY is the only term that leaves out the uGrad entry on both rivers.
     */
    private final static int MICHAELMAS = 0, HILARY = 1, TRINITY = 2, HOLIDAY = 3;
    /**
     * A day value of 1 matches neither constant, so for it only the river's general entry and the
     * considerations are added.
     */
    private final static int WEEKDAY = 0, SUNDAY = 2;

    private final RiverRestrictionsFragment.RestrictionArrayAdapter mAdapter;
    private final Map<String,Restriction> mRestrictionHashMap;

    public RestrictionDecider(RiverRestrictionsFragment.RestrictionArrayAdapter adapter, Map<String, Restriction> hashMap){
        mAdapter = adapter;
        mRestrictionHashMap = hashMap;
    }

    /**
     * Example: river 0, term 2, day 0 adds quietZone, wedClose, tEarly, tSenior and uGrad, then
     * the six considerations.
     */
    public void updateSelections(int river, int term, int day) {
        mAdapter.clear(); // Always clear before replacing.

        if(riverIs(ISIS, river)) {
            add("quietZone");
            if(dayIs(WEEKDAY, day)) {
                add("wedClose");
                if(termIs(MICHAELMAS, term)) {
                    add("mEarly");
                }
                if(termIs(HILARY, term)) {
                    add("hEarly");
                }
                if(termIs(TRINITY, term)) {
                    add("tEarly");
                    add("tSenior");
                }
                // True for any term but HOLIDAY, so uGrad follows the term-specific entries.
                if(!termIs(HOLIDAY, term)) {
                    add("uGrad");
                }
            } else if(dayIs(SUNDAY, day)) {
                if(termIs(MICHAELMAS, term)) {
                    add("mSunEarly");
                    add("mSunLate");
                }
                if(termIs(HILARY, term)) {
                    add("hSunEarly");
                    add("hSunLate");
                }
                if(termIs(TRINITY, term)) {
                    add("tSunEarly");
                    add("tSunLate");
                }
                add("sunClose");
            }
        } else if(riverIs(GODSTOW, river)) {
            add("godStEd");
            if(!termIs(HOLIDAY, term) && dayIs(WEEKDAY, day)) {
                add("uGrad");
            }
            if(dayIs(SUNDAY, day)) {
                add("godSun");
            }
            if(termIs(TRINITY, term) && dayIs(WEEKDAY, day)) {
                add("godWedTrin");
            }
        }

        // Considerations are appended on every call, even for a river index that matches neither
        // constant.
        addConsideration("sSet");
        addConsideration("lights");
        addConsideration("lowVis");
        addConsideration("ice");
        addConsideration("lightning");
        addConsideration("disclaim");
    }

    void add(String key) {
        // The map value is passed to the adapter as it is; a key absent from the map passes null.
        mAdapter.add(mRestrictionHashMap.get(key), RiverRestrictionsFragment.RestrictionArrayAdapter.RESTRICTION);
    }

    void addConsideration(String key) {
        mAdapter.add(mRestrictionHashMap.get(key), RiverRestrictionsFragment.RestrictionArrayAdapter.CONSIDERATION);
    }

    /**
     * The constant comes first and the selection second; since this is plain equality, the order
     * does not change the result.
     */
    boolean dayIs(int day, int selection) {
        return selection == day;
    }

    boolean termIs(int term, int selection) {
        return selection == term;
    }

    boolean riverIs(int river, int selection) {
        return selection == river;
    }
}
