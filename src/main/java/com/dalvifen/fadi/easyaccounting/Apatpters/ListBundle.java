/*
 * Holds three raw-typed lists for selected bills, rows and check boxes; all start empty and
 * nothing keeps their sizes in step.
 */
package com.dalvifen.fadi.easyaccounting.Apatpters;

import java.util.ArrayList;
import java.util.List;

class ListBundle {
    public List selectedBills = new ArrayList();
    public List selectedRows = new ArrayList();
    public List selectedCheckBoxes = new ArrayList();
}
