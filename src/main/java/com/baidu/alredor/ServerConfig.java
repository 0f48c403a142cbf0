/*
 * Builds every server endpoint string once, when ApiUrls is first loaded, choosing hosts from the
 * number ServerEnvironment reports. Separate switches pick four host bases first. Each endpoint is
 * then one of those bases plus a fixed path, sometimes with fixed query parameters, device values
 * or format placeholders. A few endpoints depend instead on whether the environment is a test one.
 * Two helper methods supply other hosts: one is used during initialization, and the other is
 * evaluated on every call. Because the fields are static final, a later change to the environment,
 * preferences or screen values does not reach them.
 */
package com.baidu.alredor;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;

public final class ServerConfig {
    /**
     * The static initializer runs on first access to any member. That is the moment the
     * environment number, the custom-domain preference, the SDK level and the screen size are
     * read.
     */
    public static final class ApiUrls {

        public static final String apiHost;
        /**
         * This is the only base with a case 3 branch, and only customSdlUrl and themeSdlUrl are
         * built from it.
         */
        public static final String debugApiHost;

        public static final String apiBaseUrl;
        /**
         * This base differs from apiBaseUrl only for environment 0 and unlisted values, where it
         * uses a separate world host. translateUrl and voiceListUrl are built from it.
         */
        public static final String globalApiBaseUrl;


        public static final String ipUrl;

        public static final String skinSourceUrl;
        public static final String skinByPkgUrl;
        public static final String listByNewRankingUrl;
        public static final String listByCategoryUrl;
        public static final String listByCategoryUrlAlt;
        public static final String sectionListUrl;
        public static final String bannerListUrl;
        public static final String categoryListUrl;
        public static final String hotRankUrl;
        public static final String reportDownloadUrl;

        public static final String stickerListUrl;
        public static final String keyboardStickerUrl;
        public static final String stickerByPkgUrl;
        public static final String faceTagsUrl;
        public static final String searchGifUrl;
        public static final String trendingGifUrl;
        public static final String actUrl;

        public static final String msgUrl;
        public static final String msgFallbackUrl;

        public static final String uuUrl;

        public static final String emojiGameAddUrl;
        public static final String activityPageUrl;

        public static final String hashtagUrl;

        public static final String regionUrl;

        public static final String skinH5ShareUrl;
        public static final String emojiListUrl;
        public static final String emojiZipUrl;

        public static final String languageListUrl;
        public static final String voiceListUrl;
        public static final String translateUrl;

        public static final String kbResUrl;

        public static final String themeSdlUrl;
        public static final String customSdlUrl;

        public static final String voteListUrl;
        public static final String sectBindUrl;

        // 贡献商店
        public static final String addUserSkinUrl;
        public static final String contributeSkinUrl;
        public static final String userSkinListUrl;
        public static final String commentListUrl;
        public static final String reportSkinUrl;
        public static final String commentSkinUrl;
        public static final String deleteUserSkinUrl;
        public static final String skinAreaUrl;
        public static final String recommendSkinListUrl;
        public static final String topSkinListUrl;
        public static final String countSkinDownloadsUrl;
        public static final String advUrl;
        public static final String statUrl;


        public static final String eggListUrl;

        public static final String popupUrl;

        public static final String clearDataUrl;

        public static final String webSugRecommendUrl;

        public static final String googleSugUrl;

