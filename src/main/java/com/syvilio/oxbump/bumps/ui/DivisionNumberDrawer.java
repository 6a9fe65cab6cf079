package com.syvilio.oxbump.bumps.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.utils.MeasureUtils;

import java.util.List;

/**
 * Draws the division number column in the {@link com.syvilio.oxbump.bumps.ui.BumpsView}
 */
public class DivisionNumberDrawer {
    private final float mDensity;

    private final TextPaint mNumberPaint;

    private int mNumberOfBoats;
    private List<Integer> mDivisionSplits;

    public DivisionNumberDrawer(Resources resources) {
        mDensity = resources.getDisplayMetrics().density;

        mNumberPaint = new TextPaint();
        mNumberPaint.setColor(Color.WHITE);
        mNumberPaint.setTextSize(resources.getDimension(R.dimen.division_number_text_size));
        mNumberPaint.setAntiAlias(true);
    }

    /**
     * Draws the position numbers in the BumpsView.
     *
     * The numbers reset on the boundary between divisions
     */
    public void draw(Canvas canvas, int chunkSize, int drawWidth, float topOffset) {
        // Positions count from 1 and restart at each split index; currentDivision only counts how
        // many boundaries have been passed.
        int currentDivision = 0;
        int currentPosition = 1;

        // Iterate over every boat
        for (int totalCount = 0; totalCount < mNumberOfBoats; totalCount++) {
            // If the boat is on a division boundary, reset the current counter
            if (isDivisionBoundary(currentDivision, totalCount)) {
                currentPosition = 1;
                currentDivision++;
            }

            // Get the text as a string for drawing
            String number = String.valueOf(currentPosition);

            // Compute the vertical position for drawing
            int y = (int) ((totalCount + 0.5) * chunkSize + MeasureUtils.relativePositionOfInnerCentered(chunkSize,
                    (int) mNumberPaint.getTextSize()) + topOffset);

            // Compute the horizontal position for drawing
            int x = (int) (drawWidth - chunkSize + ((4.0f) * mDensity));

            // Draw text on the Canvas
            canvas.drawText(number, x, y, mNumberPaint);

            currentPosition++;
        }
    }

    /**
     * Check to see if a boat is the first position in a division
     */
    private boolean isDivisionBoundary(int currentDivision, int totalCount) {
        // A linear scan over the splits. An empty list means no boundaries, and setDivisionSplits
        // must be called before draw or this throws.
        boolean isBoundary = false;
        for (int i = 0; i < mDivisionSplits.size(); i++) {
            if (totalCount == mDivisionSplits.get(i)) {
                isBoundary = true;
                break;
            }
        }

        return isBoundary;
    }

    /**
     * Sets the number of boats in the current model
     */
    public void setNumberOfBoats(int numberOfBoats) {
        mNumberOfBoats = numberOfBoats;
    }

    /**
     * Sets the division boundaries for the current model
     */
    public void setDivisionSplits(List<Integer> divisionSplits) {
        mDivisionSplits = divisionSplits;
    }

}
