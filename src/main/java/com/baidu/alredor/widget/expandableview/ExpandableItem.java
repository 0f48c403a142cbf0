/*
 * Models the rows of a two-level FAQ list: a title item carries a heading and optional icon loaded
 * from resources, and a content item carries a question plus either an answer string or an answer
 * style. Both item kinds are inner classes, so each needs an enclosing ExpandableItem instance
 * whose resources it reads, and the adapter tells them apart by the isTitle flag.
 */
package com.baidu.alredor.widget.expandableview;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.baidu.simeji.App;

public class ExpandableItem {

    /**
     * Resolved when each item is constructed, so the application instance must already exist by
     * then.
     */
    private Resources resources = App.getInstance().getResources();

    /**
     * Package-private flag set by every subclass constructor; the adapter branches on it instead
     * of checking the class.
     */
    boolean isTitle;

    public class TitleExpandableItem extends ExpandableItem {
        public String title;
        public Drawable icon;

        public TitleExpandableItem(int res, int textRes) {
            this.icon = ExpandableItem.this.resources.getDrawable(res);
            this.title = ExpandableItem.this.resources.getString(textRes);
            this.isTitle = true;

        }

        public TitleExpandableItem(int res, String title) {
            this.icon = ExpandableItem.this.resources.getDrawable(res);
            this.title = title;
            this.isTitle = true;

        }

        /**
         * The icon stays null with this constructor, so the title row shows no image.
         */
        public TitleExpandableItem(int textRes) {
            this.title = ExpandableItem.this.resources.getString(textRes);
            this.isTitle = true;

        }
    }


    /**
     * The ordinals double as the adapter's child view types, so the order matters: NULL is 0,
     * STYLE_1 is 1, STYLE_2 is 2 and STYLE_COMM is 3, matching a child type count of 4.
     */
    public enum AnswerStyle {
        NULL, STYLE_1, STYLE_2, STYLE_COMM
    }

    public class ContentExpandableItem extends ExpandableItem {
        String titleQuestion;
        String answer;
        AnswerStyle childType;

        public boolean isCommStyle() {
            return childType == AnswerStyle.STYLE_COMM;
        }

        public ContentExpandableItem(String question, int answerRes) {
            this.titleQuestion = question;
            this.answer = ExpandableItem.this.resources.getString(answerRes);
            this.childType = AnswerStyle.STYLE_COMM;
            this.isTitle = false;
        }

        /**
         * The answer stays null here, because styled children use a fixed layout rather than bound
         * answer text.
         */
        public ContentExpandableItem(String question, AnswerStyle style) {
            this.titleQuestion = question;
            this.childType = style;
            this.isTitle = false;
        }

    }
}
