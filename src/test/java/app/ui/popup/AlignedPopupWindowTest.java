/*
 * Places a 100x50 anchor at margins 100 and 200 inside a real activity, then shows a 60x40
 * AlignedPopupWindow beside it for each pair of alignment codes and checks the window position the
 * popup was given. Each expected position is the anchor's window location plus an offset worked
 * out from the two sizes.
 */
package app.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlignedPopupWindowTest {
    @Test
    public void showAlignedPlacesThePopupForEachAlignment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(100, 50);
        at.leftMargin = 100;
        at.topMargin = 200;
        root.addView(anchor, at);
        activity.setContentView(root);
        // Idling lets the layout pass run, so getLocationInWindow below reports the laid-out
        // position of the anchor.
        shadowOf(Looper.getMainLooper()).idle();
        int[] anchorAt = new int[2];
        anchor.getLocationInWindow(anchorAt);

        // y alignment, x alignment, then where a 60x40 popup's top-left lands relative to the 100x50 anchor's
        int[][] cases = {
                {2, 3, 0, 50},     // below, left edges aligned (the defaults)
                {0, 0, 20, 5},     // centred on the anchor both ways
                {1, 1, -60, -40},  // above, left of the anchor
                {3, 2, 100, 0},    // top edges aligned, right of the anchor
                {4, 4, 40, 10}};   // bottom edges aligned, right edges aligned
        // Offsets follow from the sizes: centred gives (100-60)/2 = 20 and (50-40)/2 = 5; aligned
        // right or bottom edges give 100-60 = 40 and 50-40 = 10; above and left subtract the
        // popup's 40 and 60; below and right add the anchor's 50 and 100.
        for (int[] c : cases) {
            AlignedPopupWindow popup = new AlignedPopupWindow(activity);
            popup.setContentView(new View(activity));
            popup.setWidth(60);
            popup.setHeight(40);
            popup.showAligned(anchor, c[0], c[1]);
            // The placement is read from the layout params of the popup's root view, which belongs
            // to the window the popup added.
            WindowManager.LayoutParams placed = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
            assertEquals(anchorAt[0] + c[2], placed.x);
            assertEquals(anchorAt[1] + c[3], placed.y);
            // Dismissed every time, so the next case shows a fresh popup instead of moving one
            // that is already shown.
            popup.dismiss();
        }
    }
}
