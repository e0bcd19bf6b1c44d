/*
 * Resolves display text for a string resource, optionally in a chosen language. getLocalizedString
 * builds a locale-specific context when a language is given. It then sends a fixed set of resource
 * ids to LabelRepository.findLabel under a LabelNames key, passing along the resource's own text
 * and the language. Every other id reads straight from resources, and an empty lookup result is
 * replaced by the resource text. getString and getString2 are the language-free entry points,
 * resolving against the caller's current configuration.
 */
package app.labels;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.StringRes;

import com.dalvifen.fadi.easyaccounting.R;
import com.dalvifen.fadi.easyaccounting.names.LabelNames;

import java.util.Locale;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class LocalizedStrings {
    /**
     * Passes a null language, so resolution uses the caller's context as is and no extra
     * configuration context is created.
     */
    public static String getString2(@StringRes Integer resId, Context context) {
        return getLocalizedString(resId, context, null);
    }

    /**
     * Same as getString2.
     */
    public static String getString(@StringRes Integer resId, Context context) {
        return getString2(resId, context);
    }

    /**
     * resId must be non-null, because the switch unboxes it and a null throws
     * NullPointerException. language is used as a language code for java.util.Locale, and null
     * keeps the context's current locale. For the listed ids the result comes from findLabel, and
     * for all others from resources. An empty findLabel result is swapped for the resource text,
     * so an empty string comes back only if the resource text itself is empty.
     */
    public static String getLocalizedString(@StringRes Integer resId, Context context, String language) {


        if (language != null) {
            // Create a new configuration for the desired language
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(new Locale(language));

            // Create a new context with the new configuration
            Context localizedContext = context.createConfigurationContext(configuration);

            // Use the localized context from here on
            context = localizedContext;
        }

        // Starts empty so the check after the switch can tell when the lookup produced nothing.
        String s = "";
        // Each case matches resId by value against a resource constant. Ids not listed fall
        // through to the default branch.
        switch (resId)
        {
            // Each listed case calls findLabel with a LabelNames key, the possibly localized
            // context, this id's resource text and the language. For example, R.string.Qty is
            // looked up under the key "Qty".
            case R.string.Qty: {
                s = new LabelRepository().findLabel(LabelNames.Qty.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            // Two resource ids share one key here, so safy and Safy resolve to the same Safy
            // label, each passing its own resource text.
            case R.string.safy:
            case R.string.Safy: {

                s = new LabelRepository().findLabel(LabelNames.Safy.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            // AddValueProcess is looked up under the AddValue key, so both ids get the same stored
            // label.
            case R.string.AddValue:
            case R.string.AddValueProcess:  {
                s = new LabelRepository().findLabel(LabelNames.AddValue.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.MatName:  {
                s = new LabelRepository().findLabel(LabelNames.MatName.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.Unit:  {
                s = new LabelRepository().findLabel(LabelNames.Unit.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.Price:  {
                s = new LabelRepository().findLabel(LabelNames.Price.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.Sum:  {
                s = new LabelRepository().findLabel(LabelNames.Sum.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.SumQty:{
                s = new LabelRepository().findLabel(LabelNames.SumQty.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            // The resource is named totalMat but the key uses the enum constant's spelling,
            // TotalMat.
            case R.string.totalMat: {
            s = new LabelRepository().findLabel(LabelNames.TotalMat.name(), context,
                    context.getResources().getString(resId), language);
        }
        break;
            case R.string.SubValue: {
                s = new LabelRepository().findLabel(LabelNames.SubValue.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.AccountName:  {
                s = new LabelRepository().findLabel(LabelNames.AccountName.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.USER_NAME:  {
                s = new LabelRepository().findLabel(LabelNames.USER_NAME.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;

            case R.string.BoundName: {
                s = new LabelRepository().findLabel(LabelNames.BoundName.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.BellName: {
                s = new LabelRepository().findLabel(LabelNames.BellName.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.PaymentName: {
                s = new LabelRepository().findLabel(LabelNames.PaymentName.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;

            // Address, Note, MobileNum and Mr each map one id to the key of the same name.
            case R.string.Address: {
                s = new LabelRepository().findLabel(LabelNames.Address.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.Note: {
                s = new LabelRepository().findLabel(LabelNames.Note.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.MobileNum: {
                s = new LabelRepository().findLabel(LabelNames.MobileNum.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.Mr:{
                s = new LabelRepository().findLabel(LabelNames.Mr.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;

            case R.string.TakeFrom: {
                s = new LabelRepository().findLabel(LabelNames.TakeFrom.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.GiveTo: {
                s = new LabelRepository().findLabel(LabelNames.GiveTo.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;

            case R.string.NumM: {
                s = new LabelRepository().findLabel(LabelNames.NumM.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.Instalment: {
                s = new LabelRepository().findLabel(LabelNames.Instalment.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.VatNo: {
                s = new LabelRepository().findLabel(LabelNames.VatNo.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;

            case R.string.NetBalance: {
                s = new LabelRepository().findLabel(LabelNames.NetBalance.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.Tax: {
                s = new LabelRepository().findLabel(LabelNames.Tax.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;


            case R.string.BALANCE_BILL_NOTE1: {
                s = new LabelRepository().findLabel(LabelNames.BALANCE_BILL_NOTE1.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.BALANCE_BILL_NOTE2: {
                s = new LabelRepository().findLabel(LabelNames.BALANCE_BILL_NOTE2.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.CustomerBalanceBeforeInvoice:
            // The literal integer id shares this branch, so it is looked up under
            // CustomerBalanceBeforeInvoice with its own resource text passed in.
            case 2131952395: {
                s = new LabelRepository().findLabel(LabelNames.CustomerBalanceBeforeInvoice.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.CustomerBalanceCurrent: {
                s = new LabelRepository().findLabel(LabelNames.CustomerBalanceCurrent.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.customer_vat_no: {
                s = new LabelRepository().findLabel(LabelNames.customer_vat_no.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;


            case R.string.PRINTING_DATE: {
                s = new LabelRepository().findLabel(LabelNames.PRINTING_DATE.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;

            case R.string.TotalWithoutTax: {
                s = new LabelRepository().findLabel(LabelNames.TotalWithoutTax.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.the_date: {
                s = new LabelRepository().findLabel(LabelNames.the_date.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.the_time: {
                s = new LabelRepository().findLabel(LabelNames.the_time.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.the_currency: {
                s = new LabelRepository().findLabel(LabelNames.the_currency.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            // the_price has its own key, separate from Price above, so the two ids can carry
            // different labels.
            case R.string.the_price: {
                s = new LabelRepository().findLabel(LabelNames.the_price.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.price_without_tax: {
                s = new LabelRepository().findLabel(LabelNames.price_without_tax.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.price_with_tax: {
                s = new LabelRepository().findLabel(LabelNames.price_with_tax.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            // total_without_tax is a different key from TotalWithoutTax above; the two ids never
            // share a label.
            case R.string.total_without_tax: {
                s = new LabelRepository().findLabel(LabelNames.total_without_tax.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;
            case R.string.total_with_tax: {
                s = new LabelRepository().findLabel(LabelNames.total_with_tax.name(), context,
                        context.getResources().getString(resId), language);
            }
            break;





            // Ids without a custom label read straight from resources, in the chosen locale when a
            // language was given.
            default:
                s = context.getResources().getString(resId);
                break;

        }


        // An empty lookup result falls back to the resource text. For example, if findLabel
        // returns "" for Price, the text of R.string.Price in the active locale is returned.
        if (s.isEmpty()){
            return  context.getResources().getString(resId);
        }
        else {
            return  s;
        }
    }
}
