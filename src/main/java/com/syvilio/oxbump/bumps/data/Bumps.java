/*
 * Common contract for a chart the view can query for boats, division splits and bump count, and
 * ask to draw at a column offset, with an optional title.
 */
package com.syvilio.oxbump.bumps.data;

import android.graphics.Canvas;

import com.syvilio.oxbump.bumps.ui.BumpsView;

import java.util.Collection;
import java.util.List;

public interface Bumps {
  Collection<Boat> getBoats();

  List<Integer> getDivisionSplits();

  int getBumpNumber();

  int getBoatsSize();

  CharSequence getTitle();

  void drawSelf(Canvas canvas, BumpsView bumpsView, int chunkSize);

  void setOffset(int offset);

  boolean hasTitle();

  void setTitle(CharSequence title);

  void setIsLast(boolean isLast);
}
