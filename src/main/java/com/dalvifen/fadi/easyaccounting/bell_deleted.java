/*
 * Activity listing bell items taken from TempStore and handing them back to the BillMain stored
 * under "context". The items, the Bell and that context are all read from TempStore in onCreate,
 * so they must be stored before this activity starts. Swiping an item either way passes it to
 * addPendingItem and removes it from the list. The clear button does this for every item and then
 * closes.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.Apatpters.ABellMain;
import com.dalvifen.fadi.easyaccounting.Apatpters.OnBellItemSelected;
import com.dalvifen.fadi.easyaccounting.DbClass.BellItem;
import com.dalvifen.fadi.easyaccounting.bells.BillMain;

import java.util.ArrayList;
import java.util.List;

import model.Bell;

public class bell_deleted extends AppCompatActivity {
    public ABellMain adapter;
    public List items = new ArrayList<>();
    public List deletedItems = new ArrayList<>();
    RecyclerView recyclerView;
    Bell bell;
    Context context;
    LinearLayout clearButton;

    /**
     * Replaces the item at the reported position; the row is redrawn only when update is true.
     */
    private OnBellItemSelected createAdapterListener() {
        return new OnBellItemSelected() {
            @Override
            public void onItemSelected(BellItem item, Integer position, Boolean update) {
                items.set(position, item);
                if (update) adapter.notifyItemChanged(position);

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PV.applyLocale(this);

        setContentView(R.layout.activity_bell_deleted);
        recyclerView = findViewById(R.id.mRecyclerView);
        clearButton = findViewById(R.id.clearButton);
        items = (List<BellItem>) TempStore.take("bellItems");
        bell = (Bell) TempStore.take("current_bell");
        context = (Context) TempStore.take("context");

        adapter = new ABellMain(true, false, items, bell_deleted.this, bell, true, false, createAdapterListener(),
                new IFDataChange() {
                    @Override
                    public void GetValueObject(List<Object> item) {

                    }

                    @Override
                    public void GetValueObject(Object item, String query) {
                        if (query.equals("delete_item")) {

                        }
                    }
                });

        recyclerView.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The layout is reversed, so item 0 sits at the bottom and later items stack above it.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);

        // Drag flags are 0 and swipe flags cover left and right, so rows cannot be reordered but
        // can be swiped away in either direction.
        final ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // On Swipe
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                try {
                    //Remove swiped item from list and notify the RecyclerView
                    int position = viewHolder.getAdapterPosition();
                    BellItem bellItem = new BellItem(context);
                    bellItem = (BellItem) items.get(position);
                    ((BillMain) context).addPendingItem(bellItem);
                    items.remove(position);
                    adapter.notifyItemRemoved(position);
                } catch (Exception e) {
                    PV.logError(e.toString());
                }

            }
        };

        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This loop has no catch, so a context that is not a BillMain throws here. The
                // list is cleared only after every item has been handed over.
                for (BellItem b :
                        (List<BellItem>) items) {
                    ((BillMain) context).addPendingItem(b);
                }
                items.clear();
                finish();
            }
        });
    }
}
