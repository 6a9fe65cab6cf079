/*
 * Custom View that draws a bumps chart on a grid of square chunks. setBumps stores the data, sizes
 * the content from column and boat counts, fills the per-column start and end order maps and
 * caches shard drawables. onDraw clamps the scroll offset, scales and translates the canvas, works
 * out the visible rectangle in content coordinates, clips to it and hands the canvas to
 * Bumps.drawSelf; drawSingleBumps and drawTitle are public drawing entry points. Touches go to the
 * scale gesture detector and OverScrollerHelper, zoom changes come back through onScaled, and
 * selection toggles through setSelectedBoat with a listener that is never null.
 */
package com.syvilio.oxbump.bumps.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.syvilio.oxbump.BumpApp;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.bumps.data.Boat;
import com.syvilio.oxbump.bumps.data.Bumps;
import com.syvilio.oxbump.bumps.data.BumpsFactory;
import com.syvilio.oxbump.bumps.data.HistoricalBumps;
import com.syvilio.oxbump.bumps.data.SingleBumps;
import com.syvilio.oxbump.utils.MeasureUtils;

import java.util.HashMap;

public class BumpsView extends View implements PinchZoomScaleDetector.OnScaledListener {

    public static final String TAG = BumpsView.class.getSimpleName();

    /**
     * Only the initial capacity of shardDrawables; nothing here caps how many entries it holds.
     */
    public static final int CACHE_CAPACITY = 50;

    /**
     * Null until setBumps runs, and onDraw skips content while it is null.
     */
    private Bumps mBumps;

    /**
     * Null means no selection; addRoute compares each boat with it using equals to decide
     * highlighting.
     */
    private Boat mSelectedBoat;
    private OnBoatSelectedListener mOnBoatSelectedListener;

    /**
     * Content size in unscaled pixels, set by updateDimensions and used as the scroll limits.
     */
    private int mDrawWidth;
    private int mDrawHeight;
    /**
     * Scroll offset: the content-space point shown at the view's top-left, kept within bounds by
     * clampToScrollBounds on each draw.
     */
    private int mCurrX;
    private int mCurrY;

    /**
     * Bump number plus 2, set in setBumps.
     */
    private int mColumnCount;

    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * 1 means unscaled; replaced wholesale in onScaled.
     */
    private float mScaleFactor;
    private final PinchZoomScaleDetector zoomScaleDetector;
    private final float touchSlop;

    /**
     * Pixel size of one grid cell, used both as column width and as row height.
     */
    private int chunkSize;
    /**
     * Divider length in chunks: 4 for historical bumps, 7 otherwise.
     */
    private int divisionLineLength;
    private final Paint divisionDividerPaint;
    private final TextPaint divisionNamePaint;
    private final Paint titlePaint;
    private final Paint darkBackgroundPaint;

    private final LineDrawer lineDrawer;


    private final DivisionNumberDrawer divisionNumberDrawer;

    /**
     * Recomputed in every onDraw in content coordinates; isBumpVisible and drawBoatShard cull
     * against it, and OverScrollerHelper gets the same object.
     */
    private final Rect mVisibleRect;

    private final OverScrollerHelper overScrollerHelper;

    private final ShardTouchHelper mShardTouchHelper;

    /**
     * Keyed by boat name and filled by setBumps; values can be null for boats with no shard, which
     * drawBoatShard then skips.
     */
    private final HashMap<String, Drawable> shardDrawables;

    /**
     * No-op listener, so mOnBoatSelectedListener never has to be null-checked.
     */
    private static final OnBoatSelectedListener NONE = new OnBoatSelectedListener() {
        public void onBoatSelected(BumpsView bumpsView, Boat b) {}
    };

    /**
     * Height of the title band; 0 when the bumps have no title, and it shifts every row down.
     */
    private float mTopOffset;

    // Indexed by column, then by the boat's result step in that column
    private SparseArray<SparseArray<Boat>> mStartOrder;

    /**
     * Chosen once in init from BumpApp.isOxBump.
     */
    private ShardMapper mShardMapper;

    /**
     * Final paints and helpers are built first, because init configures these same objects and
     * must not see nulls.
     */
    public BumpsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        divisionDividerPaint = new Paint();
        titlePaint = new Paint();

        mVisibleRect = new Rect();
        mShardTouchHelper = new ShardTouchHelper(this);

        // ~ translucent black
        darkBackgroundPaint = new Paint();
        // Default until setBumps picks 4 or 7.
        divisionLineLength = 4;
        mBumps = null;
        mOnBoatSelectedListener = NONE;

