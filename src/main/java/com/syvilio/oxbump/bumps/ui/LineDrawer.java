package com.syvilio.oxbump.bumps.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.bumps.data.Boat;
import com.syvilio.oxbump.bumps.data.results.EmptyResult;
import com.syvilio.oxbump.bumps.data.results.PreliminaryResult;
import com.syvilio.oxbump.bumps.data.results.Result;
import com.syvilio.oxbump.bumps.data.results.ValidResult;

import java.util.List;

public class LineDrawer {
    private final float chunkSize;
    private final Paint linePaint, selectedLinePaint;
    private final Paint modifiablePaint;
    float firstX, firstY;
    float secondX, secondY;
    private float topOffset;
    final EmptyResult emptyResult = new EmptyResult();

    public LineDrawer(Resources resources) {
        chunkSize = resources.getDimension(R.dimen.chunk_size);
        linePaint = new Paint();
        linePaint.setStrokeWidth(resources.getDimension(R.dimen.bump_stroke_width));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);

        modifiablePaint = new Paint(linePaint);

        selectedLinePaint = new Paint(linePaint);
        selectedLinePaint.setStrokeWidth(resources.getDimension(R.dimen.bump_stroke_width_selected));
        selectedLinePaint.setColor(resources.getColor(R.color.selected_bump_view));
    }

    void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    /**
     * Go through the results, each allocated as one chunk page length.
     * Draw the lines between each result.
     * @param offset offset for the boat so that even the first bump is one chunk offset from the edge
     * @param canvas the canvas to draw on
     * @param boat the boat model
     * @param isSelectedBoat flag for if the boat is the currently selected one from tapping
     */
    float drawLineForBoat(float offset, Canvas canvas, Boat boat, boolean isSelectedBoat) {
        // Each entry in the list covers one chunk width horizontally, and its step gives the row.
        List<Result> newResults = boat.getNewRelativeResults();
        // The last one is simply an end of data marker.
        int totalNumLines = newResults.size() - 1;

        // The X location is inherent from which position in the new results array it is
        firstX = (float) ((offset + 1.5 ) * chunkSize);
        // The Y location is given by the step of the result
        // Start on first result to begin
        firstY = (float) ((newResults.get(0).getStep() + 0.5) * chunkSize + topOffset);
        // Cycle through the remaining rows and draw a line for each one
        // Skip the end marker
        for (int index = 1; index < totalNumLines ; index++) {
            Result thisResult = newResults.get(index);
            // A missing result is drawn as an empty result, which keeps the line flat at the
            // previous height.
            if (thisResult == null) {
                thisResult = emptyResult;
            }

            secondX = (float) ((index + offset + 1.5) * chunkSize);

            // Valid results and preliminary results move the line to their step, any other result
            // keeps the line flat
            if (isResultValid(thisResult)) {
                secondY = (float) ((thisResult.getStep() + 0.5) * chunkSize) + topOffset;
            } else {
                secondY = firstY;
            }

            if (isSelectedBoat) {
                canvas.drawLine(firstX, firstY, secondX, secondY, selectedLinePaint);
            } else {
                // The result may restyle the shared paint, so it is reset on the next line;
                // otherwise one result's style would leak into the following segments.
                canvas.drawLine(firstX, firstY, secondX, secondY, thisResult.modifyPaint(modifiablePaint));
            }
            modifiablePaint.set(linePaint);

            // Update the start point for the next line, i.e. the end of this line
            firstX = secondX;
            firstY = secondY;
        }

        // Returns the final height, which is the first point's height when there are fewer than
        // three results.
        return firstY;
    }

    /**
     * Whether the result is a valid or preliminary result
     */
    private boolean isResultValid(Result result) {
        return result instanceof ValidResult ||
                result instanceof PreliminaryResult;
    }
}
