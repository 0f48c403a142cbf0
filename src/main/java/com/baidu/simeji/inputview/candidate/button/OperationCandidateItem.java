/*
 * A candidate-bar button with the key "candidate_operation" that opens the current operation from
 * OperationUtils. Whether it shows is decided by OperationUtils, and its icon methods return null.
 * execute does not call super, so it does no red-point work.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.OperationStatistic;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.data.OperationInfoBean;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.simeji.util.OperationUtils;

public final class OperationCandidateItem extends AbstractCandidateItem {

    public OperationCandidateItem() {
        this.setKey("candidate_operation");
    }

    @Deprecated
    @Override
    public Drawable getIcon(final Context context) {
        // Always null, and so is getDrawable2; the drawable for this button does not come from
        // these methods.
        return null;
    }

    @Deprecated
    @Override
    public Drawable getDrawable2(final ThemeApi theme, final Context context, final String colorKey) {
        return null;
    }

    @Override
    public boolean shouldShow(final Context context) {
        return OperationUtils.shouldShowIcon();
    }

    @Override
    public void execute(final View view, final Keyboard2 currentKeyboard) {
        // Only sends -16 when mode 0 is inactive and a keyboard is given; a null keyboard always
        // takes the operation path.
        if (!InputViewSwitcher.getInstance().isModeActive(0) && currentKeyboard != null) {
            currentKeyboard.onCodeInput(-16, -1, -1, false);
            currentKeyboard.onKeyReleased(-16, false);
        } else {
            // The click is counted even when there is no current operation.
            OperationUtils.increaseIconClickTimes();
            final OperationInfoBean currentOperation = OperationUtils.getCurrentOperation();
            // Statistics are recorded only for an existing operation, but openOperation below is
            // called in either case, possibly with null.
            if (currentOperation != null) {
                OperationStatistic.recordOperation(currentOperation.getId());
                StatisticUtil.recordId(100772);
                StatisticUtil.recordValue(200798, OperationUtils.getOperationKey(currentOperation));
            }
            OperationUtils.openOperation(App.getInstance(), currentOperation);
        }
    }
}
