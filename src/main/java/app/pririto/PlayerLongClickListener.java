/*
 * Handles a long press on a player row by flipping that row view's enabled state. Returning true
 * marks the press as consumed, so the row's click handler does not also run.
 */
package app.pririto;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class PlayerLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ListView listView;

    public PlayerLongClickListener(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        // Toggles the pressed row between enabled and disabled
        view.setEnabled(!view.isEnabled());
        this.listView.getAdapter().areAllItemsEnabled();
        return true;
    }
}
