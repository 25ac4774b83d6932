// Stand-in for the AVLoadingIndicatorView library, which no registry serves: a plain view that
// a() shows and b() hides.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** a(): shows it. */
    public void a() {
        setVisibility(VISIBLE);
    }

    /** b(): hides it. */
    public void b() {
        setVisibility(GONE);
    }
}
