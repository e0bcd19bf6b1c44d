/*
 * Shows a dialog for sharing an account's balance summary with a phone number in three ways: a
 * WhatsApp send link, an SMS, or a PNG image of the message text sent through the system share
 * chooser. The phone field can be filled from a contact the user picks, once READ_CONTACTS is
 * granted through PermissionHelper. Every button click first checks whether the typed phone
 * differs from the account's nickname and may offer to save it. After that, performAction sends
 * the click to the right sharing method. The views, the account and its balance are held in fields
 * that newInstance and onCreateView set up.
 */
package com.dalvifen.fadi.easyaccounting;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import model.Account;
import model.AccountBalance;
import es.dmoral.toasty.Toasty;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;

/**
 * Acts as the click listener for all four buttons and receives the permission results that
 * PermissionHelper sends back.
 */
public class ShareReceiptDialog extends WidthRatioDialog  implements View.OnClickListener, PermissionHelper.PermissionCallback {
    /**
     * Permissions passed to PermissionHelper; requestContactsPermission adds READ_CONTACTS to it.
     */
    private final ArrayList permissionList = new ArrayList();
    private PermissionHelper permissionHelper;
    private ActivityResultLauncher<Intent> contactPickerLauncher;
    EditText phoneField,messageField;
    /**
     * Set directly by newInstance and not stored in the arguments Bundle; setRetainInstance in
     * onCreate keeps this instance, and so this field, across configuration changes.
     */
    Account account;
    View rootView;
    ImageView whatsappButton,shareImageButton,smsButton,pickContactButton;
    private File screenshotFile;
    AccountBalance accountBalance;
    public ShareReceiptDialog() {

    }

    /**
     * Needs accountBalance to be non-null. A zero balance returns the fixed no-debts text.
     * Otherwise two string resources are joined as a format and filled with today's date and the
     * absolute balance, and a suffix is chosen by the sign. For example, a balance of -250 puts
     * 250 in the text and appends the negative-balance suffix.
     */
    private String buildBalanceMessage() {
        String balanceText="",sign="";
        balanceText= String.format(getString(2131951921) + getString(2131951922), PV.todayDate(), PV.formatAmount(Math.abs(accountBalance.balance)));
        sign= (accountBalance.balance<0) ? " لكم ":" عليكم  ";
        return (accountBalance.balance==0)?" لا توجد ديون مستحقة":balanceText+sign;
    }

    /**
     * Reads the NUMBER column from the first row of the picked contact URI and removes all spaces.
     * For example, "0933 123 456" becomes "0933123456" and then "963933123456". On any exception
     * the error is logged and the phone field keeps its old text.
     */
    private void readContactPhone(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = requireActivity().getContentResolver().query(uri, null, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    String phoneNumber = cursor.getString(cursor
                            .getColumnIndexOrThrow(CommonDataKinds.Phone.NUMBER));
                    phoneNumber= PV.trimTrailingWhitespace(phoneNumber).replace(" ","");
                    // The length check keeps substring(0,2) from failing on very short numbers.
                    if(phoneNumber.length()>2)
                    {
                        // local numbers starting with 09 get the country code 963 instead of the leading 0
                        if(phoneNumber.substring(0,2).equals("09"))
                            phoneNumber= "963"+phoneNumber.substring(1);

                    }
                    phoneField.setText(phoneNumber);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("state_","getNumberFromData");
        }
    }

    /**
     * True only if the field holds more than 5 characters, the account and its nickname are set,
     * and the text differs from the nickname. For example, nickname "Ali" with field
     * "963933123456" gives true, and an empty field gives false.
     */
    private Boolean isPhoneChanged() {
        if (phoneField.getText().toString().length() > 5 && account != null && account.nickname != null) {
            return !phoneField.getText().toString().equals(account.nickname);
        }
        return false;
    }

