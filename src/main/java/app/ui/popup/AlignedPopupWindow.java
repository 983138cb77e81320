package app.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

/**
 * PopupWindow that aligns its bounds relative to its anchor view, given a vertical and a horizontal alignment.
 */
public class AlignedPopupWindow extends PopupWindow {
  public AlignedPopupWindow(Context context) {
    super(context);
  }

  /**
   * Offsets are relative to the anchor's bottom-left corner, which is where showAsDropDown places
   * the popup with zero offsets. That is why "below" needs no offset.
   */
  public void showAligned(View anchor, int yAlignment, int xAlignment) {
    setClippingEnabled(true);
    View contentView = getContentView();
    // The content is measured before showing because every offset below depends on its measured
    // size.
    contentView.measure(toMeasureSpec(getWidth()), toMeasureSpec(getHeight()));

    int xOffset = 0, yOffset = 0;
    int measuredWidth = contentView.getMeasuredWidth();
    int measuredHeight = contentView.getMeasuredHeight();

    switch (xAlignment) {
      case 0: // centered on the anchor
        // Example: anchor width 100 and content width 60 give 50 - 30 = 20.
        xOffset += anchor.getWidth()/2 - measuredWidth/2;
        break;
      case 1: // left of the anchor
        xOffset -= measuredWidth;
        break;
      case 2: // right of the anchor
        xOffset += anchor.getWidth();
        break;
      case 4: // right edges aligned
        xOffset -= (measuredWidth - anchor.getWidth());
        break;
      default: // left edges aligned
        break;
    }

    switch (yAlignment) {
      case 0: // centered on the anchor
        yOffset -= (anchor.getHeight()/2 + measuredHeight/2);
        break;
      case 1: // above the anchor
        yOffset -= (anchor.getHeight() + measuredHeight);
        break;
      case 3: // top edges aligned
        yOffset -= anchor.getHeight();
        break;
      case 4: // bottom edges aligned
        yOffset -= measuredHeight;
        break;
      default: // below the anchor
        break;
    }

    PopupWindowCompat.showAsDropDown(this, anchor, xOffset, yOffset, Gravity.NO_GRAVITY);
  }

  /**
   * WRAP_CONTENT measures unconstrained, and any other value is taken as an exact size.
   */
  private static int toMeasureSpec(int dim) {
    return View.MeasureSpec.makeMeasureSpec(
      View.MeasureSpec.getSize(dim), dim != ViewGroup.LayoutParams.WRAP_CONTENT ?
        View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
  }
}
