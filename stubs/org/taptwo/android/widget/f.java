/*
 * Stand-in for the carousel library's switch listener: told the view and position that ViewFlow
 * switches to.
 */
package org.taptwo.android.widget;

import android.view.View;

public interface f {
    void a(View view, int position);
}
