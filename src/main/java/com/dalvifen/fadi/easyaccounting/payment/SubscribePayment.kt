/*
 * Activity that lists subscription payment channels and dealer details, drawing every field from a
 * SubscribeOption cached in PM preferences. onCreate first renders the cached option, then
 * resolves a country code (asking through AgentDialog when it is unknown) and fetches fresh
 * options. SubscribeCallback saves those options through applyOption and redraws them through
 * applyOptions. Google Play billing runs through GoogleBilling: its query callback stores the
 * matching purchase in pResult, and purchaseListener turns a completed purchase into a Purch and
 * sends it to ServerSync. Clicks from the views registered in initViews are routed by id in
 * onClick.
 */
package com.dalvifen.fadi.easyaccounting.payment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import billing.PurchaseListener
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.dalvifen.fadi.easyaccounting.AccountDetailActivity
import com.dalvifen.fadi.easyaccounting.PM
import com.dalvifen.fadi.easyaccounting.PV
import com.dalvifen.fadi.easyaccounting.R
import com.dalvifen.fadi.easyaccounting.ResponseWrapper
import com.dalvifen.fadi.easyaccounting.ServerSync
import com.dalvifen.fadi.easyaccounting.payment.choose_agent.AgentDialog
import com.dalvifen.fadi.easyaccounting.payment.models.SubscribeOption
import com.dalvifen.fadi.easyaccounting.ppp.Purch
import com.dalvifen.fadi.easyaccounting.startup
import es.dmoral.toasty.Toasty
class SubscribePayment : AppCompatActivity(), View.OnClickListener {

    // Looks the view up on first use and fails if the layout does not contain it
    private fun <T : View> bindView(res: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
        findViewById<T>(res) ?: throw IllegalArgumentException("View with id $res not found")
    }

    /**
     * Each view is looked up on its first access, so none of these may be read before
     * setContentView runs in onCreate; LazyThreadSafetyMode.NONE adds no locking.
     */
    val sendInfoButton: ImageView by bindView<ImageView>(R.id.sendInfoButton)
    val dialText: TextView by bindView<TextView>(R.id.dialText)
    val dealerMobileText: TextView by bindView<TextView>(R.id.dealerMobileText)
    val priceText: TextView by bindView<TextView>(R.id.priceText)
    val dealerNameText: TextView by bindView<TextView>(R.id.dealerNameText)
    val descriptionText: TextView by bindView<TextView>(R.id.descriptionText)
    val linkNameText: TextView by bindView<TextView>(R.id.linkNameText)
    val payOtherText: TextView by bindView<TextView>(R.id.payOtherText)
    val whatsappText: TextView by bindView<TextView>(R.id.whatsappText)
    val loadingView: View by bindView<View>(R.id.pp)
    val priceContainer: View by bindView<View>(R.id.priceContainer)
    val orderContainer: View by bindView<View>(R.id.orderContainer)
    val orderText: TextView by bindView<TextView>(R.id.orderText)
    val whatsappButton: View by bindView<View>(R.id.whatsappButton)
    val rajhiIcon: ImageView by bindView<ImageView>(R.id.rajhiIcon)
    val fatoratyIcon: ImageView by bindView<ImageView>(R.id.fatoratyIcon)
    val westronIcon: ImageView by bindView<ImageView>(R.id.westronIcon)
    val paypalIcon: ImageView by bindView<ImageView>(R.id.paypalIcon)
    val fawryIcon: ImageView by bindView<ImageView>(R.id.fawryIcon)
    val extraIcon: ImageView by bindView<ImageView>(R.id.extraIcon)
    val googlePlayIcon: ImageView by bindView<ImageView>(R.id.googlePlayIcon)
    /**
     * Only handlePurchase creates this, and purchaseListener reads it right after that call, so
     * that order must hold.
     */
    lateinit var mainPurch: Purch
    val extraView: View by bindView<View>(R.id.extraView)