        static {
            // Environment 0 and any unlisted number share the default branch. The compiler needs
            // that default to see each static final field definitely assigned. For example, value
            // 3 has no case here, so apiHost and apiBaseUrl get the production host while
            // debugApiHost takes its custom branch.
            switch (ServerEnvironment.getEnvironment()) {
                case 0:
                default:
                    apiHost = "https://service.example/";
                    break;
                case 1:
                    apiHost = "http://staging.example/";
                    break;
                case 2:
                    apiHost = "http://preview-one.example/";
                    break;
            }

            switch (ServerEnvironment.getEnvironment()) {
                case 0:
                default:
                    apiBaseUrl = "https://service.example/";
                    break;
                case 1:
                    apiBaseUrl = "http://staging.example/";
                    break;
                case 2:
                    apiBaseUrl = "http://preview-one.example/";
                    break;
            }

            switch (ServerEnvironment.getEnvironment()) {
                case 0:
                default:
                    globalApiBaseUrl = "https://world-service.example/";
                    break;
                case 1:
                    globalApiBaseUrl = "http://staging.example/";
                    break;
                case 2:
                    globalApiBaseUrl = "http://preview-one.example/";
                    break;
            }

            switch (ServerEnvironment.getEnvironment()) {
                case 0:
                default:
                    debugApiHost = "http://service.example/";
                    break;
                case 1:
                    debugApiHost = "http://staging.example/";
                    break;
                case 2:
                    debugApiHost = "http://preview-two.example/";
                    break;
                case 3:
                    // The preference is read through AppContextHolder's context during class
                    // initialization, and an empty or missing value falls back to the staging
                    // host. The value is concatenated as is, so it must end with a slash for the
                    // "sdl?" paths to join correctly.
                    String customDomain = AlredorMultiProcessPreference.getStringPreference(
                            AppContextHolder.getContext(), "debug_custom_domain", null);
                    debugApiHost = TextUtils.isEmpty(customDomain)
                            ? "http://staging.example/" : customDomain;
                    break;
            }

            // getBaseUrl tests only for environment 1, so environments 2 and 3 get the light-stats
            // host here and not a preview host.
            uuUrl = getBaseUrl() + "cgi-bin-py/dukeyboard_new.cgi?ty=uu&enc=4&bt=1&ver=449";
            actUrl = getBaseUrl() + "cgi-bin-py/dukeyboard_new.cgi?ty=act&enc=4&bt=1&ver=449";

            // From here on most endpoints are apiBaseUrl plus a path. For example, in environment
            // 2 hotRankUrl becomes the preview-one host followed by
            // "alredor-skins/androidI18n/getHotRank". The bases must be assigned above these
            // lines, since the compiler rejects reading a blank final before it is set.
            hotRankUrl = apiBaseUrl + "alredor-skins/androidI18n/getHotRank";
            sectionListUrl = apiBaseUrl + "alredor-skins/androidI18n/getSectionList";
            bannerListUrl = apiBaseUrl + "smallapp/banner/androidI18n/getBannerList";
            skinByPkgUrl = apiBaseUrl + "alredor-skins/androidI18n/getSkinByPkg";
            categoryListUrl = apiBaseUrl + "alredor-skins/androidI18n/getCategoryList";
            listByCategoryUrl = apiBaseUrl + "alredor-skins/androidI18n/getListByCategory";
            listByCategoryUrlAlt = apiBaseUrl + "alredor-skins/androidI18n/getListByCategory";
            reportDownloadUrl = apiBaseUrl + "alredor-skins/androidI18n/reportDownload";

            listByNewRankingUrl = apiBaseUrl + "alredor-skins/androidI18n/getListByNewRanking";

            stickerListUrl = apiBaseUrl + "smallapp/sticker/androidI18n/getStickerList";
            keyboardStickerUrl = apiBaseUrl + "smallapp/sticker/androidI18n/getKeyboardSticker";
            stickerByPkgUrl = apiBaseUrl + "smallapp/sticker/androidI18n/getStickerByPkg";
            // The SDK level and DisplayUtils width and height are copied into the string at class
            // load, and later changes to them are not reflected.
            faceTagsUrl = apiBaseUrl + "smallapp/face/androidI18n/getTags?lang=en"
                    + "&device=android"
                    + "&app_version=449"
                    + "&system_version=" + Build.VERSION.SDK_INT
                    + "&w=" + DisplayUtils.screenWidth
                    + "&h=" + DisplayUtils.screenHeight;
            // The URL ends with "&q=", so callers finish it by appending the search text.
            searchGifUrl = apiBaseUrl + "smallapp/face/androidI18n/searchGif?device=android"
                    + "&limit=24"
                    + "&app_version=449"
                    + "&system_version=" + Build.VERSION.SDK_INT
                    + "&w=" + DisplayUtils.screenWidth
                    + "&h=" + DisplayUtils.screenHeight
                    + "&q=";
            trendingGifUrl = apiBaseUrl + "smallapp/face/androidI18n/trendingGif?lang=en" +
                    "&device=android" +
                    "&limit=24" +
                    "&app_version=449" +
                    "&system_version=" + Build.VERSION.SDK_INT +
                    "&w=" + DisplayUtils.screenWidth +
                    "&h=" + DisplayUtils.screenHeight;
            // The message endpoints are chosen by isTestEnvironment and not by the environment
            // number, so their host does not follow the switches above.
            if (ServerEnvironment.isTestEnvironment()) {
                msgUrl = "http://203.0.113.10/msgdc/getmsg";
            } else {
                msgUrl = "http://messages.example/getmsg";
            }
            if (ServerEnvironment.isTestEnvironment()) {
                msgFallbackUrl = "http://staging-messages.example/getmsg";
            } else {
                msgFallbackUrl = "https://light-messages.example/getmsg";
            }

            skinSourceUrl = apiBaseUrl + "alredor-skins/androidI18n/getSkinSourceNew";

            // The URL ends with "?", so callers append query parameters directly. activityPageUrl,
            // voteListUrl, popupUrl and webSugRecommendUrl end the same way.
            emojiListUrl = apiBaseUrl + "smallapp/emoji/androidI18n/getEmojiList?";

            // This is a String.format template that needs seven arguments in order: four strings,
            // then two integers for the versions, then the system language string. A non-integer
            // passed for a %d throws IllegalFormatConversionException.
            emojiGameAddUrl = apiBaseUrl + "ranking/emojiGame/addEmoji"
                    + "?guid=%s&tag=%s&title=%s&emoji=%s"
                    + "&app_version=%d"
                    + "&system_version=%d"
                    + "&device=android&sys_lang=%s";

            activityPageUrl = apiBaseUrl + "page/h5/activity/facemoji/page/index.html?";

            // This template takes the query as a string, the limit as an integer and the language
            // as a string, in that order.
            hashtagUrl = apiBaseUrl + "smallapp/face/androidI18n/getHashtag"
                    + "?q=%s"
                    + "&limit=%d"
                    + "&lang=%s"
                    + "&device=android"
                    + "&app_version=449";

            regionUrl = apiBaseUrl + "smallapp/ip/androidI18n/getRegion";

            emojiZipUrl = apiBaseUrl + "smallapp/emoji/androidI18n/getEmojiZipNew";
            ipUrl = apiBaseUrl + "smallapp/ip/android/getip";

            skinH5ShareUrl = apiBaseUrl + "alredor-skins/androidI18n/getSkinH5Share";

            kbResUrl = apiBaseUrl + "smallapp/hahamoji/androidI18n/getKbRes"
                    + "?app_version=449"
                    + "&system_version=" + Build.VERSION.SDK_INT
                    + "&device=android";
            translateUrl = globalApiBaseUrl + "smallapp/api/translate";
            languageListUrl = apiBaseUrl + "smallapp/api/getLanguageList";

            voteListUrl = apiBaseUrl + "ranking/emojiGame/getVoteList?";
            // Here the host comes from an environment-1 test and not from apiBaseUrl. In
            // environment 2, for example, this URL uses the production host while apiBaseUrl
            // points at the preview-one host.
            sectBindUrl = (ServerEnvironment.getEnvironment() == 1 ? "http://203.0.113.10/"
                    : "https://service.example/") + "smallapp/account/sectBind";

            // 贡献商店API
            addUserSkinUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/addUserSkin";
            contributeSkinUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/contributeSkin";
            userSkinListUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/getUserSkinList";
            commentListUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/getCommentList";
            reportSkinUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/reportSkin";
            commentSkinUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/commentSkin";
            deleteUserSkinUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/deleteUserSkin";
            skinAreaUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/getSkinArea";
            recommendSkinListUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/getRecommendSkinList";
            topSkinListUrl = apiBaseUrl + "alredor-skins/androidI18n/ugc/getTopSkinList";
            countSkinDownloadsUrl =
                    apiBaseUrl + "alredor-skins/androidI18n/ugc/countSkinDownloads";

            eggListUrl = apiBaseUrl + "smallapp/egg/androidI18n/getEggList";
            popupUrl = apiBaseUrl + "smallapp/popup/androidI18n/getPopup?";

            webSugRecommendUrl =
                    apiBaseUrl + "suggestion/search/browser/webSugRecommend?";
            googleSugUrl = apiBaseUrl + "report/c/alredor/android/googleSug";

            // advUrl and statUrl pick their host by the same test-environment check as the message
            // URLs.
            if (ServerEnvironment.isTestEnvironment()) {
                advUrl = "http://preview.partner-ime.example/input/adv";
            } else {
                advUrl = "https://partner-ime.example/input/adv";
            }
            if (ServerEnvironment.isTestEnvironment()) {
                statUrl = "http://preview.partner-ime.example/input/stat";
            } else {
                statUrl = "https://partner-ime.example/input/stat";
            }
            voiceListUrl = globalApiBaseUrl + "facemoji-appui/voice/list";
            clearDataUrl = apiBaseUrl + "facemoji-appui/common/cleardata";


            // Both URLs end with "id=" for the caller to append an id. Since these are the only
            // fields built from debugApiHost, the environment 3 custom domain changes just these
            // two.
            customSdlUrl = debugApiHost + "sdl?type=custom&id=";
            themeSdlUrl = debugApiHost + "sdl?type=theme&id=";
        }

        /**
         * During initialization this is used only for uuUrl and actUrl.
         */
        private static String getBaseUrl() {
            if (ServerEnvironment.getEnvironment() == 1) {
                return "http://staging.example/";
            } else {
                return "https://light-stats.example/";
            }
        }

        /**
         * Unlike the fields, this is worked out on every call, so a changed region property or
         * domain preference is seen at once. The "RU" check comes first, so it wins even in
         * environment 1. A missing property reads as "", which takes the environment branch.
         */
        public static String getStatisUrl() {
            if ("RU".equals(RegionUtil.getSystemProperty("ro.miui.region", ""))) {
                return AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getContext(),
                        "russia_new_domain", "https://mirror-stats.example/");
            }
            if (ServerEnvironment.getEnvironment() == 1) {
                return "http://staging.example/";
            } else {
                return "https://stats.example/";
            }
        }

    }
}
