/*
 * Inflates player_list without a parent and keeps typed references to its ConstraintLayout root,
 * its checkBox and its listView; the chooser test reaches the list and check box through it.
 */
package atv.pingvi.lampishe.databinding;

import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import atv.pingvi.lampishe.R;

/**
 * View binding for layout player_list.
 */
public final class PlayerListBinding {
    public final ConstraintLayout root;
    public final CheckBox checkBox;
    public final ListView listView;

    private PlayerListBinding(ConstraintLayout root, CheckBox checkBox, ListView listView) {
        this.root = root;
        this.checkBox = checkBox;
        this.listView = listView;
    }

    public static PlayerListBinding inflate(LayoutInflater inflater) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.player_list, null, false);
        // findViewById searches root's children, so each id must exist in player_list with the
        // matching view type or the cast fails.
        return new PlayerListBinding(root, (CheckBox) root.findViewById(R.id.checkBox), (ListView) root.findViewById(R.id.listView));
    }
}
