package com.baidu.simeji.settings.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ba;
import android.view.View;
import android.widget.Button;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.settings.guide.adapter.LanguageFilterAdapter;
import com.zalbetia.R;

/**
 * Guide step for choosing keyboard languages; apply always continues to skin selection.
 */
public class GuideSelectLanguageActivity extends BaseActivity implements View.OnClickListener {
    private Button applyButton;
    private LanguageFilterAdapter adapter;
    private RecyclerView languageList;
    private String area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideSteps.onStepCreated();
        setContentView(R.layout.activity_guide_select_language);
        area = getIntent().getStringExtra("area");
        adapter = new LanguageFilterAdapter(this, area);
        languageList = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        languageList.setLayoutManager(llm);
        ba aniam = (ba) languageList.getItemAnimator();
        aniam.h = false;
        languageList.setAdapter(adapter);
        applyButton = (Button) findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        // Finishing on stop keeps this step out of the back stack once the user leaves it.
        super.onStop();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                // With nothing selected, enabled subtypes stay unchanged and the statistic records
                // "none".
                if (adapter.selectedItems.size() == 0) {
                    adapter.statBuilder.append("none");
                } else {
                    for (LanguageFilterAdapter.LanguageItem item : adapter.unselectedItems) {
                        SubtypeManager.removeEnabledSubtype(item.subtype);
                    }
                    for (LanguageFilterAdapter.LanguageItem item : adapter.selectedItems) {
                        // Each locale is followed by a comma, e.g. "en_US,fr,", and the last comma
                        // is later removed. This is only reached with at least one selected item,
                        // so deleting the last char is always a comma.
                        adapter.statBuilder.append(item.subtype.locale);
                        adapter.statBuilder.append(',');
                        SubtypeManager.addEnabledSubtype(item.subtype);
                        SubtypeManager.onLocaleSelected(item.subtype.locale);
                        DictionaryUtils.prepareDictionary(item.subtype.locale,
                                DictionaryUtils.getDictionaryInfo(item.subtype.locale));
                    }
                    // Saved once, after all removals and additions.
                    SubtypeManager.saveEnabledSubtypes();
                    // drop the trailing separator
                    adapter.statBuilder.deleteCharAt(adapter.statBuilder.length() - 1);
                }
                StatisticUtil.recordStringValue(200324, adapter.statBuilder.toString());
                startActivity(new Intent(GuideSelectLanguageActivity.this, GuideSelectSkinActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
}
