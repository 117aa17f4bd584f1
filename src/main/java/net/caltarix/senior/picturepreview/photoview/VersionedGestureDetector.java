/*
 * Turns raw MotionEvents into drag, fling and pinch-scale callbacks on one OnGestureListener, and
 * create() picks the implementation by platform API level. Each subclass layer wraps the one
 * beneath it: FroyoDetector first feeds the event to a ScaleGestureDetector, EclairDetector then
 * updates which pointer is active and its index, and CupcakeDetector measures drag distance and
 * velocity through the getEventX/getEventY hooks that read that pointer. Callers must forward
 * every event of a gesture in order, from ACTION_DOWN to UP or CANCEL, because lastX/lastY, the
 * drag flag and the velocity tracker carry state from one call to the next.
 */
package net.caltarix.senior.picturepreview.photoview;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class VersionedGestureDetector {
    /**
     * Set by create() right after construction; the drag, fling and scale paths call it without a
     * null check.
     */
    OnGestureListener listener;

    public static VersionedGestureDetector create(Context context, OnGestureListener listener) {
        VersionedGestureDetector detector;

        int version = Build.VERSION.SDK_INT;
        // Below API level 5 only one pointer is handled; below 8 multiple pointers are tracked but
        // there is no pinch scaling; 8 and above adds scaling.
        if (version < 5) {
            detector = new CupcakeDetector(context);
        } else if (version < 8) {
            detector = new EclairDetector(context);
        } else {
            detector = new FroyoDetector(context);
        }

        detector.listener = listener;
        return detector;
    }

    /**
     * Reports true only while a pinch-scale gesture is under way; the two non-scaling detectors
     * always return false.
     */
    public abstract boolean isInProgress();

    public abstract boolean onTouchEvent(MotionEvent ev);

    /**
     * onDrag gets the movement since the last reported point, onFling gets the release point and
     * the negated velocity in pixels per second, and onScale gets an incremental factor with its
     * focus point.
     */
    public interface OnGestureListener {
        void onScale(float scaleFactor, float focusX, float focusY);

        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);
    }

    private static class CupcakeDetector extends VersionedGestureDetector {
        /**
         * Reference point for the next drag delta: set on DOWN, advanced only when a drag is
         * reported, and moved to the new active pointer when the active one lifts.
         */
        float lastX;
        float lastY;
        final float touchSlop;
        final float minFlingVelocity;
        // 手指在屏幕上滑动的速度追踪器
        private VelocityTracker velocityTracker;
        private boolean isDragging;

        public CupcakeDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration
                    .get(context);
            // 系统允许识别为Fling的最小速度
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            // 最小移动距离，能够触发移动
            touchSlop = configuration.getScaledTouchSlop();
        }

        @Override
        public boolean isInProgress() {
            return false;
        }

        /**
         * Hooks that subclasses override to read the active pointer; this base version reads the
         * event's first pointer.
         */
        float getEventX(MotionEvent event) {
            return event.getX();
        }

        float getEventY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A fresh tracker for each gesture; UP and CANCEL recycle it, so it is null
                    // between gestures.
                    velocityTracker = VelocityTracker.obtain();
                    // 将当前事件添加到 速度追踪器
                    velocityTracker.addMovement(event);

                    lastX = getEventX(event);
                    lastY = getEventY(event);
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // 按下，移动坐标

                    float x = getEventX(event);
                    float y = getEventY(event);

                    float dx = x - lastX, dy = y - lastY;

                    // Until the slop is crossed, lastX/lastY stay at the down point, so distance
                    // is measured from where the touch began. Example: touchSlop 8 px, moves of
                    // (3,4) then (6,8): the first distance is 5 and stays a non-drag, the second
                    // is 10 and reports the whole (6,8).
                    if (!isDragging) {
                        // 确定是否拖动
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    if (isDragging) {
                        // 通知拖动
                        listener.onDrag(dx, dy);
                        // 记录本次坐标为上次坐标，为下次移动事件 定义准基准点
                        lastX = x;
                        lastY = y;

                        // Only the DOWN event and moves made during a drag reach the tracker, so
                        // motion inside the slop does not count toward fling velocity.
                        if (null != velocityTracker) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // A fling is only considered after a drag; a plain tap just releases the
                    // tracker with no callback.
                    if (isDragging) {
                        if (null != velocityTracker) {
                            lastX = getEventX(event);
                            lastY = getEventY(event);

                            // Compute velocity in pixels per second
                            velocityTracker.addMovement(event);
                            velocityTracker.computeCurrentVelocity(1000); // 必须 计算速度，若不需要，则无需调用此方法

                            final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                    .getYVelocity();

                            // 派发 Fling 事件
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                listener.onFling(lastX, lastY, -vX, -vY);
                            }
                        }
                    }
                    // Recycle Velocity Tracker
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    break;
                // Cancel drops the tracker without a fling; isDragging stays as it was until the
                // next DOWN resets it.
                case MotionEvent.ACTION_CANCEL:
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            // Every action returns true, including ones this switch does not handle.
            return true;
        }
    }

    private static class EclairDetector extends CupcakeDetector {
        private static final int INVALID_POINTER_ID = -1;
        private int activePointerId = INVALID_POINTER_ID;
        /**
         * Pointer indices can change from one event to the next while IDs stay fixed, so the index
         * is looked up again from the ID before each event is passed to the parent.
         */
        private int activePointerIndex = 0;

        public EclairDetector(Context context) {
            super(context);
        }

        @Override
        float getEventX(MotionEvent event) {
            // findPointerIndex gives -1 when the ID is absent; if reading by that index throws,
            // the event's primary coordinates are used.
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        float getEventY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Masking strips the pointer-index bits, so ACTION_POINTER_UP matches whichever finger
            // lifted.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The lifted pointer's index sits in the action's upper bits; if it is not the
                    // active pointer, nothing changes.
                    int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
            }

            // After UP or CANCEL the ID is invalid, so pointer ID 0 is looked up instead; this
            // must run before super so the coordinate hooks read the right pointer.
            activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
            return super.onTouchEvent(ev);
        }
    }

    private static class FroyoDetector extends EclairDetector {

        /**
         * onScaleBegin returning true lets each pinch start, and every scale step is forwarded to
         * the shared listener.
         */
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // NO-OP
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                // Returning true makes the next scale factor relative to this event, so each
                // onScale factor is incremental.
                return true;
            }
        };
        private final ScaleGestureDetector mDetector;

        public FroyoDetector(Context context) {
            super(context);
            mDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isInProgress() {
            return mDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event first, and drag/fling handling then runs on the
            // same event, so the active finger can still report drags during a pinch.
            mDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }
}
