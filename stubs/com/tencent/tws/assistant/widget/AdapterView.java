// Stand-in for the TWS UI kit's AdapterView: the type the kit's ListView is, with the kit's item listeners.
package com.tencent.tws.assistant.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

    interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    interface OnItemLongClickListener {
        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }
}
