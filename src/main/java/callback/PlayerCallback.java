package callback;

/**
 * Told which player the user picked in the chooser.
 */
public interface PlayerCallback {
    void onPlayerChosen(String id);
}
