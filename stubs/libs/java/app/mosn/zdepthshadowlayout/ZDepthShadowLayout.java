// Stand-in for ZDepthShadowLayout: a FrameLayout that draws a soft drop shadow under its visible children.
package app.mosn.zdepthshadowlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Paints a white rectangle with a fixed soft black shadow behind each visible child, in software;
 * no attributes beyond FrameLayout's are read.
 */
public class ZDepthShadowLayout extends FrameLayout {
    private final Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public ZDepthShadowLayout(Context context) {
        this(context, null);
    }

    public ZDepthShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        int pad = (int) (radius * 1.5f);
        if (getPaddingLeft() + getPaddingTop() + getPaddingRight() + getPaddingBottom() == 0) setPadding(pad, pad / 2, pad, pad);
        shadow.setColor(0xFFFFFFFF);
        shadow.setShadowLayer(radius, 0, radius / 2, 0x40000000);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), shadow);
            }
        }
        super.dispatchDraw(canvas);
    }
}
