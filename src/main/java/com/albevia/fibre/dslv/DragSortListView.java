/*
 * Extends ListView so a long press starts a drag. The row under the finger is copied into a
 * bitmap, and its own touch handling is cancelled. While dragFrom holds a position,
 * dispatchTouchEvent consumes every event to move the copy, scroll near the edges, and call the
 * DropListener on release with the start and end positions. dispatchDraw paints the copy over the
 * rows at the finger's height. moveCheckState lets the caller shift check marks to match a
 * reorder.
 */
package com.albevia.fibre.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging: a long press picks a row up (even over a check
 * box), a copy of it follows the finger, and on release the DropListener gets the old and new
 * positions. The list scrolls while the finger is near its top or bottom edge.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Alpha 160 of 255 makes the dragged copy partly transparent.
     */
    private final Paint dragPaint = new Paint();
    private final GestureDetector gestureDetector;
    private DropListener dropListener;
    /**
     * INVALID_POSITION means no drag is in progress; any other value is the position the row was
     * picked up from.
     */
    private int dragFrom = INVALID_POSITION;
    private Bitmap dragBitmap;
    private float dragY;
    /**
     * The gap between the touch point and the row top, so the copy keeps its place under the
     * finger instead of jumping so that its top sits at the finger.
     */
    private float touchOffsetY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(160);
        // The detector sees every event in dispatchTouchEvent, so a long press is detected before
        // the rows handle the touch.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                startDrag(e);
            }
        });
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Moves the checked state of the row at from to to, shifting the rows in between by one, as
     * the adapter does with the rows themselves.
     */
    public void moveCheckState(int from, int to) {
        // For example, with from 1 and to 3, row 1 takes row 2's state, row 2 takes row 3's state,
        // and row 3 takes row 1's saved state; from equal to to changes nothing.
        boolean checked = isItemChecked(from);
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            setItemChecked(i, isItemChecked(i + step));
        }
        setItemChecked(to, checked);
    }

    private void startDrag(MotionEvent e) {
        int position = pointToPosition((int) e.getX(), (int) e.getY());
        // Child views exist only for visible rows, so the position is converted to a child index
        // relative to the first visible position.
        View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // Without a drop listener, no drag starts, because the result could not be reported.
        if (row == null || dropListener == null)
            return;

        // The row's own touch handling (pressed state, check box) is cancelled.
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();

        // A snapshot of the row as it looks now; this bitmap is what moves while the real row
        // stays in place.
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        dragFrom = position;
        dragY = e.getY();
        touchOffsetY = e.getY() - row.getTop();
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector receives events even while dragging, so it must be fed before the drag
        // check.
        gestureDetector.onTouchEvent(ev);
        if (dragFrom == INVALID_POSITION)
            return super.dispatchTouchEvent(ev);

        dragY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The scroll band is one sixth of the height at each end; for example, a 600 px
                // list scrolls when the finger is within 100 px of the top or bottom, by one row
                // height over 100 ms for each move event.
                int edge = getHeight() / 6;
                if (dragY < edge)
                    smoothScrollBy(-dragBitmap.getHeight(), 100);
                else if (dragY > getHeight() - edge)
                    smoothScrollBy(dragBitmap.getHeight(), 100);
                break;
            case MotionEvent.ACTION_UP:
                // The horizontal centre is used so that only the finger's height decides the
                // target row.
                int to = pointToPosition(getWidth() / 2, (int) dragY);
                if (to == INVALID_POSITION)
                    to = (getChildCount() > 0 && dragY < getChildAt(0).getTop()) ? getFirstVisiblePosition() : getLastVisiblePosition();
                int from = dragFrom;
                // The drag state is cleared before the listener runs, so the listener sees the
                // list with no drag in progress.
                stopDrag();
                dropListener.drop(from, to);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        invalidate();
        // Every event is consumed during a drag, so the list neither scrolls nor clicks rows under
        // the finger.
        return true;
    }

    private void stopDrag() {
        dragFrom = INVALID_POSITION;
        dragBitmap = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The copy is drawn after the children, so it sits on top of them.
        if (dragBitmap != null)
            canvas.drawBitmap(dragBitmap, 0, dragY - touchOffsetY, dragPaint);
    }
}
