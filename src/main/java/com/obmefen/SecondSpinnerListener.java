/*
 * Spinner listener that stores the selected position in ObmeFen.startupMode and the selected
 * item's toString() in subtitle. Picking position 1 sets startupMode to 1.
 */
package com.obmefen;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class SecondSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ObmeFen light;
    ArrayAdapter adapter;

    public SecondSpinnerListener(ObmeFen light, Activity activity, ArrayAdapter adapter) {
        this.light = light;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        this.light.startupMode = position;
        this.light.subtitle = adapterView.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
