package com.dalvifen.fadi.easyaccounting.Apatpters;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds three separate lists, each starting empty rather than null.
 */
class ListBundle {
    public List firstList = new ArrayList();
    public List secondList = new ArrayList();
    public List thirdList = new ArrayList();
}
