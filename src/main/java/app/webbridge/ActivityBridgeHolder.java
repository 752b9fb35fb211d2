/*
 * Immutable holder pairing a MainActivity with a WebBridge so both travel as one object.
 */
package app.webbridge;

import ru.norlanor.lampa.ui.MainActivity;

public final class ActivityBridgeHolder {
    public final MainActivity activity;
    public final WebBridge bridge;

    public ActivityBridgeHolder(MainActivity activity, WebBridge bridge) {
        this.activity = activity;
        this.bridge = bridge;
    }
}
