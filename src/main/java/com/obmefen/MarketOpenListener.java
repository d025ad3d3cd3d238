/*
 * Dialog button listener that sets startCount to 97, marks ObmeFen as rated and opens the store
 * page with an ACTION_VIEW market intent. If starting the activity fails, the error is swallowed
 * and rated stays true.
 */
package com.obmefen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketOpenListener implements DialogInterface.OnClickListener {
    final ObmeFen light;

    MarketOpenListener(ObmeFen light) {
        this.light = light;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.light.startCount = 97;
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("market://details?id=com.example.app"));
        this.light.rated = true;
        try {
            this.light.startActivity(rateIntent);
        } catch (Exception e) {
        }
    }
}
