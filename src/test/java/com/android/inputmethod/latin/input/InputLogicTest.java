/*
 * Starts the AlredorIME service on a real EditText, feeds key codes straight to the controller's
 * input handler, and checks the field's text, its composing span and the suggestion controller's
 * typed word. start must come before type, because type reads the handler from the IME that start
 * creates. In a plain text field letters compose into a span that space commits. In a password
 * field they are committed at once, with no span or typed word. Delete shortens the composing
 * word, or removes the character before the cursor when nothing is composing.
 */
package com.android.inputmethod.latin.input;

import android.app.Activity;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.AlredorIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * The input method's InputLogic, created by the IME's InputMediator, typing into a real EditText
 * through its InputConnection. Codes go in where the keyboard sends them: the IME's input
 * handler (KeyboardInputHandler.onCodeInput).
 */
@RunWith(RobolectricTestRunner.class)
public class InputLogicTest {

    private AlredorIME ime;
    private EditText editor;

    /** Starts the IME on a new text field of the given type, as the system starts it. */
    private void start(int inputType) {
        ime = Robolectric.buildService(AlredorIME.class).create().get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        info.packageName = activity.getPackageName();
        // The connection comes from the EditText itself, so what the IME commits or composes lands
        // in the editor's text.
        InputConnection connection = editor.onCreateInputConnection(info);
        // The steps follow the system's order: bind the input to the connection, then create and
        // set the input view, then show it on the field.
        ime.onCreateInputMethodInterface().startInput(connection, info);
        ime.setInputView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
        // Runs posted main-looper tasks so the IME's start-up work is done before typing begins.
        ShadowLooper.idleMainLooper();
    }

    /** Sends each character's code; '\b' is the delete key. */
    private void type(String text) {
        Keyboard2 handler = ime.controller.inputHandler;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Coordinates -1, -1 mean no touch position, and false means this is not a key repeat.
            handler.onCodeInput(c == '\b' ? -5 : c, -1, -1, false);
        }
        // Edits the handler posts to the main looper reach the text field before the assertions
        // read it.
        ShadowLooper.idleMainLooper();
    }

    private int composingStart() {
        // Returns -1 when the text has no composing span, and 0 when the span starts at the first
        // character.
        return BaseInputConnection.getComposingSpanStart(editor.getText());
    }

    @Test
    public void lettersComposeDeleteRemovesOneAndSpaceCommits() {
        start(InputType.TYPE_CLASS_TEXT);
        type("hej");
        assertEquals("hej", editor.getText().toString());
        // The whole word "hej" is still composing, from offset 0.
        assertEquals(0, composingStart());
        assertEquals("hej", ime.controller.suggestionController.getTypedText());
        type("\b");
        assertEquals("he", editor.getText().toString());
        assertEquals("he", ime.controller.suggestionController.getTypedText());
        type(" ");
        assertEquals("he ", editor.getText().toString());
        // Space committed the word: the span is gone and the typed word is empty.
        assertEquals(-1, composingStart());
        assertEquals("", ime.controller.suggestionController.getTypedText());
    }

    @Test
    public void passwordFieldCommitsLettersDirectly() {
        start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        type("ab");
        assertEquals("ab", editor.getText().toString());
        assertEquals(-1, composingStart());
        assertEquals("", ime.controller.suggestionController.getTypedText());
    }

    @Test
    public void deleteWithNothingComposingRemovesTheCharacterBeforeTheCursor() {
        start(InputType.TYPE_CLASS_TEXT);
        // The period ends the word "hi", so the delete after it has nothing composing and removes
        // the period itself.
        type("hi.\b");
        assertEquals("hi", editor.getText().toString());
        type("\b");
        assertEquals("h", editor.getText().toString());
    }
}
