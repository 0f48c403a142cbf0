package com.baidu.simeji.dictionary.engine;

import android.content.Context;
import android.graphics.Rect;

import com.android.inputmethod.keyboard.Key;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/*
 * Stand-in for the native dictionary engine libalredor_ime (System.loadLibrary("alredor_ime")),
 * whose binary can't be had: Ime, Ime.Session and the types they hand back, in plain Java.
 * It reads the word lists the dictionary code installs, <dictionary dir>/sys.dic, as UTF-8 text
 * with one "word<TAB>frequency" per line (a line without a frequency counts 1, lines starting
 * with '#' are skipped), and answers suggestions for the typed word by prefix and frequency,
 * raised by the words the user picked (learned words, kept in <user dir>/user.dic by flushLearn;
 * a word of the user's own is suggested once it was picked twice).
 * A typed word of three or more letters that no word starts with gets the words one letter off
 * (one changed, added or dropped, or two neighbours swapped) as corrections.
 * A typed word that it holds (case aside) comes first, before more frequent longer words.
 * A gesture is read as the letters of the keys it passes. It has no fuzzy key layout, no spatial
 * correction and no language model beyond the words picked after a word (predictions).
 */
public final class Ime {
    static final String SYSTEM_DICT_NAME = "sys.dic";
    static final String USER_DICT_NAME = "user.dic";
    /** Id of the English dictionary loaded for English completion in another language. */
    static final int ENGLISH_COMPLETION_ID = -1;
    static final int MAX_CANDIDATES = 50;
    /** What one pick of a word adds to its frequency. */
    static final int LEARN_WEIGHT = 100;
    /** How often a word of the user's own (not in the dictionaries) is picked before it is suggested. */
    static final int LEARN_THRESHOLD = 2;
    static final int MAX_HISTORY = 4;

    private static EventListener eventListener;
    private static String sessionKey;
    /** The engine's feature switches; none of their features is in the stand-in. */
    private static int switchStatus;

    private final int mainId;
    private final String userDir;
    private final LinkedHashMap<Integer, TreeMap<String, Word>> dictionaries =
            new LinkedHashMap<Integer, TreeMap<String, Word>>();
    private final TreeMap<String, Word> learned = new TreeMap<String, Word>();
    /** The letters of the loaded words (lower case), which the spellings one letter off a typed word use. */
    private final TreeSet<Character> letters = new TreeSet<Character>();
    private final HashMap<String, HashMap<String, Integer>> nextWords = new HashMap<String, HashMap<String, Integer>>();
    private final FuzzyKey[] fuzzyKeys = new FuzzyKey[0];
    private Key[] keys = new Key[0];
    private int maxKeyWidth;

    static final class Word {
        final String text;
        final int frequency;
        final int dictId;

        Word(String text, int frequency, int dictId) {
            this.text = text;
            this.frequency = frequency;
            this.dictId = dictId;
        }
    }

    private Ime(int mainId, String userDir) {
        this.mainId = mainId;
        this.userDir = userDir;
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSwitch(int status) {
        switchStatus = status;
    }

    /**
     * Loads the system dictionary of dictDir under localeId and the learned words of userDir. With
     * englishCompletion the English dictionary beside dictDir (dict/en) is searched too.
     */
    public static Ime create(Context context, int localeId, String dictDir, String userDir,
            boolean englishCompletion) {
        Ime ime = new Ime(localeId, userDir);
        ime.loadExtraDictionary(localeId, dictDir, userDir);
        if (englishCompletion && dictDir != null) {
            File english = new File(new File(dictDir).getParentFile(), "en");
            if (!english.equals(new File(dictDir))) {
                ime.loadExtraDictionary(ENGLISH_COMPLETION_ID, english.getPath(), userDir);
            }
        }
        ime.readLearned();
        return ime;
    }

    public boolean loadExtraDictionary(int id, String dictDir, String userDir) {
        if (dictDir == null) {
            return false;
        }
        File file = new File(dictDir, SYSTEM_DICT_NAME);
        TreeMap<String, Word> words = readWords(file, id);
        if (words == null) {
            return false;
        }
        synchronized (this) {
            dictionaries.put(id, words);
            for (String key : words.keySet()) {
                for (int i = 0; key.charAt(i) != '\u0000'; i++) {
                    letters.add(key.charAt(i));
                }
            }
        }
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(0, dictDir);
        }
        return true;
    }