    lateinit var googleBilling: GoogleBilling
    /**
     * Product id that the GoogleBilling callback matches purchases against; it is also stored as
     * packageID, and applyOption replaces it when the server sends one.
     */
    var sku = "easyone12"  // default value
    /**
     * Set only by the GoogleBilling callback when a purchase holds the product in sku; readers
     * check isInitialized first.
     */
    lateinit var pResult: Purchase

    /**
     * Number that sendPurchaseInfo uses; only applyOption replaces it, while openWhatsapp reads
     * the stored preference instead.
     */
    private var dealerWhatsapp: String = "15550000000"
    /**
     * Acts only when billing reports OK and the purchase found by the query callback is PURCHASED;
     * a pending purchase, or none found yet, is ignored.
     */
    private val purchaseListener = PurchaseListener { purchaseResult ->

        if (purchaseResult.responseCode == BillingResponseCode.OK &&
            ::pResult.isInitialized &&
            pResult.purchaseState == Purchase.PurchaseState.PURCHASED
        ) {
            handlePurchase(pResult)

            // handlePurchase must run first because it creates the mainPurch that ServerSync
            // sends.
            ServerSync().sendPurchase(mainPurch, this)
            Toasty.normal(this, getString(R.string.dsgds), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_payment)
        initViews()

        // Cached options are shown at once, so the screen is filled before the network request
        // from checkCountry returns.
        applyOptions()
        checkCountry()

        // The lambda walks every returned purchase and each of its product ids; a match with sku
        // becomes pResult and its order id is shown, so with several matches the last one wins.
        googleBilling = GoogleBilling(this, purchaseListener) { result ->
            for (purchase in result.purchasesList) {
                for (purchaseSku in purchase.products) {
                    if (purchaseSku == sku) {
                        pResult = purchase
                        purchase.orderId?.let {
                            showOrderId(it)
                        }
                    }
                }
            }
        }

        // An order id saved earlier by showOrderId is shown again when the screen reopens.
        val oid = PM.getString(PM.names.orderID, this)
        if (oid.isNotEmpty()) {
            showOrderId(PM.getString(PM.names.orderID, this))
        }
    }

    /**
     * Renders whatever is in preferences, which makes it the shared fallback that
     * SubscribeCallback uses on errors and failures.
     */
    internal fun applyOptions() {

        // 1. جلب SubscribeOption من الـ Preferences
        val option = loadOption()


        // 3. تحديث الـ UI مباشرة
        updateOption(option)
        loadingView.visibility = View.GONE
    }

    internal fun updateOption(option: SubscribeOption) {
        // تحديث الرؤية أولاً
        updateVisibility(option)

        // ملء الحقول
        fillTexts(option)

    }

    /**
     * Saves each option field under its PM key without touching any view; sku and dealerWhatsapp
     * are written only when non-null, and they also update the in-memory fields.
     */
    internal fun applyOption(option: SubscribeOption) {
        option.sku?.let {
            PM.putString(PM.names.subscribe_sku, it, this)
            sku = it
        }
        PM.putString(PM.names.subscribe_price, option.price, this)
        PM.putString(
            PM.names.subscribe_description, option.description, this
        )
        PM.putString(PM.names.subscribe_rajhi, option.rajhi, this)
        PM.putString(
            PM.names.subscribe_rajhi_iban, option.rajhi_iban, this
        )
        PM.putString(
            PM.names.subscribe_rajhi_sn, option.rajhi_sn, this
        )
        PM.putString(
            PM.names.subscribe_fatoraty, option.fatoraty, this
        )
        PM.putString(
            PM.names.subscribe_westron, option.westron, this
        )
        PM.putString(
            PM.names.subscribe_paypal, option.paypal, this
        )
        PM.putString(
            PM.names.subscribe_link_value, option.link_value, this
        )
        PM.putString(
            PM.names.subscribe_link_name, option.link_name, this
        )
        PM.putString(
            PM.names.subscribe_fawry, option.fawry, this
        )
        PM.putString(
            PM.names.subscribe_googleplay, option.googlePlay, this
        )
        PM.putString(
            PM.names.subscribe_payOther, option.payOther, this
        )
        PM.putString(
            PM.names.subscribe_dealerMobile, option.dealerMobile, this
        )
        PM.putString(
            PM.names.subscribe_dealerName, option.dealerName, this
        )
        option.dealerWhatsapp?.let {
            dealerWhatsapp = it
            PM.putString(
                PM.names.subscribe_dealerWhatsapp, it, this
            )
        }

    }

    /**
     * Each channel shows only when its value is non-blank: a price of "" hides priceContainer,
     * while "25" shows it. Google Play also hides on the value "0". Because loadOption defaults
     * that value to "1", the icon stays visible until a stored value says otherwise.
     */
    private fun updateVisibility(option: SubscribeOption) {
        priceContainer.visibility =
            if (!option.price.isNullOrBlank()) View.VISIBLE else View.GONE

        rajhiIcon.visibility = if (!option.rajhi.isNullOrBlank()) View.VISIBLE else View.GONE
        fatoratyIcon.visibility =
            if (!option.fatoraty.isNullOrBlank()) View.VISIBLE else View.GONE
        westronIcon.visibility =
            if (!option.westron.isNullOrBlank()) View.VISIBLE else View.GONE
        paypalIcon.visibility =
            if (!option.paypal.isNullOrBlank()) View.VISIBLE else View.GONE
        linkNameText.visibility =
            if (!option.link_name.isNullOrBlank()) View.VISIBLE else View.GONE
        fawryIcon.visibility =
            if (!option.fawry.isNullOrBlank()) View.VISIBLE else View.GONE
        payOtherText.visibility =
            if (!option.payOther.isNullOrBlank()) View.VISIBLE else View.GONE
        googlePlayIcon.visibility =
            if (!option.googlePlay.isNullOrBlank() && option.googlePlay != "0") View.VISIBLE else View.GONE
        // Both the dial label and the number itself depend on dealerMobile.
        dialText.visibility =
            if (!option.dealerMobile.isNullOrBlank()) View.VISIBLE else View.GONE
        dealerMobileText.visibility =
            if (!option.dealerMobile.isNullOrBlank()) View.VISIBLE else View.GONE
        dealerNameText.visibility =
            if (!option.dealerName.isNullOrBlank()) View.VISIBLE else View.GONE
    }

    /**
     * A null field leaves the old text in place instead of clearing it; updateVisibility has
     * already decided what is shown.
     */
    private fun fillTexts(option: SubscribeOption) {

        option.price?.let { priceText.text = it }
        option.description?.let { descriptionText.text = it }
        option.payOther?.let { payOtherText.text = it }
        option.link_name?.let { linkNameText.text = it }
        option.dealerMobile?.let { dealerMobileText.text = it }
        option.dealerName?.let { dealerNameText.text = it }

    }

    /**
     * The wrapper is local and not kept, so the code and message that SubscribeCallback writes
     * into it are not read here.
     */
    private fun fetchOptions(country: String) {
        val call = startup.apiService.getAgentByCode(country)

        val optionWrapper = ResponseWrapper()

        call.enqueue(
            SubscribeCallback(
                responseWrapper = optionWrapper,
                payment = this
            )
        )

    }

    /**
     * Rebuilds the option from preferences on every call, with defaults for missing keys: an empty
     * string for most fields, "easyone12" for sku, "1" for googlePlay and the R.string.ps text for
     * description. Click handlers call it each time, so they see the latest stored values.
     */
    private fun loadOption(): SubscribeOption {
        return SubscribeOption(
            sku = PM.getStringWithDefault(
                PM.names.subscribe_sku, this, "easyone12"
            ),
            price = PM.getStringWithDefault(
                PM.names.subscribe_price, this, ""
            ),
            description = PM.getStringWithDefaultNoContext(
                PM.names.subscribe_description, getString(R.string.ps)
            ),
            rajhi = PM.getStringWithDefault(
                PM.names.subscribe_rajhi, this, ""
            ),
            rajhi_iban = PM.getStringWithDefault(
                PM.names.subscribe_rajhi_iban, this, ""
            ),
            rajhi_sn = PM.getStringWithDefault(
                PM.names.subscribe_rajhi_sn, this, ""
            ),
            fatoraty = PM.getStringWithDefault(
                PM.names.subscribe_fatoraty, this, ""
            ),
            westron = PM.getStringWithDefault(
                PM.names.subscribe_westron, this, ""
            ),
            paypal = PM.getStringWithDefault(
                PM.names.subscribe_paypal, this, ""
            ),
            link_value = PM.getStringWithDefault(
                PM.names.subscribe_link_value, this, ""
            ),
            link_name = PM.getStringWithDefault(
                PM.names.subscribe_link_name, this, ""
            ),
            fawry = PM.getStringWithDefault(
                PM.names.subscribe_fawry, this, ""
            ),
            googlePlay = PM.getStringWithDefault(
                PM.names.subscribe_googleplay, this, "1"
            ),
            payOther = PM.getStringWithDefault(
                PM.names.subscribe_payOther, this, ""
            ),
            dealerMobile = PM.getStringWithDefault(
                PM.names.subscribe_dealerMobile, this, ""
            ),
            dealerName = PM.getStringWithDefault(
                PM.names.subscribe_dealerName, this, ""
            ),
            dealerWhatsapp = PM.getStringWithDefault(
                PM.names.subscribe_dealerWhatsapp, this, "0015550000000"
            )
        )
    }

    /**
     * When CountryCodeResolver returns "00000", AgentDialog opens and the dialCode picked there
     * becomes the lookup code; any other result goes straight to fetchOptions.
     */
    private fun checkCountry() {
        val countryManager = CountryCodeResolver(this)

        val countryCode = countryManager.getCountryCode()

        if (countryCode == "00000") {

            val agentDialog = AgentDialog { agentConnectionId ->
                fetchOptions(agentConnectionId.dialCode)
            }
            agentDialog.show(supportFragmentManager, "agent")
        } else {

            fetchOptions(countryCode)
        }
    }

    /**
     * The number is read from preferences at click time; ACTION_DIAL only fills in the dialer and
     * does not place the call.
     */
    private fun dialDealer() {
        val dealerOption = loadOption()

        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${dealerOption.dealerMobile}"))
        startActivity(intent)
    }

    /**
     * Every view registered here needs a branch in onClick, which dispatches on the view id.
     */
    private fun initViews() {

        fatoratyIcon.setOnClickListener(this)
        paypalIcon.setOnClickListener(this)
        linkNameText.setOnClickListener(this)
        rajhiIcon.setOnClickListener(this)
        fawryIcon.setOnClickListener(this)
        westronIcon.setOnClickListener(this)
        googlePlayIcon.setOnClickListener(this)
        whatsappText.setOnClickListener(this)
        whatsappButton.setOnClickListener(this)
        dialText.setOnClickListener(this)
        dealerMobileText.setOnClickListener(this)
        sendInfoButton.setOnClickListener(this)
        orderContainer.setOnClickListener(this)
        payOtherText.setOnClickListener(this)

    }


    private fun showAgentSheet() {
        val dialog =
            PaymentDialogFragment.newInstance()

        dialog.show(supportFragmentManager, null)
    }

    /**
     * A null link does nothing.
     */
    private fun openLink(link: String?) {

        if (link != null) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }

    }

