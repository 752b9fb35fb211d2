/*
 * Shows a dialog that lists apps able to play videoUrl and passes the chosen package id to a
 * callback. onCreateDialog asks the package manager which activities answer a VIEW intent for the
 * URL and drops excluded packages. It then adds installed known players the query missed, removes
 * duplicate ids and stores the sorted result in players. onCreateView then binds that list to a
 * ListView whose listeners save an optional default and forward the choice. A saved default player
 * that is still installed skips the choice and is sent to the callback at once.
 */
package app.pririto;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import adapter.PlayerListAdapter;
import callback.PlayerCallback;
import atv.pingvi.lampishe.databinding.PlayerListBinding;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import model.PlayerItem;
import sort.SortComparator;
import app.tracking.AppSettings;
import app.webbridge.OpenIntentTask;

public final class PririToDialog extends DialogFragment {
    /**
     * Inflated once on first getValue, so onCreateView and PlayerClickListener see the same views.
     */
    public final Lazy<PlayerListBinding> binding;
    public final PlayerCallback callback;
    /**
     * Packages never listed, even when they answer the intent.
     */
    public final List<String> excludedPackages;
    /**
     * Looked up by package name and listed if installed, whether or not they matched the intent.
     */
    public final List<String> knownPlayers;
    /**
     * Row order here matches the adapter's, since PlayerClickListener reads an entry by row
     * position.
     */
    public List<PlayerItem> players;
    public final String videoUrl;

    public PririToDialog(String videoUrl, OpenIntentTask openIntentTask) {
        this.videoUrl = videoUrl;
        this.callback = openIntentTask;
        this.binding = LazyKt.lazy(() -> PlayerListBinding.inflate(getLayoutInflater()));
        this.knownPlayers = CollectionsKt.listOf(new String[]{"org.videolan.vlc", "net.gtvbox.videoplayer", "net.gtvbox.vimuhd", "com.brouken.player", "com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.beta", "com.uapplication.uplayer", "is.xyz.mpv"});
        this.excludedPackages = CollectionsKt.listOf(new String[]{"com.lonelycatgames.Xplore", "com.android.tv.frameworkpackagestubs", "com.google.android.tv.frameworkpackagestubs", "com.instantbits.cast.webvideo", "com.ghisler.android.TotalCommander", "com.google.android.apps.photos", "com.estrongs.android.pop", "pl.solidexplorer2"});
        // Starts empty; onCreateDialog fills it before the view is built.
        this.players = CollectionsKt.emptyList();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        PackageInfo packageInfo;
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // A saved default player that is still installed is opened right away
        if (!StringsKt.isBlank(AppSettings.getDefaultPlayer())) {
            PackageManager packageManager = requireContext().getPackageManager();
            try {
                // The lookup is only an existence check; an uninstalled default throws and falls
                // through to the normal list.
                packageInfo = packageManager.getPackageInfo(AppSettings.getDefaultPlayer(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException unused) {
                packageInfo = null;
            }
            if (packageInfo != null) {
                // The view below is still built and returned after this dismissal.
                dismiss();
                this.callback.onPlayerChosen(AppSettings.getDefaultPlayer());
            }
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        ListView listView = this.binding.getValue().listView;
        listView.setVisibility(View.VISIBLE);
        // Lets focusable views inside the rows receive focus.
        listView.setItemsCanFocus(true);
        listView.setAdapter(new PlayerListAdapter(requireContext(), this.players));
        listView.setOnItemClickListener(new PlayerClickListener(this));
        listView.setOnItemLongClickListener(new PlayerLongClickListener(listView));
        return this.binding.getValue().root;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        PackageInfo packageInfo;
        boolean notListed;
        ArrayList<PlayerItem> candidates = new ArrayList<>();
        List<PlayerItem> list = candidates;
        PackageManager packageManager = requireContext().getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(this.videoUrl), StringsKt.endsWith(this.videoUrl, ".m3u8", false) ? "application/vnd.apple.mpegurl" : "video/*");
        // Only activities that accept the default category are listed.
        List<ResolveInfo> handlers = requireContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : handlers) {
            // The id is the package name, so two activities from one package produce the same id;
            // the later dedup keeps only the first.
            String playerId = resolveInfo.activityInfo.packageName;
            if (!this.excludedPackages.contains(playerId)) {
                CharSequence label = resolveInfo.loadLabel(packageManager);
                String playerName = label != null ? label.toString() : null;
                // Falls back to the package name when the activity has no label.
                if (playerName == null) {
                    playerName = playerId;
                }
                Drawable icon = resolveInfo.loadIcon(packageManager);
                candidates.add(new PlayerItem(playerId, playerName, icon));
            }
        }
        // Known players that did not answer the intent are added when installed
        for (String knownPackage : this.knownPlayers) {
            // Scans the candidates linearly and stops at the first entry whose id equals the known
            // package.
            notListed = true;
            if (!candidates.isEmpty()) {
                Iterator<PlayerItem> it = candidates.iterator();
                while (it.hasNext()) {
                    if (Intrinsics.areEqual(it.next().id, knownPackage)) {
                        notListed = false;
                        break;
                    }
                }
            }
            if (notListed) {
                PackageManager contextPackageManager = requireContext().getPackageManager();
                try {
                    packageInfo = contextPackageManager.getPackageInfo(knownPackage, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException unused) {
                    packageInfo = null;
                }
                if (packageInfo != null) {
                    // Label and icon come from the application, not from a specific activity as in
                    // the intent results.
                    String appPackageName = packageInfo.applicationInfo.packageName;
                    String appLabel = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    Drawable appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                    candidates.add(new PlayerItem(appPackageName, appLabel, appIcon));
                }
            }
        }
        // With no candidates, list stays the empty ArrayList, so players ends up empty and the
        // list shows no rows.
        if (!candidates.isEmpty()) {
            // Drops duplicate ids, then sorts
            HashSet<String> seenIds = new HashSet<>();
            ArrayList<PlayerItem> distinct = new ArrayList<>();
            for (PlayerItem next : candidates) {
                // HashSet.add returns false for an id already seen, so only the first entry per id
                // is kept, in discovery order.
                if (seenIds.add(next.id)) {
                    distinct.add(next);
                }
            }
            // Builds a new sorted list; distinct itself is left unsorted.
            list = CollectionsKt.sortedWith(distinct, new SortComparator(9));
        }
        this.players = list;
        // Players are listed here in onCreateDialog, before onCreateView builds the list view, so the adapter gets the
        // final list.
        setCancelable(true);
        return super.onCreateDialog(bundle);
    }
}
