/*
 * Runs the payment screen. It loads contact and agent details from the server, falling back to the
 * copy cached in the "info" SharedPreferences, and lists the agents parsed from the server
 * message. It opens CallAgent for the agent that matches the user's currency or phone prefix.
 * onCreate wires the views, requests the FCM token and the contact info, then applies the cached
 * values at once; a successful reply later overwrites the cache and applies them again. Buttons
 * send WhatsApp messages to the purchase contact or open support, and a billing listener reports
 * purchases through ServerSync.
 */
package com.dalvifen.fadi.easyaccounting.payment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity;
import com.dalvifen.fadi.easyaccounting.Apatpters.AgentAdapter;
import com.dalvifen.fadi.easyaccounting.ContactInfo;
import com.dalvifen.fadi.easyaccounting.Content;
import com.dalvifen.fadi.easyaccounting.TempStore;
import com.dalvifen.fadi.easyaccounting.ServerSync;
import com.dalvifen.fadi.easyaccounting.PM;
import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.ResponseWrapper;
import com.dalvifen.fadi.easyaccounting.ppp.Purch;
import com.dalvifen.fadi.easyaccounting.startup;
import com.dalvifen.fadi.easyaccounting.suggests.ui.main.view.SupportActivity;
import es.dmoral.toasty.Toasty;
import agents.AgentEntry;
import billing.PurchaseListener;
import model.Currency;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class refresh extends AppCompatActivity implements View.OnClickListener {
    /**
     * Product to sell, taken from the contact info's product field; an empty value keeps the
     * product layout hidden.
     */
    String productId = "";
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    RelativeLayout productLayout;
    RecyclerView recyclerView;
    public AgentAdapter adapter;
    Button whatsappButton;
    Button supportButton;
    Button callAgentButton;
    LinearLayout purchaseLayout;
    LinearLayout agentLayout;
    TextView statusText;
    ImageView purchaseInfoImage;
    /**
     * Set by connectAgent. While it is true, only an explicit call-agent tap through
     * selectAgent(true) picks an agent again.
     */
    private boolean agentSelected = false;
    /**
     * Raw list that holds only AgentEntry items. parseAgents rebuilds it, and findAgentByCountry
     * scans it in order.
     */
    private ArrayList agents;
    /**
     * Currency id used when PV.defaultCode is null.
     */
    private final String defaultCode = "0";
    private ContactInfo contactInfo;
    private Purch purch;
    /**
     * Read by the purchase-info button and by the billing listener. Null means no purchase is
     * known, which switches that button to a generic request.
     */
    private Purchase lastPurchase;
    /**
     * Sets agentSelected first so the automatic pick in selectAgent(false) after the network reply
     * does not open CallAgent a second time. The agent and contact info are passed to CallAgent
     * through TempStore under "agent" and "info".
     */
    private void connectAgent(AgentEntry agentToSelect) {
        agentSelected = true;
        TempStore.put(agentToSelect, "agent");
        TempStore.put(contactInfo, "info");
        startActivity(new Intent(this, CallAgent.class));
        // The agent list is hidden and replaced by a button that reruns the selection on demand.
        agentLayout.setVisibility(View.GONE);
        callAgentButton.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before anything parses agents or shows an order id, because those steps use
     * recyclerView, productLayout, purchaseLayout and statusText. The product layout starts hidden
     * until contact info with a product arrives.
     */
    private void initViews() {
        productLayout = findViewById(R.id.productLayout);
        whatsappButton = findViewById(R.id.whatsappButton);
        supportButton = findViewById(R.id.supportButton);
        agentLayout = findViewById(R.id.agentLayout);
        callAgentButton = findViewById(R.id.callAgentButton);
        statusText = findViewById(R.id.statusText);
        purchaseInfoImage = findViewById(R.id.purchaseInfoImage);
        purchaseLayout = findViewById(R.id.purchaseLayout);
        productLayout.setVisibility(View.GONE);
        whatsappButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        callAgentButton.setOnClickListener(this);
        purchaseInfoImage.setOnClickListener(this);
        purchaseLayout.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
    }

    /**
     * Asynchronous: the token is saved under PM.names.ni only when the task succeeds, and
     * fillPurchase later copies it into the purchase record. A failure leaves any earlier stored
     * value in place.
     */
    private void subscribeFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                PM.putString(PM.names.ni, token, refresh.this);
            }
        });
    }

    // The message lists one agent per section: country name followed by the phone number
    private void parseAgents(String msg) {
        // Each chunk after a marker describes one agent. A chunk whose name comes out empty, such
        // as an empty text before the first marker, is skipped below.
        String[] countrieCode = msg.split("الوكيل في");
        agents = new ArrayList<AgentEntry>();
        for (int i = 0; i < countrieCode.length; i++) {
            AgentEntry agent = new AgentEntry();
            // Example: the chunk " Name\n00963 123" loses its newline. The name keeps the text
            // with every digit removed and the trailing space trimmed (" Name"), and the phone
            // keeps only digits and dots ("00963123").
            String str = countrieCode[i].replace("\n", "");
            agent.name = PV.trimTrailingWhitespace(str.replaceAll("[0-9]", ""));
            agent.phone = str.replaceAll("[^\\d.]", "");
            // The country is the full name, so findAgentByCountry matches its fragments against
            // the whole name.
            agent.country = agent.name;
            if (!agent.name.isEmpty()) agents.add(agent);
        }
        // Each parse installs a new adapter, so the list shows the latest parse.
        adapter = new AgentAdapter(agents, this, contactInfo);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // Picks the agent from the dialing prefix of the stored phone number
    private AgentEntry findAgentByPhoneCode() {
        AgentEntry selectedAgent = null;
        // The stored phone is expected in 00-prefixed international form; a value of four
        // characters or fewer returns null.
        String phone = PM.getStringWithDefault(PM.names.us, this, "");

        if (phone.length() > 4) {
            String phone5 = phone.substring(0, 5);
            // Five-character prefixes are tried first, and several prefixes can map to the same
            // fragment, as 00970 and 00972 do.
            switch (phone5) {
                case "00962":
                    selectedAgent = findAgentByCountry("ردن");
                    break;
                case "00973":
                    selectedAgent = findAgentByCountry("بحر");
                    break;
                case "00967":
                    selectedAgent = findAgentByCountry("يمن");
                    break;
                case "00970":
                case "00972":
                    selectedAgent = findAgentByCountry("طين");
                    break;
                case "00966":
                    selectedAgent = findAgentByCountry("سعو");
                    break;
                case "00968":
                    selectedAgent = findAgentByCountry("عمان");
                    break;
                case "00965":
                    selectedAgent = findAgentByCountry("كوي");
                    break;
                case "00213":
                    selectedAgent = findAgentByCountry("جزا");
                    break;
                case "00218":
                    selectedAgent = findAgentByCountry("ليبي");
                    break;
                case "00222":
                    selectedAgent = findAgentByCountry("موري");
                    break;
                case "00249":
                    selectedAgent = findAgentByCountry("سودان");
                    break;
                case "00963":
                    selectedAgent = findAgentByCountry("سوري");
                    break;
                case "00964":
                    selectedAgent = findAgentByCountry("عراق");
                    break;
                case "00212":
                    selectedAgent = findAgentByCountry("مغرب");
                    break;
                case "00947":
                    selectedAgent = findAgentByCountry("قطر");
                    break;
            }
            // The four-character switch runs even after a five-character match and overrides it
            // only for 0090 and 0020. For example, "00201001234567" has phone5 "00201", which
            // matches no case, and then phone4 "0020" selects the agent by its fragment.
            String phone4 = phone.substring(0, 4);

            switch (phone4) {
                case "0090":
                    selectedAgent = findAgentByCountry("ترك");
                    break;
                case "0020":
                    selectedAgent = findAgentByCountry("مصر");
                    break;
            }
        }
        return selectedAgent;
    }

    /**
     * Linear scan that returns the first agent whose name contains the fragment, or null.
     * parseAgents must already have built the list, since a null list would throw here.
     */
    private AgentEntry findAgentByCountry(String countryCode) {
        AgentEntry selectedAgent = null;
        for (int i = 0; i < agents.size(); i++) {
            AgentEntry agent = (AgentEntry) agents.get(i);
            if (agent.name.contains(countryCode)) {
                return agent;
            }
        }
        return selectedAgent;
    }

    /**
     * Chooses an agent first by the symbol of the default currency, then by phone prefix, and
     * opens CallAgent for it; with no match nothing happens. Once an agent has been chosen, only a
     * call with fromShareButton true runs the choice again.
     */
    private void selectAgent(Boolean fromShareButton) {
        if (!agentSelected || fromShareButton) {
            // PV.defaultCode is read as a currency id; null falls back to the "0" field.
            String code = PV.defaultCode;
            Currency currentCurrency = PV.loadItemById(this, code == null ? defaultCode : code);
            AgentEntry selectedAgent = null;
            if (currentCurrency != null) {
                String currentCy = currentCurrency.symbol;
                // Each symbol maps to a country-name fragment. An unknown symbol leaves
                // selectedAgent null and passes the search on to the phone prefix.
                switch (currentCy) {
                    case "أ.م":
                        selectedAgent = findAgentByCountry("موري");
                        break;
                    case "ج.م":
                        selectedAgent = findAgentByCountry("مصر");
                        break;
                    case "د.إ":
                        selectedAgent = findAgentByCountry("مارا");
                        break;
                    case "ل.ل":
                        selectedAgent = findAgentByCountry("لبنان");
                        break;
                    case "ل.د":
                        selectedAgent = findAgentByCountry("ليبي");
                        break;
                    case "ر.ع":
                        selectedAgent = findAgentByCountry("عمان");
                        break;
                    case "ر.س":
                        selectedAgent = findAgentByCountry("سعو");
                        break;
                    case "ل.س":
                        selectedAgent = findAgentByCountry("سوري");
                        break;
                    case "د.ج":
                        selectedAgent = findAgentByCountry("جزا");
                        break;
                    case "د.ك":
                        selectedAgent = findAgentByCountry("كويت");
                        break;
                    case "ب.د":
                        selectedAgent = findAgentByCountry("بحري");
                        break;
                    case "ر.ق":
                        selectedAgent = findAgentByCountry("قطر");
                        break;
                    case "ج.س":
                        selectedAgent = findAgentByCountry("سودان");
                        break;
                    case "INS":
                        selectedAgent = findAgentByCountry("طين");
                        break;
                    case "ع.د":
                        selectedAgent = findAgentByCountry("عراق");
                        break;
                    case "د.ا":
                        selectedAgent = findAgentByCountry("ردن");
                        break;
                    case "﷼":
                        selectedAgent = findAgentByCountry("يمن");
                        break;
                    case "₺":
                        selectedAgent = findAgentByCountry("ترك");
                        break;
                    case "ر.ع.":
                        selectedAgent = findAgentByCountry("عماني");
                        break;
                }
            }
            // Currency wins over phone: the prefix lookup runs only when the currency gave no
            // agent.
            if (selectedAgent != null) {
                connectAgent(selectedAgent);
            } else {
                AgentEntry selectedAgent2 = findAgentByPhoneCode();
                if (selectedAgent2 != null) connectAgent(selectedAgent2);
            }
        }

    }

    /**
     * Applies the cached copy of the contact info. Each field defaults to "" when it was never
     * saved, and the three rajhi values are mirrored into PM, where SaudiFragment reads rajhi. The
     * cached server message rebuilds the agent list. contactInfo must already exist, so onCreate
     * creates it first.
     */
    private void loadPreferences() {
        preferences = getSharedPreferences("info", MODE_PRIVATE);
        contactInfo.sup1 = preferences.getString("sup1", "");
        contactInfo.sup2 = preferences.getString("sup2", "");
        contactInfo.purch1 = preferences.getString("purch1", "");
        contactInfo.isShowCallUs = preferences.getString("isShowCallUs", "");
        contactInfo.purch2 = preferences.getString("purch2", "");
        contactInfo.product = preferences.getString("product", "");
        contactInfo.gulf = preferences.getString("gulf", "");
        contactInfo.eg500 = preferences.getString("eg500", "");
        contactInfo.eg1000 = preferences.getString("eg1000", "");
        contactInfo.rajhi_sn = preferences.getString("rajhi_sn", "");
        contactInfo.rajhi = preferences.getString("rajhi", "");
        contactInfo.rajhi_iban = preferences.getString("rajhi_iban", "");
        PM.putString(PM.names.rajhi, contactInfo.rajhi, refresh.this);
        PM.putString(PM.names.rajhi_sn, contactInfo.rajhi_sn, refresh.this);
        PM.putString(PM.names.rajhi_iban, contactInfo.rajhi_iban, refresh.this);
        String msg = preferences.getString("msg", "");
        // productId is set from the cache here, and set again in applyContactInfo when the product
        // is non-empty.
        productId = preferences.getString("product", "");
        agents = new ArrayList<AgentEntry>();
        applyContactInfo(contactInfo, msg);
    }

    /**
     * product must be non-null; fetchContactInfo replaces a null product with "" before calling
     * this.
     */
    private void applyContactInfo(ContactInfo response, String msg) {
        parseAgents(msg);
        if (!response.product.isEmpty()) {
            productLayout.setVisibility(View.VISIBLE);
            productId = response.product;
        } else {
            productLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the Purch record sent to the server from a billing Purchase. An order id containing
     * "GPA" is shown and saved under PM.names.orderID, which onCreate reads to restore the order
     * screen on the next launch.
     */
    void fillPurchase(Purchase purchase) {
        purch = new Purch();
        purch.orderId = purchase.getOrderId();
        purch.purchaseToken = purchase.getPurchaseToken();
        if (purch.orderId != null && !purch.orderId.isEmpty()) {
            if (purch.orderId.contains("GPA")) {
                showOrderId(purch.orderId);
                PM.putString(PM.names.orderID, purch.orderId, this);
            }
        }
        // Whichever of order id and token is empty is filled from the other, so both carry a value
        // when either was present. For example, order id "" with token "abc" leaves both as "abc".
        if (purch.orderId.isEmpty() && !purch.purchaseToken.isEmpty()) {
            purch.orderId = purch.purchaseToken;
        }
        if (!purch.orderId.isEmpty() && purch.purchaseToken.isEmpty()) {
            purch.purchaseToken = purch.orderId;
        }

        // packageID takes the current product id, so it depends on contact info having been
        // applied first.
        purch.packageID = productId;
        purch.packageName = purchase.getPackageName();
        purch.purchDate = String.valueOf(purchase.getPurchaseTime());
        purch.note1 = "1";
        purch.sku = AccountDetailActivity.getDeviceId(this);
        purch.si = PV.getStoreKey(this);
        // ni is the FCM token saved by subscribeFcmToken; "" is used until that task has
        // succeeded.
        String nameId = PM.getString(PM.names.ni, this);
        if (nameId != null) purch.ni = nameId;
        else purch.ni = "";
    }

    /**
     * Asynchronous request for the contact info. Retrofit delivers the callbacks later, so the
     * cached load in onCreate runs first and this reply overwrites it.
     */
    public void fetchContactInfo() {
        Call<Content> call = startup.apiService.getContactInfo();
        ResponseWrapper wrapper = new ResponseWrapper();
        call.enqueue(new Callback<Content>() {
            @Override
            public void onFailure(Call<Content> call, Throwable t) {
                // A network failure falls back to the cached preferences.
                loadPreferences();
            }

            @Override
            public void onResponse(Call<Content> call, Response<Content> response) {
                ContactInfo contactInfoResponse;
                Content contentResponse = response.body();
                if (contentResponse != null) {
                    wrapper.code = contentResponse.code;
                    wrapper.message = contentResponse.message;
                    // Only an HTTP 200 with a body updates anything; any other reply leaves the
                    // cached state in place.
                    if (response.code() == 200) {
                        wrapper.payload = contentResponse.contactInfo;
                        wrapper.message = contentResponse.message;
                        wrapper.code = contentResponse.code;
                        // The reply replaces the activity's contactInfo, so later button taps use
                        // the server values.
                        contactInfo = contactInfoResponse = contentResponse.contactInfo;
                        if (contactInfoResponse.product == null)
                            contactInfoResponse.product = "";
                        preferencesEditor = getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                        preferencesEditor.putString("sup1", contactInfoResponse.sup1);
                        preferencesEditor.putString("sup2", contactInfoResponse.sup2);
                        preferencesEditor.putString("purch1", contactInfoResponse.purch1);
                        preferencesEditor.putString("isShowCallUs", contactInfoResponse.isShowCallUs);
                        preferencesEditor.putString("purch2", contactInfoResponse.purch2);
                        preferencesEditor.putString("product", contactInfoResponse.product);
                        preferencesEditor.putString("gulf", contactInfoResponse.gulf);
                        preferencesEditor.putString("eg500", contactInfoResponse.eg500);
                        preferencesEditor.putString("eg1000", contactInfoResponse.eg1000);
                        preferencesEditor.putString("rajhi", contactInfoResponse.rajhi);
                        preferencesEditor.putString("rajhi_iban", contactInfoResponse.rajhi_iban);
                        preferencesEditor.putString("rajhi_sn", contactInfoResponse.rajhi_sn);
                        PM.putString(PM.names.rajhi, contactInfoResponse.rajhi, refresh.this);
                        PM.putString(PM.names.rajhi_sn, contactInfoResponse.rajhi_sn, refresh.this);
                        PM.putString(PM.names.rajhi_iban, contactInfoResponse.rajhi_iban, refresh.this);
                        // The raw message is cached as "msg" so that loadPreferences can rebuild
                        // the agent list without the network.
                        preferencesEditor.putString("msg", contentResponse.message);
                        preferencesEditor.apply();
                        applyContactInfo(contactInfoResponse, contentResponse.message);
                        // Passing false skips the automatic pick once an agent has been connected.
                        selectAgent(false);
                    }
                }

            }
        });
    }

    /**
     * Static so the country fragments can reuse it. Example: with a null PV.usageCount and an
     * empty stored id, the result is the custom text, then a newline and the mail message, then a
     * newline, the version label, a newline and 1.166.
     */
    public static String buildShareText(String customText, Context context) {
        String dataString = customText + "\n " + context.getString(R.string.remail_message);
        dataString += "\n " + context.getString(R.string.appVersion) + " \n 1.166";
        dataString += PV.usageCount == null ? "" : "." + PV.updateCounterFromRecord(context);
        String uid = PM.getString(PM.names.id, context);
        dataString += uid.equals("") ? "" : context.getString(R.string.remail_message_id) + uid;
        return dataString;
    }

    /**
     * Only spaces are percent-encoded; other characters go into the link unchanged. The 0090 and
     * 00963 prefixes lose their leading zeros, so "00905551234567" becomes "905551234567"; replace
     * acts on every occurrence in the string.
     */
    public void sendWhatsApp(String message, String purch1) {
        String messageToSend = message.replace(" ", "%20");
        String phone = purch1.replace("0090", "90").replace("00963", "963");
        String whatsappUrl = "https://api.whatsapp.com/send?phone=" + phone + "&text=" + messageToSend;
        Uri webIntent = Uri.parse(whatsappUrl);
        startActivity((new Intent(Intent.ACTION_VIEW, webIntent)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Billing callback. On OK it sends the current purch through ServerSync, thanks the user, then
     * rebuilds purch from lastPurchase; any other response code is ignored.
     */
    PurchaseListener purchaseListener = new PurchaseListener() {
        @Override
        public void onPurchaseResult(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                ServerSync gainResult = new ServerSync();
                gainResult.sendPurchase(purch, refresh.this);
                String message = getString(R.string.thanksfor);
                Toasty.normal(refresh.this, message, Toast.LENGTH_LONG).show();
                fillPurchase(lastPurchase);
            }
        }
    };

    /**
     * Swaps the product offer for the purchase status, which shows the invoice label, the order id
     * and a restart note on three lines.
     */
    void showOrderId(String orderId) {
        purchaseLayout.setVisibility(View.VISIBLE);
        productLayout.setVisibility(View.GONE);
        statusText.setText(String.format("%s\n%s \n%s", getString(R.string.invoid), orderId, getString(R.string.waitRestart)));
    }

    @Override
    public void onClick(View view) {
        // Uses the purch1 number from the cached preferences, while the purchase-info branch below
        // uses contactInfo.purch1.
        if (view == whatsappButton) {
            String lastMessage = getString(R.string.whatsAppMessage);
            String textToshow = buildShareText(lastMessage, this);
            sendWhatsApp(textToshow, preferences.getString("purch1", ""));
        } else if (view == supportButton) startActivity(new Intent(this, SupportActivity.class));
        else if (view == callAgentButton) selectAgent(true);

        else if (view == purchaseInfoImage || view == purchaseLayout) {
            // The message carries the last order id when a purchase is known; otherwise it is
            // replaced by a fixed request to review the purchase.
            String msg = "معلومات الشراء\n";
            if (lastPurchase != null) {
                msg += lastPurchase.getOrderId();
                sendWhatsApp(msg, contactInfo.purch1);
            } else {
                msg = "يرجى مراجعة طلب الشراء الخاص بي ";
                sendWhatsApp(msg, contactInfo.purch1);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseWrapper productResponse) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before any view is inflated.
        PV.applyLocale(this);
        setContentView(R.layout.activity_refresh);
        // Views must exist before loadPreferences fills the agent list and before an order id is
        // shown.
        initViews();
        subscribeFcmToken();
        // Only enqueued here; its reply arrives after the cached load below.
        fetchContactInfo();
        // Created before loadPreferences, which writes the cached fields into it.
        contactInfo = new ContactInfo();
        loadPreferences();
        // A saved order id restores the purchase status view across launches.
        if (!PM.getString(PM.names.orderID, this).isEmpty())
            showOrderId(PM.getString(PM.names.orderID, this));


    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the activity is started; onStop undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
