/*
 * Reports touch start and end on a container, so an outer scrolling view can react while a child
 * such as a map handles the gesture.
 */
package nl.selvoto.travelguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells its listener when a finger goes down on it (true) and when the gesture
 * ends (false), before its children get the events.
 */
public class TouchTrackableFrameLayout extends FrameLayout {
    /**
     * At most one listener is kept: setting another replaces it, and null stops the reports.
     */
    private OnTouchChangedListener listener;

    public TouchTrackableFrameLayout(Context context) {
        super(context);
    }

    public TouchTrackableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchChangedListener(OnTouchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener != null) {
            // dispatchTouchEvent runs before interception and the children, so the listener hears
            // of every gesture even when a child consumes it; moves and extra pointers report
            // nothing.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onTouchChanged(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onTouchChanged(false);
                    break;
            }
        }
        // The result is passed on unchanged, so the listener never takes events from the children.
        return super.dispatchTouchEvent(event);
    }

    public interface OnTouchChangedListener {
        void onTouchChanged(boolean touched);
    }
}
