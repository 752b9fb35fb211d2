/*
 * Binds PlayerItem entries to player_item rows for the chooser's list: ArrayAdapter keeps the
 * items and their count, and getView fills each row's icon and name from the item at that
 * position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import atv.pingvi.lampishe.R;
import model.PlayerItem;

/**
 * Shows each player of the chooser as a row with its icon and name.
 */
public final class PlayerListAdapter extends ArrayAdapter<PlayerItem> {
    public PlayerListAdapter(Context context, List<PlayerItem> players) {
        super(context, R.layout.player_item, players);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the ListView recycles when it offers one; a new row is inflated with
        // attachToRoot false, since the ListView adds it to parent itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.player_item, parent, false);
        PlayerItem player = getItem(position);
        ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(player.icon);
        ((TextView) row.findViewById(R.id.name)).setText(player.name);
        return row;
    }
}
