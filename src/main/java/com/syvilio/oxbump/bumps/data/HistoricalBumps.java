/*
 * Combines several yearly charts side by side as one chart. Boats are merged by name, first seen
 * kept. Division splits and bump number come from the first chart. Drawing walks the charts in the
 * order added, BUMPS_LENGTH columns apart, drawing only those the view reports visible.
 */
package com.syvilio.oxbump.bumps.data;

import android.graphics.Canvas;

import com.syvilio.oxbump.bumps.ui.BumpsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class HistoricalBumps implements Bumps {
  private final List<Bumps> bumpsList = new ArrayList<>();
  private final HashMap<String, Boat> mBoats = new HashMap<>();
  private int mBoatsSize;

  HistoricalBumps() {}

  public Collection<Boat> getBoats() {
    return mBoats.values();
  }

  public List<Integer> getDivisionSplits() {
    return bumpsList.size() == 0 ? new ArrayList<Integer>() : bumpsList.get(0).getDivisionSplits();
  }

  public int getBumpNumber() {
    // Charts share their boundary column. Three charts of 5 give (5 - 1) * 3 + 1 = 13.
    return bumpsList.size() == 0 ? 0 : (bumpsList.iterator().next().getBumpNumber() - 1) * bumpsList.size() + 1;
  }

  public int getBoatsSize() { return mBoatsSize; }

  public CharSequence getTitle() {
    return null;
  }

  public void drawSelf(Canvas canvas, BumpsView bumpsView, int chunkSize) {
    int offset = 0;

    for (Bumps singleBumps : bumpsList) {
      // The offset still advances for hidden charts, so visible ones keep their column. Offset and
      // last flag are set before drawSelf, which reads them.
      if (bumpsView.isBumpVisible(offset)) {
        singleBumps.setOffset(offset);
        singleBumps.setIsLast(isLastBump(singleBumps, bumpsList));
        singleBumps.drawSelf(canvas, bumpsView, chunkSize);

        bumpsView.drawTitle(canvas, singleBumps.getTitle(), offset);
      }

      offset += BumpsFactory.BUMPS_LENGTH;
    }
  }

  public void setOffset(int offset) {}

  @Override
  public boolean hasTitle() {
    return true;
  }

  @Override
  public void setTitle(CharSequence title) {}

  @Override
  public void setIsLast(boolean isLast) {

  }

  private static boolean isLastBump(Bumps bumps, List<Bumps> bumpsList) {
      // No shown Bumps class overrides equals, so this is an identity check against the final
      // chart.
      return bumps.equals(bumpsList.get(bumpsList.size() - 1));
  }

  void addBoats(Collection<Boat> boats) {
    for (Boat rawBoat : boats) {
      if (!this.mBoats.containsKey(rawBoat.getName())) {
        this.mBoats.put(rawBoat.getName(),rawBoat);
      }
    }

    // Tracks the largest single chart's boat count, not the size of the merged map.
    mBoatsSize = Math.max(this.mBoatsSize, boats.size());
  }

  void addBumps(Bumps bumps) {
    this.bumpsList.add(bumps);
  }

  public List<Bumps> getSingleBumps() {
    return bumpsList;
  }
}
