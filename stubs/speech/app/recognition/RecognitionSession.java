// Stand-in for the speech-input library's recognition session (no registry serves that library):
// passes android.speech.SpeechRecognizer's result on to the listener.
package app.recognition;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.List;

import app.voice.SpeechListener;

public final class RecognitionSession implements RecognitionListener {
    public boolean isListening;
    public long lastActionTimestamp;
    public long transitionMinimumDelay = 500;
    public SpeechRecognizer recognizer;
    public SpeechListener listener;

    public void finishListening() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    private void deliver(String text) {
        isListening = false;
        if (listener != null) {
            listener.onSpeechResult(text);
        }
    }

    @Override
    public void onResults(Bundle results) {
        List<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        deliver(texts == null || texts.isEmpty() ? "" : texts.get(0));
    }

    @Override
    public void onError(int error) {
        deliver("");
    }

    @Override public void onReadyForSpeech(Bundle params) { }
    @Override public void onBeginningOfSpeech() { }
    @Override public void onRmsChanged(float rmsdB) { }
    @Override public void onBufferReceived(byte[] buffer) { }
    @Override public void onEndOfSpeech() { }
    @Override public void onPartialResults(Bundle partialResults) { }
    @Override public void onEvent(int eventType, Bundle params) { }
}
