/*
 * Answers questions about the app's bundled assets and reads asset text. It checks whether a path
 * exists, whether it is listed in its parent and what a directory contains, and it caches every
 * answer in static maps keyed by package name and path. loadEntry resolves a path to an AssetEntry
 * by probing it with openFd and AssetManager.list. When a directory holds a files.index JSON file,
 * FilesIndexParser writes entries for the whole tree described there in one pass. The public
 * queries go through loadEntry, usually on the parent directory first. Cached answers are never
 * removed, so assets are treated as fixed for the life of the process.
 */
package com.baidu.alredor.common.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AssetHelper {

    /**
     * Maps package:path keys to resolved entries. It is written by loadEntry and by
     * FilesIndexParser, whose entries field is pointed at this same map before each parse.
     */
    private static Map<String, AssetEntry> existenceCache = new HashMap<>();
    /**
     * Boolean answers of isAssetListed under the same keys. The first answer for a path is
     * returned from then on.
     */
    private static Map<String, Boolean> entryCache = new HashMap<>();
    /**
     * Boolean answers of existsAsset under the same keys.
     */
    private static Map<String, Boolean> openCache = new HashMap<>();

    // null if the asset opens as a file descriptor; otherwise true unless the failure names the path
    private static Boolean probeAssetFile(AssetManager mgr, String path) {
        AssetFileDescriptor tempFd;
        try {
            tempFd = mgr.openFd(path);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure whose text ends with the path yields false, which loadEntry treats as a
            // directory to index or list. Any other failure yields true, and the path is taken as
            // a file without listing it.
            return !e.toString().endsWith(path);
        }
        // The descriptor is only opened to test openability, so it is closed at once. A close
        // failure is logged and the result stays null.
        if (tempFd != null) {
            try {
                tempFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The package prefix keeps keys from different contexts apart, e.g. package a.b and path
     * img/x.png give a.b:img/x.png. The path is used as given, so img/x.png and img//x.png are
     * separate keys.
     */
    private static String buildCacheKey(Context context, String assetPath) {
        return context.getPackageName() + ":" + assetPath;
    }

    /**
     * A null path means the asset root and is cached under the empty path. The result is null only
     * when listing a directory throws, and that failure is not cached, so the next call probes
     * again.
     */
    private static AssetEntry loadEntry(Context context, String assetPath) {
        if (assetPath == null) {
            assetPath = "";
        }
        String cacheKey = buildCacheKey(context, assetPath);
        AssetEntry entry = existenceCache.get(cacheKey);
        if (entry == null) {
            try {
                entry = new AssetEntry();
                AssetManager mgr = context.getAssets();
                Boolean isFile = probeAssetFile(mgr, assetPath);

                if (isFile != null) {
                    if (isFile) {
                        entry.isFile = true;
                        entry.children = null;
                    } else {
                        cacheKey = buildCacheKey(context, assetPath);

                        // try load files.index
                        AssetEntry exist;
                        // When a files.index describes this directory, the entry the index stored
                        // under this path's key is returned as is. It is already in the map, so it
                        // is not put again.
                        if (existsAsset(context, assetPath + "/files.index")) {
                            FilesIndexParser processor = new FilesIndexParser();
                            processor.entries = existenceCache;
                            processor.parseIndex(context, assetPath, "files.index");
                            exist = existenceCache.get(cacheKey);
                        } else {
                            exist = null;
                        }

                        if (exist != null) {
                            return exist;
                        }

                        entry.isFile = false;
                        entry.children = mgr.list(assetPath);
                    }
                } else {
                    String[] names;
                    try {
                        names = mgr.list(assetPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        names = null;
                    }
                    // A path that opened as a descriptor but lists no names, null or empty, is
                    // recorded as a file. One with names is a directory whose children are those
                    // names.
                    if (names == null || names.length == 0) {
                        entry.isFile = true;
                        entry.children = null;
                    } else {
                        entry.isFile = false;
                        entry.children = names;

                        // If the listing includes files.index, the index is parsed into the shared
                        // map and this listing-based entry is returned without being stored, so
                        // the cache keeps whatever the index recorded for this path.
                        if (loadFilesIndex(context, assetPath, names)) {
                            return entry;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                entry = null;
            }

            if (entry != null) {
                existenceCache.put(cacheKey, entry);
            }
        }
        return entry;
    }

    private static boolean loadFilesIndex(Context context, String parent, String[] names) {
        if (names != null) {
            for (String c :
                    names) {
                if ("files.index".equals(c)) {
                    FilesIndexParser processor = new FilesIndexParser();
                    processor.entries = existenceCache;
                    processor.parseIndex(context, parent, "files.index");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks isAssetListed first, so a path missing from its parent's listing gives false without
     * probing the path itself. Otherwise the result is the negation of the entry's isFile flag, or
     * false if the entry could not be resolved.
     */
    public static boolean isFile(Context context, String assetPath) {
        if (isAssetListed(context, assetPath)) {
            AssetEntry entry = loadEntry(context, assetPath);
            return entry != null && !entry.isFile;
        }
        return false;
    }

    /**
     * Returns the cached children array itself, so a caller that changes it changes what later
     * calls get. The result is null when the path is not listed, failed to resolve, or has no
     * children.
     */
    @Nullable
    public static String[] listAssets(Context context, String assetPath) {
        if (isAssetListed(context, assetPath)) {
            AssetEntry entry = loadEntry(context, assetPath);
            if (entry != null) {
                return entry.children;
            }
        }
        return null;
    }

    @Nullable
    public static String[] listAssetsFiltered(Context context, String assetPath, FilenameFilter filter) {
        if (filter == null) {
            return listAssets(context, assetPath);
        }

        if (isAssetListed(context, assetPath)) {
            AssetEntry entry = loadEntry(context, assetPath);
            if (entry != null && entry.children != null) {
                List<String> temp = new ArrayList<>();
                for (String name :
                        entry.children) {
                    // Filters receive a null directory and only the bare name, so a FilenameFilter
                    // that uses its dir argument must cope with null. Unlike listAssets, the
                    // result is a fresh array, empty when no name passes.
                    if (filter.accept(null, name)) {
                        temp.add(name);
                    }
                }
                return temp.toArray(new String[temp.size()]);
            }
        }
        return null;
    }

    /**
     * Opens the asset once per key and caches both outcomes. Any IOException from open is cached
     * as false, and the stream is closed straight away because only the open matters.
     */
    public static boolean existsAsset(Context context, String path) {
        String cacheKey = AssetHelper.buildCacheKey(context, path);
        Boolean exists = openCache.get(cacheKey);
        if (exists == null) {
            // missing cache, open asset to check it exists or not.
            InputStream is = null;
            try {
                is = context.getAssets().open(path);
                exists = is != null;
            } catch (IOException e) {
                e.printStackTrace();
                exists = false;
            } finally {
                IoUtils.close(is);
            }
            openCache.put(cacheKey, exists);
        }
        return exists;
    }

    /**
     * Checks membership in the parent's children, not the path itself. For example, fonts/a.ttf
     * loads the entry for fonts and looks for a.ttf, while a top-level a.ttf has a null parent
     * that loadEntry turns into the asset root. An unresolved parent or one without children gives
     * false, and that false is cached too.
     */
    public static boolean isAssetListed(Context context, String path) {
        String cacheKey = AssetHelper.buildCacheKey(context, path);
        Boolean exists = entryCache.get(cacheKey);
        if (exists == null) {
            exists = false;
            File sp = new File(path);
            String parentPath = sp.getParent();
            String name = sp.getName();
            AssetHelper.AssetEntry entry = AssetHelper.loadEntry(context, parentPath);
            if (entry != null && entry.children != null) {
                for (String ch :
                        entry.children) {
                    if (TextUtils.equals(name, ch)) {
                        exists = true;
                    }
                }
            }
            entryCache.put(cacheKey, exists);
        }
        return exists;
    }

    /**
     * Never returns null: an empty path, a null context or any failure gives an empty string. text
     * is assigned only after the whole stream has been read, so a read that fails part-way also
     * leaves it empty.
     */
    public static String readAssetText(Context context, String path) {
        String text = "";
        if (!TextUtils.isEmpty(path) && context != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = null;
            InputStream gz = null;
            try {
                int len;
                byte[] buff = new byte[1024];
                is = context.getAssets().open(path);
                if (isGzipStream(is)) {
                    gz = new GZIPInputStream(is);
                    while ((len = gz.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                    }
                } else {
                    while ((len = is.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                    }
                }
                byte[] temp = baos.toByteArray();
                if (temp != null) {
                    text = new String(temp, "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(is);
                IoUtils.close(baos);
                IoUtils.close(gz);
            }
        }
        return text;
    }

    /**
     * Peeks at two bytes, rewinds with mark/reset, and combines them little-endian to compare with
     * GZIP_MAGIC: 0x1f then 0x8b gives 0x1f | 0x8b00 = 0x8b1f. At end of stream a read returns -1,
     * which masks to 0xff or 0xff00 and never matches, so a stream shorter than two bytes counts
     * as not gzip, as does a read error.
     */
    private static boolean isGzipStream(InputStream in) {
        if (!in.markSupported()) {
            in = new BufferedInputStream(in);
        }
        in.mark(2);
        int magic = 0;
        try {
            int t1 = in.read(), t2 = in.read() << 8;
            magic = (t1 & 0xff) | (t2 & 0xff00);
            in.reset();
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return false;
        }
        return magic == GZIPInputStream.GZIP_MAGIC;
    }

    static final class FilesIndexParser {
        Map<String, AssetEntry> entries = new HashMap<>();

        private FilesIndexParser() {
        }

        /**
         * Parses parent/filename as a JSON array of nodes rooted at parent. Any exception is
         * logged, including one from an unreadable index read back as an empty string. Entries
         * stored before the failure stay in the map.
         */
        public final void parseIndex(Context context, String parent, String filename) {
            try {
                String path = parent + "/" + filename;
                String json = AssetHelper.readAssetText(context, path);
                List<String> temp = new ArrayList<>();
                JSONArray rawDirTree = new JSONArray(json);
                parseNodes(context, parent, rawDirTree, temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Names are appended to temp, the caller's children list, and each directory recurses with
         * a fresh list that becomes its own children. A directory's entry is stored after its
         * contents, and unknown or missing types are skipped. Example: in web,
         * [{"type":"directory","name":".","contents":[{"type":"file","name":"a.js"}]}] stores
         * web/a.js as a file and web as a directory with children [a.js].
         */
        private void parseNodes(Context context, String p, JSONArray nodes, List<String> temp) {
            int total = nodes.length();
            for (int i = 0; i < total; i++) {
                JSONObject raw = nodes.optJSONObject(i);
                String type = raw.optString("type");
                String name = raw.optString("name");
                JSONArray contents = raw.optJSONArray("contents");
                AssetEntry entry;
                switch (type) {
                    case "directory": {
                        String cp;
                        // The name . denotes the parent directory itself, so its entry is keyed by
                        // p and its children become p's listing.
                        if (".".equals(name)) {
                            cp = p;
                        } else {
                            cp = p + "/" + name;
                        }
                        String cacheKey;
                        temp.add(name);
                        List<String> ptemp = new ArrayList<>();
                        parseNodes(context, cp, contents, ptemp);
                        entry = new AssetEntry();
                        entry.isFile = false;
                        entry.children = ptemp.toArray(new String[ptemp.size()]);

                        cacheKey = AssetHelper.buildCacheKey(context, cp);
                        entries.put(cacheKey, entry);
                    }
                    break;

                    case "file": {
                        String cp;
                        cp = p + "/" + name;

                        String cacheKey;
                        temp.add(name);

                        entry = new AssetEntry();
                        entry.isFile = true;
                        entry.children = null;

                        cacheKey = AssetHelper.buildCacheKey(context, cp);
                        entries.put(cacheKey, entry);
                    }
                    break;
                }
            }
        }
    }

    // for cache asset path information
    static final class AssetEntry {
        public boolean isFile;
        public String[] children;

        private AssetEntry() {
        }
    }
}
