/*
 * Defines the callbacks the keyboard uses to report input: key presses and releases, key codes,
 * text, suggestions, voice text, batch input and requests to share content. Adapter implements
 * every callback with an empty body, and EMPTY is one shared Adapter instance. Because the
 * interface holds no state of its own, any ordering or buffering between calls belongs to the
 * implementations.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.PointerBuffer;
import com.android.inputmethod.latin.input.SuggestedWord;
import com.baidu.alredor.common.share.ShareListener;

import java.util.zip.ZipFile;

/**
 * Receives what the keyboard and its panels produce: key presses and releases, codes, text,
 * suggestions, batch (gesture) input and the images, GIFs and stickers they share.
 */
public interface Keyboard2 {

    /**
     * Shared no-op instance, held instead of null while no input handler is attached.
     */
    Keyboard2 EMPTY = new Adapter();

    void onKeyPressed(int code, int repeatCount, boolean isSinglePointer);

    void onKeyReleased(int code, boolean withSliding);

    void onCodeInput(int code, int x, int y, boolean isKeyRepeat);

    void onSuggestedWordInput(SuggestedWord word);

    void onTextInput(String text);

    void onStartInput();

    void onUpdateSuggestedWord(SuggestedWord word);

    void onVoiceInput(String text, int type);

    void onStartBatchInput();

    /**
     * The PointerBuffer arrives as a parameter, and the same type is passed to onEndBatchInput.
     * Nothing in the interface stores the buffer between calls.
     */
    void onUpdateBatchInput(PointerBuffer pointers);

    void onEndBatchInput(PointerBuffer pointers);

    void onCancelBatchInput();

    void onFinishInput();

    void onPickSuggestionManually(Dictionary.DictionaryWord word);

    /**
     * This share method and the five after it differ only in how they locate the content: a file
     * path, a URI string, an asset path resolved through a Context, or an entry path inside an
     * already opened ZipFile. Each one also takes a ShareListener and a shareSub string.
     */
    void sharePath(String path, ShareListener listener, String shareSub);

    void shareUri(String uri, ShareListener listener, String shareSub);

    void shareAsset(Context context, String path, boolean crop, ShareListener listener, String shareSub);

    /**
     * Takes the same arguments as shareAsset, so a caller can switch between the two without
     * changing what it passes.
     */
    void shareAssetAsSticker(Context context, String path, boolean crop, ShareListener listener, String shareSub);

    void shareZipEntry(ZipFile zipFile, String path, ShareListener listener, String shareSub);

    void shareZipEntryAsSticker(ZipFile zipFile, String path, ShareListener listener, String shareSub);

    void onBeforeInput(int code);

    void onInputViewStarted();

    /**
     * Ignores every callback; panels that only use a few of them extend it.
     */
    class Adapter implements Keyboard2 {
        /**
         * Every override in Adapter has an empty body and returns nothing. A subclass therefore
         * needs to override only the callbacks it cares about, and any call it leaves alone does
         * nothing instead of failing.
         */
        @Override
        public void onKeyPressed(int code, int repeatCount, boolean isSinglePointer) {}

        @Override
        public void onKeyReleased(int code, boolean withSliding) {}

        @Override
        public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {}

        @Override
        public void onSuggestedWordInput(SuggestedWord word) {}

        @Override
        public void onTextInput(String text) {}

        @Override
        public void onStartInput() {}

        @Override
        public void onUpdateSuggestedWord(SuggestedWord word) {}

        @Override
        public void onVoiceInput(String text, int type) {}

        @Override
        public void onStartBatchInput() {}

        @Override
        public void onUpdateBatchInput(PointerBuffer pointers) {}

        @Override
        public void onEndBatchInput(PointerBuffer pointers) {}

        @Override
        public void onCancelBatchInput() {}

        @Override
        public void onFinishInput() {}

        @Override
        public void onPickSuggestionManually(Dictionary.DictionaryWord word) {}

        @Override
        public void sharePath(String path, ShareListener listener, String shareSub) {}

        @Override
        public void shareUri(String uri, ShareListener listener, String shareSub) {}

        @Override
        public void shareAsset(Context context, String path, boolean crop, ShareListener listener, String shareSub) {}

        @Override
        public void shareAssetAsSticker(Context context, String path, boolean crop, ShareListener listener, String shareSub) {}

        @Override
        public void shareZipEntry(ZipFile zipFile, String path, ShareListener listener, String shareSub) {}

        @Override
        public void shareZipEntryAsSticker(ZipFile zipFile, String path, ShareListener listener, String shareSub) {}

        @Override
        public void onBeforeInput(int code) {}

        @Override
        public void onInputViewStarted() {}
    }
}
