/*
 * Turns touches on a ListView into two gestures. A down on a row's drag handle starts a drag that
 * tracks the row under the finger and reports the start and end positions on lift. Otherwise, a
 * lift more than half the width sideways from the down point reports a removal. The list changes
 * nothing itself: the page updates its adapter and can carry the checked rows along with
 * moveCheckState and removeCheckState.
 */
package com.albeno.ar.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.albeno.yixun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView whose rows are reordered by dragging their drag handle (view id drag_handle) and
 * removed by swiping them sideways more than half the list's width. The listeners get adapter
 * positions; updating the adapter is theirs (with removeCheckState / moveCheckState for checks).
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    /**
     * Row under the last down; dragTo is the row under the finger during a drag.
     */
    private int downPosition = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private boolean dragging;
    private float downX;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Both start at the touched row, so a drag lifted without moving drops the row onto
            // itself.
            downPosition = dragTo = pointToPosition((int) ev.getX(), (int) ev.getY());
            View row = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
            View handle = row == null ? null : row.findViewById(R.id.drag_handle);
            // The touch must lie between the handle's left and right edges as the handle reports
            // them; only then is the gesture taken from the rows.
            dragging = handle != null && ev.getX() >= handle.getLeft() && ev.getX() <= handle.getRight();
            if (dragging) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (dragging) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Over a divider or outside the rows, the last valid target is kept.
            if (position != INVALID_POSITION) {
                dragTo = position;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
                // A cancel ends the drag without a drop.
                if (action == MotionEvent.ACTION_UP && dropListener != null) {
                    dropListener.drop(downPosition, dragTo);
                }
            }
            return true;
        }
        // A swipe counts only when no drag is running, a row was under the down, and a remove
        // listener is set.
        if (action == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
                && Math.abs(ev.getX() - downX) > getWidth() / 2 && removeListener != null) {
            // A sideways swipe removes the row instead of clicking it.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(ev);
            removeListener.remove(downPosition);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void removeCheckState(int position) {
        moveState(position, INVALID_POSITION);
    }

    public void moveCheckState(int from, int to) {
        moveState(from, to);
    }

    private void moveState(int from, int to) {
        // Null unless the list keeps multiple choices, in which case nothing is done.
        SparseBooleanArray states = getCheckedItemPositions();
        if (states == null) {
            return;
        }
        List<Boolean> checked = new ArrayList<>();
        // Copies the flags up to the larger of the count and both positions, so from and to always
        // index into the list.
        for (int i = 0; i <= Math.max(getCount(), Math.max(from, to)); i++) {
            checked.add(states.get(i));
        }
        // Example: checked rows 0 and 2 of 3 give T F T F; moving 0 to 2 removes to F T F, then
        // inserts to F T T F, so rows 1 and 2 end up checked. With INVALID_POSITION as the target,
        // the flag is dropped and later rows move up by one.
        boolean moved = checked.remove(from);
        if (to != INVALID_POSITION) {
            checked.add(to, moved);
        }
        clearChoices();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                setItemChecked(i, true);
            }
        }
    }
}
