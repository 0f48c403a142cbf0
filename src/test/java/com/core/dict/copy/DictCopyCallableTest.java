/*
 * Checks when DictCopyCallable writes the shipped English dictionary to the system dictionary
 * path. setUp reads the asset's bytes and waits for the startup copy to settle. Each test then
 * sets up the file (deleted, or overwritten with other bytes) and checks what call() returns and
 * what bytes the file holds afterwards.
 */
package com.core.dict.copy;

import android.content.Context;

import com.baidu.simeji.dictionary.manager.DictionaryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The shipped English dictionary is copied when none is installed, or when the copy is forced.
 */
@RunWith(RobolectricTestRunner.class)
public class DictCopyCallableTest {

    private Context context;
    private File dictFile;
    /**
     * The shipped asset's bytes, the reference that each copied file is compared against byte for
     * byte.
     */
    private byte[] asset;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dictFile = new File(DictionaryUtils.getSysDictPath("en_US"));
        asset = read(context.getAssets().open("dict/en/sys.dic"));
        // Lets the start work the app queued run, then waits for the copy App.onCreate starts on a
        // background thread, so it cannot race the tests.
        ShadowLooper.idleMainLooper();
        // The loop ends when the file length matches the asset or after ten seconds; a timeout is
        // not failed here and shows up in the tests' assertions instead.
        long end = System.currentTimeMillis() + 10000;
        while (dictFile.length() != asset.length && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void missingDictionaryIsCopied() throws Exception {
        dictFile.delete();
        assertFalse(dictFile.exists());

        assertTrue(new DictCopyCallable(false).call());
        assertArrayEquals(asset, read(new FileInputStream(dictFile)));
    }

    @Test
    public void installedDictionaryIsReplacedOnlyWhenForced() throws Exception {
        // Bytes unlike the asset's, so a skipped copy and a done copy leave different contents.
        byte[] own = "zebra\t1\n".getBytes("UTF-8");
        // Creates the directory in case it does not exist yet, which FileOutputStream needs.
        dictFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(dictFile);
        out.write(own);
        out.close();

        // Unforced, an existing file is kept and call reports false.
        assertFalse(new DictCopyCallable(false).call());
        assertArrayEquals(own, read(new FileInputStream(dictFile)));

        assertTrue(new DictCopyCallable(true).call());
        assertArrayEquals(asset, read(new FileInputStream(dictFile)));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // A read may return fewer than 4096 bytes, so only the first n are written.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        // The stream is closed here, so callers pass a fresh stream and need not close it.
        in.close();
        return bytes.toByteArray();
    }
}
