/*
 * Base for suggestion providers that query a server. createFetcher builds the request URL from the
 * subclass's base URL and the query. dispatchData filters the results before SugProvider hands
 * them to observers. During dispatch, itemListener hears about installed items, and entries
 * flagged limited are capped at InputConnectionHelper.getLimitedMax().
 */
package com.baidu.simeji.suggest.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.data.impl.fetchers.ServerJsonConverter;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.suggest.data.SugListConverter;
import com.baidu.simeji.suggest.data.UrlDataFetcher;
import com.zalbetia.plutus.business.BusinessGlobals;
import com.zalbetia.plutus.business.data.sug.InputConnectionHelper;
import com.zalbetia.plutus.business.data.sug.model.SugItem;
import com.zalbetia.plutus.util.AppConfig;
import com.zalbetia.plutus.util.UrlParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class NetworkSugProvider extends SugProvider {

    public interface ItemInstallListener {
        void onItemInstalled(SugItem item);
    }

    /**
     * Optional; while it is null, installed items are still dispatched, just without notification.
     */
    protected ItemInstallListener itemListener;

    public final void setItemListener(ItemInstallListener listener) {
        itemListener = listener;
    }

    protected abstract String getBaseUrl();

    @Override
    protected final DataFetcher<List<SugItem>> createFetcher(String key) {
        StringBuilder builder = new StringBuilder(
                getBaseUrl()
        );
        UrlParams.append(builder);
        builder.append("&tag=googleplay").append("&prefix=").append(key).append("&gl=")
                .append(Locale.getDefault().getCountry());

        if (!TextUtils.isEmpty(uiType)) {
            builder.append("&ui_type=").append(uiType);
        }

        String sugUrl = builder.toString();
        "sug URL : ".concat(sugUrl);
        AppConfig.sync();
        // Decorated fetchers: fetch on the outer SugListConverter yields the List<SugItem> that
        // SugProvider.refresh posts.
        return new SugListConverter(new ServerJsonConverter(new UrlDataFetcher(sugUrl)));
    }

    @Override
    public void dispatchData(final List<SugItem> list) {
        List<SugItem> finalList = new ArrayList<>();
        Context context = BusinessGlobals.application;
        // Without an application context nothing is dispatched, so observers get no update at all,
        // not even an empty list.
        if (context == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        if (list != null && list.size() > 0) {
            int size = list.size();
            int max = InputConnectionHelper.getLimitedMax();
            int count = 0;
            for (int i = 0; i < size; i++) {
                SugItem data = list.get(i);
                if (data != null) {
                    // Limited items past the cap are dropped, while unlimited ones always pass.
                    // With max 2 and items L,U,L,L the result is L,U,L.
                    if (data.limited && count >= max) {
                        continue;
                    }

                    // 已安装的应用通知监听者
                    String packageName = data.packageName;
                    if (!TextUtils.isEmpty(packageName)) {
                        try {
                            // getPackageInfo throws NameNotFoundException for packages that are
                            // not installed, so only installed ones reach the listener; the item
                            // is kept either way.
                            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                            if (info != null && itemListener != null) {
                                itemListener.onItemInstalled(data);
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                    }
                    finalList.add(data);

                    if (data.limited) {
                        count += 1;
                    }
                }
            }
        }
        String preTrackingSwitch = AlredorMultiProcessPreference.getStringPreference(
                BusinessGlobals.application,
                "key_cfg_pre_tracking_when_data_return_switch", "on");
        if ("on".equals(preTrackingSwitch)) {
            // Receives the original list, including dropped items, and receives null when the
            // response was null.
            InputConnectionHelper.trackItems(list);
        }
        super.dispatchData(finalList);
    }
}
