package com.evnobex.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the city picker popup, declared in XML.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
