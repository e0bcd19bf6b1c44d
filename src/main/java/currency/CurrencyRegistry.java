package currency;

import android.content.Context;

import com.dalvifen.fadi.easyaccounting.PV;

import model.Bell;

/**
 * Text formatting for printed documents. The context passed in is the one localized to the
 * printing language.
 */
public class CurrencyRegistry {
    public static final CurrencyFormatter Companion = new CurrencyFormatter();

    public static class CurrencyFormatter {

        /**
         * A number (grouped or not) is written grouped with the app's decimal places; any other
         * text, such as an account or currency name, is returned as it is. Null gives "".
         */
        public String format(Context context, String text) {
            String value = PV.nullToEmpty(text).trim();
            String plain = value.replace(",", "");
            if (plain.isEmpty()) return value;
            try {
                Double.parseDouble(plain);
            } catch (NumberFormatException e) {
                return value;
            }
            return PV.formatMoneyParsed(plain);
        }

        /**
         * The document's kind as its title says, e.g. "Sales invoice"; with no title, the bill's
         * type code.
         */
        public String formatDocumentType(String docKind, Bell bell, Context context) {
            String kind = PV.nullToEmpty(docKind).trim();
            if (kind.isEmpty() && bell != null) kind = PV.nullToEmpty(bell.type);
            return kind;
        }

        /**
         * The document number as entered, without grouping.
         */
        public String formatDocumentNumber(Context context, String number) {
            return PV.nullToEmpty(number).trim();
        }
    }
}
