/*
 * Builds keyboard parameters from a keyboard XML resource and turns them into a Keyboard.
 * parseKeyboard reads size, padding, gap and row-height values from the root Keyboard element. It
 * then walks Row, Key, Spacer, include, switch/case/default and key-style elements recursively,
 * passing down a skip flag so that unselected, hidden or filtered branches are read through
 * without producing keys. The layout cursor, the open row, the last added key and the row and
 * column counters are fields shared by every parse method, so for each row startRow, then addKey,
 * then endRow must run in that order. The load methods from the listener and filter-host
 * interfaces push extra rows or a merged layout through the same machinery, and buildKeyboard
 * reads the params and layout id gathered along the way.
 */
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.support.annotation.XmlRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;

import com.android.inputmethod.annotations.UsedForTesting;
import com.android.inputmethod.keyboard.IndicLanguages;
import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardLayoutUtils;
import com.android.inputmethod.keyboard.LayoutSetIds;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.android.inputmethod.latin.utils.TypedValueUtils;
import com.android.inputmethod.latin.utils.XmlParseUtils;
import com.baidu.facemoji.keyboard.data.R;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.keyboard.emoji.EmojiKey;
import com.baidu.simeji.keyboard.layout.TrackerRegistry;
import com.baidu.simeji.keyboard.layout.filter.FilterEntry;
import com.baidu.simeji.keyboard.layout.filter.FilterHost;
import com.baidu.simeji.keyboard.layout.filter.FilterRule;
import com.baidu.simeji.keyboard.layout.filter.StyleFilter;
import com.baidu.simeji.keyboard.layout.row.RowListener;
import com.baidu.simeji.keyboard.layout.tracker.LayoutTracker;
import com.baidu.simeji.keyboard.layout.tracker.LayoutTrackerState;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.appcontext.AppContextProvider;
import com.lantavel.host.HostHolder;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance parses one layout: its cursor, counters and layout-id buffer are never reset after
 * construction, so a second parseKeyboard call would continue from the first call's positions. KP
 * is the parameter object every parse step writes into.
 */
public class KeyboardLayoutParser<KP extends KeyboardBuilderParams>  implements LayoutTracker.LayoutTrackerListener,FilterHost {

    /**
     * Vertical cursor in pixels. It starts at the top padding and grows by each ended row's
     * height, and it is passed to each new RowParams as the row's y position.
     */
    private int currentY;
    /**
     * Starting x handed to the next RowParams. It is zero except after the first row when the
     * number row is enabled, where endRow sets it to minus the number-row touch correction.
     */
    private int currentX;
    /**
     * Extra x offset handed to the next RowParams. It is non-zero only for the first row of a
     * number-row layout.
     */
    private int offsetX;


    /**
     * Row opened by startRow and cleared by endRow. endRow uses it to reject an end tag with no
     * open row, and loadMergedLayout uses it to decide whether merged content belongs inside a
     * row.
     */
    private RowParams currentRow;
    /**
     * Most recently added key of the open row. endRow calls finish on it, and only on it, so only
     * the last key of each row is finished here.
     */
    private Key2 pendingKey;
    /**
     * Set by startRow so that the next addKey marks its key with setKeyStart. addEdgeSpace clears
     * it.
     */
    private boolean needsKeyStart;
    /**
     * Set once at the start of parseKeyboard and cleared by the first endRow. As a result, only
     * keys added to the first row that is started get setRowEnd.
     */
    private boolean rowEndPending;

    /**
     * Count of indexed rows. Special and hidden rows do not advance it, and loadRows also draws
     * indices from it.
     */
    private int rowCount;

    /**
     * Column counter inside the current row. parseKey advances it, while spacers and filtered keys
     * do not. The next Row tag reads it as the previous row's key count before resetting it.
     */
    private int keyIndexInRow;

    protected final Context context;
    protected final Resources resources;
    protected final KP params;

    /**
     * Locale string, language and country taken from the keyboard id in parseKeyboard. case
     * elements match against them, and the currency more keys rebuild a Locale from the string.
     * They stay null when the id is null.
     */
    private String localeString;
    private String languageCode;
    private String countryCode;

    /**
     * Created lazily when the number row is enabled on a mobile or shifted-symbol layout with the
     * tracker registry enabled. Rows are hidden through it, and its onRowStart and onRowEnd calls
     * bracket every parsed Row.
     */
    private LayoutTrackerState mixTracker;

    /**
     * Accumulates the layout id as "keyboard" plus "_" and the key count of each indexed row after
     * the first. With indexed rows of 10, 9 and 7 keys it ends as "keyboard_10_9"; the last row's
     * count is never appended.
     */
    private final StringBuffer layoutIdBuilder = new StringBuffer("keyboard");

    /**
     * Created on the first addFilterEntry. It drops whole rows by index and single keys by keySpec
     * during parsing.
     */
    private StyleFilter rowFilter;

    /**
     * Sets the cursor and counters to zero and loads the grid size from integer resources. The
     * key-style text resolver gets this package's name so that style text can refer to its
     * resources.
     */
    public KeyboardLayoutParser(Context context, KP params) {
        currentY = 0;
        currentX = 0;
        offsetX = 0;

        currentRow = null;
        pendingKey = null;

        rowCount = 0;

        keyIndexInRow = 0;

        this.context = context;
        this.resources = context.getResources();
        this.params = params;

        this.params.gridWidth = this.resources.getInteger(R.integer.config_keyboard_grid_width);
        this.params.gridHeight = this.resources.getInteger(R.integer.config_keyboard_grid_height);
        this.params.keyStyles.setTextResolver(new TextResolver(resources, context.getPackageName()));
    }


