/*
 * Toggles the sliding drawer on click: ignored while locked, otherwise closes an open drawer or
 * opens a closed one by its opened flag.
 */
package com.obmefen;

import android.view.View;

class DrawerClickListener implements View.OnClickListener {
    final MySlidingDrawer drawer;

    DrawerClickListener(MySlidingDrawer slidingDrawer) {
        drawer = slidingDrawer;

    }

    public void onClick(View v) {
        if (drawer.locked) {
            return;
        }

        if (drawer.opened) {
            drawer.close();
        } else {
            drawer.open();
        }
    }
}
