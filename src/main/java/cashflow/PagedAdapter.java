package cashflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.R;

import java.util.List;

/**
 * The payments list in paged mode: one row per PagedItemsQuery row.
 */
public class PagedAdapter extends RecyclerView.Adapter<PagedAdapter.Holder> {
    private final List<PagedItemsQuery> items;
    private final Context context;

    public PagedAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_cash_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PagedItemsQuery item = items.get(position);
        holder.date.setText(item.date);
        holder.title.setText(item.accountName + " - " + item.typeName + " " + item.num);
        holder.amount.setText(item.value + " " + item.curSymbol);
        holder.note.setText(item.note);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date, title, amount, note;

        Holder(View view) {
            super(view);
            date = view.findViewById(R.id.cash_item_date);
            title = view.findViewById(R.id.cash_item_title);
            amount = view.findViewById(R.id.cash_item_amount);
            note = view.findViewById(R.id.cash_item_note);
        }
    }
}
