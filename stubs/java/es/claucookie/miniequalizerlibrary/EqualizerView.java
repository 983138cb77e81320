// Stand-in for the mini-equalizer library's EqualizerView (the library is not served to this build):
// three solid bars; animateBars() starts, stopBars() stops.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {

    private static final float[] BAR_HEIGHTS = {0.6f, 1f, 0.4f};

    private final Paint paint = new Paint();
    private boolean animating;

    public EqualizerView(Context context) {
        super(context);
        paint.setColor(0xFF3F51B5);
    }

    /**
     * XML attributes are ignored; the colour stays fixed.
     */
    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3F51B5);
    }

    /** Starts animating. */
    public void animateBars() {
        // Only a flag and a redraw; the library's bars move, these never do.
        animating = true;
        invalidate();
    }

    /** Stops animating. */
    public void stopBars() {
        animating = false;
        invalidate();
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 5f;
        for (int i = 0; i < BAR_HEIGHTS.length; i++) {
            float left = barWidth * (2 * i);
            canvas.drawRect(left, getHeight() * (1 - BAR_HEIGHTS[i]), left + barWidth, getHeight(), paint);
        }
    }
}