        mScaleFactor = 1f;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        overScrollerHelper = new OverScrollerHelper(this, context);

        shardDrawables = new HashMap<>(CACHE_CAPACITY);

        divisionNamePaint = new TextPaint();

        // zoomScaleDetector is both this view's scale listener source and the
        // ScaleGestureDetector's callback, so pinch events reach onScaled through it.
        zoomScaleDetector = new PinchZoomScaleDetector(this);
        scaleGestureDetector = new ScaleGestureDetector(context, zoomScaleDetector);

        divisionNumberDrawer = new DivisionNumberDrawer(getResources());

        lineDrawer = new LineDrawer(getResources());


        // Called last, after every final field it touches has been assigned.
        init(context);
    }

    public BumpsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        // Casts the dimension to int, dropping any fractional pixels.
        chunkSize = (int) context.getResources().getDimension(R.dimen.chunk_size);

        divisionDividerPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.division_divider_stroke_width));
        divisionDividerPaint.setStrokeJoin(Paint.Join.ROUND);
        divisionDividerPaint.setColor(Color.argb(160, 255, 255, 255));
        divisionDividerPaint.setStyle(Paint.Style.STROKE);

        divisionNamePaint.setColor(Color.WHITE);
        divisionNamePaint.setTextSize(context.getResources().getDimension(R.dimen.division_number_text_size));
        divisionNamePaint.setAntiAlias(true);


        darkBackgroundPaint.setColor(getResources().getColor(R.color.translucent_black));
        // Overrides only the alpha of the resource colour, giving 212 of 255 opacity.
        darkBackgroundPaint.setAlpha(212);

        // Copies divisionNamePaint after it is configured, so the title inherits white colour and
        // antialiasing; only the text size is then changed.
        titlePaint.set(divisionNamePaint);
        titlePaint.setTextSize(context.getResources().getDimension(R.dimen.division_title_text_size));

        if (BumpApp.isOxBump) {
            mShardMapper = new OxfordShardMapper();
        } else {
            mShardMapper = new CamShardMapper();
        }
    }

    /**
     * bumps must be non-null because getBoatsSize is called on it first; the stored data, sizes,
     * order maps and cached drawables are all replaced.
     */
    public void setBumps(Bumps bumps) {
        int bumpCount = bumps.getBoatsSize();

        mBumps = bumps;
        boolean isHistoricalBumps = mBumps instanceof HistoricalBumps;

        // Set before updateDimensions because the draw height includes this offset.
        mTopOffset = (!bumps.hasTitle()) ? 0 : getResources().getDimension(R.dimen.bumps_title_offset);
        lineDrawer.setTopOffset(mTopOffset);

        // Example: a bump number of 4 gives 6 columns, so the content is 6 chunks wide.
        mColumnCount = mBumps.getBumpNumber() + 2;

        // Needs mColumnCount and mTopOffset from the lines above.
        updateDimensions(bumpCount);

        divisionLineLength = (isHistoricalBumps) ? 4 : 7;
        // A fresh map each call discards positions stored for previous bumps; bumpCount is only
        // its initial capacity.
        mStartOrder = new SparseArray<SparseArray<Boat>>(bumpCount);
        // Only historical bumps allow pinch zoom.
        zoomScaleDetector.setShouldScale(isHistoricalBumps);
        divisionNumberDrawer.setDivisionSplits(mBumps.getDivisionSplits());
        divisionNumberDrawer.setNumberOfBoats(mBumps.getBoatsSize());

        if (mBumps != null) {
            if (!isHistoricalBumps) {
                // A single bumps block starts at column 0.
                for (Boat b : mBumps.getBoats()) {
                    storeShardPositions(b, 0);
                }
            } else {
                // Each single-bumps block is BUMPS_LENGTH columns wide, so its start column advances
                // by that much (0, 4, 8, ...).
                int x = 0;
                for (Bumps singleBumps : ((HistoricalBumps) mBumps).getSingleBumps()) {
                    for (Boat b : singleBumps.getBoats()) {
                        storeShardPositions(b, x);
                    }
                    x += BumpsFactory.BUMPS_LENGTH;
                }
            }
        }

        // Runs after mBumps is set because it iterates the new boats; old entries stay, and
        // matching names are overwritten.
        cacheShardDrawables();

        invalidate();
    }

    /**
     * Passes useCached false so each boat's drawable is reloaded from resources and replaces any
     * cached entry, including a null for a boat with no shard.
     */
    private void cacheShardDrawables() {
        for (Boat b : mBumps.getBoats()) {
            shardDrawables.put(b.getName(), getShardDrawable(b, false));
        }
    }

    /**
     * Example: chunkSize 40, 6 columns, 20 boats and a 50 px title give 240 x 850.
     */
    private void updateDimensions(int bumpCount) {
        mDrawWidth = mColumnCount * chunkSize;
        mDrawHeight = (int) (chunkSize * bumpCount + mTopOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The saved count is restored at the end so the scale, translation and clip do not leak to
        // later drawing.
        int count = canvas.save();

        // Clamping first makes the translation below use an in-bounds offset.
        clampToScrollBounds();
        scaleAndTranslateCanvas(canvas);

        // Computed after the transform, so the rectangle is in content coordinates and can feed
        // clipRect directly.
        calculateVisibleRect(canvas);
        overScrollerHelper.setVisibleRect(mVisibleRect);

        canvas.clipRect(mVisibleRect);

        overScrollerHelper.drawEdgeEffectsUnclipped(canvas);

        if (mBumps != null) {
            mBumps.drawSelf(canvas, this, chunkSize);
        }

        canvas.restoreToCount(count);
    }

    /**
     * Scale is applied before translate, so the translation is in content units and the point
     * (mCurrX, mCurrY) lands at the view origin.
     */
    private void scaleAndTranslateCanvas(Canvas canvas) {
        canvas.scale(mScaleFactor, mScaleFactor);
        canvas.translate(-mCurrX, -mCurrY);
    }

    /**
     * Example: a 1080 x 1920 canvas at scale 2 shows a 540 x 960 content area starting at (mCurrX,
     * mCurrY).
     */
    private void calculateVisibleRect(Canvas canvas) {
        final float invertedScale = 1.0f/mScaleFactor;
        int visX = mCurrX;
        int visY = mCurrY;
        int visWidth = (int)(canvas.getWidth() * invertedScale);
        int visHeight = (int)(canvas.getHeight() * invertedScale);
        mVisibleRect.set(visX, visY, visX + visWidth, visY + visHeight);
    }

    /**
     * x is a column index; a block is taken as 6 columns wide and counts as visible on any
     * horizontal overlap, edges included, e.g. chunk 40 and x 4 span 160 to 400, visible when left
     * is at most 400.
     */
    public boolean isBumpVisible(int x) {
        int leftX = x * chunkSize;
        int rightX = (x + 6) * chunkSize;

        return leftX <= mVisibleRect.right && rightX >= mVisibleRect.left;
    }

    /**
     * Each route is drawn before its start shard so the shard sits on top; division numbers appear
     * only with the last block, while names draw at the same place whatever bumpsIndex is.
     */
    public void drawSingleBumps(SingleBumps bumps, Canvas canvas, int bumpsIndex, boolean isLastBump) {
        for (Boat b : bumps.getBoats()) {
            addRoute(bumpsIndex, b, canvas, isLastBump);
            drawInitialBoatShard(bumpsIndex, b, canvas);
        }

        drawDivisionDividers(bumpsIndex, canvas);
        if (isLastBump) {
            divisionNumberDrawer.draw(canvas, chunkSize, mDrawWidth, mTopOffset);
        }
        drawDivisionNames(canvas);
    }

    /**
     * Positions the text from a 7-chunk width, shifted by bumpsIndex chunks, and ties its y to
     * getCurrY so it follows vertical scrolling; the background box pads half the text width on
     * each side and half the text size above titleY and below the baseline.
     */
    public void drawTitle(Canvas canvas, CharSequence title, int bumpsIndex) {
        float titleWidth = titlePaint.measureText(title.toString());
        float titleX = MeasureUtils.relativePositionOfInnerCentered(chunkSize * 7, titleWidth);
        float titleY = getCurrY() + MeasureUtils.relativePositionOfInnerCentered(mTopOffset, titlePaint.getTextSize());

        canvas.drawRect(
                titleX + bumpsIndex * chunkSize - titleWidth * 0.5f,
                titleY - titlePaint.getTextSize() * 0.5f,
                titleX + bumpsIndex * chunkSize + titleWidth * 1.5f,
                titleY + titlePaint.getTextSize() * 1.5f,
                darkBackgroundPaint
        );

        canvas.drawText(title.toString(), titleX + bumpsIndex * chunkSize, titleY + titlePaint.getTextSize(), titlePaint);
    }

    /**
     * Largest offset is content size minus view size over scale, plus padding, e.g. width 1000,
     * view 800 at scale 2 allows 600; the zero checks run last so content smaller than the view
     * pins to 0.
     */
    private void clampToScrollBounds() {
        int paddingY = getPaddingTop() + getPaddingBottom();
        int paddingX = getPaddingLeft() + getPaddingRight();
        if (mCurrX > mDrawWidth - getWidth() / mScaleFactor + paddingX) {
            mCurrX = (int) Math.floor(mDrawWidth - getWidth() / mScaleFactor + paddingX);
        }
        if (mCurrY > mDrawHeight - getHeight() / mScaleFactor + paddingY) {
            mCurrY = (int) Math.floor(mDrawHeight - getHeight() / mScaleFactor + paddingY);
        }
        if (mCurrX < 0) mCurrX = 0;
        if (mCurrY < 0) mCurrY = 0;
    }

    /**
     * Division splits are treated as cumulative row ends: splits 17 and 34 give division 2 rows 17
     * to 34, size 17, its name centred on that band after a -90 degree rotation about x = 1.5
     * chunks.
     */
    private void drawDivisionNames(Canvas canvas) {
        int sumOfDivs = 0;
        for (int i = 0; i < mBumps.getDivisionSplits().size(); i++) {
            int divSize = mBumps.getDivisionSplits().get(i) - sumOfDivs;
            String name = String.format("Division %d", i + 1);

            float nameWidth = divisionNamePaint.measureText(name);
            float nameHeight = divisionNamePaint.getTextSize();

            // Rotate text
            // x and y are the position to write the text after rotation
            float x = MeasureUtils.relativePositionOfInnerCentered(chunkSize * 3, nameHeight);
            float y = MeasureUtils.relativePositionOfInnerCentered(chunkSize * divSize, nameWidth) +
                    sumOfDivs * chunkSize;

            float rotationPointY = (sumOfDivs + divSize / 2f) * chunkSize;
            float rotationPointX = chunkSize * 1.5f;

            canvas.save();
            canvas.rotate(-90f, rotationPointX, rotationPointY);
            canvas.drawText(name, x, y, divisionNamePaint);
            canvas.restore();

            sumOfDivs = mBumps.getDivisionSplits().get(i);
        }
    }


    /**
     * Draws a horizontal line at each split row, starting one column right of x plus the name text
     * size; e.g. x 0, chunk 40, text 30, length 7 runs from 70 to 350.
     */
    private void drawDivisionDividers(int x, Canvas canvas) {
        for (int splitPoint : mBumps.getDivisionSplits()) {
            float startX = divisionNamePaint.getTextSize() + (x + 1) * chunkSize;
            float startY = mTopOffset + splitPoint * chunkSize;
            float stopX = divisionNamePaint.getTextSize() + (x + 1 + divisionLineLength) * chunkSize;
            float stopY = mTopOffset + splitPoint * chunkSize;
            canvas.drawLine(startX, startY, stopX, stopY, divisionDividerPaint);
        }
    }

    /**
     * The line drawer returns the y where the route ends; only the final block places a shard
     * there, at column x + 5.5.
     */
    private void addRoute(int x, Boat boat, Canvas canvas, boolean isFinalSingleBumps) {
        final boolean sel = boat.equals(mSelectedBoat);
        float endY = lineDrawer.drawLineForBoat(x, canvas, boat, sel);

        if (isFinalSingleBumps) {
            drawBoatShard((int) ((x + 5.5) * chunkSize), (int) endY, boat, canvas);
        }

    }

    /**
     * Files the boat under column x+1, keyed by its first result's step, and under column
     * x+1+BUMPS_LENGTH, keyed by its last; a boat needs at least one result, and a repeated step
     * in a column replaces the earlier boat.
     */
    private void storeShardPositions(Boat boat, int x) {
        int start = 0;
        int end = boat.getNewRelativeResults().size() - 1;


        // SparseArray.get returns the supplied new array when the column is absent, so it is put
        // back below.
        SparseArray<Boat> startArray = mStartOrder.get(
                x + 1,
                new SparseArray<Boat>()
        );
        startArray.put(boat.getNewRelativeResults().get(start).getStep(), boat);
        mStartOrder.put(x + 1, startArray);

        SparseArray<Boat> endArray = mStartOrder.get(
                x + 1 + BumpsFactory.BUMPS_LENGTH,
                new SparseArray<Boat>()
        );
        endArray.put(boat.getNewRelativeResults().get(end).getStep(), boat);
        mStartOrder.put(x + 1 + BumpsFactory.BUMPS_LENGTH, endArray);
    }

    /**
     * Example: start position 3, chunk 40 and top offset 50 put the shard at y 190, the middle of
     * row 3.
     */
    private void drawInitialBoatShard(float x, Boat boat, Canvas canvas) {
        // drop shard slightly lower.
        int xPos = (int)((x + 1.5) * chunkSize);
        int yPos = (int)((boat.getStartPosition() + 0.5) * chunkSize + mTopOffset);
        drawBoatShard(xPos, yPos, boat, canvas);
    }

    /**
     * Drawn only when its centre point is inside the visible rectangle, so a shard whose centre is
     * just off screen is skipped.
     */
    private void drawBoatShard(int x, int y, Boat boat, Canvas canvas) {
        Drawable d = getShardDrawable(boat);
        if (d == null) return;
        if (mVisibleRect.contains(x, y))
            MeasureUtils.centreAroundPoint(x, y, d).draw(canvas);
    }

    private Drawable getShardDrawable(Boat b) {
        return getShardDrawable(b, true);
    }

    /**
     * A cached entry wins even when its value is null; otherwise the mapper's resource id is used,
     * and 0 logs a warning and yields null.
     */
    private Drawable getShardDrawable(Boat b, boolean useCached) {
        Drawable d;
        if (useCached && shardDrawables.containsKey(b.getName())) {
            d = shardDrawables.get(b.getName());
        } else {
            int resId = mShardMapper.get(b.getName());

            if (resId != 0) {
                d = getResources().getDrawable(resId);
            } else {
                d = null;
                Log.w(TAG, "Couldn't find shard for " + b.getName());
            }
        }
        return d;
    }

    /**
     * Toggles: choosing the selected boat again clears it, and null always clears; the listener
     * gets the new selection, possibly null, before the redraw.
     */
    public void setSelectedBoat(Boat b, boolean shouldCallListener) {
        if (mSelectedBoat != null && mSelectedBoat.equals(b))
            mSelectedBoat = null;
        else
            mSelectedBoat = b;

        if (shouldCallListener) {
            mOnBoatSelectedListener.onBoatSelected(this, mSelectedBoat);
        }

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retVal = scaleGestureDetector.onTouchEvent(event);
        retVal |= overScrollerHelper.onTouchEvent(event);

        return retVal || super.onTouchEvent(event);
    }

    // Listeners
    public interface OnBoatSelectedListener {
        public void onBoatSelected(BumpsView bumpsView, Boat b);
    }

    /**
     * Null resets to the no-op listener.
     */
    public void setOnBoatSelectedListener(OnBoatSelectedListener listener) {
        if (listener == null)
            mOnBoatSelectedListener = NONE;
        else
            mOnBoatSelectedListener = listener;
    }

    int getDrawWidth() {
        return mDrawWidth;
    }

    int getDrawHeight() {
        return mDrawHeight;
    }

    /**
     * Not clamped here; the next onDraw pulls an out-of-range value back into bounds.
     */
    void setCurrX(int x) {
        mCurrX = x;
    }

    public int getCurrX() {
        return mCurrX;
    }

    void setCurrY(int y) {
        mCurrY = y;
    }

    public int getCurrY() {
        return mCurrY;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    float getTouchSlop() {
        return touchSlop;
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Returns the live map, not a copy.
     */
    SparseArray<SparseArray<Boat>> getStartOrder() {
        return mStartOrder;
    }

    int getChunkSize() {
        return chunkSize;
    }

    /**
     * Shifts the offset so the view centre stays roughly fixed, using the squared mean of old and
     * new scales; e.g. scale 1 to 2 on a 1000 px view moves x by 1000 / (2 x 2.25) = 222.
     */
    @Override
    public void onScaled(float scaleFactor, float focusX, float focusY) {
        float avscf = (mScaleFactor + scaleFactor)/2;
        float dscf = scaleFactor - mScaleFactor;
        mCurrX = (int)(mCurrX + getWidth() * dscf / (2* avscf * avscf));
        mCurrY = (int)(mCurrY + getHeight() * dscf / (2* avscf * avscf));

        mScaleFactor = scaleFactor;

        postInvalidate();
    }

    /**
     * Passes the top offset so touch handling can account for the title band.
     */
    public void onClick(MotionEvent e) {
        mShardTouchHelper.onTouchEvent(e, mTopOffset);
    }

    @Override
    public void computeScroll() {
        overScrollerHelper.computeScroll();
    }


}
