/*
 * Shows a dismissable tips bar that sends the user to a FAQ entry and records usage statistics.
 * The subclass's getItem() fixes the item type during construction. Types 1 and 4 choose the emoji
 * or font wording, the statistic ids and the preference key written on detach. Text and click
 * listeners are wired only in onAttachedToWindow, after the inflated child views are looked up.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.settings.FaqActivity;
import com.zalbetia.R;

/**
 * Tips bar that links to a FAQ item; subclasses supply the item type
 * (1 for emoji, 4 for font).
 */
public abstract class FaqTipsView extends LinearLayout implements View.OnClickListener {
    private TextView tipsText;
    private int type;

    public FaqTipsView(Context context) {
        super(context, null, 0);
        this.type = -1;
        LayoutInflater.from(context).inflate(R.layout.include_faq_tips, this, true);
        // getItem() runs inside this constructor before any subclass field initializer, so it must
        // not read subclass state that such an initializer sets.
        this.type = getItem();
        switch (type) {
            case 1:
                StatisticUtil.recordId(200150);
                break;
            case 4:
                StatisticUtil.recordId(200153);
            case 2:
                break;
        }
    }

    private void setContentText(String txt) {
        // tipsText stays null until onAttachedToWindow looks it up, so text set before attaching
        // is dropped; the attach step applies the text again from type.
        if (tipsText != null)
            tipsText.setText(txt);
    }

    public void setItem(int newType) {
        // Zero and negative types, including the initial -1, leave both the type and the shown
        // text unchanged.
        if (newType <= 0)
            return;
        this.type = newType;
        if (type == 1) {
            setContentText(getResources().getString(R.string.faq_tips_emoji));
            return;
        }
        // Every positive type other than 1 gets the font wording, so type 2 shows the font text as
        // well.
        setContentText(getResources().getString(R.string.faq_tips_font));
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImageView close = (ImageView) findViewById(R.id.iv_faq_tips_close);
        tipsText = (TextView) findViewById(R.id.tv_faq_tips);
        // Applies the type chosen in the constructor now that tipsText exists, so the bar's text
        // matches its item.
        setItem(type);
        View learnMore = findViewById(R.id.rl_learn_more);
        learnMore.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stores a per-type flag when the bar leaves the window; types other than 1 and 4 store
        // nothing.
        switch (this.type) {
            case 1:
                SubCandidateStore.SingletonHolder.getInstance();
                MainProcessPreference.putBoolean(App.getInstance(), "key_keyboard_emoji_faq_tips", true);
                return;
            case 4:
                SubCandidateStore.SingletonHolder.getInstance();
                MainProcessPreference.putBoolean(App.getInstance(), "key_keyboard_font_faq_tips", true);
                return;
            default:
                return;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_faq_tips_close:
                // GONE hides the bar so it takes no layout space, but the view stays in its
                // parent.
                setVisibility(View.GONE);
                if (type == 1) {
                    StatisticUtil.recordId(200152);
                    return;
                } else if (type == 4) {
                    StatisticUtil.recordId(200155);
                    return;
                } else {
                    return;
                }
            case R.id.rl_learn_more:
                // Opens the FAQ page at this bar's item before recording the click.
                FaqActivity.openItem(type);
                if (type == 1) {
                    StatisticUtil.recordId(200151);
                    return;
                } else if (type == 4) {
                    StatisticUtil.recordId(200154);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public abstract int getItem();
}
