/*
 * Inflates error_activity without a parent and keeps typed references to its ScrollView root and
 * its stackTrace text view.
 */
package atv.pingvi.lampishe.databinding;

import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import atv.pingvi.lampishe.R;

/**
 * View binding for layout error_activity.
 */
public final class ErrorActivityBinding {
    public final ScrollView root;
    public final TextView stackTrace;

    private ErrorActivityBinding(ScrollView root, TextView stackTrace) {
        this.root = root;
        this.stackTrace = stackTrace;
    }

    public static ErrorActivityBinding inflate(LayoutInflater inflater) {
        // The cast holds only while the layout's root is a ScrollView; with no parent given, the
        // caller attaches root itself.
        ScrollView root = (ScrollView) inflater.inflate(R.layout.error_activity, null, false);
        return new ErrorActivityBinding(root, (TextView) root.findViewById(R.id.stackTrace));
    }
}
