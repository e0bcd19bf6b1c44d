package pdf.invoice;

import android.content.Context;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import model.Bell;

/**
 * The extra line a printed bill carries when it returns goods of another bill: the number of the
 * bill it returns from (tax extension source_bill_num).
 */
public class MaterialFilter {
    private final Context context;

    public MaterialFilter(Context context) {
        this.context = context;
    }

    /**
     * "Returned from bill no. N", or an empty text when the bill refers to no other bill.
     */
    public String describe(Bell bell) {
        if (bell == null || bell.extend == null) return "";
        String source = PV.nullToEmpty(bell.extend.sourceBillNum).trim();
        if (source.isEmpty()) return "";
        return context.getString(R.string.returned_from_bill, source);
    }
}
