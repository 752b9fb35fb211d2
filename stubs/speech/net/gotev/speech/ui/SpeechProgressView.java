// Stand-in for the speech-input library's progress view (no registry serves that library): a plain
// view that the voice-input panel shows while listening.
package net.gotev.speech.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing in this stub, unlike the library's view, which animates bars.
 */
public class SpeechProgressView extends View {
    public SpeechProgressView(Context context) {
        super(context);
    }

    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
