package com.baidu.simeji.dictionary.bean;

import java.util.List;

/**
 * The dictionary list from the server (and the bundled dictsData file): for each language the
 * url and md5 of its system dictionary and of its emoji dictionary.
 */
public final class DictionaryBean {
    private int errno;
    private DataEntity data;

    public int getErrno() {
        return errno;
    }

    public DataEntity getData() {
        return data;
    }

    public static final class DataEntity {
        private String md5;
        private List<ListEntity> list;

        public String getMd5() {
            return md5;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static final class ListEntity {
            private String language;
            private SysEntity sys;
            private EmojiEntity emoji;

            /**
             * An entry with no dictionary, for a language the list lacks.
             */
            public static ListEntity getDefaultListEntity() {
                ListEntity entity = new ListEntity();
                entity.language = "";
                return entity;
            }

            public String getLanguage() {
                return language;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public SysEntity getSys() {
                return sys;
            }

            public EmojiEntity getEmoji() {
                return emoji;
            }

            public static final class SysEntity {
                private String url;
                private String md5;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getMd5() {
                    return md5;
                }
            }

            public static final class EmojiEntity {
                private String url;
                private String md5;

                public String getUrl() {
                    return url;
                }

                public String getMd5() {
                    return md5;
                }
            }
        }
    }
}
