/*
 * Handles a tap on a player row. When the dialog's checkbox is ticked, the tapped player's id is
 * saved as the default player. The dialog is then closed and the same id is passed to the dialog's
 * callback. The row position indexes owner.players, the list the adapter was built from.
 */
package app.pririto;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import app.tracking.AppSettings;

public final class PlayerClickListener implements AdapterView.OnItemClickListener {
    public final PririToDialog owner;

    public PlayerClickListener(PririToDialog pririToDialog) {
        this.owner = pririToDialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        PririToDialog pririToDialog = this.owner;
        // The checkbox is read from the same lazily inflated binding the dialog returned as its
        // view.
        if (pririToDialog.binding.getValue().checkBox.isChecked()) {
            String selectedId = pririToDialog.players.get(position).id;
            SharedPreferences.Editor edit = AppSettings.getPreferences().edit();
            edit.putString("default_player", selectedId);
            edit.apply();
        }
        Dialog dialog = pririToDialog.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        String chosenId = pririToDialog.players.get(position).id;
        pririToDialog.callback.onPlayerChosen(chosenId);
    }
}
