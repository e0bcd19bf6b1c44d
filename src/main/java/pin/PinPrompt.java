package pin;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvifen.fadi.easyaccounting.R;

/**
 * The PIN screen: asks for a PIN of the given length, or a fingerprint where the device has one,
 * and hands the answer back to the activity that opened it (request code 100 unless set; a prompt
 * opened without a mode is a SETUP prompt under request code 100). The result code is RESULT_PIN;
 * the extras carry the PIN (PARAM_PIN and PARAM_PASSWORD), how it was given (PARAM_SIGN_IN_TYPE:
 * the form name, or FINGERPRINT_FORM) and the mode it was opened in (SUB_REQUEST_CODE: SETUP,
 * SELECT_USER or UNLOCK). With reset allowed, a "forgot" button opens the
 * reset screen, and the reset code it returns is handed back in the "code" extra. Without bypass
 * allowed, an UNLOCK prompt can't be left with the back key.
 */
public class PinPrompt extends AppCompatActivity {

    public static final int SETUP = 1;
    public static final int SELECT_USER = 2;
    public static final int UNLOCK = 3;

    public static final int RESULT_PIN = 69;
    public static final int REQUEST_CODE = 100;
    public static final String FINGERPRINT_FORM = "FINGERPRINT_FORM";

    public static final String PARAM_PIN = "PARAM_PIN";
    public static final String PARAM_PASSWORD = "PARAM_PASSWORD";
    public static final String PARAM_SIGN_IN_TYPE = "PARAM_SIGN_IN_TYPE";
    public static final String SUB_REQUEST_CODE = "SUB_REQUEST_CODE";

    private static final String EXTRA_FORM_NAME = "pin.formName";
    private static final String EXTRA_FINGERPRINT = "pin.fingerprint";
    private static final String EXTRA_LENGTH = "pin.length";
    private static final String EXTRA_TITLE = "pin.title";
    private static final String EXTRA_SUBTITLE = "pin.subtitle";
    private static final String EXTRA_HINT = "pin.hint";
    private static final String EXTRA_ALLOW_RESET = "pin.allowReset";
    private static final String EXTRA_ALLOW_BYPASS = "pin.allowBypass";
    private static final int RESET_REQUEST = 103;

    private EditText pinInput;
    private int mode;
    private String formName;
    private int pinLength;

    public static class Builder {
        private final Activity activity;
        private final Intent intent;
        private int requestCode = REQUEST_CODE;

        public Builder(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, PinPrompt.class);
        }

        public Builder setFormName(String formName) {
            intent.putExtra(EXTRA_FORM_NAME, formName);
            return this;
        }

        public Builder setFingerprintEnabled(boolean enabled) {
            intent.putExtra(EXTRA_FINGERPRINT, enabled);
            return this;
        }

        public Builder setPinLength(int length) {
            intent.putExtra(EXTRA_LENGTH, length);
            return this;
        }

        public Builder setMode(int mode) {
            intent.putExtra(SUB_REQUEST_CODE, mode);
            return this;
        }

        public Builder setTitle(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            intent.putExtra(EXTRA_SUBTITLE, subtitle);
            return this;
        }

        public Builder setHint(String hint) {
            intent.putExtra(EXTRA_HINT, hint);
            return this;
        }

        public Builder setAllowReset(boolean allow) {
            intent.putExtra(EXTRA_ALLOW_RESET, allow);
            return this;
        }

        public Builder setAllowBypass(boolean allow) {
            intent.putExtra(EXTRA_ALLOW_BYPASS, allow);
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void show() {
            // A prompt opened without a mode is MainActivity's SETUP prompt (the admin's PIN before
            // the users list), and MainActivity reads that answer under REQUEST_CODE alone.
            if (!intent.hasExtra(SUB_REQUEST_CODE)) {
                intent.putExtra(SUB_REQUEST_CODE, SETUP);
                requestCode = REQUEST_CODE;
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_prompt);
        Intent intent = getIntent();
        mode = intent.getIntExtra(SUB_REQUEST_CODE, 0);
        formName = intent.getStringExtra(EXTRA_FORM_NAME) != null ? intent.getStringExtra(EXTRA_FORM_NAME) : "PIN_FORM";
        pinLength = intent.getIntExtra(EXTRA_LENGTH, 4);

        TextView title = findViewById(R.id.pin_title);
        TextView subtitle = findViewById(R.id.pin_subtitle);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        subtitle.setText(intent.getStringExtra(EXTRA_SUBTITLE));
        pinInput = findViewById(R.id.pin_input);
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pinLength)});
        pinInput.setHint(intent.getStringExtra(EXTRA_HINT));

        Button ok = findViewById(R.id.pin_ok);
        ok.setOnClickListener(v -> submitPin());

        Button reset = findViewById(R.id.pin_reset);
        reset.setVisibility(intent.getBooleanExtra(EXTRA_ALLOW_RESET, false) ? View.VISIBLE : View.GONE);
        reset.setOnClickListener(v -> startActivityForResult(
                new Intent(this, com.dalvifen.fadi.easyaccounting.usermangment.ui.ForgetPinActivity.class), RESET_REQUEST));

        Button fingerprint = findViewById(R.id.pin_fingerprint);
        boolean canUseFingerprint = intent.getBooleanExtra(EXTRA_FINGERPRINT, false) && hasFingerprint();
        fingerprint.setVisibility(canUseFingerprint ? View.VISIBLE : View.GONE);
        fingerprint.setOnClickListener(v -> askFingerprint());
    }

    private void submitPin() {
        String pin = pinInput.getText().toString();
        if (pin.length() != pinLength) {
            pinInput.setError(getString(R.string.pin_prompt_length, pinLength));
            return;
        }
        Intent data = new Intent();
        data.putExtra(PARAM_PIN, pin);
        data.putExtra(PARAM_PASSWORD, pin);
        data.putExtra(PARAM_SIGN_IN_TYPE, formName);
        data.putExtra(SUB_REQUEST_CODE, mode);
        setResult(RESULT_PIN, data);
        finish();
    }

    private boolean hasFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return false;
        BiometricManager manager = getSystemService(BiometricManager.class);
        return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    private void askFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return;
        BiometricPrompt prompt = new BiometricPrompt.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE) != null ? getIntent().getStringExtra(EXTRA_TITLE) : "")
                .setNegativeButton(getString(R.string.cancel), getMainExecutor(), (dialog, which) -> {
                })
                .build();
        prompt.authenticate(new CancellationSignal(), getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                Intent data = new Intent();
                data.putExtra(PARAM_SIGN_IN_TYPE, FINGERPRINT_FORM);
                data.putExtra(SUB_REQUEST_CODE, mode);
                setResult(RESULT_PIN, data);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESET_REQUEST && data != null && data.getStringExtra("code") != null) {
            Intent result = new Intent();
            result.putExtra("code", data.getStringExtra("code"));
            result.putExtra(SUB_REQUEST_CODE, mode);
            setResult(RESULT_PIN, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == UNLOCK && !getIntent().getBooleanExtra(EXTRA_ALLOW_BYPASS, false))
            return;
        super.onBackPressed();
    }
}
