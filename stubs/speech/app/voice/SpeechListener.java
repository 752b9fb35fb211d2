// Stand-in for the speech-input library's listener (no registry serves that library).
package app.voice;

public interface SpeechListener {
    /** The recognised text, or "" when nothing was recognised. */
    void onSpeechResult(String result);
}
