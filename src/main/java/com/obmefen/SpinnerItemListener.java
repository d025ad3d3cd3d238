/*
 * Spinner listener that stores the selected position in ObmeFen.equalizerMode and the selected
 * item's toString() in messageText. Picking position 2 sets equalizerMode to 2.
 */
package com.obmefen;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

public class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    final ObmeFen light;
    ArrayAdapter adapter;

    public SpinnerItemListener(ObmeFen light, Activity activity, ArrayAdapter adapter) {
        this.light = light;
        this.adapter = adapter;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        this.light.equalizerMode = position;
        this.light.messageText = adapterView.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
