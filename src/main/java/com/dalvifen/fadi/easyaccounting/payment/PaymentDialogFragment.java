/*
 * Dialog that asks for a mobile number, requests a Fawry payment reference for it from the API
 * service, and shows the returned reference and amount. Three layouts share the screen: input
 * first, loading while the request is out, and the result when a reference comes back. bindViews
 * must run before any click, because the click and response handlers use the fields it sets. The
 * submit path runs from onClick to fetchFawryPayment and then to the Retrofit callback.
 */
package com.dalvifen.fadi.easyaccounting.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dalvifen.fadi.easyaccounting.Content;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.PaymentEg;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ResponseWrapper;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

import es.dmoral.toasty.Toasty;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentDialogFragment extends WidthRatioDialog implements View.OnClickListener {
    View rootView;

    private LinearLayout loadingLayout;
    private LinearLayout inputLayout;
    private LinearLayout resultLayout;

    private EditText phoneInput;
    private TextView submitButton;
    private TextView cancelButton;
    private EditText fawryInput;
    TextView amountText;


    public PaymentDialogFragment() {
    }

    /**
     * Arguments are set to an empty bundle, so getArguments returns a bundle rather than null.
     */
    public static PaymentDialogFragment newInstance() {
        PaymentDialogFragment fragment = new PaymentDialogFragment();
        Bundle ab = new Bundle();
        fragment.setArguments(ab);
        return fragment;
    }

    private void bindViews(View v) {
        loadingLayout = (LinearLayout) v.findViewById(R.id.loadingLayout);
        inputLayout = (LinearLayout) v.findViewById(R.id.inputLayout);
        phoneInput = (EditText) v.findViewById(R.id.phone_input);
        submitButton = (TextView) v.findViewById(R.id.authentication_submit_button);
        resultLayout = (LinearLayout) v.findViewById(R.id.result);
        fawryInput = (EditText) v.findViewById(R.id.fawry_input);
        cancelButton = (TextView) v.findViewById(R.id.cancelButton);
        amountText = (TextView) v.findViewById(R.id.tv_amount);


        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String v1 = phoneInput.getText().toString();
            // More than six characters counts as a number: "0123456" (seven) is sent, while
            // "012345" (six) gets the toast and the input stays up.
            if (v1.length() > 6) {

                // The input is swapped for loading before the request starts; only the response
                // handlers hide loading again.
                inputLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                fetchFawryPayment();
            } else {

                Toasty.normal(requireActivity(), "يرجى ادخال رقم موبايل صحيح لتصلك معلومات الدفع", Toast.LENGTH_LONG).show();
            }
        } else if (v == cancelButton) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A retained fragment keeps its instance and fields across configuration changes instead
        // of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.payment_dialog_fragment, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override

    public void onPause() {
        super.onPause();
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }


    public void fetchFawryPayment() {

        PaymentRouter.Companion foo = PaymentRouter.Companion;
        foo.reportConnect("مصر", ConnectType.EgEasyFawry);

        // The stored id is sent along with the number; "0" is the default passed for when none is
        // stored.
        String id = PM.getStringWithDefault(PM.names.id, getContext(), "0");


        Call<Content> exCall = startup.apiService.requestFawryPayment(phoneInput.getText().toString(), id);

        ResponseWrapper wrapper = new ResponseWrapper();

        // Retrofit runs these callbacks on the Android main thread, which is why they can change
        // view visibility directly.
        exCall.enqueue(new Callback<Content>() {
            @Override
            public void onResponse(@NonNull Call<Content> call, @NonNull Response<Content> response) {
                Content content = response.body();
                if (content != null) {
                    wrapper.code = content.code;
                    wrapper.message = content.message;

                    // Code and message are copied before the status check, so the wrapper holds
                    // them even for a non-200 answer.
                    if (response.code() == 200) {
                        wrapper.payload = content.paymentEg;
                        wrapper.message = content.message;
                        wrapper.code = content.code;

                        PaymentEg eg = content.paymentEg;
                        // With a 200 answer but no Fawry reference, loading is hidden and neither
                        // the result nor an error is shown.
                        if (eg.fawrey != null) {
                            resultLayout.setVisibility(View.VISIBLE);

                            fawryInput.setText(eg.fawrey);
                            // The amount goes before the currency word, so an amount of 150 reads
                            // "150 جنيه".
                            amountText.setText(String.format("%s جنيه", eg.amount));

                        }


                        loadingLayout.setVisibility(View.GONE);

                    }
                }
                // Any other answer ends the loading with the same error as a network failure.
                if (content == null || response.code() != 200) onFailure(call, new IllegalStateException("HTTP " + response.code()));
            }

            @Override
            public void onFailure(@NonNull Call<Content> call, @NonNull Throwable t) {

                // On a network failure, loading is hidden and an error toast is shown. The toast
                // takes the view's context, as onPause may have dismissed this dialog meanwhile.
                loadingLayout.setVisibility(View.GONE);
                Toasty.normal(loadingLayout.getContext(), R.string.error_content, Toast.LENGTH_LONG).show();
            }
        });


    }


}
