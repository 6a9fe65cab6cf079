/*
 * Placeholder chart for a set of results with no racing. It reports no boats, splits or bumps, and
 * draws its message as centred, wrapped white text at its column offset.
 */
package com.syvilio.oxbump.bumps.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.syvilio.oxbump.bumps.ui.BumpsView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UnrowedBumps implements Bumps {
  private int offset;
  private final TextPaint divisionNamePaint = new TextPaint();
  private String errorMessage;
  private CharSequence title;

  public UnrowedBumps(String message) {
    this.errorMessage = message;

    divisionNamePaint.setColor(Color.WHITE);
    divisionNamePaint.setTextSize(36);
    divisionNamePaint.setAntiAlias(true);
  }

  public Collection<Boat> getBoats() {
    return Collections.emptySet();
  }

  public List<Integer> getDivisionSplits() {
    return Collections.emptyList();
  }

  public int getBumpNumber() {
    return 0;
  }

  public int getBoatsSize() { return 0; }

  public CharSequence getTitle() {
    return title;
  }

  public void drawSelf(Canvas canvas, BumpsView bumpsView, int chunkSize) {
    // Wraps the message to three chunks wide, centred.
    StaticLayout multipleLines = new StaticLayout(errorMessage, divisionNamePaint, 3 * chunkSize, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

    int state = canvas.save();
    // Starts two chunks after the offset column. Vertically, the text's midpoint sits half a
    // scaled canvas height below the view's current y.
    canvas.translate((2 + offset) * chunkSize, bumpsView.getCurrY() - multipleLines.getHeight() / 2.0f + (canvas.getHeight() / (bumpsView.getScaleFactor() * 2)));
    multipleLines.draw(canvas);

    // Restoring the saved state keeps the translation from affecting later drawing.
    canvas.restoreToCount(state);
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  @Override
  public boolean hasTitle() {
    return true;
  }

  @Override
  public void setIsLast(boolean isLast) {

  }

  public void setTitle(CharSequence title) {
    this.title = title;
  }
}
