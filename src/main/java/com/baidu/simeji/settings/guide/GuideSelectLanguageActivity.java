/*
 * Lets the user pick keyboard languages from a RecyclerView backed by LanguageFilterAdapter,
 * scoped by the "area" intent extra. Apply disables the adapter's restored subtypes, then enables
 * each selection, marks it downloaded and refreshes its dictionary. It then saves the subtype set,
 * records the chosen ids as a statistic, and moves on to GuideSelectSkinActivity.
 */
package com.baidu.simeji.settings.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;

import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.settings.guide.adapter.LanguageFilterAdapter;
import com.zalbetia.R;

public class GuideSelectLanguageActivity extends BaseActivity implements View.OnClickListener {
    private Button applyButton;
    private LanguageFilterAdapter adapter;
    private RecyclerView languageList;
    private String area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideHelper.getInstance();
        setContentView(R.layout.activity_guide_select_language);
        // getStringExtra returns null when the extra is absent, and that null is passed straight
        // to the adapter.
        area = getIntent().getStringExtra("area");
        adapter = new LanguageFilterAdapter(this, area);
        languageList = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        languageList.setLayoutManager(llm);
        SimpleItemAnimator aniam = (SimpleItemAnimator) languageList.getItemAnimator();
        // Stops the default cross-fade RecyclerView plays when a row is rebound in place.
        aniam.setSupportsChangeAnimations(false);
        languageList.setAdapter(adapter);
        applyButton = (Button) findViewById(R.id.apply);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on stop keeps this screen out of the back stack once anything covers it.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                // With nothing selected, the statistic records "none" and the subtype
                // configuration is left as it was.
                if (adapter.selectedItems.size() == 0) {
                    adapter.idBuilder.append("none");
                } else {
                    // Restored items are disabled first, so a language that is both restored and
                    // selected ends up enabled by the next loop.
                    for (LanguageFilterAdapter.LanguageItem item : adapter.restoredItems) {
                        SubtypeManager.disableSubtype(item.language);
                    }
                    for (LanguageFilterAdapter.LanguageItem item : adapter.selectedItems) {
                        // Builds a comma-separated id list; selecting "en" then "fr" gives
                        // "en,fr," before the final comma is removed.
                        adapter.idBuilder.append(item.language.name);
                        adapter.idBuilder.append(',');
                        SubtypeManager.enableSubtype(item.language);
                        SubtypeManager.markDownloaded(item.language.name);
                        // Each selected language's dictionary is updated against the base language
                        // derived from its name.
                        DictionaryUtils.updateDictionary(item.language.name,
                                DictionaryUtils.getBaseLanguage(item.language.name));
                    }
                    // Persists the enabled set once, after every enable call.
                    SubtypeManager.saveEnabledSubtypes();
                    // drop the trailing separator
                    adapter.idBuilder.deleteCharAt(adapter.idBuilder.length() - 1);
                }
                // The recorded value is whatever idBuilder holds, either "none" or the joined
                // names.
                StatisticUtil.recordValue(200324, adapter.idBuilder.toString());
                startActivity(new Intent(GuideSelectLanguageActivity.this, GuideSelectSkinActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
}
