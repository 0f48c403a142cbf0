package com.baidu.alredor.common.redpoint;

import com.baidu.simeji.annotations.NoProguard;

import java.util.ArrayList;
import java.util.List;

/**
 * The red point message of the push service, read with Gson: one entry per red point.
 */
@NoProguard
public class RedPointBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data == null ? new ArrayList<DataBean>() : data;
    }

    @NoProguard
    public static class DataBean {
        /** The red point, e.g. a candidate button. */
        private String key;
        private String value;
        /** Url of the style zip. */
        private String style;
        /** Time range "start-end" in which the red point shows. */
        private String time;
        /** Folder the style is unpacked to. */
        private String container;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getStyle() {
            return style;
        }

        public String getTime() {
            return time;
        }

        public String getContainer() {
            return container;
        }
    }
}