    /**
     * Parses the layout resource into params and returns this for chaining into buildKeyboard. The
     * first start tag must be Keyboard, and the loop breaks as soon as that element's content has
     * been parsed. XML errors are rethrown as IllegalArgumentException and I/O errors as
     * RuntimeException, while a missing resource is rethrown unchanged. Each failure first records
     * a pending event with KeyboardTracker, and the parser is closed on every path.
     */
    public final KeyboardLayoutParser<KP> parseKeyboard(int layout, KeyboardId id) {
        XmlResourceParser parser = null;
        try {
            // The id is stored before anything else, because getPaddingResId, the row-count rules
            // and matchesCase all read params.keyboardId.
            params.keyboardId = id;
            parser = resources.getXml(layout);
            if (id != null) {
                final Locale locale;
                // The first entry of localeCodes takes priority over id.locale. If parsing that
                // entry yields null, id.locale is used instead.
                if (id.localeCodes != null && id.localeCodes.length > 0) {
                    locale = LocaleUtils.parseLocale(id.localeCodes[0]);
                } else {
                    locale = id.locale;
                }
                final Locale effectiveLocale =
                    (locale != null) ? locale : id.locale;
                localeString = effectiveLocale.toString();
                languageCode = effectiveLocale.getLanguage();
                countryCode = effectiveLocale.getCountry();
            }

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.next() == XmlPullParser.START_TAG) {
                    final String tag = parser.getName();
                    if (!"Keyboard".equals(tag)) {
                        throw new XmlParseUtils.UnexpectedTagException(parser, tag, "Keyboard");
                    }
                    final AttributeSet attr = Xml.asAttributeSet(parser);
                    final TypedArray keyboardAttr = context.obtainStyledAttributes(
                            attr, R.styleable.Keyboard, R.attr.keyboardStyle, R.style.Keyboard);
                    final TypedArray keyAttr = resources.obtainAttributes(
                            attr, R.styleable.Keyboard_Key);
                    try {
                        // keyWidthBase holds the id's height and keyHeightBase holds its width.
                        // Each is used accordingly below: top, bottom, vertical gap and the
                        // number-row correction scale against the height, while left, right and
                        // horizontal gap scale against the width.
                        final int keyWidthBase = params.keyboardId.height;
                        final int keyHeightBase = params.keyboardId.width;
                        // Only keyboards that are not preloads make sure the app context provider
                        // is initialized before the rest of the setup runs.
                        if (!params.keyboardId.isPreload ) {
                            AppContextProvider.getInstance().ensureInitialized();
                        }
                        params.occupiedHeight = keyWidthBase;
                        params.occupiedWidth = keyHeightBase;
                        params.dynamicKeyboard = keyboardAttr.getBoolean(R.styleable.Keyboard_dynamicKeyboard, false);

                        // Each padding attribute index comes from getPaddingResId, which depends
                        // on the layout kind and on the number row. getFraction uses the same
                        // dimension as both its base and its parent base and defaults to 0. For
                        // example, a 5% top padding on an 800-pixel height gives 40.
                        params.topPadding = (int)keyboardAttr.getFraction(
                                getPaddingResId(params.keyboardId, PaddingType.TOP),
                                keyWidthBase, keyWidthBase, 0);
                        params.bottomPadding = (int)keyboardAttr.getFraction(
                                getPaddingResId(params.keyboardId, PaddingType.BOTTOM),
                                keyWidthBase, keyWidthBase, 0);
                        params.leftPadding = (int)keyboardAttr.getFraction(
                                getPaddingResId(params.keyboardId, PaddingType.LEFT),
                                keyHeightBase, keyHeightBase, 0);
                        params.rightPadding = (int)keyboardAttr.getFraction(
                                getPaddingResId(params.keyboardId, PaddingType.RIGHT),
                                keyHeightBase, keyHeightBase, 0);

                        params.horizontalGap = (int) keyboardAttr.getFraction(
                                getPaddingResId(params.keyboardId, PaddingType.HORIZONTAL_GAP),
                                keyHeightBase, keyHeightBase, 0);
                        params.verticalGap = (int) keyboardAttr.getFraction(
                                getPaddingResId(params.keyboardId, PaddingType.VERTICAL_GAP),
                                keyWidthBase, keyWidthBase, 0);

                        params.numberRowTouchCorrection = (int) keyboardAttr.getFraction(
                                R.styleable.Keyboard_keyboardNumberRowTouchCorrection,
                                keyWidthBase, keyWidthBase, 0);

                        // Space available to keys between the left and right padding. For example,
                        // 1080 wide with 20 on each side gives 1040.
                        params.baseWidth = params.occupiedWidth - params.leftPadding - params.rightPadding;

                        // Key width defaults to a tenth of baseWidth when the Key attributes have
                        // no keyWidth, so 1040 gives 104.
                        params.defaultKeyWidth = (int) keyAttr.getFraction(
                                R.styleable.Keyboard_Key_keyWidth,
                                params.baseWidth, params.baseWidth, params.baseWidth / 10);

                        // verticalGap is added back here, which makes the usable height include
                        // one extra gap.
                        params.baseHeight = params.occupiedHeight - params.topPadding - params.bottomPadding
                                + params.verticalGap;

                        final int row = R.styleable.Keyboard_rowHeight;
                        // This local hides the rowCount field. It defaults to 4 rows, but a
                        // fractional rowHeight overrides it with the reciprocal, so 25% gives
                        // 1/0.25 = 4 and 20% gives 5.
                        int rowCount = 4;
                        final TypedValue heightValue = keyboardAttr.peekValue(row);
                        if (heightValue != null && TypedValueUtils.isFraction(heightValue)) {
                            rowCount = (int)(1/keyboardAttr.getFraction(row, 1, 1, 4f));
                        }

                        AbTestManager.getInstance();
                        // Decides whether an extra row is added for the number row. Symbol layouts
                        // add one only when the layout subtype is not supported and the number row
                        // is on. Mobile and shifted-symbol layouts add one when the subtype is
                        // supported, or when the number row is on and the tracker registry is
                        // enabled. In the second of those cases the registry's tracker is also
                        // hooked up to mixTracker. Every other layout keeps rowCount.
                        if (KeyboardId.isSymbolElement(params.keyboardId.elementId)) {
                            params.keyboardRowCount = rowCount + (KeyboardLayoutUtils.isKeyboardLayoutSupported(params.keyboardId.layoutSubtype)?0:(params.keyboardId.numberRowEnabled)?1:0);
                        } else if (params.keyboardId.isMobileLayout() || params.keyboardId.isShiftedSymbolLayout()) {
                            if (KeyboardLayoutUtils.isKeyboardLayoutSupported(params.keyboardId.layoutSubtype)) {
                                params.keyboardRowCount = rowCount + 1;
                            } else if (params.keyboardId.numberRowEnabled && TrackerRegistry.isEnabled()){
                                params.keyboardRowCount = rowCount + 1;
                                LayoutTracker tracker = TrackerRegistry.getLayoutTracker();
                                if (mixTracker == null)
                                    mixTracker = new LayoutTrackerState(this);
                                tracker.addListener(mixTracker.listener);
                                mixTracker.trackers.add(tracker);
                            } else {
                                params.keyboardRowCount = rowCount;
                            }
                        } else {
                            params.keyboardRowCount = rowCount;

                        }
                        // The fraction base rowCount * baseHeight / keyboardRowCount and the
                        // default baseHeight / keyboardRowCount are chosen so that both give the
                        // same height. With baseHeight 800, rowCount 4 and one extra row, the base
                        // is 640 and the default is 160, and a 25% rowHeight applied to 640 is
                        // also 160.
                        params.defaultRowHeight = Math.round(TypedValueUtils.getFloatOrFraction(
                                keyboardAttr, row, (int)(rowCount * params.baseHeight/ params.keyboardRowCount),
                                (float)params.baseHeight / params.keyboardRowCount));

                        params.keyVisualAttributes = KeyStyle2.create(keyAttr);

                        params.moreKeysTemplate = keyboardAttr.getResourceId(R.styleable.Keyboard_moreKeysTemplate, 0);
                        // When the key attributes give no limit, more-keys popups are limited to 5
                        // columns.
                        params.maxMoreKeysKeyboardColumn = keyAttr.getInt(R.styleable.Keyboard_Key_maxMoreKeysColumn, 5);

                        params.themeId = keyboardAttr.getInt(R.styleable.Keyboard_themeId, 0);
                        // The codes set loads from the id's locale and locale codes in the given
                        // context, which lets later key creation draw on those codes.
                        params.codesSet.load(params.keyboardId.locale, params.keyboardId.localeCodes, context);

                        final int touchPositionCorrectionData =
                                keyboardAttr.getResourceId(
                                        R.styleable.Keyboard_touchPositionCorrectionData, 0);
                        // A resource id of 0 means no correction data, which leaves
                        // touchPositionCorrection as it was.
                        if (touchPositionCorrectionData != 0) {
                            final String[] data = resources.getStringArray(touchPositionCorrectionData);
                            final TouchPositionCorrection correction = params.touchPositionCorrection;
                            final int dataLength = data.length;
                            // The data holds x, y and radius values in groups of three.
                            if (dataLength % 3 == 0) {
                                final int length = dataLength / 3;
                                correction.xs = new float[length];
                                correction.ys = new float[length];
                                correction.radii = new float[length];
                                try {
                                    // Values are spread over three arrays by position. With six
                                    // entries, i = 4 gives type 1 and index 1, so it lands in
                                    // ys[1].
                                    for (int i = 0; i < dataLength; ++i) {
                                        final int type = i % 3;
                                        final int index = i / 3;
                                        final float value = Float.parseFloat(data[i]);
                                        if (type == 0) {
                                            correction.xs[index] = value;
                                        } else if (type == 1) {
                                            correction.ys[index] = value;
                                        } else {
                                            correction.radii[index] = value;
                                        }
                                    }
                                    // An empty array gives zero-length arrays and leaves the
                                    // correction disabled.
                                    correction.enabled = dataLength > 0;
                                } catch (NumberFormatException e) {
                                    correction.enabled = false;
                                    correction.xs = null;
                                    correction.ys = null;
                                    correction.radii = null;
                                }
                            }
                        }

                    } finally {
                        // Both typed arrays are recycled even when attribute reading throws,
                        // because they are pooled resources.
                        keyAttr.recycle();
                        keyboardAttr.recycle();
                    }

                    // Rows start below the top padding, and the first row added afterwards is the
                    // only one whose keys get setRowEnd.
                    currentY += params.topPadding;
                    rowEndPending = true;

                    // When the number row is on and the layout subtype is not supported, the first
                    // row gets a negative offsetX equal to the touch correction, and endRow moves
                    // that shift into currentX for the second row.
                    if (params.keyboardId.numberRowEnabled && !KeyboardLayoutUtils.isKeyboardLayoutSupported(
                            params.keyboardId.layoutSubtype)) {
                        currentX = 0;
                        offsetX = -params.numberRowTouchCorrection;
                    }

                    // Entries of an enabled filter are cleared at the start of each parse, so
                    // entries added before this call do not reach the element walk.
                    if( rowFilter != null ) {
                        if (rowFilter.enabled) {
                            rowFilter.entries.clear();
                        }
                    }

                    parseKeyboardElements(parser, false);
                    break;
                }
            }