    /**
     * Saves the field text as the account's nickname, then runs the action of the button that was
     * originally clicked.
     */
    private void onUpdateNicknameConfirmed(View v,DialogInterface dialog, int which) {
        account.updateNickname(phoneField.getText().toString());
        performAction(v);
    }

    private void onUpdateNicknameDeclined(View v,DialogInterface dialog, int which) {
        performAction(v);
    }


    public static ShareReceiptDialog newInstance(Account account) {
        ShareReceiptDialog fragment = new ShareReceiptDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        fragment.account=account;
        return fragment;
    }

    /**
     * Compares views by identity. Only the WhatsApp branch closes the dialog fragments afterwards,
     * so SMS, image sharing and contact picking leave the dialog open.
     */
    private void performAction(View v) {
        if (v==shareImageButton) shareScreenshot();
        else if (v==whatsappButton){
            sendWhatsAppMessage(buildBalanceMessage(),phoneField.getText().toString());
            PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
        }
        else if (v==pickContactButton) requestContactsPermission();
        else if (v==smsButton)
            sendSms();
    }

    /**
     * The lambdas capture v, so the clicked button's action runs after either answer.
     */
    private void askToUpdateNickname(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.requireContext());

        alert.setMessage(R.string.would_you_like_update_nickname_with_new_phone);
        alert.setPositiveButton(R.string.yes, (dialog, which) -> onUpdateNicknameConfirmed(v,dialog,which));
        alert.setNegativeButton(R.string.no, (dialog, which) -> onUpdateNicknameDeclined(v,dialog,which));
        alert.show();
    }

    /**
     * Sends the raw field text as the recipient. The body is rebuilt from the balance, so edits
     * made in messageField do not reach the SMS.
     */
    private void sendSms() {

        Uri uri = Uri.parse("smsto:"+phoneField.getText().toString());
        Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // Add the message (sms) with the key ("sms_body")
        smsSIntent.putExtra("sms_body", buildBalanceMessage());
        startActivity(smsSIntent);
    }

    private void shareScreenshot() {

        // Takes the bitmap from messageField's drawing cache, then names the saved file with the
        // current timestamp.
        Bitmap bm = captureMessage();
        saveAndShareScreenshot(bm, PV.timestampNow());
    }

    private void shareImage(String timestamp) {
        // Reads screenshotFile, so it must run after saveAndShareScreenshot has written the file.
        // The authority must match the FileProvider declared for the app.
        Uri screenshotUri = FileProvider.getUriForFile(requireContext(), "com.dalvifen.fadi.easyaccounting.provider", screenshotFile);
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("image/*");
        // Lets the receiving app read the content URI.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Sends the message field's current, possibly edited, text along with the image.
        String text = messageField.getText().toString();
        sendIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.title_));
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        sendIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_account_statu)));
    }

    /**
     * The launcher must already be registered in onCreateView. Any exception is ignored, so a
     * failed launch leaves the dialog unchanged.
     */
    private void pickContact() {
        try {
            Intent intentPick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intentPick.setType(CommonDataKinds.Phone.CONTENT_TYPE);
            contactPickerLauncher.launch(intentPick); // Launch with the registered launcher
        } catch (Exception e) {
        }
    }

    private void requestContactsPermission() {
        permissionHelper = new PermissionHelper(getContext(), this);
        permissionList.add(Manifest.permission.READ_CONTACTS);
        // If the permission is already granted, the picker opens at once. Otherwise the request
        // uses code 500, and the helper reports back through PermissionGranted or
        // PermissionDenied.
        if (!permissionHelper.hasMissingPermissions(permissionList)) {
            pickContact();
        } else {
            permissionHelper.requestPermissions(permissionList, getString(R.string.read_contacts_needed), 500);
        }
    }

    /**
     * GET_ACTIVITIES is passed only so the call has a flag. NameNotFoundException means the
     * package is absent, which gives false.
     */
    private boolean isPackageInstalled(String s) {
        PackageManager pm = requireContext().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(s, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Writes the bitmap as a PNG to reportFolder/screenshot<timestamp>.png and shares it only if
     * writing succeeds. PNG is lossless, so the quality value of 100 has no effect. On an I/O
     * error the failure is logged and nothing is shared.
     */
    public void saveAndShareScreenshot(Bitmap bm, String timestamp) {
        screenshotFile = new File(startup.reportFolder+"/screenshot" + timestamp + ".png");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(screenshotFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            shareImage(timestamp);
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e2) {
            Log.e("GREC", e2.getMessage(), e2);
        }
    }

    public void sendWhatsAppMessage(String text,String number) {
        String phone = number;
        // strip a leading '+' and up to two leading zeros
        if (number.length() > 2) {
            if (phone.charAt(0) == '+') phone = phone.substring(1);
            if (phone.charAt(0) == '0') phone = phone.substring(1);
            if (phone.charAt(0) == '0') phone = phone.substring(1);
        }

        phone = "https://api.whatsapp.com/send?phone=" + phone;

        // The message is URL-encoded so that spaces and non-Latin text survive as a query
        // parameter.
        Uri uri = Uri.parse(phone + "&text=" + Uri.encode(text));

        Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);

        // WhatsApp Business wins when both apps are installed
        if(isPackageInstalled("com.whatsapp")) sendIntent.setPackage("com.whatsapp");
        // The second setPackage overrides the first. If neither app is installed, no package is
        // set and any handler for the link may open it.
        if(isPackageInstalled("com.whatsapp.w4b")) sendIntent.setPackage("com.whatsapp.w4b");

            startActivity(sendIntent);

    }

    public Bitmap captureMessage() {
        // Reflects the field's current look, including text the user edited.
        messageField.setDrawingCacheEnabled(true);
        return messageField.getDrawingCache();
    }

    @Override
    public void onClick(View v) {
        // Every button click passes through the nickname check first.
        if (isPhoneChanged()) askToUpdateNickname(v);
        else performAction(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());

        // The views are looked up before any text is set. With a null account the fields stay
        // empty and no balance is loaded.
        rootView=inflater.inflate(R.layout.dialog_send_statu, container, false);
        if(account!=null)
         accountBalance = new AccountBalance(getContext(), account.accountId, PV.defaultCode).refresh();

        phoneField = (EditText) rootView.findViewById(R.id.phone);
        messageField = (EditText) rootView.findViewById(R.id.message);
        shareImageButton = (ImageView) rootView.findViewById(R.id.shareImageButton);
        whatsappButton = (ImageView) rootView.findViewById(R.id.whatsappButton);
        smsButton = (ImageView) rootView.findViewById(R.id.smsButton);
        pickContactButton = (ImageView) rootView.findViewById(R.id.pickContactButton);


        if (account != null) phoneField.setText(account.nickname);
        if (!(account == null || accountBalance == null)) {
            buildBalanceMessage();
            // The message shown here stays editable and is what image sharing sends as its text.
            messageField.setText(buildBalanceMessage());
        }

        pickContactButton.setOnClickListener(this);

        whatsappButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);

        shareImageButton.setOnClickListener(this);

        Window window = this.getDialog().getWindow();
        // Removes the dialog's title bar.
        Objects.requireNonNull(window).requestFeature(Window.FEATURE_NO_TITLE);

        contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only RESULT_OK reads the picked contact; a cancelled pick is ignored.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                readContactPhone(data.getData());
            }
        });

        return rootView;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissionHelper is created in requestContactsPermission, so results are expected only
        // after a request made through it.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void PermissionGranted(int resultCode) {
        pickContact();
    }

    @Override
    public void PartialPermissionGranted(int resultCode, ArrayList grantedPermissions) {

    }

    @Override
    public void PermissionDenied(int resultCode) {
        // Tells the user that contact access was refused; the phone field stays unchanged.
        Toasty.normal(getActivity(),R.string.read_contacts_denied, Toast.LENGTH_LONG).show();

    }

    @Override
    public void NeverAskAgain(int resultCode) {

    }


}
