/*
 * Answers which language group the current keyboard subtype belongs to, and lazily creates two
 * helper objects. Each per-language check compares a subtype string with one locale tag through
 * matchesLocale and stores the answer in a nullable Boolean field. The first call computes the
 * answer and later calls return the stored value until reset clears it. The grouping queries fetch
 * the current subtype and mixed-input flag once and pass them to the per-language checks. The
 * Chinese, Korean, Japanese and Hong Kong checks also publish to the owning SettingsHost whether
 * any of those five stored results is true.
 */
package com.android.inputmethod.latin.input.language;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.inputmethod.latin.SettingsHost;
import com.android.inputmethod.latin.suggest.word.CompletionUtils;
import com.android.inputmethod.latin.suggest.word.ComposingHelper;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

import java.util.Locale;

public final class LanguageChecker {
	/**
	 * Each of these caches is null until its check first runs and then keeps that first result
	 * until reset. A cached value is returned whatever subtype or flag a later call passes.
	 */
	private Boolean hindi;
	private Boolean marathi;
	private Boolean bengali;
	private Boolean tamil;
	private Boolean telugu;
	private Boolean urdu;
	private Boolean gujarati;
	private Boolean kannada;
	private Boolean malayalam;
	private Boolean korean;
	private Boolean japanese;
	private Boolean vietnamese;
	private Boolean simplifiedChinese;
	private Boolean traditionalChinese;
	private Boolean hongKong;
	/**
	 * Its anyLanguageCached flag is written by the five East Asian checks and by reset.
	 */
	private final SettingsHost owner;
	private ComposingHelper helper;
	private CompletionUtils dictionary;
	/**
	 * These locale tags are compared by isCjkLocale and are filled once in the static initializer.
	 */
	private static final String simplifiedChineseTag;
	private static final String traditionalChineseTag;
	private static final String koreanTag;
	private static final String japaneseTag;

	public LanguageChecker(SettingsHost settingsHost) {
		owner = settingsHost;
	}

	/**
	 * Both values are read once up front, so every uncached check in the expression sees the same
	 * subtype and mixed-input state.
	 */
	public final boolean isChinese() {
		String subtype = resolveLanguage(null);
		Boolean hasMixedInput = resolveBoolean(null);
		return isSimplifiedChinese(subtype, hasMixedInput) || isTraditionalChinese(subtype, hasMixedInput);
	}

	/**
	 * True unless the simplified, traditional or Hong Kong Chinese check holds. With mixed input
	 * on and nothing cached yet, all three checks fail, so this returns true.
	 */
	public final boolean isOtherLanguage() {
		String subtype = resolveLanguage(null);
		Boolean hasMixedInput = resolveBoolean(null);
		return !isSimplifiedChinese(subtype, hasMixedInput) && !isHongKong(subtype, hasMixedInput) && !isTraditionalChinese(subtype, hasMixedInput);
	}

	/**
	 * True when any of thirteen checks holds: the nine Indic ones, Korean, Vietnamese and both
	 * Chinese scripts. Japanese and Hong Kong are not among them.
	 */
	public final boolean isSupportedNonLatin() {
		String subtype = resolveLanguage(null);
		Boolean hasMixedInput = resolveBoolean(null);
		return (isHindi(subtype, hasMixedInput) || isMarathi(subtype, hasMixedInput) || isBengali(subtype, hasMixedInput) || isTamil(subtype, hasMixedInput) || isTelugu(subtype, hasMixedInput) || isUrdu(subtype, hasMixedInput) || isGujarati(subtype, hasMixedInput) || isKannada(subtype, hasMixedInput) || isMalayalam(subtype, hasMixedInput)
				|| isKorean(subtype, hasMixedInput) || isVietnamese(subtype, hasMixedInput) || isSimplifiedChinese(subtype, hasMixedInput) || isTraditionalChinese(subtype, hasMixedInput));
	}

	/**
	 * Japanese and Hong Kong are included here, but Korean is not.
	 */
	public final boolean isEastAsian() {
		String subtype = resolveLanguage(null);
		Boolean hasMixedInput = resolveBoolean(null);
		return isSimplifiedChinese(subtype, hasMixedInput) || isTraditionalChinese(subtype, hasMixedInput) || isJapanese(subtype, hasMixedInput) || isHongKong(subtype, hasMixedInput);
	}