    private fun openRajhi() {
        startActivity(Intent(this, RajhiActivity::class.java))
    }

    /**
     * Null westron or price values are passed on as empty strings.
     */
    private fun showWestron() {
        val option = loadOption()
        DialogShowWestren.create(option.westron ?: "", option.price ?: "").show(
            supportFragmentManager, null
        )
    }

    private fun openWhatsapp() {

        val text = refresh.buildShareText(getString(R.string.guest), this)

        // Unlike sendPurchaseInfo, this reads the WhatsApp number from preferences rather than
        // from the dealerWhatsapp field.
        PV.sendWhatsappMessage(text, loadOption().dealerWhatsapp, this)

    }

    private fun startGoogleBilling() {


        // Depends on the googleBilling created in onCreate.
        googleBilling.launchPurchaseFlow(this)

    }

    private fun copyText(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)

        Toast.makeText(this, "$text\nتم نسخ إلى الحافظة", Toast.LENGTH_LONG).show()
    }

    private fun sendPurchaseInfo() {
        // Without a purchase yet, fall back to the generic request message
        val purchaseToken = if (::pResult.isInitialized) pResult.orderId else null
        // orderId is nullable on Purchase, so the generic message is also sent when a purchase
        // exists but has no order id.
        purchaseToken?.let {
            PV.sendWhatsappMessage(
                "معلومات الشراء\n$it", dealerWhatsapp, this
            )
        } ?: run {
            PV.sendWhatsappMessage(
                "يرجى مراجعة طلب الشراء الخاص بي ", dealerWhatsapp, this
            )
        }
    }

    /**
     * Posting to the UI thread lets the billing callbacks and onCreate all call this; it also
     * saves the id under the PM orderID key.
     */
    private fun showOrderId(oid: String) {
        runOnUiThread {
            orderContainer.visibility = View.VISIBLE

            val text = " $oid \n " + getString(R.string.yourpurchasemore);
            orderText.text = text
            Toasty.normal(this, text, Toast.LENGTH_LONG).show()
            PM.putString(PM.names.orderID, oid, this)
        }
    }

    /**
     * Copies the Google purchase into a Purch for the server. The order id and purchase token each
     * fall back to the other when one is empty, so orderId "" with token "abc" gives "abc" for
     * both. Only an order id containing "GPA" is shown and saved, and that check runs before the
     * fallback, so a copied token is not shown this way.
     */
    fun handlePurchase(purchase: Purchase) {
        mainPurch = Purch()

        mainPurch.orderId = purchase.orderId
        mainPurch.purchaseToken = purchase.purchaseToken

        if (mainPurch.orderId.isNullOrEmpty().not() && mainPurch.orderId.contains("GPA")) {
            showOrderId(mainPurch.orderId)
            PM.putString(PM.names.orderID, mainPurch.orderId, this)
        }
        if (mainPurch.orderId.isNullOrEmpty() && mainPurch.purchaseToken.isNullOrEmpty().not()) {
            mainPurch.orderId = mainPurch.purchaseToken


        }
        if (mainPurch.orderId.isNullOrEmpty().not() && mainPurch.purchaseToken.isNullOrEmpty()) {
            mainPurch.purchaseToken = mainPurch.orderId


        }


        // packageID gets the product id, while the sku field gets the device id.
        mainPurch.packageID = sku
        mainPurch.packageName = purchase.packageName

        mainPurch.purchDate = purchase.purchaseTime.toString()
        mainPurch.note1 = "1"
        mainPurch.sku = AccountDetailActivity.getDeviceId(this)
        mainPurch.si = PV.getStoreKey(this)
        mainPurch.ni = PM.getString(PM.names.ni, this)


    }

    /**
     * A null view or an id not registered in initViews falls through to the empty else branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fatoratyIcon -> openLink(loadOption().fatoraty)
            R.id.paypalIcon -> openLink(loadOption().paypal)
            R.id.linkNameText -> openLink(loadOption().link_value)
            R.id.rajhiIcon -> openRajhi()
            // The fawry icon opens PaymentDialogFragment rather than a link.
            R.id.fawryIcon -> showAgentSheet()
            R.id.westronIcon -> showWestron()
            R.id.payOtherText -> {
                // Copies the payOther text to the clipboard instead of opening anything.
                loadOption().payOther?.let { copyText(it) }
            }

            R.id.googlePlayIcon -> {
                startGoogleBilling()
            }

            R.id.whatsappButton, R.id.whatsappText -> openWhatsapp()
            R.id.dealerMobileText, R.id.dialText -> dialDealer()

            R.id.orderContainer, R.id.sendInfoButton -> sendPurchaseInfo()
            else -> {}
        }

    }


}