            StatisticLogger.logEventById(100628);
        } catch (XmlPullParserException e) {
            KeyboardTracker.recordPendingEvent();
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (IOException e) {
            KeyboardTracker.recordPendingEvent();
            throw new RuntimeException(e.getMessage(), e);
        } catch (Resources.NotFoundException e) {
            KeyboardTracker.recordPendingEvent();
            throw e;
        } finally {
            if (parser != null)
                parser.close();
        }
        return this;
    }



    /**
     * Turns off touch-position correction in the params so that tests get uncorrected coordinates.
     */
    @UsedForTesting
    public void disableTouchPositionCorrectionDataForTest() {
        params.touchPositionCorrection.setEnabled(false);
    }

    public final void setEnabledFlag(boolean flag) {
        params.enabledFlag = flag;
    }

    /**
     * Runs IndicLanguages.addSlashKey on the params before constructing the Keyboard from them,
     * then copies in the layout id built during parsing. It should be called after parseKeyboard,
     * since both the params and the id come from parsing.
     */
    public Keyboard buildKeyboard() {
        IndicLanguages.addSlashKey(params);
        Keyboard keyboard = new Keyboard(params);
        keyboard.layoutId = layoutIdBuilder.toString();
        return keyboard;
    }

    /**
     * Reads the children of Keyboard or of a merge, case or default at keyboard level until that
     * container's end tag. When skip is true the elements are still read through, so the parser
     * stays in step, but nothing is added. Any tag other than Row, include, switch or key-style
     * throws.
     */
    private void parseKeyboardElements(XmlPullParser parser, boolean skip)
            throws IOException, XmlPullParserException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if ("Row".equals(tag)) {

                    // The index is captured before any increment, because the tracker and the
                    // filter both identify rows by how many indexed rows came before this one.
                    final int layoutRowCount = rowCount;
                    final boolean isHide;
                    if (mixTracker != null) {
                        mixTracker.onRowStart(layoutRowCount);
                        isHide = mixTracker.isRowHidden(layoutRowCount);
                    } else {
                        isHide = false;
                    }

                    boolean keySkip = false;
                    if (rowFilter != null && rowFilter.isFilteredRow(layoutRowCount)) {
                        keySkip = true;
                    }
                    final RowParams rowParams = parseRowParams(parser);
                    // Special rows and hidden rows do not consume a row index and do not
                    // contribute to the layout id.
                    if (!rowParams.isSpecialRow() && !isHide) {
                        // keyIndexInRow still holds the previous row's key count at this point,
                        // which is why it is appended before being reset.
                        if (rowCount > 0) {
                            layoutIdBuilder.append("_" + keyIndexInRow);
                        }
                        rowParams.rowIndex = rowCount++;
                    }
                    keyIndexInRow = 0;
                    // startRow is skipped whenever the content will be skipped, which keeps it
                    // paired with the endRow that parseRowContent calls only when its skip flag is
                    // false.
                    if (!skip && keySkip == false && !isHide){
                        startRow(rowParams);
                    }
                    parseRowContent(parser, rowParams, skip || keySkip || isHide);
                    if (mixTracker != null)
                        mixTracker.onRowEnd(layoutRowCount);

                } else if ("include".equals(tag)) {
                    parseInclude(parser, null, skip);
                } else if ("switch".equals(tag)) {
                    parseSwitch(parser, null, skip);
                } else if ("key-style".equals(tag)){
                    parseKeyStyle(parser, skip);
                } else {
                    throw new XmlParseUtils.UnexpectedTagException(parser, tag, "Row");
                }
            } else if (event == XmlPullParser.END_TAG) {
                final String tag = parser.getName();
                // Currency adjustments run only when the root Keyboard element closes, because
                // they need every key and the last row to exist.
                if ("Keyboard".equals(tag)) {
                    applyCurrencyKeys();
                    return;
                }
                // These end tags close the included or conditional container whose caller handed
                // control here, so control returns to that caller.
                if ("case".equals(tag) || "default".equals(tag)
                        || "merge".equals(tag)) {
                    // Skip parsing rest of the keyboard XML file.
                    return;
                }
                throw new XmlParseUtils.UnexpectedEndTagException(parser, tag, "Row");
            }
        }
    }

    /**
     * Opens a RowParams at the current cursor. A Row that sets horizontalGap or verticalGap itself
     * is rejected with MissingAttributeException, so those values only come from the Keyboard
     * element.
     */
    private RowParams parseRowParams(XmlPullParser parser)
            throws XmlParseUtils.MissingAttributeException {
        final AttributeSet attr = Xml.asAttributeSet(parser);
        final TypedArray rowAttr = resources.obtainAttributes(attr, R.styleable.Keyboard);
        try {
            if (rowAttr.hasValue(R.styleable.Keyboard_horizontalGap)) {
                throw new XmlParseUtils.MissingAttributeException(
                        parser, "Row", "horizontalGap");
            }
            if (rowAttr.hasValue(R.styleable.Keyboard_verticalGap)) {
                throw new XmlParseUtils.MissingAttributeException(
                        parser, "Row", "verticalGap");
            }
            return new RowParams(resources, params, parser, currentY, currentX, offsetX);
        } finally {
            rowAttr.recycle();
        }
    }

    /**
     * Reads Key, Spacer, include, switch and key-style children of a row until the Row end tag, or
     * until the end of an enclosing case, default or merge. endRow runs only when the row was not
     * skipped, which matches the condition under which startRow ran.
     */
    private void parseRowContent(XmlPullParser parser, RowParams params, boolean skip)
            throws IOException, XmlPullParserException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if ("Key".equals(tag)) {
                    parseKey(parser, params, skip);
                } else if ("Spacer".equals(tag)) {
                    parseSpacer(parser, params, skip);
                } else if ("include".equals(tag)) {
                    parseInclude(parser, params, skip);
                } else if ("switch".equals(tag)) {
                    parseSwitch(parser, params, skip);
                } else if ("key-style".equals(tag)) {
                    parseKeyStyle(parser, skip);
                } else {
                    throw new XmlParseUtils.UnexpectedTagException(parser, tag, "Row");
                }
            } else if (event == XmlPullParser.END_TAG) {
                final String tag = parser.getName();
                if ("Row".equals(tag)) {
                    if (!skip) {
                        endRow(params);
                    }
                    return;
                }
                if ("case".equals(tag) || "default".equals(tag)
                        || "merge".equals(tag)) {
                    // Skip parsing rest of the row XML file.
                    return;
                }
                throw new XmlParseUtils.UnexpectedEndTagException(parser, tag, "Row");
            }
        }
    }

    /**
     * Builds one key from its attributes and key styles and adds it to the open row. With skip
     * true the element is read through and nothing else happens. An empty keySpec throws, even
     * when a filter would have dropped the key.
     */
    private void parseKey(XmlPullParser parser, RowParams rowParams, boolean skip)
            throws IOException, XmlPullParserException {
        if (skip) {
            XmlParseUtils.skipElement("Key", parser);
            return;
        }
        final AttributeSet attr = Xml.asAttributeSet(parser);
        final TypedArray keyAttr = resources.obtainAttributes(attr, R.styleable.Keyboard_Key);
        final KeyAttributes attribute = params.keyStyles.readKeyAttributes(
                keyAttr, parser);
        final String keySpec = attribute.readText(keyAttr, R.styleable.Keyboard_Key_keySpec);
        if (TextUtils.isEmpty(keySpec)) {
            throw new XmlParseUtils.LayoutParseException("Empty keySpec", parser);
        }
        // A filtered key is dropped before creation, so it uses no column index and the following
        // keys close the gap in numbering.
        if (rowFilter != null && rowFilter.isFilteredKey(keySpec)) {
            XmlParseUtils.skipElement("Key", parser);
            return;
        }

        final Key2 key;
        // A row listener, present only for rows loaded through loadRowsWithListener, takes
        // priority. Next come emoji rows whose spec starts with the emoji action icon, and every
        // other key is a plain Key2.
        if (rowParams.rowListener != null) {
            key = rowParams.rowListener.createKey(keySpec, keyAttr, attribute, params, rowParams);
        } else if (rowParams.isEmoji && keySpec.startsWith("!icon/emoji_action_key")) {
            key = new EmojiKey(keySpec, keyAttr, attribute, params, rowParams);
        } else {
            key = new Key2(keySpec, keyAttr, attribute, params, rowParams);
        }
        key.rowIndex = rowParams.rowIndex;
        // column and columnIndex share the same value. applyCurrencyKeys later uses columnIndex
        // and rowIndex to find a key by position.
        key.column = key.columnIndex = keyIndexInRow++;
        keyAttr.recycle();
        XmlParseUtils.skipElement("Key", parser);
        addKey(key);
    }

    /**
     * A spacer is a keyless Key2.BaseKey that takes width in the row. It goes through addKey, so
     * it can receive setKeyStart, but it does not advance keyIndexInRow.
     */
    private void parseSpacer(XmlPullParser parser, RowParams rowParams, boolean skip)
            throws IOException, XmlPullParserException {
        if (skip) {
            XmlParseUtils.skipElement("Spacer", parser);
            return;
        }
        final AttributeSet attr = Xml.asAttributeSet(parser);
        final TypedArray keyAttr = resources.obtainAttributes(attr, R.styleable.Keyboard_Key);
        final KeyAttributes attribute = params.keyStyles.readKeyAttributes(
                keyAttr, parser);
        final Key2 spacer = new Key2.BaseKey(keyAttr, attribute, params, rowParams);
        keyAttr.recycle();
        XmlParseUtils.skipElement("Spacer", parser);
        addKey(spacer);
    }

    /**
     * Parses the merge root of another layout resource in place. At row level the include's Key
     * attributes first override the row's start x and key style, and those defaults are restored
     * after the include whether or not parsing succeeded. At keyboard level rowParams is null, so
     * the included content is parsed as keyboard elements.
     */
    private void parseInclude(XmlPullParser parser, RowParams rowParams, boolean skip)
            throws IOException, XmlPullParserException {
        if (skip) {
            XmlParseUtils.skipElement("include", parser);
            return;
        }
        final AttributeSet attr = Xml.asAttributeSet(parser);
        final TypedArray includeAttr = resources.obtainAttributes(attr, R.styleable.Keyboard_Include);
        final TypedArray keyAttr = resources.obtainAttributes(attr, R.styleable.Keyboard_Key);
        final int keyboardLayout;
        try {
            // Throws when keyboardLayout is missing, so the id read below is never left at its 0
            // default.
            XmlParseUtils.requireAttribute(
                    includeAttr, R.styleable.Keyboard_Include_keyboardLayout,
                    "keyboardLayout", "include", parser);
            keyboardLayout = includeAttr.getResourceId(
                    R.styleable.Keyboard_Include_keyboardLayout, 0);

            // Override the row's offset and key attributes.
            if (rowParams != null) {
                rowParams.currentX =
                        rowParams.getIncludeStartX(keyAttr);
                rowParams.applyKeyStyle(keyAttr);
            }
        } finally {
            includeAttr.recycle();
            keyAttr.recycle();
        }
        // The include element is consumed before the other resource is opened, so that this parser
        // resumes after it.
        XmlParseUtils.skipElement("include", parser);
        final XmlResourceParser keyboardParser = resources.getXml(keyboardLayout);
        try {
            parseMerge(keyboardParser, rowParams, skip);
        } finally {
            if (rowParams != null) {
                // Restore the row's default attributes.
                rowParams.restoreDefaults();
            }
            keyboardParser.close();
        }
    }

    /**
     * Moves to the first start tag, which must be merge, and hands its content to the
     * keyboard-level or row-level reader depending on rowParams. Control returns once that reader
     * stops at the merge end tag.
     */
    private void parseMerge(XmlPullParser parser, RowParams params, boolean skip)
            throws IOException, XmlPullParserException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if (!"merge".equals(tag)) {
                    throw new XmlParseUtils.LayoutParseException(
                            "Included keyboard layout must have <merge> root element", parser);
                }
                if (params == null) {
                    parseKeyboardElements(parser, skip);
                } else {
                    parseRowContent(parser, params, skip);
                }
                return;
            }
        }
    }

    /**
     * Runs at most one branch. After a case matches, or after a default, selected stays true and
     * every later case or default is parsed with skip set. For example, with a false case A, a
     * true case B and then a default, only B produces keys. Tags other than case and default
     * throw.
     */
    private void parseSwitch(XmlPullParser parser, RowParams rowParams, boolean skip)
            throws IOException, XmlPullParserException {
        boolean selected = false;
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            final int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                if ("case".equals(tag)) {
                    selected |= parseCase(parser, rowParams, skip || selected);
                } else if ("default".equals(tag)) {
                    selected |= parseDefault(parser, rowParams, skip || selected);
                } else {
                    throw new XmlParseUtils.UnexpectedTagException(
                            parser, tag, "switch");
                }
            } else if (event == XmlPullParser.END_TAG) {
                final String tag = parser.getName();
                if ("switch".equals(tag)) {
                    return;
                }
                throw new XmlParseUtils.UnexpectedEndTagException(
                        parser, tag, "switch");
            }
        }
    }

    /**
     * The case attributes are read before delegating, while the parser still sits on the case
     * start tag. A case that does not match is still read through with skip set.
     */
    private boolean parseCase(XmlPullParser parser, RowParams rowParams, boolean skip)
            throws IOException, XmlPullParserException {
        final boolean selected = matchesCase(parser);
        if (rowParams == null) {
            parseKeyboardElements(parser, skip || !selected);
        } else {
            parseRowContent(parser, rowParams, skip || !selected);
        }
        return selected;
    }

    /**
     * A case matches when every condition it names matches, and an attribute that is absent always
     * counts as a match. When there is no keyboard id, every case matches.
     */
    private boolean matchesCase(XmlPullParser parser) {
        final KeyboardId id = params.keyboardId;
        if (id == null) {
            return true;
        }
        final AttributeSet attr = Xml.asAttributeSet(parser);
        final TypedArray caseAttr = resources.obtainAttributes(attr, R.styleable.Keyboard_Case);
        try {
            // keyboardLayoutSet
            final boolean keyboardLayoutSet = matchesString(caseAttr,
                    R.styleable.Keyboard_Case_keyboardLayoutSet,
                    LayoutSetIds.getLayoutSetName(id.layoutSubtype));
            // keyboardLayoutSetElement
            final boolean keyboardLayoutSetElement = matchesIntOrString(caseAttr,
                    R.styleable.Keyboard_Case_keyboardLayoutSetElement, id.elementId,
                    KeyboardId.elementIdToName(id.elementId));
            // keyStyleType
            final boolean keyStyleType = matchesIntOrString(caseAttr,
                    R.styleable.Keyboard_Case_keyStyleType, params.themeId == 1 ? 3 : 0,
                    HostHolder.getInstance().config.getCurrentName());
            // emojiMode
            final boolean emojiMode = matchesIntOrString(caseAttr,
                    R.styleable.Keyboard_Case_facemoji_mode, id.mode,
                    KeyboardId.modeToName(id.mode));
            // navigateNext
            final boolean navigateNext = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_navigateNext,
                    id.isNavigateNext());
            // navigatePrevious
            final boolean navigatePrevious = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_navigatePrevious,
                    id.isNavigatePrevious());
            // passwordInput
            final boolean passwordInput = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_passwordInput,
                    id.isPasswordInput());
            // isMixInput
            final boolean isMixInput = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_isMixInput,
                    SubtypeManager.isMixedInputActive(id.subtype));
            // clobberSettingsKey
            final boolean clobberSettingsKey = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_clobberSettingsKey,
                    id.clobberSettingsKey);
            // hasShortcutKey
            final boolean hasShortcutKey = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_hasShortcutKey,
                    id.hasShortcutKey);
            // languageSwitchKeyEnabled
            final boolean languageSwitchKeyEnabled = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_languageSwitchKeyEnabled,
                    id.languageSwitchKeyEnabled);
            // isMultiLine
            final boolean isMultiLine = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_isMultiLine,
                    id.isMultiLine());
            // imeAction (Comparing with IME options label integers)
            final int imeActionValue = EditorInfoUtils.getImeAction(id.editorInfo);
            // imeAction has no string form. When it is set, its integer must equal the editor's
            // IME action.
            final boolean imeAction = !caseAttr.hasValue(R.styleable.Keyboard_Case_facemoji_imeAction)
                    || caseAttr.getInt(R.styleable.Keyboard_Case_facemoji_imeAction, 0) == imeActionValue;
            // localeCode
            final boolean localeCode = matchesString(caseAttr,
                    R.styleable.Keyboard_Case_localeCode,
                    localeString);
            // languageCode
            final boolean languageCode = matchesString(caseAttr,
                    R.styleable.Keyboard_Case_languageCode,
                    this.languageCode);
            // countryCode
            final boolean countryCodeMatches = matchesString(caseAttr,
                    R.styleable.Keyboard_Case_countryCode,
                    countryCode);

            final boolean isNumberRowEnable = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_numberRowEnable,
                    id.numberRowEnabled);
            // allow symbol hint
            final boolean symbolHintEnable = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_symbolHintEnable,
                    id.symbolHintEnabled);
            final boolean w3Enabled = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_w3Enabled,
                    id.w3Enabled);

            // The value matched against spaceKeyAbTest equals numberRowEnabled.
            final boolean spaceKeyAbTestValue;
            if (id.numberRowEnabled) {
                AbTestManager.getInstance();
                spaceKeyAbTestValue = true;
            } else {
                spaceKeyAbTestValue = false;
            }
            final boolean spaceKeyAbTest = matchesBoolean(caseAttr,
                    R.styleable.Keyboard_Case_spaceKeyAbTest,
                    spaceKeyAbTestValue);

            return keyboardLayoutSet && keyboardLayoutSetElement && keyStyleType
                    && emojiMode && navigateNext && navigatePrevious && passwordInput
                    && clobberSettingsKey && hasShortcutKey && languageSwitchKeyEnabled
                    && isMixInput && isMultiLine && imeAction && localeCode && languageCode
                    && countryCodeMatches && isNumberRowEnable && symbolHintEnable && w3Enabled
                    && spaceKeyAbTest;
        } finally {
            caseAttr.recycle();
        }
    }
    /**
     * Starts with a count of zero, so waiting on it returns at once until startPreload replaces
     * it. The field is static and reassigned, so waiters should read it after startPreload runs.
     */
    public static CountDownLatch loadLatch = new CountDownLatch(0);

    /**
     * Replaces the latch with a one-count latch before the preload task is submitted to the worker
     * pool. This order makes a waiter block from the moment this method returns.
     */
    public static final void startPreload() {
        loadLatch = new CountDownLatch(1);
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public final void run() {
                PreloadTask.preload();
            }
        });
    }

    /**
     * An absent attribute counts as a match. Otherwise the stored boolean must equal condition, so
     * a case with passwordInput false matches only non-password fields.
     */
    private static boolean matchesBoolean(TypedArray array, int index, boolean condition) {
        return !array.hasValue(index) || array.getBoolean(index, false) == condition;
    }

    private static boolean matchesString(TypedArray array, int index, String text) {
        return !array.hasValue(index) || StringUtils.matches(text, array.getString(index));
    }

    /**
     * Accepts either form of a case attribute. An integer is compared with v, a string is matched
     * against text, and an absent value matches. A value of any other type never matches.
     */
    private static boolean matchesIntOrString(TypedArray array, int index, int v, String text) {
        final TypedValue value = array.peekValue(index);
        if (value == null) {
            return true;
        } else if (TypedValueUtils.isIntType(value)) {
            return v == array.getInt(index, 0);
        } else if (TypedValueUtils.isStringType(value)) {
            return StringUtils.matches(text, array.getString(index));
        }
        return false;
    }

    /**
     * A default is always parsed, skipped when an earlier case matched, and it reports itself
     * selected. That stops any branch written after it from running.
     */
    private boolean parseDefault(XmlPullParser parser, RowParams params, boolean skip)
            throws IOException, XmlPullParserException {
        if (params == null) {
            parseKeyboardElements(parser, skip);
        } else {
            parseRowContent(parser, params, skip);
        }
        return true;
    }

    /**
     * Registers a named key style for later keys. Styles inside skipped branches are read but not
     * defined. A missing styleName throws even when skipped.
     */
    private void parseKeyStyle(XmlPullParser parser, boolean skip)
            throws IOException, XmlPullParserException {
        final AttributeSet attr = Xml.asAttributeSet(parser);
        final TypedArray keyStyleAttr = resources.obtainAttributes(
                attr, R.styleable.Keyboard_KeyStyle);
        final TypedArray keyAttrs = resources.obtainAttributes(
                attr, R.styleable.Keyboard_Key);
        try {
            if (keyStyleAttr.hasValue(R.styleable.Keyboard_KeyStyle_styleName)) {
                if (!skip) {
                    params.keyStyles.defineKeyStyle(
                            keyStyleAttr, keyAttrs, parser);
                }
            } else {
                throw new XmlParseUtils.LayoutParseException(
                        "<key-style/> needs styleName attribute", parser);
            }
        } finally {
            keyStyleAttr.recycle();
            keyAttrs.recycle();
        }
        XmlParseUtils.skipElement("key-style", parser);
    }

    /**
     * addEdgeSpace clears needsKeyStart and pendingKey, so it must run before needsKeyStart is set
     * to true here, or the row's first key would never get setKeyStart.
     */
    private void startRow(RowParams rowParams) {
        addEdgeSpace(params.leftPadding, rowParams);
        currentRow = rowParams;
        needsKeyStart = true;
        pendingKey = null;
    }

    /**
     * Closes the open row. It records the row in params, finishes its last key, adds the right
     * padding, moves the vertical cursor down by the row height, and resets the x cursor for the
     * next row.
     */
    private void endRow(RowParams rowParams) {
        if (currentRow == null)
            throw new RuntimeException("orphan end row tag");
        params.rows.add(rowParams);
        // The last key of the row is finished here, before addEdgeSpace runs, because addEdgeSpace
        // drops pendingKey. Swapping the two steps would leave that key unfinished.
        if (pendingKey != null) {
            pendingKey.finish(params);
            pendingKey = null;
        }
        addEdgeSpace(params.rightPadding, rowParams);

        currentY += rowParams.rowHeight;
        currentRow = null;
        rowEndPending = false;

        // The first row added to params triggers this case. With a number row on an unsupported
        // subtype, the second row then starts at minus the touch correction, and all later rows
        // start at 0.
        if (params.keyboardId.numberRowEnabled && params.rows.size() == 1 && !KeyboardLayoutUtils
                .isKeyboardLayoutSupported(params.keyboardId.layoutSubtype)) {
            currentX = -params.numberRowTouchCorrection;
            offsetX = 0;
        } else {
            currentX = 0;
            offsetX = 0;
        }
    }

    /**
     * Registers a key with params. The first key after startRow is marked as the row's start, and
     * keys in the first row are marked as row ends. The key is also remembered as pendingKey so
     * that endRow can finish it.
     */
    private void addKey(Key2 key) {
        params.registerKey(key);
        if (needsKeyStart) {
            key.setKeyStart();
            needsKeyStart = false;
        }
        if (rowEndPending) {
            key.setRowEnd();
        }
        pendingKey = key;
    }

    /**
     * Runs once the whole layout is parsed. It resizes the keys of the last row and, on
     * India-region English subtypes, adds rupee-sign more keys. More-keys keyboards are left
     * untouched.
     */
    private void applyCurrencyKeys() {
        if (params instanceof MoreKeysKeyboard.MoreKeysKeyboardParams) {
            return;
        }
        final RowParams lastRow = params.rows.get(params.rows.size() - 1);
        // Only keys whose row index equals the last row's index are resized, and they use
        // occupiedHeight as the argument.
        for (Key2 key : params.keys) {
            if (lastRow.rowIndex == key.rowIndex) {
                key.updateWidth(params.occupiedHeight);
            }
        }

        // Put the rupee sign on the "d" key and offer the other currency signs as its more keys.
        if (RegionUtil.isIndiaRegion(context) && AreaUtils.getSubtypeParams().contains("en")
                && KeyboardId.isSymbolElement(params.keyboardId.elementId) && params.keyboardId.symbolHintEnabled) {
            for (Key2 keyData : params.keys) {
                if ("d".equalsIgnoreCase(keyData.getLabel())) {
                    final String defKey = "₹";
                    keyData.label = defKey;
                    String defaultLabels[] = { "₱", "£", "¥", "€", "$", "¢" };
                    String startString[] = { defKey };
                    String[] mergeLabels = KeyData.mergeLabels(defaultLabels, startString);
                    // Sets the 0x100 bit and replaces the low eight bits with 4.
                    keyData.moreKeysColumnAndFlags |= 0x100;
                    keyData.moreKeysColumnAndFlags &= ~0xff;
                    keyData.moreKeysColumnAndFlags |= 4;
                    keyData.moreKeys = new KeyData[mergeLabels.length];
                    for (int mergeIndex = 0; mergeIndex < mergeLabels.length; mergeIndex++) {
                        keyData.moreKeys[mergeIndex] = new KeyData(mergeLabels[mergeIndex], false, LocaleUtils.parseLocale(localeString));
                    }
                }
            }
        }

        // Add the rupee sign to the more keys of the third key in the second row.
        if(RegionUtil.isIndiaRegion(context) && AreaUtils.getSubtypeParams().contains("en") && params.keyboardId.isMobileLayout()){
            for (Key2 keyData : params.keys) {
                if(1 == keyData.rowIndex && 2 == keyData.columnIndex && !TextUtils.equals("₹", keyData.getLabel())) {
                    String defaultLabels[] = null;
                    if (keyData.moreKeys != null) {
                        defaultLabels = new String[keyData.moreKeys.length];
                        for (int mergeIndex = 0; mergeIndex < keyData.moreKeys.length; mergeIndex++) {
                            defaultLabels[mergeIndex] = keyData.moreKeys[mergeIndex].label;
                        }
                        String startString[] = {"₹"};
                        String[] mergeLabels = KeyData.mergeLabels(defaultLabels, startString);
                        // Unlike the block above, the low bits are ORed with 6 rather than
                        // replaced, so the result depends on their earlier value.
                        keyData.moreKeysColumnAndFlags |= 0x100;
                        keyData.moreKeysColumnAndFlags |= 6;
                        keyData.moreKeys = new KeyData[mergeLabels.length];
                        for (int mergeIndex = 0; mergeIndex < mergeLabels.length; mergeIndex++) {
                            keyData.moreKeys[mergeIndex] = new KeyData(mergeLabels[mergeIndex], false, LocaleUtils.parseLocale(localeString));
                        }
                    } else {
                        keyData.moreKeys = new KeyData[]{new KeyData("₹", false, LocaleUtils.parseLocale(localeString))};
                    }
                }
            }
        }
    }

    /**
     * Moves the row's x position past padding that is not a key. It also clears needsKeyStart and
     * pendingKey, which is why startRow and endRow call it at fixed points around key handling.
     */
    private void addEdgeSpace(float width, RowParams rowParams) {
        rowParams.advanceXPos(width);
        needsKeyStart = false;
        pendingKey = null;
    }

    /**
     * Parses every Row tag in the resource, at any depth, with the listener attached so that
     * parseKey creates keys through it. These rows get no row index. Parse errors are printed
     * rather than thrown.
     */
    @Override
    public final void loadRowsWithListener(int layout, RowListener listener) {
        final XmlResourceParser parser = resources.getXml(layout);
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.next() == XmlPullParser.START_TAG) {
                    final String tag = parser.getName();
                    if ("Row".equals(tag)) {
                        final RowParams rowParams = parseRowParams(parser);
                        rowParams.rowListener = listener;
                        startRow(rowParams);
                        parseRowContent(parser, rowParams, false);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like loadRowsWithListener but without a listener. Each row takes the next value of rowCount
     * as its index, so these rows continue the numbering of the main layout.
     */
    @Override
    public final void loadRows(@XmlRes int resid) {
        final XmlResourceParser parser = resources.getXml(resid);
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.next() == XmlPullParser.START_TAG) {
                    final String tag = parser.getName();
                    if ("Row".equals(tag)) {
                        final RowParams rowParams = parseRowParams(parser);

                        rowParams.rowIndex = rowCount++;
                        startRow(rowParams);
                        parseRowContent(parser, rowParams, false);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a merge resource into the current state. When a row is open its keys go into that
     * row, and otherwise the content is parsed as keyboard elements. Errors are printed rather
     * than thrown.
     */
    @Override
    public final void loadMergedLayout(@XmlRes int resid) {
        final XmlResourceParser parser = resources.getXml(resid);
        try {
            parseMerge(parser, currentRow, false);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a row or key filter rule, creating the filter on first use. The rule is cast to
     * FilterEntry, so any other FilterRule type throws ClassCastException.
     */
    public final void addFilterEntry(FilterRule filterRule) {
        ensureFilter();

        rowFilter.addEntry((FilterEntry)filterRule);
    }

    private void ensureFilter() {
        if (rowFilter == null) {
            rowFilter = new StyleFilter(this);
            rowFilter.enabled =true;
        }
    }

    /**
     * Picks the styleable index for one padding or gap. Symbol, mobile and shifted-symbol layouts
     * use the plain attribute, or its WithNumber variant when the number row is on, while other
     * layouts use the digital variants. A type not listed falls back to the plain left padding.
     */
    private static int getPaddingResId(KeyboardId id, int type) {
        switch (type) {
            case PaddingType.LEFT:
                if (isSpecialLayout(id)) {
                    return id.numberRowEnabled ? R.styleable.Keyboard_keyboardLeftPaddingWithNumber
                            : R.styleable.Keyboard_keyboardLeftPadding;
                } else {
                    return R.styleable.Keyboard_digitalKeyboardLeftPadding;
                }
            case PaddingType.TOP:
                if (isSpecialLayout(id)) {
                    return id.numberRowEnabled ? R.styleable.Keyboard_keyboardTopPaddingWithNumber
                            : R.styleable.Keyboard_keyboardTopPadding;
                } else {
                    return R.styleable.Keyboard_digitalKeyboardTopPadding;
                }
            case PaddingType.RIGHT:
                if (isSpecialLayout(id)) {
                    return id.numberRowEnabled ? R.styleable.Keyboard_keyboardRightPaddingWithNumber
                            : R.styleable.Keyboard_keyboardRightPadding;
                } else {
                    return R.styleable.Keyboard_digitalKeyboardRightPadding;
                }
            case PaddingType.BOTTOM:
                if (isSpecialLayout(id)) {
                    return id.numberRowEnabled ? R.styleable.Keyboard_keyboardBottomPaddingWithNumber
                            : R.styleable.Keyboard_keyboardBottomPadding;
                } else {
                    return R.styleable.Keyboard_digitalKeyboardBottomPadding;
                }
            case PaddingType.HORIZONTAL_GAP:
                if (isSpecialLayout(id)) {
                    return id.numberRowEnabled ? R.styleable.Keyboard_horizontalGapWithNumber
                            : R.styleable.Keyboard_horizontalGap;
                } else {
                    return R.styleable.Keyboard_digitalKeyboardHorizontalGap;
                }
            case PaddingType.VERTICAL_GAP:
                if (isSpecialLayout(id)) {
                    return id.numberRowEnabled ? R.styleable.Keyboard_verticalGapWithNumber
                            : R.styleable.Keyboard_verticalGap;
                } else {
                    return R.styleable.Keyboard_digitalKeyboardVerticalGap;
                }
        }
        return R.styleable.Keyboard_keyboardLeftPadding;
    }

    /**
     * Symbol, mobile and shifted-symbol layouts all share the same set of padding attributes.
     */
    private static boolean isSpecialLayout(KeyboardId id) {
        return KeyboardId.isSymbolElement(id.elementId) || id.isMobileLayout() || id.isShiftedSymbolLayout();
    }
}
