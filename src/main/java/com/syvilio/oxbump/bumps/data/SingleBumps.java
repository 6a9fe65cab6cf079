/*
 * One chart filled by BumpsFactory, holding its boats in start order, division split indices, bump
 * count and title. The offset and last-chart flag are set by the container before drawing and
 * passed to the view.
 */
package com.syvilio.oxbump.bumps.data;

import android.graphics.Canvas;

import com.syvilio.oxbump.bumps.ui.BumpsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SingleBumps implements Bumps {
  private List<Boat> mBoats = new ArrayList<>();
  private List<Integer> mDivisionSplits = new ArrayList<>();
  private int mNumberBumps;
  private CharSequence mTitle;

  private int offset = 0;
  private boolean isLast;

  SingleBumps() {}

  public Collection<Boat> getBoats() {
    return mBoats;
  }

  public List<Integer> getDivisionSplits() {
    return mDivisionSplits;
  }

  public int getBumpNumber() {
    return mNumberBumps;
  }

  public int getBoatsSize() {
    return mBoats.size();
  }

  void addBoat(Boat boat) {
    this.mBoats.add(boat);
  }

  /**
   * Each split stores how many boats precede it, which is the index of the next division's first
   * boat. Nothing is stored while no boats exist.
   */
  void addDivisionSplit() {
    if (mBoats.size() == 0) return;
    this.mDivisionSplits.add(this.mBoats.size());
  }

  void setBumpNumber(int numberBumps) {
    this.mNumberBumps = numberBumps;
  }

  /**
   * Matches by name through Boat.equals and returns this chart's own instance, or null if the boat
   * did not row here.
   */
  public Boat getBoat(Boat boat) {
    for (Boat boatFromRowing : mBoats) {
      if (boatFromRowing.equals(boat)) {
        return boatFromRowing;
      }
    }

    return null;
  }

  public CharSequence getTitle() {
    return mTitle;
  }

  public void drawSelf(Canvas canvas, BumpsView bumpsView, int chunkSize) {
    bumpsView.drawSingleBumps(this, canvas, offset, isLast);
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  @Override
  public boolean hasTitle() {
    return false;
  }

  @Override
  public void setIsLast(boolean isLast) {
    this.isLast = isLast;
  }

  public void setTitle(CharSequence title) {
    mTitle = title;
  }
}
