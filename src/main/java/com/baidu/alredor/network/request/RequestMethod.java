package com.baidu.alredor.network.request;

/**
 * How a request sends its params: GET, the default, in the query string; FORM as a urlencoded
 * POST body; MULTIPART as a multipart POST.
 */
public final class RequestMethod {

    public static final int GET = 0;
    public static final int FORM = 1;
    public static final int MULTIPART = 2;

    private RequestMethod() {
    }
}
