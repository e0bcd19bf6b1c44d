package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.RecyclerView;

import com.dalvifen.fadi.easyaccounting.bells.BillMain;
import com.dalvifen.fadi.easyaccounting.offers.ui.OfferActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Price offers from the Main tab: made on the bill screen, listed, and turned into a bill. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    static OfferActivity openOffers(MainActivity main) {
        Program.passLicenceCheck();
        main.findViewById(R.id.offerCard).performClick();
        Program.idle();
        return Program.open(OfferActivity.class, BillsTest.started(main));
    }

    @Test
    public void priceOfferIsListedAndTurnedIntoABill() {
        MainActivity main = BillsTest.shop();
        OfferActivity offers = openOffers(main);
        offers.findViewById(R.id.card_type_19).performClick();
        BillMain offer = Program.open(BillMain.class, BillsTest.started(offers));
        BillsTest.closeHeader(offer);
        BillsTest.addByName(offer, "Sugar 1kg");
        BillsTest.scan(offer, "628100000002");
        BillsTest.save(offer);
        assertEquals("19|2", ItemsTest.one("select b.Type||'|'||count(*) from tbl_offer_bell b join tbl_offer_items i on i.Bell = b.ID"));

        offers = openOffers(main);
        RecyclerView list = offers.findViewById(R.id.rv_offers);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.createButton).performClick();
        Program.idle();
        BillsTest.answerYes();
        BillMain bill = Program.open(BillMain.class, BillsTest.started(offers));
        Program.waitUntil("the bill's lines", () -> bill.bellItems.size() == 2);
        assertEquals("2|Sugar 1kg 1.0 12.5,Tea box 1.0 25.0", ItemsTest.one("select b.Type||'|'||group_concat(m.Name||' '||i.Qty||' '||i.Price)"
                + " from tbl_bell b join (select * from tbl_bellItem order by ID) i on i.Bell = b.ID join tbl_mat m on m.ID = i.Mat"));

        // the saved offer's options dialog; a rebuilt offer screen closes it
        offer.findViewById(R.id.showoffers).performClick();
        Program.idle();
        ItemsTest.rebuiltWithout(offer, com.dalvifen.fadi.easyaccounting.offers.ui.DialogOfferOption.class);
    }
}
