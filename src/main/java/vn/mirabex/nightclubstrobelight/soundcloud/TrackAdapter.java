package vn.mirabex.nightclubstrobelight.soundcloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.mirabex.nightclubstrobelight.R;

/**
 * One row per track, showing its title. The list is the caller's own, so changes to it show after
 * notifyDataSetChanged().
 */
public class TrackAdapter extends ArrayAdapter<Track> {

    public TrackAdapter(Context context, List<Track> tracks) {
        super(context, R.layout.item_offline, tracks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
