/*
 * Acts on a deep-link URI according to its path: /app opens an installed app or its store page,
 * /action starts an intent built from query parameters, and /skin opens the skin detail screen
 * with a decoded item. Every start goes through App.getInstance() with FLAG_ACTIVITY_NEW_TASK;
 * unknown paths do nothing.
 */
package com.baidu.simeji.skins.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.simeji.App;
import com.baidu.simeji.skins.SkinDetailActivity;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class SchemeJump {

    public static void handleUri(Uri uri) {
        Intent intent = new Intent();
        switch (uri.getPath()) {
            case "/app":
                String pkgName = uri.getQueryParameter("pkgName");
                String nofoundRedirect = uri.getQueryParameter("nofound");
                String referrer = uri.getQueryParameter("referrer");
                pkgName = resolvePackage(pkgName);
                
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setPackage(pkgName);
                // Launches the app only when an activity resolves for the package; otherwise it
                // falls through to the store handling.
                if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
                    Intent launchIntent = App.getInstance().getPackageManager().getLaunchIntentForPackage(pkgName);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(launchIntent);
                    break;
                }

                // An empty nofound or the value gp means open the store page; any other value
                // stops here.
                if (!TextUtils.isEmpty(nofoundRedirect) && !nofoundRedirect.equals("gp")) {
                    break;
                }

                // A missing referrer becomes an empty value, so the query always carries both
                // keys.
                String joined = "id=" + pkgName + "&referrer=" + (referrer == null ? "" : referrer);
                Uri marketUri = Uri.parse("market://details?" + joined);
                Intent market = new Intent(Intent.ACTION_VIEW, marketUri);
                market.setPackage("com.android.vending");
                market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Prefers the Play Store app for the market scheme; without it, the same query
                // goes to the web store page in any app that can view it, and if none can, nothing
                // starts.
                if (market.resolveActivity(App.getInstance().getPackageManager()) != null) {
                    App.getInstance().startActivity(market);
                } else {
                    market.setData(Uri.parse("https://play.google.com/store/apps/details?" + joined));
                    market.setPackage(null);
                    if (market.resolveActivity(App.getInstance().getPackageManager()) != null) {
                        App.getInstance().startActivity(market);
                    }
                }
                break;
            case "/action":
                String action = uri.getQueryParameter("action");
                String params = uri.getQueryParameter("params");
                pkgName = uri.getQueryParameter("pkgName");
                pkgName = resolvePackage(pkgName);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(action);
                // params is a JSON array of objects with key, value and type; each entry's bundle
                // is merged into the extras, so a later duplicate key overwrites an earlier one.
                if (!TextUtils.isEmpty(params)) {
                    List<IntentParam> list = (new Gson())
                            .fromJson(params, new TypeToken<List<IntentParam>>() {
                            }.getType());
                    Bundle bundle = new Bundle();
                    for (IntentParam param : list) {
                        bundle.putAll(param.convertByType());
                    }
                    intent.putExtras(bundle);
                }

                // Without a package the intent stays implicit and may resolve to any app that
                // handles the action.
                if (!TextUtils.isEmpty(pkgName)) {
                    intent.setPackage(pkgName);
                }

                // Nothing starts when no activity resolves, so an unknown action is ignored.
                if (intent.resolveActivity(App.getInstance().getPackageManager()) != null) {
                    App.getInstance().startActivity(intent);
                }
                break;
            case "/skin":
                String item = uri.getQueryParameter("item");
                if (TextUtils.isEmpty(item)) {
                    break;
                }
                // The item is Base64-encoded JSON; new String decodes the bytes with the platform
                // default charset.
                item = new String(Base64.decode(item, Base64.DEFAULT));

                Gson gson = new Gson();
                SkinItem skinItem = gson.fromJson(item, SkinItem.class);
                if (skinItem == null) {
                    break;
                }
                // The source is overwritten with banner before the item is re-serialised into the
                // skin_bean extra.
                skinItem.source = "banner";
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(App.getInstance(), SkinDetailActivity.class);
                intent.putExtra("skin_bean", gson.toJson(skinItem));
                App.getInstance().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the literal name com.zalbetia to this app's runtime package name; any other value, null
     * included, passes through unchanged.
     */
    private static String resolvePackage(String pkg) {
        if (TextUtils.equals(pkg, "com.zalbetia")) {
            return App.getInstance().getPackageName();
        } else {
            return pkg;
        }
    }

    /**
     * Gson fills these fields by reflection through the private no-arg constructor.
     */
    @Keep
    static class IntentParam {
        String key;
        String value;
        String type;

        private IntentParam() {
        }

        /**
         * Example: key n, value 3, type int yields putInt(n, 3). An unknown type gives an empty
         * bundle, and a numeric value that doesn't parse throws NumberFormatException out of
         * handleUri.
         */
        private Bundle convertByType() {
            Bundle bundle = new Bundle();
            switch (type) {
                case "boolean":
                    bundle.putBoolean(key, Boolean.parseBoolean(value));
                    return bundle;
                case "string":
                    bundle.putString(key, value);
                    return bundle;
                case "int":
                    bundle.putInt(key, Integer.parseInt(value));
                    return bundle;
                case "long":
                    bundle.putLong(key, Long.parseLong(value));
                    return bundle;
                case "float":
                    bundle.putFloat(key, Float.parseFloat(value));
                    return bundle;
                default:
                    return bundle;
            }
        }
    }
}
