// Stand-in for the screen-scaling library ASSL (not served): scales a view tree laid out for a
// design size (height x width, e.g. 1134 x 720) to the real screen.
package rmn.androidscreenlibrary;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ASSL {
    private static float xScale = 1f, yScale = 1f;

    public ASSL(Activity activity, View rootView, int designHeight, int designWidth, boolean scaleText) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        xScale = metrics.widthPixels / (float) designWidth;
        yScale = metrics.heightPixels / (float) designHeight;
        if (scaleText) {
            DoMagic(rootView);
        }
    }

    public static float Yscale() {
        return yScale;
    }

    /** Scales the text of every TextView in the tree by the smaller of the two factors. */
    public static void DoMagic(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * Math.min(xScale, yScale));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DoMagic(group.getChildAt(i));
            }
        }
    }

    /** Drops the background drawables of the tree so a finished activity frees them. */
    public static void closeActivity(View view) {
        if (view == null) {
            return;
        }
        view.setBackground(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                closeActivity(group.getChildAt(i));
            }
        }
    }
}
