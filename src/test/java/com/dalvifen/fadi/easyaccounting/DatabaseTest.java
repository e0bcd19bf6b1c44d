package com.dalvifen.fadi.easyaccounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.dalvifen.fadi.easyaccounting.utilities.DbPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import model.Account;
import model.Material;

/** The database as the program opens it: the schema, the seed rows and model round trips. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;

    @Before
    public void openOnNewFile() {
        context = RuntimeEnvironment.getApplication();
        startup.externalRoot = startup.getStorageDirectory("easyaccount_test", context);
        new File(context.getDatabasePath(startup.externalRoot + File.separator + PV.getDatabasePath()).getPath()).delete();
        new DbPManager(context).saveDbP("test-key");
        DatabaseHelper.getInstance(context).reset();
    }

    private String one(String sql) {
        Cursor cursor = DatabaseHelper.getInstance(context).getDatabase().query(sql);
        assertNotNull(sql, cursor);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void newFileGetsSchemaAndSeedRows() {
        assertEquals("10", one("select count(*) from tbl_account where id between -1 and 9 and id != 0"));
        assertTrue(Integer.parseInt(one("select count(*) from tbl_bellType")) > 0);
        assertEquals("2", one("select Value from tbl_setting where name = 'price_type'"));
        assertEquals("0", one("select count(*) from tbl_qty"));
    }

    @Test
    public void secondOpenKeepsTheData() {
        Account account = new Account(context);
        account.name = "Customer A";
        account.type = "c";
        account.currency = "1";
        account.insert();
        DatabaseHelper.getInstance(context).reset();
        Account loaded = new Account(context).findByName("Customer A");
        assertEquals("c", loaded.type);
        assertNotNull(loaded.accountId);
    }

    @Test
    public void newItemGetsItsDefaultUnitAndIsFoundByName() {
        Material item = new Material(context);
        item.name = "Sugar 1kg";
        item.unit1Price = "12.5";
        item.insertWithDefaults();
        assertTrue(new Material(context).nameExists("Sugar 1kg"));
        assertEquals("1", one("select count(*) from tbl_units_detail d join tbl_mat m on m.ID = d.mat_id where m.Name = 'Sugar 1kg'"));
    }
}
