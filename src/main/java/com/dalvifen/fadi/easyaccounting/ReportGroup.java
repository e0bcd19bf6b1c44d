/*
 * Titled group of ReportItem2 rows; ReportAdapter casts each group it binds to this type.
 */
package com.dalvifen.fadi.easyaccounting;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class ReportGroup  extends ExpandableGroup<ReportItem2> {


    public ReportGroup(String title, List<ReportItem2> items) {
        super(title, items);

    }

}
