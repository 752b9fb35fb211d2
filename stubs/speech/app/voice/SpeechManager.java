// Stand-in for the speech-input library's entry point (no registry serves that library); the
// recognition itself is android.speech.SpeechRecognizer's.
package app.voice;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import app.recognition.RecognitionSession;
import net.gotev.speech.ui.SpeechProgressView;

public final class SpeechManager {
    private static SpeechManager instance;

    public final RecognitionSession session = new RecognitionSession();

    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    /** Throws when the device has no speech recognition. */
    public void startListening(SpeechProgressView progress, SpeechListener listener) {
        Context context = progress.getContext();
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            throw new IllegalStateException("Speech recognition is not available");
        }
        if (session.recognizer != null) {
            session.recognizer.destroy();
        }
        session.recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        session.listener = listener;
        session.recognizer.setRecognitionListener(session);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        session.recognizer.startListening(intent);
        session.isListening = true;
        session.lastActionTimestamp = System.currentTimeMillis();
        SpeechLog.debug(SpeechManager.class.getSimpleName(), "listening");
    }
}
