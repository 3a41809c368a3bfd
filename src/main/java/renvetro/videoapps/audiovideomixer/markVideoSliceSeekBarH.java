/*
 * Draws a horizontal two-thumb range slider and maps touches to millisecond values. Positions map
 * linearly between insets of one thumb radius at each end. Every change, whether from code or a
 * drag, passes the same validity check before it is stored, redrawn and sent to the listener. A
 * drag is a fixed sequence: down picks the nearer thumb, each move clamps and sets it, and up or
 * cancel releases it; blocking swallows all of this.
 */
package renvetro.videoapps.audiovideomixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs that mark a cut of 0..max milliseconds, and a marker for the playing
 * position.
 */
public class markVideoSliceSeekBarH extends View {
    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    private static final int SELECT_THUMB_NONE = 0;
    private static final int SELECT_THUMB_LEFT = 1;
    private static final int SELECT_THUMB_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels, used both as the thumb size and as the track's inset at each
     * end.
     */
    private final float thumbRadius;
    private SeekBarChangeListener scl;
    private int maxValue = 100;
    private int progressMinDiff = 0;
    private int leftProgress = 0;
    /**
     * -1 until the right thumb is placed; until then it stands at max.
     */
    private int rightProgress = -1;
    private int selectedThumb = SELECT_THUMB_NONE;
    private boolean blocked = false;
    private boolean isVideoStatusDisplay = false;
    private int videoProgress = 0;

    public markVideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener scl) {
        this.scl = scl;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        // Until it is placed, the right thumb follows max, so a later setMaxValue moves it too.
        return rightProgress < 0 ? maxValue : rightProgress;
    }

    /**
     * A value that would put the thumbs out of the range, out of order or closer than the min
     * diff is not taken.
     */
    public void setLeftProgress(int progress) {
        if (isValid(progress, getRightProgress())) {
            leftProgress = progress;
            notifySeekBarValueChanged();
        }
    }

    public void setRightProgress(int progress) {
        if (isValid(leftProgress, progress)) {
            rightProgress = progress;
            notifySeekBarValueChanged();
        }
    }

    private int minGap() {
        // At least 1, so the thumbs can never share a value even when no min diff is set.
        return Math.max(progressMinDiff, 1);
    }

    private boolean isValid(int left, int right) {
        // The other bounds follow from the gap, which keeps left below max and right above 0. With
        // max 1000 and min diff 200, left 900 is refused while right is 1000.
        return left >= 0 && right <= maxValue && right - left >= minGap();
    }

    private void notifySeekBarValueChanged() {
        invalidate();
        if (scl != null) {
            scl.SeekBarValueChanged(leftProgress, getRightProgress());
        }
    }

    /**
     * 1 while the left thumb is dragged, 2 for the right one, 0 otherwise.
     */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void videoPlayingProgress(int progress) {
        isVideoStatusDisplay = true;
        videoProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        isVideoStatusDisplay = false;
        invalidate();
    }

    private float toX(int progress) {
        // With width 1020, radius 10 and max 1000, progress 500 lands at 10 + 1000 * 500 / 1000 =
        // 510; the max of 1 guards against a zero max.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * progress / Math.max(maxValue, 1);
    }

    private int toProgress(float x) {
        // Inverse of toX, rounded, so x 510 gives 500 on that same slider. A touch beyond either
        // end gives a value out of range, which the drag then clamps.
        return Math.round((x - thumbRadius) * maxValue / Math.max(getWidth() - 2 * thumbRadius, 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blocked) {
            // Returning true still consumes the gesture, so a blocked slider neither selects nor
            // moves a thumb.
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch exactly halfway between the thumbs picks the left one.
                boolean nearerLeft = Math.abs(x - toX(leftProgress)) <= Math.abs(x - toX(getRightProgress()));
                selectedThumb = nearerLeft ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag stops at the other thumb's limit.
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // With min diff 100 and the right thumb at 600, dragging the left thumb to 800
                    // stops it at 500.
                    setLeftProgress(Math.max(0, Math.min(toProgress(x), getRightProgress() - minGap())));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    // The right thumb is kept at least the gap above left and no further than max.
                    setRightProgress(Math.min(maxValue, Math.max(toProgress(x), leftProgress + minGap())));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Listeners see the selected thumb during a drag; after release it reads 0 again.
                selectedThumb = SELECT_THUMB_NONE;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(getRightProgress());
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        // The track is drawn first, then the chosen range over it, then the playing marker, then
        // both thumbs on top, with the dragged one in yellow.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0x42, 0xA5, 0xF5));
        canvas.drawLine(left, y, right, y, paint);
        if (isVideoStatusDisplay) {
            paint.setColor(Color.WHITE);
            float x = toX(videoProgress);
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        paint.setColor(selectedThumb == SELECT_THUMB_LEFT ? Color.YELLOW : Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(left, y, thumbRadius, paint);
        paint.setColor(selectedThumb == SELECT_THUMB_RIGHT ? Color.YELLOW : Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(right, y, thumbRadius, paint);
    }
}
