package com.baidu.simeji.plutus.business.report;

import com.baidu.simeji.plutus.business.report.core.ReportSender;
import com.baidu.simeji.plutus.business.report.core.SearchSession;

/**
 * The report of a search session, and the sender it goes out by.
 */
public final class SearchReport<S extends SearchSession> {
    public S session;
    public ReportSender sender;

    public static final class Builder<S extends SearchSession> {
        public final SearchReport<S> report = new SearchReport<>();
    }
}
