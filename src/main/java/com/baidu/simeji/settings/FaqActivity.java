/*
 * Builds a two-section FAQ as a flat list of title and content items and shows it in an expandable
 * list whose adapter also handles group clicks. It can be opened from outside with one group
 * pre-expanded: openItem passes the index as an intent extra, and onResume reads it back and
 * expands the matching group.
 */
package com.baidu.simeji.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.start.StartHelper;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.widget.expandableview.ExpandableItem;
import com.baidu.alredor.widget.expandableview.ExpandableListAdapter;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends BaseActivity
{
    private ExpandableListView listView;
    private Resources resources;
    private ExpandableListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        listView = (ExpandableListView) findViewById(R.id.elv_faq);
        // Passing null removes the default expand arrow from each group.
        listView.setGroupIndicator(null);

        if (resources == null)
        {
            resources = getResources();
        }
        // Group indexes follow this order: the emoji title is 0, its three questions are 1 to 3,
        // the font title is 4 and its question is 5. The index mapping in onResume depends on this
        // layout.
        List<ExpandableItem> items = new ArrayList<>();
        items.add(new ExpandableItem().new TitleExpandableItem(R.string.item_text_emoji));
        items.add(new ExpandableItem().new ContentExpandableItem(resources.getString(R.string.faq_text_question1), ExpandableItem.AnswerStyle.STYLE_1));
        items.add(new ExpandableItem().new ContentExpandableItem(resources.getString(R.string.faq_text_question2), ExpandableItem.AnswerStyle.STYLE_2));
        items.add(new ExpandableItem().new ContentExpandableItem(resources.getString(R.string.faq_text_question3), R.string.faq_text_answer3));

        items.add(new ExpandableItem().new TitleExpandableItem(R.string.item_text_font));
        items.add(new ExpandableItem().new ContentExpandableItem(resources.getString(R.string.faq_text_question4), R.string.faq_text_answer4));

        adapter = new ExpandableListAdapter(FaqActivity.this, items);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(adapter);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        int expandItem =  getIntent().getIntExtra("expand_item", -1);
        // Tracing the mapping: 2 stays 2, 4 becomes 5 (the font question), and 0 or any negative
        // value other than -1 becomes -1. The scroll call below uses the unmapped value.
        if(expandItem != -1)
        {
            // Items after the first group shift by one because of the font title row
            listView.expandGroup(expandItem > 0 && expandItem <= 3 ? expandItem : expandItem > 3 ? expandItem + 1 : -1);
            listView.smoothScrollToPosition(expandItem);
        }
    }

    public static void openItem(int expandItem)
    {
        // The intent starts from the application context, so NEW_TASK is set in both branches.
        // When the current editor's package matches the one name checked, only NEW_TASK is used;
        // for every other editor the target task is also cleared first.
        Intent intent = new Intent(App.getInstance(), FaqActivity.class);
        if (InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo().packageName.equals("com.facemoji.lite.zte")){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("expand_item", expandItem);
        StartHelper.start(App.getInstance(),intent,null);
    }
}
