/*
 * Activity for changing the account password. A tap on the save view runs submitChange, which
 * checks the new password locally and then passes the old and new values to sendPasswordChange.
 * That method sends them with the stored user id through a Retrofit call that runs in the
 * background. On HTTP 200 with a body, the server message is shown and the screen closes. Any
 * other response with a body shows its message as info, and a transport failure shows the error
 * text.
 */
package com.dalvifen.fadi.easyaccounting;


import es.dmoral.toasty.Toasty;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChnagePassword extends AppCompatActivity {

   EditText  oldPassword ;
    EditText newPassword;
    EditText confirmPassword;
    TextView saveButton;

    /**
     * The length check reads the raw text of the new password. The match check compares both
     * fields only after PV.arabicDigitsToLatin has converted them. Either failure shows a toast
     * and sends nothing.
     */
    private void submitChange(){
        if (newPassword.getText().toString().length() < 6) {
            Toasty.error(this, R.string.err_password, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!PV.arabicDigitsToLatin(newPassword.getText().toString())
                .equals(PV.arabicDigitsToLatin(confirmPassword.getText().toString()))) {
            Toasty.error(this, R.string.confirm_pass_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The old and new passwords are converted the same way before sending, so the server gets
        // the same form that the match check compared.
        sendPasswordChange(
                PV.arabicDigitsToLatin(oldPassword.getText().toString()),
                PV.arabicDigitsToLatin(newPassword.getText().toString())
        );
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subut_change_pass);
          oldPassword = findViewById(R.id.oldPassword);
        newPassword = findViewById(R.id.newPass);
         confirmPassword = findViewById(R.id.confirmPass);
        saveButton = findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               submitChange();
            }
        });
    }
    /**
     * The user id comes from the PM preference PM.names.id. enqueue returns at once, and Retrofit
     * on Android delivers onResponse and onFailure on the main thread, so the toasts and finish()
     * run there.
     */
    public void sendPasswordChange(String oldPassword , String newPassword){
        String userId = PM.getString(PM.names.id, ChnagePassword.this);

        Call<Content> result = startup.apiService. changePassword(oldPassword , newPassword , userId);
        ResponseWrapper responseWrapper =new ResponseWrapper();
        result.enqueue(new Callback<Content>() {
            @Override
            public void onResponse(Call<Content> call, Response<Content> response) {

                // Retrofit gives a null body for non-2xx responses, so those end with no message.
                // The info branch below is reached only by a 2xx code other than 200.
                Content content = response.body();
                if (content != null) {
                    responseWrapper.code = content.code;
                    responseWrapper.message = content.message;
                    if(response.code() ==200) {

                        Toasty.success(ChnagePassword.this,responseWrapper.message , Toast.LENGTH_SHORT).show();
                        finish();
                    }else
                        Toasty.info(ChnagePassword.this,responseWrapper.message , Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<Content> call,  Throwable t) {
                // A transport failure shows its message to the user.
                responseWrapper.code=404;
                // String.valueOf turns a null localized message into the text "null", so the toast
                // always receives a string.
                Toasty.error(ChnagePassword.this, String.valueOf(t.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