	public final boolean isChineseVariant() {
		String subtype = resolveLanguage(null);
		Boolean hasMixedInput = resolveBoolean(null);
		return isHongKong(subtype, hasMixedInput) || isSimplifiedChinese(subtype, hasMixedInput) || isTraditionalChinese(subtype, hasMixedInput);
	}

	/**
	 * False when any of the thirteen listed checks holds. Vietnamese and Japanese are not in the
	 * list, so those subtypes still count as Latin here.
	 */
	public final boolean isLatin() {
		String subtype = resolveLanguage(null);
		Boolean hasMixedInput = resolveBoolean(null);
		return !isHindi(subtype, hasMixedInput) && !isMarathi(subtype, hasMixedInput) && !isBengali(subtype, hasMixedInput) && !isTelugu(subtype, hasMixedInput) && !isTamil(subtype, hasMixedInput) && !isUrdu(subtype, hasMixedInput) && !isGujarati(subtype, hasMixedInput) && !isKannada(subtype, hasMixedInput) && !isMalayalam(subtype, hasMixedInput)
				&& !isKorean(subtype, hasMixedInput) && !isSimplifiedChinese(subtype, hasMixedInput) && !isTraditionalChinese(subtype, hasMixedInput) && !isHongKong(subtype, hasMixedInput);
	}

	/**
	 * Besides the nine Indic checks, this also holds for Korean and both Chinese scripts.
	 */
	public final boolean isSouthAsian() {
		String subtype = resolveLanguage(null);
		Boolean hasMixedInput = resolveBoolean(null);
		return isHindi(subtype, hasMixedInput) || isMarathi(subtype, hasMixedInput) || isBengali(subtype, hasMixedInput) || isTelugu(subtype, hasMixedInput) || isTamil(subtype, hasMixedInput) || isUrdu(subtype, hasMixedInput) || isGujarati(subtype, hasMixedInput) || isKannada(subtype, hasMixedInput) || isMalayalam(subtype, hasMixedInput) || isKorean(subtype, hasMixedInput)
				|| isSimplifiedChinese(subtype, hasMixedInput) || isTraditionalChinese(subtype, hasMixedInput);
	}

	/**
	 * Uses only the nine Indic checks, so a Vietnamese or East Asian subtype gives false.
	 */
	public final boolean isIndic() {
		String subtype = resolveLanguage(null);
		Boolean hasMixedInput = resolveBoolean(null);
		return isHindi(subtype, hasMixedInput) || isMarathi(subtype, hasMixedInput) || isBengali(subtype, hasMixedInput) || isTamil(subtype, hasMixedInput) || isTelugu(subtype, hasMixedInput) || isUrdu(subtype, hasMixedInput) || isGujarati(subtype, hasMixedInput) || isKannada(subtype, hasMixedInput) || isMalayalam(subtype, hasMixedInput);
	}

