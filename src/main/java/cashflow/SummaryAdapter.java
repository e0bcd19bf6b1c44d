package cashflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.PV;
import com.dalvifen.fadi.easyaccounting.R;

import java.util.List;

import model.Currency;

/**
 * The payments list in summary mode: one row per date and direction (CashSummary.loadDailyTotals),
 * with its count and its total in the chosen currency.
 */
public class SummaryAdapter extends RecyclerView.Adapter<PagedAdapter.Holder> {
    private final List<CashSummary> items;
    private final Context context;
    private final Currency currency;

    public SummaryAdapter(List items, Context context, Currency currency) {
        this.items = items;
        this.context = context;
        this.currency = currency;
    }

    @NonNull
    @Override
    public PagedAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PagedAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.row_cash_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PagedAdapter.Holder holder, int position) {
        CashSummary item = items.get(position);
        holder.date.setText(item.date);
        holder.title.setText(context.getString(item.dir != null && item.dir < 0 ? R.string.payment_out : R.string.payment_in));
        holder.amount.setText(PV.formatGroupedDecimal(item.value, 0) + " " + currency.symbol);
        holder.note.setText(String.valueOf(item.count));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
