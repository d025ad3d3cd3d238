/*
 * Dialog button listener that dismisses the dialog it was clicked in; a null dialog is ignored.
 */
package com.obmefen;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
