package app.pririto;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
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

/**
 * Lets the user pick an app to open a video URL, building the list from apps that answer a VIEW
 * intent plus a fixed set of known players.
 */
public final class PririToDialog extends DialogFragment {
    public final Lazy binding;
    public final PlayerCallback callback;
    public final List excludedPackages;
    public final List knownPlayers;
    public List players;
    public final String videoUrl;

    public PririToDialog(String str, OpenIntentTask openIntentTask) {
        this.videoUrl = str;
        this.callback = openIntentTask;
        // The view binding is created lazily and read through getValue() on each use.
        this.binding = LazyKt.lazy(() -> PlayerListBinding.inflate(getLayoutInflater()));
        // Package ids offered even when they do not answer the intent, as long as they are
        // installed.
        this.knownPlayers = CollectionsKt.listOf(new String[]{"org.videolan.vlc", "net.gtvbox.videoplayer", "net.gtvbox.vimuhd", "com.brouken.player", "com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.beta", "com.uapplication.uplayer", "is.xyz.mpv"});
        // Package ids removed from the intent results.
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
                // NameNotFoundException means the saved package is no longer installed; the list
                // is then shown as usual.
                packageInfo = packageManager.getPackageInfo(AppSettings.getDefaultPlayer(), 128);
            } catch (PackageManager.NameNotFoundException unused) {
                packageInfo = null;
            }
            if (packageInfo != null) {
                dismiss();
                String defaultPlayer = AppSettings.getDefaultPlayer();
                this.callback.onPlayerChosen(defaultPlayer);
            }
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Transparent window background, so only the layout's own drawing shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
        ListView listView = ((PlayerListBinding) this.binding.getValue()).listView;
        listView.setVisibility(0);
        listView.setItemsCanFocus(true);
        listView.setAdapter(new PlayerListAdapter(requireContext(), this.players));
        listView.setOnItemClickListener(new PlayerClickListener(this));
        listView.setOnItemLongClickListener(new PlayerLongClickListener(listView));
        ConstraintLayout constraintLayout = ((PlayerListBinding) this.binding.getValue()).root;
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "viewBinding.root");
        return constraintLayout;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        PackageInfo packageInfo;
        List list;
        boolean notListed;
        ArrayList arrayList = new ArrayList();
        list = arrayList;
        PackageManager packageManager = requireContext().getPackageManager();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse(this.videoUrl), StringsKt.endsWith(this.videoUrl, ".m3u8", false) ? "application/vnd.apple.mpegurl" : "video/*");
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY, so only activities that accept the default
        // category are listed.
        List<ResolveInfo> queryIntentActivities = requireContext().getPackageManager().queryIntentActivities(intent, 65536);
        Intrinsics.checkNotNullExpressionValue(queryIntentActivities, "manager.queryIntentActiv\u2026CH_DEFAULT_ONLY\n        )");
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!this.excludedPackages.contains(packageName)) {
                String playerId = resolveInfo.activityInfo.packageName;
                CharSequence loadLabel = resolveInfo.loadLabel(packageManager);
                // The package id is the fallback when no label is found.
                String playerName = loadLabel != null ? loadLabel.toString() : null;
                if (playerName == null) {
                    playerName = playerId;
                }
                Drawable loadIcon = resolveInfo.loadIcon(packageManager);
                Intrinsics.checkNotNullExpressionValue(playerId, "id");
                Intrinsics.checkNotNullExpressionValue(playerName, "name");
                arrayList.add(new PlayerItem(playerId, playerName, loadIcon));
            }
        }
        // Known players that did not answer the intent are added when installed
        for (Object knownPlayer : this.knownPlayers) {
            String knownPackage = (String) knownPlayer;
            notListed = true;
            // A known player is added only if no entry so far has the same id, so an intent result
            // keeps its own label and icon.
            if (!arrayList.isEmpty()) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    if (Intrinsics.areEqual(((PlayerItem) it.next()).id, knownPackage)) {
                        notListed = false;
                        break;
                    }
                }
            }
            if (notListed) {
                Context context = requireContext();
                Intrinsics.checkNotNullParameter(knownPackage, "pkgName");
                PackageManager contextPackageManager = context.getPackageManager();
                try {
                    // Not being installed is the normal case here and simply skips the package.
                    packageInfo = contextPackageManager.getPackageInfo(knownPackage, 128);
                } catch (PackageManager.NameNotFoundException unused) {
                    packageInfo = null;
                }
                if (packageInfo != null) {
                    String appPackageName = packageInfo.applicationInfo.packageName;
                    Intrinsics.checkNotNullExpressionValue(appPackageName, "it.applicationInfo.packageName");
                    String appLabel = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    Drawable appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                    PlayerItem playerItem = new PlayerItem(appPackageName, appLabel, appIcon);
                    arrayList.add(playerItem);
                }
            }
        }
        if (!arrayList.isEmpty()) {
            // Drops duplicate ids, then sorts
            HashSet hashSet = new HashSet();
            ArrayList arrayList2 = new ArrayList();
            for (Object next : arrayList) {
                if (hashSet.add(((PlayerItem) next).id)) {
                    arrayList2.add(next);
                }
            }
            // An empty result skips dedupe and sort and leaves the empty list in place.
            list = CollectionsKt.sortedWith(arrayList2, new SortComparator(9));
        }
        this.players = list;
        // Players are listed here in onCreateDialog, before onCreateView builds the list view, so the adapter gets the
        // final list.
        setCancelable(true);
        return super.onCreateDialog(bundle);
    }
}
