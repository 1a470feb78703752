package com.zenrelor.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.zenrelor.R;
import com.zenrelor.databinding.UndoPopupBinding;

/**
 * Swipe-to-dismiss for the rows of a list, with an undo popup. Replacement for an outside
 * library that no registry serves, written from its only caller (TradeFragment, the
 * open-positions list) with only the members it uses.
 *
 * A row dragged horizontally (toward the start edge when SwipeDirection.START is set) past half
 * the list width, or flung that way, slides out and OnDismissCallback.onDismiss is called with its
 * position. A returned Undoable is offered in the undo_popup: its undo button calls undo();
 * otherwise, once the popup goes (after UNDO_POPUP_MILLIS or the next touch on the list), the
 * dismissal stands and discard() is called. SINGLE_UNDO: a new dismissal ends the pending one.
 * While a row is dragged, the view model's IsRunning is false, so its periodic refresh does not
 * rebuild the rows under the finger.
 */
public class SwipeDismissList implements View.OnTouchListener {

    public interface OnDismissCallback {
        Undoable onDismiss(AbsListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();

        public void discard() {
        }
    }

    public enum UndoMode { SINGLE_UNDO }

    public enum SwipeDirection { START }

    private static final long UNDO_POPUP_MILLIS = 5000;

    private final AbsListView listView;
    private final OnDismissCallback callback;
    private final Route66ViewModel viewModel;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    // null: either direction
    private SwipeDirection swipeDirection;

    private float downX;
    private int downPosition;
    private View downView;
    private VelocityTracker velocityTracker;
    private boolean swiping;
    private Boolean wasRunning;

    private PopupWindow undoPopup;
    private Undoable pendingUndoable;

    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode undoMode, Route66ViewModel viewModel) {
        this.listView = listView;
        this.callback = callback;
        this.viewModel = viewModel;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(listView.getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        listView.setOnTouchListener(this);
    }

    public void setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    private boolean IsAllowed(float deltaX) {
        if (swipeDirection != SwipeDirection.START)
            return true;
        return listView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? deltaX > 0 : deltaX < 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The next touch ends a pending undo.
                if (undoPopup != null && undoPopup.isShowing())
                    undoPopup.dismiss();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition == AbsListView.INVALID_POSITION)
                    return false;
                downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                downX = event.getRawX();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downView == null)
                    return false;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                if (!swiping && Math.abs(deltaX) > touchSlop && IsAllowed(deltaX)) {
                    swiping = true;
                    wasRunning = viewModel.IsRunning;
                    viewModel.IsRunning = false;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list must not take the drag as a click or a scroll.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    float translationX = IsAllowed(deltaX) ? deltaX : 0;
                    downView.setTranslationX(translationX);
                    downView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(translationX) / listView.getWidth()));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null)
                    return false;
                boolean wasSwiping = swiping;
                if (swiping) {
                    float deltaX = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    boolean dismiss = IsAllowed(deltaX) && deltaX != 0 &&
                            (Math.abs(deltaX) > listView.getWidth() / 2f ||
                                    (Math.abs(velocityX) >= minFlingVelocity && Math.signum(velocityX) == Math.signum(deltaX)));
                    final View swipedView = downView;
                    final int swipedPosition = downPosition;
                    final Boolean running = wasRunning;
                    if (dismiss) {
                        swipedView.animate().translationX(Math.signum(deltaX) * listView.getWidth()).alpha(0).setDuration(animationTime)
                                .withEndAction(() -> PerformDismiss(swipedView, swipedPosition, running));
                    } else {
                        swipedView.animate().translationX(0).alpha(1).setDuration(animationTime);
                        viewModel.IsRunning = running;
                    }
                }
                Reset();
                return wasSwiping;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null)
                    return false;
                if (swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                    viewModel.IsRunning = wasRunning;
                }
                Reset();
                return false;
            }
        }
        return false;
    }

    private void Reset() {
        if (velocityTracker != null)
            velocityTracker.recycle();
        velocityTracker = null;
        downView = null;
        downPosition = AbsListView.INVALID_POSITION;
        swiping = false;
    }

    /**
     * The row view is restored before the list reuses it, whatever the callback did to the data.
     */
    private void PerformDismiss(View swipedView, int position, Boolean running) {
        viewModel.IsRunning = running;
        Undoable undoable = callback.onDismiss(listView, position);
        swipedView.setTranslationX(0);
        swipedView.setAlpha(1);
        if (undoable != null)
            ShowUndoPopup(undoable);
    }

    private void ShowUndoPopup(Undoable undoable) {
        if (undoPopup == null) {
            UndoPopupBinding undoPopupBinding = UndoPopupBinding.inflate(LayoutInflater.from(listView.getContext()));
            undoPopup = new PopupWindow(undoPopupBinding.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            undoPopup.setAnimationStyle(R.style.fade_animation);
            undoPopupBinding.undo.setOnClickListener(v -> {
                Undoable undone = pendingUndoable;
                pendingUndoable = null;
                undoPopup.dismiss();
                if (undone != null)
                    undone.undo();
            });
            // Once the popup goes without an undo, the dismissal stands.
            undoPopup.setOnDismissListener(() -> {
                Undoable discarded = pendingUndoable;
                pendingUndoable = null;
                if (discarded != null)
                    discarded.discard();
            });
        }
        // SINGLE_UNDO: only the last dismissal can be undone.
        if (undoPopup.isShowing())
            undoPopup.dismiss();
        pendingUndoable = undoable;
        undoPopup.showAtLocation(listView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int) (listView.getResources().getDisplayMetrics().density * 15));
        final Undoable shown = undoable;
        listView.postDelayed(() -> {
            if (pendingUndoable == shown && undoPopup.isShowing())
                undoPopup.dismiss();
        }, UNDO_POPUP_MILLIS);
    }
}
