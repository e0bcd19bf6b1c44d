package feedback;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.google.zxing.client.android.BeepManager;

/**
 * Sound and vibration after a scan: the scanner's beep for a code that was found, a short error
 * tone for one that was not.
 */
public class ScanFeedback {
    private final BeepManager beepManager;
    private ToneGenerator tone;

    public ScanFeedback(Activity activity) {
        beepManager = new BeepManager(activity);
    }

    public void setBeepEnabled(boolean enabled) {
        beepManager.setBeepEnabled(enabled);
    }

    public void setVibrateEnabled(boolean enabled) {
        beepManager.setVibrateEnabled(enabled);
    }

    public void success() {
        beepManager.playBeepSoundAndVibrate();
    }

    public void error() {
        if (!beepManager.isBeepEnabled()) return;
        try {
            if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_NACK, 300);
        } catch (RuntimeException ignored) {
            // No audio device: the error stays silent.
        }
    }
}
