// Stand-in for the block monitor of Baidu's APM SDK (com.baidu.performance), which no package
// registry serves: the screen that lists the blocks seen since the monitor was installed, the
// latest first (the manifest must declare it for the about screen to open it).
package com.baidu.performance.monitor.block.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.performance.monitor.block.BlockMonitor;

import java.util.ArrayList;
import java.util.List;

public class DisplayActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Blocks");
        // Shown while no message has been slow enough to keep.
        TextView empty = new TextView(this);
        empty.setText("No slow moments seen yet.");
        empty.setPadding(32, 32, 32, 32);
        ((ViewGroup) getListView().getParent()).addView(empty);
        getListView().setEmptyView(empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> blocks = BlockMonitor.getKeptBlocks();
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                blocks != null ? blocks : new ArrayList<String>()));
    }
}