	/**
	 * Uses no cache and ignores the mixed-input flag. Returns true when the given string is one of
	 * the nine Indic tags, or when any entry of SubtypeManager's mixed-input family array is one,
	 * whatever subtype was passed. For example, "en_US" with a family array holding "hi-abc"
	 * returns true. A null array skips the loop and gives false.
	 */
	public static boolean isIndicLocale(String subtype) {
		if ("hi-abc".equals(subtype) || "mr-abc".equals(subtype) || "ta-abc".equals(subtype) || "te-abc".equals(subtype) || "bn-abc".equals(subtype) || "ur-abc".equals(subtype)
				|| "gu-abc".equals(subtype) || "kn-abc".equals(subtype) || "ml-abc".equals(subtype)) {
			return true;
		}
		String[] inputFamilies = SubtypeManager.getMixedInputFamilyArray();
		if (inputFamilies != null) {
			for (String family : inputFamilies) {
				if ("hi-abc".equals(family) || "mr-abc".equals(family) || "ta-abc".equals(family) || "te-abc".equals(family) || "bn-abc".equals(family) || "ur-abc".equals(family)
						|| "gu-abc".equals(family) || "kn-abc".equals(family) || "ml-abc".equals(family)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears every per-language cache so the next checks read the subtype again. The owner's flag
	 * is set to false directly because no East Asian result remains cached.
	 */
	public final void reset() {
		hindi = null;
		marathi = null;
		bengali = null;
		telugu = null;
		tamil = null;
		korean = null;
		japanese = null;
		urdu = null;
		gujarati = null;
		kannada = null;
		malayalam = null;
		vietnamese = null;
		traditionalChinese = null;
		simplifiedChinese = null;
		hongKong = null;
		this.owner.anyLanguageCached = false;
	}

	/**
	 * Created on the first call and reused afterwards; each LanguageChecker holds its own
	 * instance.
	 */
	public final ComposingHelper getHelper() {
		if (helper == null) {
			helper = new ComposingHelper();
		}
		return helper;
	}

	public final CompletionUtils getDictionary() {
		if (dictionary == null) {
			dictionary = new CompletionUtils();
		}
		return dictionary;
	}

	/**
	 * The first call compares against "hi-abc" through matchesLocale and stores the result. The
	 * same cache pattern repeats for each language below.
	 */
	public final boolean isHindi(String subtype, Boolean hasMixedInput) {
		if (hindi != null) {
			return hindi;
		}
		hindi = matchesLocale("hi-abc", subtype, hasMixedInput);
		return hindi;
	}

	public final boolean isMarathi(String subtype, Boolean hasMixedInput) {
		if (marathi != null) {
			return marathi;
		}
		marathi = matchesLocale("mr-abc", subtype, hasMixedInput);
		return marathi;
	}

	public final boolean isBengali(String subtype, Boolean hasMixedInput) {
		if (bengali != null) {
			return bengali;
		}
		bengali = matchesLocale("bn-abc", subtype, hasMixedInput);
		return bengali;
	}

	public final boolean isTamil(String subtype, Boolean hasMixedInput) {
		if (tamil != null) {
			return tamil;
		}
		tamil = matchesLocale("ta-abc", subtype, hasMixedInput);
		return tamil;
	}

	public final boolean isTelugu(String subtype, Boolean hasMixedInput) {
		if (telugu != null) {
			return telugu;
		}
		telugu = matchesLocale("te-abc", subtype, hasMixedInput);
		return telugu;
	}

	public final boolean isUrdu(String subtype, Boolean hasMixedInput) {
		if (urdu != null) {
			return urdu;
		}
		urdu = matchesLocale("ur-abc", subtype, hasMixedInput);
		return urdu;
	}

	public final boolean isGujarati(String subtype, Boolean hasMixedInput) {
		if (gujarati != null) {
			return gujarati;
		}
		gujarati = matchesLocale("gu-abc", subtype, hasMixedInput);
		return gujarati;
	}

	public final boolean isKannada(String subtype, Boolean hasMixedInput) {
		if (kannada != null) {
			return kannada;
		}
		kannada = matchesLocale("kn-abc", subtype, hasMixedInput);
		return kannada;
	}

	public final boolean isMalayalam(String subtype, Boolean hasMixedInput) {
		if (malayalam != null) {
			return malayalam;
		}
		malayalam = matchesLocale("ml-abc", subtype, hasMixedInput);
		return malayalam;
	}

	public final boolean isKorean(String subtype, Boolean hasMixedInput) {
		if (korean != null) {
			return korean;
		}
		// Locale.KOREAN prints as "ko", so a subtype string with a country part such as "ko_KR"
		// does not match. After caching, the owner's flag is recomputed from all five East Asian
		// caches.
		korean = matchesLocale(Locale.KOREAN.toString(), subtype, hasMixedInput);
		this.owner.anyLanguageCached = anyLanguageCached();
		return korean;
	}

	public final boolean isJapanese(String subtype, Boolean hasMixedInput) {
		if (japanese != null) {
			return japanese;
		}
		// Locale.JAPAN prints as "ja_JP", so the subtype string must carry the country part to
		// match.
		japanese = matchesLocale(Locale.JAPAN.toString(), subtype, hasMixedInput);
		this.owner.anyLanguageCached = anyLanguageCached();
		return japanese;
	}

	private boolean isVietnamese(String subtype, Boolean hasMixedInput) {
		if (vietnamese != null) {
			return vietnamese;
		}
		// Compared with the bare "vi" tag. The method is private, and its only caller is
		// isSupportedNonLatin.
		vietnamese = matchesLocale("vi", subtype, hasMixedInput);
		return vietnamese;
	}

	public final boolean isSimplifiedChinese(String subtype, Boolean hasMixedInput) {
		if (simplifiedChinese != null) {
			return simplifiedChinese;
		}
		// Locale.SIMPLIFIED_CHINESE prints as "zh_CN" and Locale.TRADITIONAL_CHINESE as "zh_TW".
		// The Hong Kong check uses the literal "zh_HK".
		simplifiedChinese = matchesLocale(Locale.SIMPLIFIED_CHINESE.toString(), subtype, hasMixedInput);
		this.owner.anyLanguageCached = anyLanguageCached();
		return simplifiedChinese;
	}

	public final boolean isTraditionalChinese(String subtype, Boolean hasMixedInput) {
		if (traditionalChinese != null) {
			return traditionalChinese;
		}
		traditionalChinese = matchesLocale(Locale.TRADITIONAL_CHINESE.toString(), subtype, hasMixedInput);
		this.owner.anyLanguageCached = anyLanguageCached();
		return traditionalChinese;
	}

	public final boolean isHongKong(String subtype, Boolean hasMixedInput) {
		if (hongKong != null) {
			return hongKong;
		}
		hongKong = matchesLocale("zh_HK", subtype, hasMixedInput);
		this.owner.anyLanguageCached = anyLanguageCached();
		return hongKong;
	}

	// A subtype only matches while mixed input is off.
	private static boolean matchesLocale(@NonNull String localeString, String subtype, Boolean hasMixedInput) {
		// A null subtype or flag is replaced with the current value from SubtypeManager, so
		// callers may pass either as null. For example, "hi-abc" with mixed input off gives true,
		// and the same subtype with mixed input on gives false.
		subtype = resolveLanguage(subtype);
		hasMixedInput = resolveBoolean(hasMixedInput);
		// Calling equals on localeString means a null resolved subtype gives false instead of
		// throwing. Unboxing the flag relies on resolveBoolean returning a non-null value.
		return localeString.equals(subtype) && !hasMixedInput;
	}

	/**
	 * Null stands for the current subtype, which is why the public grouping queries pass null.
	 */
	public static String resolveLanguage(String subtype) {
		return subtype == null ? SubtypeManager.getCurrentSubtypeString() : subtype;
	}

	public static Boolean resolveBoolean(Boolean hasMixedInput) {
		// A null flag is replaced by SubtypeManager's mixed-input state, boxed with
		// Boolean.valueOf. A non-null flag is returned as given.
		return hasMixedInput == null ? Boolean.valueOf(SubtypeManager.isMixedInputActive((Subtype) null)) : hasMixedInput;
	}

	// True when any of the cached Chinese, Korean or Japanese checks is true.
	private boolean anyLanguageCached() {
		// A null cache counts as false, so a check that has not run yet cannot turn the owner's
		// flag on. Hong Kong is included with the others.
		boolean scAny = simplifiedChinese != null && simplifiedChinese;
		boolean tcAny = traditionalChinese != null && traditionalChinese;
		boolean koAny = korean != null && korean;
		boolean jpAny = japanese != null && japanese;
		boolean hkAny = hongKong != null && hongKong;
		return (scAny || tcAny || koAny || jpAny || hkAny);
	}

	/**
	 * Returns false for null. Otherwise returns true when the locale's string form equals one of
	 * the five East Asian tags, or when isIndicLocale accepts it, which also happens when a
	 * mixed-input family is Indic. For example, Locale.JAPAN gives "ja_JP" and true, while new
	 * Locale("ko", "KR") gives "ko_KR" and false unless a mixed-input family is Indic.
	 */
	public static boolean isCjkLocale(Locale locale) {
		if (locale == null) {
			return false;
		} else {
			String localeStr = locale.toString();
			return TextUtils.equals(localeStr, simplifiedChineseTag) || TextUtils.equals(localeStr, traditionalChineseTag) || TextUtils.equals(localeStr, "zh_HK")
					|| TextUtils.equals(localeStr, koreanTag) || TextUtils.equals(localeStr, japaneseTag) || isIndicLocale(localeStr);
		}
	}

	static {
		// Computed once when the class is initialised. Locale.toString joins language and country
		// with an underscore.
		simplifiedChineseTag = Locale.SIMPLIFIED_CHINESE.toString();
		traditionalChineseTag = Locale.TRADITIONAL_CHINESE.toString();
		koreanTag = Locale.KOREAN.toString();
		japaneseTag = Locale.JAPAN.toString();
	}
}
