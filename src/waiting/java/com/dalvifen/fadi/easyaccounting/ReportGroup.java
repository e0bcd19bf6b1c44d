package com.dalvifen.fadi.easyaccounting;

import java.util.List;

/**
 * Children must be ReportItem2, because ReportAdapter casts each one back to that type.
 */
public class ReportGroup  extends s5.a_2 {


    public ReportGroup(String title, List<ReportItem2> items) {
        super(title, items);

    }

}
