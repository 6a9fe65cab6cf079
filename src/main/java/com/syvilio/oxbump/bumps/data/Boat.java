/*
 * Holds one boat's name, start position and raw per-day results, and derives the positions it held
 * from them. Call setNewResults before setStartPosition, because setting the start position is
 * what walks the stored results and fills relativeResults. Equality and hashing use the name only.
 */
package com.syvilio.oxbump.bumps.data;

import com.syvilio.oxbump.bumps.data.results.PreliminaryResult;
import com.syvilio.oxbump.bumps.data.results.Result;
import com.syvilio.oxbump.bumps.data.results.UnrowedPreliminaryResult;
import com.syvilio.oxbump.bumps.data.results.UnrowedResult;
import com.syvilio.oxbump.bumps.data.results.ValidResult;

import java.util.ArrayList;
import java.util.List;

public class Boat {
  private final List<Result> results = new ArrayList<>(6);

  /**
   * Always one entry longer than results once computed: index 0 is the start position, index i + 1
   * follows result i.
   */
  private final List<Result> relativeResults = new ArrayList<>(6);

  private int mStartPoint;
  private String mBoatName;

  public Boat(String boatName) {
    mBoatName = boatName;
  }

  public List<Result> getNewRelativeResults() { return relativeResults; }

  /**
   * Only valid results move the running position; a preliminary result shows where the step would
   * lead without applying it, and unrowed entries carry no position. Example: start 5, valid steps
   * 1 and 2 give 5, 4, 2.
   */
  private void calculateRelativeResults() {
    int length = results.size();
    int currentPoint = mStartPoint;

    relativeResults.add(0, new ValidResult(currentPoint));

    for (int i = 0; i < length; i++ ) {
      Result result = results.get(i);

      if (result instanceof UnrowedResult) {
        relativeResults.add(i + 1, new UnrowedResult());
      } else if (result instanceof PreliminaryResult) {
        relativeResults.add(i + 1, new PreliminaryResult(currentPoint - result.getStep()));
      } else if (result instanceof UnrowedPreliminaryResult) {
        relativeResults.add(i + 1, new UnrowedPreliminaryResult());
      } else {
        currentPoint -= result.getStep();

        relativeResults.add(i + 1, new ValidResult(currentPoint));
      }
    }
  }

  public void setNewResults(List<Result> results) {
    this.results.clear();
    this.results.addAll(results);
  }

  public String getName() {
    return mBoatName;
  }

  /**
   * Name-only equality matches hashCode, so name-keyed maps and SingleBumps.getBoat treat
   * same-named boats as one.
   */
  public boolean equals(Object o) {
    if (o instanceof Boat) {
      Boat boat = (Boat) o;

      return mBoatName.equals(boat.getName());
    } else {
      return false;
    }
  }

  public int hashCode() {
    return mBoatName.hashCode();
  }

  public int getStartPosition() {
    return mStartPoint;
  }

  void setStartPosition(int startPoint) {
    this.mStartPoint = startPoint;

    calculateRelativeResults();
  }
}
