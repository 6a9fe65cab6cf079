/*
 * Adapts a mutable list of intervals to the Source interface, giving access by position and a
 * count over its own ArrayList.
 */
package com.syvilio.oxbump.ergs.data;

import com.jalnovia.utils.Source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IntervalListSource implements Source<ErgInterval> {

    private final List<ErgInterval> intervalList;

    /**
     * The given list is copied, so later changes to it do not appear here; null starts an empty
     * list.
     */
    public IntervalListSource(List<ErgInterval> intervalList) {
        if (intervalList == null) {
            this.intervalList = new ArrayList<ErgInterval>();
        } else {
            this.intervalList = new ArrayList<ErgInterval>(intervalList);
        }
    }

    public void add(ErgInterval interval) {
        intervalList.add(interval);
    }

    public void addAll(Collection<ErgInterval> intervals) {
        intervalList.addAll(intervals);
    }

    /**
     * Positions run from 0 to getCount() - 1; outside that range, ArrayList throws
     * IndexOutOfBoundsException.
     */
    @Override
    public ErgInterval getAtPosition(int position) {
        return intervalList.get(position);
    }

    @Override
    public int getCount() {
        return intervalList.size();
    }

    public void clear() {
        intervalList.clear();
    }
}
