package com.baidu.simeji.common.interceptor;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.baidu.simeji.sticker.StickerUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Asks for answers in the language the app runs in. Sticker and skin pictures (hosts 9527 and 9528,
 * see StickerUriHelper) are files of this device: they are answered here and never sent on.
 */
public final class ContextAwareInterceptor implements Interceptor {

    private final Context context;

    public ContextAwareInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.url().host().equals("9527") || request.url().host().equals("9528")) {
            return answerOnDevice(request);
        }
        if (context == null || request.header("Accept-Language") != null) {
            return chain.proceed(request);
        }
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if (locale.getCountry().length() > 0) {
            language += "-" + locale.getCountry();
        }
        return chain.proceed(request.newBuilder().header("Accept-Language", language).build());
    }

    /**
     * The zip entry or package asset as StickerUtils copies it out, else the package's resource
     * (kind = resource type, e.g. drawable/sticker_tab), else the package's asset at that path
     * (e.g. dynamic_emoji/sticker6_send.png); 404 when there is none.
     */
    private Response answerOnDevice(Request request) {
        Response.Builder builder = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1);
        String path = StickerUtils.getFilePathFromUrl(request.url().toString());
        try {
            InputStream in;
            if (path.length() > 0) {
                in = new FileInputStream(path);
            } else {
                List<String> segments = request.url().pathSegments();
                Resources resources = context.createPackageContext(segments.get(0), 0).getResources();
                int id = resources.getIdentifier(segments.get(segments.size() - 1), segments.get(1), segments.get(0));
                in = id != 0 ? resources.openRawResource(id) : resources.getAssets().open(TextUtils.join("/", segments.subList(1, segments.size())));
            }
            BufferedSource source = Okio.buffer(Okio.source(in));
            byte[] bytes = source.readByteArray();
            source.close();
            String type = URLConnection.guessContentTypeFromName(path);
            return builder.code(200).message("OK")
                    .body(ResponseBody.create(type == null ? null : MediaType.parse(type), bytes)).build();
        } catch (Exception e) {
            return builder.code(404).message("Not Found").body(ResponseBody.create(null, new byte[0])).build();
        }
    }
}
