package com.baidu.simeji.keyboard.combiner;

import com.android.inputmethod.keyboard.KeyboardId;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.keyboard.combiner.HindiCombiner;
import com.baidu.alredor.keyboard.combiner.TamilCombiner;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

/**
 * The combiner of the current subtype's script, for the keyboards whose letters combine.
 */
public final class CombinerFactory {
    private CombinerFactory() {
    }

    /**
     * Null for the modes that type no words (numbers, phones, dates).
     */
    public static TextCombiner create(int mode) {
        if (!KeyboardId.isAlphabetKeyboard(mode)) {
            return null;
        }
        final Subtype subtype = SubtypeManager.getCurrentSubtype();
        if (subtype != null && subtype.name != null && subtype.name.startsWith("ta")) {
            return new TextCombiner(new TamilCombiner());
        }
        return new TextCombiner(new HindiCombiner());
    }
}
