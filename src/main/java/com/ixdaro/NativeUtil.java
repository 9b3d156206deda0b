/*
 * Static view helper; Android refuses to add a view that still has a parent.
 */
package com.ixdaro;

import android.view.View;
import android.view.ViewGroup;

public class NativeUtil {

    /**
     * Detaches the view from its parent, if it has one, so it can be added somewhere again.
     */
    public static void removeSelfFromParent(View view) {
        // A null view, or a parent that is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