    /**
     * Unloads every dictionary loaded besides the main one.
     */
    public synchronized void unloadAllDictionary() {
        TreeMap<String, Word> main = dictionaries.get(mainId);
        dictionaries.clear();
        if (main != null) {
            dictionaries.put(mainId, main);
        }
    }

    public synchronized void setKeyboardLayout(int layoutCode, Key[] keys, int maxKeyWidth, int keyboardHeight) {
        // The layout code and keyboard height tune the native engine's touch model, which the
        // stand-in has not got: it needs the keys alone.
        this.keys = keys != null ? keys : new Key[0];
        this.maxKeyWidth = maxKeyWidth;
    }

    public boolean hasFuzzyLayout() {
        return fuzzyKeys.length > 0;
    }

    public FuzzyKey[] getFuzzyLayout() {
        return fuzzyKeys;
    }

    /**
     * Of the keys of strokes (the touched key last, its neighbours before it), the one that
     * continues the word typed so far (mode) into the most frequent words; the touched key when
     * none does.
     */
    public byte[] getInputStroke(String mode, KeyStroke[] strokes) {
        if (strokes == null || strokes.length == 0) {
            return null;
        }
        String typed = mode != null ? mode : "";
        int best = strokes[strokes.length - 1].code;
        int bestScore = 0;
        for (KeyStroke stroke : strokes) {
            if (stroke == null || stroke.code <= 0) {
                continue;
            }
            Candidate[] found = lookup(typed + new String(Character.toChars(stroke.code)), 0, 1);
            if (found.length > 0 && found[0].frequency > bestScore) {
                bestScore = found[0].frequency;
                best = stroke.code;
            }
        }
        if (best <= 0) {
            return null;
        }
        return new String(Character.toChars(best)).getBytes();
    }

    public synchronized void clearLearn() {
        learned.clear();
        nextWords.clear();
        if (userDir != null) {
            new File(userDir, USER_DICT_NAME).delete();
        }
    }

