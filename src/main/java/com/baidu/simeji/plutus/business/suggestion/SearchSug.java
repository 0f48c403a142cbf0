/*
 * One web-search suggestion: its word, an optional prefix and the text it shows. When a prefix is
 * present, the word is treated as HTML, and bindView records its rendered text. getDisplayWord and
 * click reporting then use that text.
 */
package com.baidu.simeji.plutus.business.suggestion;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.alredor.common.statistic.StatisticUtil;

public final class SearchSug extends BaseSearchSug {

    public String word;

    public String prefix;

    /**
     * Set only by bindView, and only for prefixed words.
     */
    private String displayText;

    @Override
    public final String toString() {
        return "SearchSug{" +
                "id='" + id + '\'' +
                ", word='" + word + '\'' +
                ", prefix='" + prefix + '\'' +
                '}';
    }

    public final void bindView(TextView textView) {
        if (textView != null && !TextUtils.isEmpty(word)) {
            if (TextUtils.isEmpty(prefix)) {
                textView.setText(word);
            } else {
                // Prefixed words carry markup; the TextView's resulting plain text is kept for
                // reporting.
                textView.setText(Html.fromHtml(word));
                displayText = textView.getText().toString();
            }
        }
    }

    public final String getDisplayWord() {
        // Falls back to the raw word until bindView has run on a prefixed suggestion.
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(displayText))
            return word;
        else
            return displayText;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality rests on the word alone; id and prefix are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SearchSug searchSug = (SearchSug) o;

        if (word != null) {
            return word.equals(searchSug.word);
        } else {
            return searchSug.word == null;
        }
    }

    public final void reportClick(int clickType) {
        // Types 1 and 2 record a fixed id for plain words and the display word for prefixed ones.
        // Type 3 records the raw word, and other types record nothing.
        switch (clickType) {
            case 1:
                if (TextUtils.isEmpty(prefix)) {
                    StatisticUtil.recordId(100700);
                } else {
                    String displayWord = getDisplayWord();
                    if (!TextUtils.isEmpty(displayWord)) {
                        StatisticUtil.recordValue(200504, displayWord);
                    }
                }
                break;
            case 2:
                if (TextUtils.isEmpty(prefix)) {
                    StatisticUtil.recordId(100703);
                } else {
                    String displayWord = getDisplayWord();
                    if (!TextUtils.isEmpty(displayWord)) {
                        StatisticUtil.recordValue(200505, displayWord);
                    }
                }
                break;
            case 3:
                StatisticUtil.recordValue(200526, word);
                break;
        }
    }

}
