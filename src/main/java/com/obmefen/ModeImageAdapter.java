package com.obmefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.specialapp.discolights.R;

public class ModeImageAdapter extends BaseAdapter {
    /**
     * The six mode icons; their order fixes which icon each position shows, and the array length
     * is getCount.
     */
    private static final int[] ICONS = new int[]{R.drawable.microphone_big, R.drawable.strobe_big, R.drawable.flashlight_big, R.drawable.sos_big, R.drawable.rave_big, R.drawable.police_big};
    private LayoutInflater inflater;

    public ModeImageAdapter(Context context) {
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return ModeImageAdapter.ICONS.length;
    }

    public Object getItem(int position) {
        // Items and ids are just positions; no model object backs an entry.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates image_item only when no recycled view is passed in, then sets the icon for the
     * position. A position outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflating with a null root creates the view without layout params from a parent.
            convertView = this.inflater.inflate(R.layout.image_item, null);
        }
        ((ImageView)convertView.findViewById(R.id.imgView)).setImageResource(ModeImageAdapter.ICONS[position]);
        return convertView;
    }
}