    /**
     * Writes the learned words to user.dic in the user directory, in the format of sys.dic.
     */
    public synchronized boolean flushLearn() {
        if (userDir == null) {
            return false;
        }
        File dir = new File(userDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, USER_DICT_NAME)), "UTF-8");
            for (Word word : learned.values()) {
                writer.write(word.text + "\t" + word.frequency + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public Session createSession() {
        return new Session();
    }

    public void destroySession(Session session) {
        if (session != null) {
            session.reset();
        }
    }

    public synchronized void destroy() {
        dictionaries.clear();
        learned.clear();
        nextWords.clear();
        letters.clear();
        keys = new Key[0];
    }

    private void readLearned() {
        if (userDir == null) {
            return;
        }
        TreeMap<String, Word> words = readWords(new File(userDir, USER_DICT_NAME), mainId);
        if (words != null) {
            synchronized (this) {
                learned.putAll(words);
            }
        }
    }

    static String keyOf(String word) {
        return word.toLowerCase(Locale.ROOT) + '\u0000' + word;
    }

    private static TreeMap<String, Word> readWords(File file, int dictId) {
        if (!file.isFile()) {
            return null;
        }
        TreeMap<String, Word> words = new TreeMap<String, Word>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                String text = line;
                int frequency = 1;
                int split = Math.max(line.lastIndexOf('\t'), line.lastIndexOf(' '));
                if (split > 0) {
                    try {
                        frequency = Integer.parseInt(line.substring(split + 1).trim());
                        text = line.substring(0, split).trim();
                    } catch (NumberFormatException e) {
                        frequency = 1;
                    }
                }
                Word old = words.get(keyOf(text));
                if (old == null || old.frequency < frequency) {
                    words.put(keyOf(text), new Word(text, frequency, dictId));
                }
            }
            return words;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static SortedMap<String, Word> withPrefix(TreeMap<String, Word> words, String lowerPrefix) {
        return words.subMap(lowerPrefix, lowerPrefix + '\uffff');
    }

    /**
     * The words starting with prefix (ignoring case) from every loaded dictionary and the learned
     * words, most frequent first. Mode 3 (the typed word starts with a capital) capitalizes them.
     */
    synchronized Candidate[] lookup(String prefix, int mode, int limit) {
        if (prefix == null || prefix.length() == 0) {
            return new Candidate[0];
        }
        String lowerPrefix = prefix.toLowerCase(Locale.ROOT);
        LinkedHashMap<String, Candidate> found = new LinkedHashMap<String, Candidate>();
        for (TreeMap<String, Word> words : dictionaries.values()) {
            for (Word word : withPrefix(words, lowerPrefix).values()) {
                add(found, word, Candidate.PROPERTY_SYSTEM, prefix, mode);
            }
        }
        for (Word word : withPrefix(learned, lowerPrefix).values()) {
            if (word.frequency >= LEARN_THRESHOLD) {
                add(found, word, 0, prefix, mode);
            }
        }
        return sorted(found, limit, prefix);
    }

    private void add(Map<String, Candidate> found, Word word, int property, String reading, int mode) {
        String text = word.text;
        if (mode == 3 && text.length() > 0) {
            text = text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
        }
        Word learnedWord = property != 0 ? learned.get(keyOf(word.text)) : null;
        int frequency = word.frequency;
        if (learnedWord != null) {
            frequency += learnedWord.frequency * LEARN_WEIGHT;
        } else if (property == 0) {
            frequency = word.frequency * LEARN_WEIGHT;
        }
        Candidate old = found.get(text);
        if (old == null || old.frequency < frequency) {
            found.put(text, new Candidate(text, reading, old != null ? old.property | property : property,
                    word.dictId, frequency));
        }
    }

    /**
     * Most frequent first; a word that is the typed one (case aside) comes before all others.
     */
    private static Candidate[] sorted(Map<String, Candidate> found, int limit, final String typed) {
        List<Candidate> list = new ArrayList<Candidate>(found.values());
        Collections.sort(list, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate o1, Candidate o2) {
                if (o1.text.equalsIgnoreCase(typed) != o2.text.equalsIgnoreCase(typed)) {
                    return o1.text.equalsIgnoreCase(typed) ? -1 : 1;
                }
                if (o1.frequency != o2.frequency) {
                    return o1.frequency > o2.frequency ? -1 : 1;
                }
                if (o1.text.length() != o2.text.length()) {
                    return o1.text.length() - o2.text.length();
                }
                return o1.text.compareTo(o2.text);
            }
        });
        if (list.size() > limit) {
            list = list.subList(0, limit);
        }
        return list.toArray(new Candidate[list.size()]);
    }

    /**
     * The words one letter off typed, from every loaded dictionary and the learned words, most
     * frequent first; none for words shorter than three letters.
     */
    synchronized Candidate[] lookupClose(String typed, int mode) {
        LinkedHashMap<String, Candidate> found = new LinkedHashMap<String, Candidate>();
        if (typed == null || typed.length() < 3) {
            return new Candidate[0];
        }
        String lower = typed.toLowerCase(Locale.ROOT);
        // The spellings one letter off are looked up, not every word compared: the keyboard asks on every key.
        for (String spelling : oneLetterOffSpellings(lower)) {
            for (TreeMap<String, Word> words : dictionaries.values()) {
                for (Word word : words.subMap(spelling + '\u0000', spelling + '\u0001').values()) {
                    add(found, word, Candidate.PROPERTY_SYSTEM, typed, mode);
                }
            }
        }
        for (Word word : learned.values()) {
            if (word.frequency >= LEARN_THRESHOLD && oneLetterOff(lower, word.text.toLowerCase(Locale.ROOT))) {
                add(found, word, 0, typed, mode);
            }
        }
        return sorted(found, MAX_CANDIDATES, null);
    }

    private Set<String> oneLetterOffSpellings(String word) {
        Set<String> spellings = new HashSet<String>();
        for (int i = 0; i <= word.length(); i++) {
            String head = word.substring(0, i);
            for (char letter : letters) {
                spellings.add(head + letter + word.substring(i));
            }
            if (i == word.length()) {
                break;
            }
            String tail = word.substring(i + 1);
            spellings.add(head + tail);
            for (char letter : letters) {
                spellings.add(head + letter + tail);
            }
            if (i + 1 < word.length()) {
                spellings.add(head + word.charAt(i + 1) + word.charAt(i) + word.substring(i + 2));
            }
        }
        spellings.remove(word);
        return spellings;
    }

    private static boolean oneLetterOff(String a, String b) {
        int la = a.length();
        int lb = b.length();
        if (Math.abs(la - lb) > 1 || a.equals(b)) {
            return false;
        }
        int i = 0;
        while (i < la && i < lb && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        if (la > lb) {
            return a.substring(i + 1).equals(b.substring(i));
        }
        if (la < lb) {
            return a.substring(i).equals(b.substring(i + 1));
        }
        return a.substring(i + 1).equals(b.substring(i + 1))
                || (i + 1 < la && a.charAt(i) == b.charAt(i + 1) && a.charAt(i + 1) == b.charAt(i)
                && a.substring(i + 2).equals(b.substring(i + 2)));
    }

    /**
     * The letters of the keys under a gesture's points, a letter repeated by neighbouring points
     * taken once.
     */
    private synchronized String gestureLetters(int[] xs, int[] ys) {
        StringBuilder letters = new StringBuilder();
        int count = Math.min(xs.length, ys.length);
        for (int i = 0; i < count; i++) {
            Key key = keyAt(xs[i], ys[i]);
            if (key == null || key.getCode() <= 0) {
                continue;
            }
            char letter = Character.toLowerCase((char) key.getCode());
            if (letters.length() == 0 || letters.charAt(letters.length() - 1) != letter) {
                letters.append(letter);
            }
        }
        return letters.toString();
    }

    private Key keyAt(int x, int y) {
        Key nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (Key key : keys) {
            if (key == null || key.getHitBox() == null) {
                continue;
            }
            Rect box = key.getHitBox();
            if (box.contains(x, y)) {
                return key;
            }
            long dx = box.centerX() - x;
            long dy = box.centerY() - y;
            if (dx * dx + dy * dy < nearestDistance) {
                nearestDistance = dx * dx + dy * dy;
                nearest = key;
            }
        }
        // A point farther than a key width from every key is off the keys.
        return nearestDistance <= (long) maxKeyWidth * maxKeyWidth ? nearest : null;
    }

    /**
     * The words a gesture can spell: they start at its first letter, end at its last, and their
     * letters come in the gesture's order.
     */
    synchronized Candidate[] lookupGesture(String letters, int mode) {
        if (letters.length() == 0) {
            return new Candidate[0];
        }
        String first = letters.substring(0, 1);
        char last = letters.charAt(letters.length() - 1);
        LinkedHashMap<String, Candidate> found = new LinkedHashMap<String, Candidate>();
        for (TreeMap<String, Word> words : dictionaries.values()) {
            for (Word word : withPrefix(words, first).values()) {
                if (spells(letters, last, word.text)) {
                    add(found, word, Candidate.PROPERTY_SYSTEM, letters, mode);
                }
            }
        }
        for (Word word : withPrefix(learned, first).values()) {
            if (spells(letters, last, word.text)) {
                add(found, word, 0, letters, mode);
            }
        }
        return sorted(found, MAX_CANDIDATES, null);
    }

    private static boolean spells(String letters, char last, String word) {
        String lower = word.toLowerCase(Locale.ROOT);
        if (lower.charAt(lower.length() - 1) != last) {
            return false;
        }
        int at = 0;
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (i > 0 && c == lower.charAt(i - 1)) {
                continue;
            }
            at = letters.indexOf(c, at);
            if (at < 0) {
                return false;
            }
        }
        return true;
    }

    synchronized void learn(String previous, String word, int delta) {
        if (word == null || word.length() == 0) {
            return;
        }
        String key = keyOf(word);
        Word old = learned.get(key);
        int count = (old != null ? old.frequency : 0) + delta;
        if (count > 0) {
            learned.put(key, new Word(word, count, mainId));
        } else {
            learned.remove(key);
        }
        if (previous == null || previous.length() == 0) {
            return;
        }
        String previousKey = previous.toLowerCase(Locale.ROOT);
        HashMap<String, Integer> followers = nextWords.get(previousKey);
        if (followers == null) {
            if (delta <= 0) {
                return;
            }
            followers = new HashMap<String, Integer>();
            nextWords.put(previousKey, followers);
        }
        Integer followCount = followers.get(word);
        int newCount = (followCount != null ? followCount : 0) + delta;
        if (newCount > 0) {
            followers.put(word, newCount);
        } else {
            followers.remove(word);
        }
    }

    /**
     * The words picked after previous, most often picked first.
     */
    synchronized Candidate[] predict(String previous, int mode) {
        if (previous == null || previous.length() == 0) {
            return new Candidate[0];
        }
        HashMap<String, Integer> followers = nextWords.get(previous.toLowerCase(Locale.ROOT));
        if (followers == null) {
            return new Candidate[0];
        }
        LinkedHashMap<String, Candidate> found = new LinkedHashMap<String, Candidate>();
        for (Map.Entry<String, Integer> entry : followers.entrySet()) {
            add(found, new Word(entry.getKey(), entry.getValue(), mainId), 0, "", mode);
        }
        return sorted(found, MAX_CANDIDATES, null);
    }

    private static String lastWord(String[] words) {
        if (words == null) {
            return null;
        }
        for (int i = words.length - 1; i >= 0; i--) {
            if (words[i] != null && words[i].trim().length() > 0) {
                return words[i].trim();
            }
        }
        return null;
    }

    private static String join(String[] texts) {
        StringBuilder builder = new StringBuilder();
        if (texts != null) {
            for (String text : texts) {
                if (text != null) {
                    builder.append(text);
                }
            }
        }
        return builder.toString().trim();
    }

    /**
     * One input session: the candidates of the last conversion and the words committed before
     * the cursor (history).
     */
    public final class Session {
        private Candidate[] candidates = new Candidate[0];
        private final ArrayList<String> history = new ArrayList<String>();

        /**
         * Looks up the words starting with word; true when there was a word to look up.
         */
        public boolean convert(String word, int mode, int option, String composing) {
            if (word == null || word.length() == 0) {
                candidates = new Candidate[0];
                return false;
            }
            candidates = lookup(word, mode, MAX_CANDIDATES);
            return true;
        }

        /**
         * Converts a gesture given by the x and y of its points.
         */
        public boolean convert(int[] xs, int[] ys, int mode, int prevWordCount) {
            if (xs == null || ys == null) {
                candidates = new Candidate[0];
                return false;
            }
            String letters = gestureLetters(xs, ys);
            candidates = lookupGesture(letters, mode);
            return letters.length() > 0;
        }

        public Candidate[] getCandidates() {
            return candidates;
        }

        /**
         * The words starting with input, or else the words one letter off it. The strokes are
         * the keys typed for it.
         */
        public Candidate[] getCandidates(String input, KeyStroke[] strokes, int mode, int prevWordCount,
                String composing) {
            candidates = lookup(input, mode, MAX_CANDIDATES);
            if (candidates.length == 0) {
                candidates = lookupClose(input, mode);
            }
            return candidates;
        }

        /**
         * Predictions with nothing typed: the words picked before after the last committed word.
         */
        public Candidate[] getCandidates(int mode, int prevWordCount, String composing) {
            String previous;
            synchronized (history) {
                previous = history.isEmpty() ? null : history.get(history.size() - 1);
            }
            candidates = predict(previous, mode);
            return candidates;
        }

        /**
         * The user picked texts after the words before: learned when learn is set.
         */
        public void select(String[] before, String[] texts, String[] after, boolean learn) {
            if (learn) {
                learn(lastWord(before), join(texts), 1);
            }
        }

        public void undoSelect(String[] before, String[] texts, String[] after) {
            learn(lastWord(before), join(texts), -1);
        }

        public void pushHistory(String word) {
            synchronized (history) {
                history.add(word.trim());
                while (history.size() > MAX_HISTORY) {
                    history.remove(0);
                }
            }
        }

        public void clearHistory() {
            synchronized (history) {
                history.clear();
            }
        }

        /**
         * Enter ends the sentence: what follows has no previous word.
         */
        public void enter() {
            clearHistory();
        }

        public void reset() {
            candidates = new Candidate[0];
            clearHistory();
        }
    }
}
