/*
 * Maps a locale string such as "en_US" to an integer id held in a table filled once when the class
 * loads; getLocaleId reads that table and returns 0 for anything it lacks. Because HashMap.put
 * replaces an existing value, a key written twice keeps only its later value, so the order of
 * entries in the static block decides several results.
 */
package com.baidu.alredor.dictionary;

import java.util.HashMap;
import java.util.Map;

public final class LocaleIdMap {

    /**
     * Private and static, written only by the static block below, so reads after class loading see
     * the final state that block leaves.
     */
    private static Map<String, Integer> localeIds = new HashMap<String, Integer>();

    static {
        // Each literal is a 32-bit int written with sixteen hex digits; the leading zeros change
        // nothing, and a value wider than 32 bits would not compile as an int literal.
        localeIds.put("", 0x0000000000000000);
        // Most base locales step by 100 in decimal (en_US 0x64 = 100, es 0xc8 = 200, pt_BR 0x12c =
        // 300), and related variants take the following numbers (en_GB 101, en_IN 102).
        localeIds.put("en_US", 0x0000000000000064);
        localeIds.put("en_GB", 0x0000000000000065);
        localeIds.put("en_IN", 0x0000000000000066);
        localeIds.put("es", 0x00000000000000c8);
        localeIds.put("es_419", 0x00000000000000c9);
        localeIds.put("es_US", 0x00000000000000ca);
        localeIds.put("pt_BR", 0x000000000000012c);
        localeIds.put("pt_PT", 0x000000000000012d);
        localeIds.put("de", 0x0000000000000190);
        localeIds.put("de_CH", 0x0000000000000191);
        localeIds.put("fr", 0x00000000000001f4);
        localeIds.put("fr_CA", 0x00000000000001f5);
        localeIds.put("it", 0x0000000000000258);
        localeIds.put("pl", 0x00000000000002bc);
        localeIds.put("da", 0x0000000000000320);
        localeIds.put("sv", 0x0000000000000384);
        localeIds.put("fi", 0x00000000000003e8);
        localeIds.put("ru", 0x000000000000044c);
        localeIds.put("ar", 0x00000000000004b0);
        // This value for "th", which has bit 31 set and so is negative as an int, is replaced
        // later in this block by 0x2328, so getLocaleId("th") returns 9000.
        localeIds.put("th", 0x0000000080000514);
        localeIds.put("tl_PH", 0x0000000000000578);
        localeIds.put("tr", 0x00000000000005dc);
        localeIds.put("in", 0x0000000000000640);
        localeIds.put("cs", 0x00000000000006a4);
        localeIds.put("hi", 0x0000000000000708);
        // Several "-abc" keys carry bit 30 (0x40000000) above their low part: hi-abc is
        // 0x40000709, positive as an int, with low part 0x709 = 1801.
        localeIds.put("hi-abc", 0x0000000040000709);
        localeIds.put("hi-en", 0x000000000000070a);
        localeIds.put("el", 0x000000000000076c);
        localeIds.put("uk", 0x00000000000007d0);
        localeIds.put("hu", 0x0000000000000834);
        localeIds.put("vi", 0x0000000000000898);
        localeIds.put("nl", 0x00000000000008fc);
        localeIds.put("af", 0x00000000000008fd);
        localeIds.put("ro", 0x0000000000000960);
        localeIds.put("bg", 0x00000000000009c4);
        localeIds.put("sl", 0x0000000000000a28);
        localeIds.put("hr", 0x0000000000000a8c);
        localeIds.put("nb", 0x0000000000000af0);
        // The empty key is put many times in this block; each put overwrites the previous one, so
        // only its final entry, 0x3e80, remains, and getLocaleId of an empty string returns that
        // rather than 0.
        localeIds.put("", 0x0000000000000af1);
        localeIds.put("ms_MY", 0x0000000000000b54);
        localeIds.put("sr", 0x0000000000000bb8);
        localeIds.put("sr-ru", 0x0000000000000bb9);
        localeIds.put("kk", 0x0000000000000c1c);
        localeIds.put("uz", 0x0000000000000c80);
        localeIds.put("be_BY", 0x0000000000000ce4);
        localeIds.put("sk", 0x0000000000000d48);
        // az_AZ is put again further down with 0x1130, which wins, so this 0xdac value is never
        // returned.
        localeIds.put("az_AZ", 0x0000000000000dac);
        localeIds.put("si_LK", 0x0000000000000e10);
        localeIds.put("ur", 0x0000000000000e74);
        // ur-abc takes 0xe76 in its low part while the empty key on the next line takes 0xe75, so
        // low parts here do not follow line order.
        localeIds.put("ur-abc", 0x0000000040000e76);
        localeIds.put("", 0x0000000000000e75);
        localeIds.put("bn_IN", 0x0000000000000ed8);
        localeIds.put("bn-abc", 0x0000000040000ed9);
        localeIds.put("ne_NP", 0x0000000000000f3c);
        localeIds.put("ne_IN", 0x0000000000000f3d);
        localeIds.put("jv", 0x0000000000000fa0);
        localeIds.put("an", 0x0000000000001004);
        localeIds.put("as_IN", 0x0000000000001068);
        localeIds.put("ast", 0x00000000000010cc);
        // This later put replaces the earlier az_AZ value; getLocaleId("az_AZ") gives 0x1130 =
        // 4400.
        localeIds.put("az_AZ", 0x0000000000001130);
        localeIds.put("ba", 0x0000000000001194);
        // Entries such as bo, lo_LA, km_KH and the my_ keys OR in 0x80000000, so their ids are
        // negative ints and, compared as signed values, sort below every id without that bit.
        localeIds.put("bo", 0x00000000800011f8);
        localeIds.put("br", 0x000000000000125c);
        localeIds.put("brx", 0x00000000000012c0);
        localeIds.put("bs", 0x0000000000001324);
        localeIds.put("kok", 0x0000000000001388);
        localeIds.put("kok-ka", 0x00000000000013ec);
        localeIds.put("ks", 0x0000000000001450);
        localeIds.put("", 0x0000000000001451);
        localeIds.put("mai", 0x00000000000014b4);
        localeIds.put("kn", 0x0000000000001518);
        localeIds.put("kn-abc", 0x0000000040001519);
        localeIds.put("mni_IN", 0x000000000000157c);
        localeIds.put("ml_IN", 0x00000000000015e0);
        localeIds.put("ml-abc", 0x00000000400015e1);
        localeIds.put("mk", 0x0000000000001644);
        localeIds.put("mr_IN", 0x00000000000016a8);
        localeIds.put("mr-abc", 0x00000000400016a9);
        localeIds.put("mg", 0x000000000000170c);
        localeIds.put("lv", 0x0000000000001770);
        localeIds.put("lt", 0x00000000000017d4);
        localeIds.put("lo_LA", 0x0000000080001838);
        localeIds.put("ky", 0x000000000000189c);
        localeIds.put("km_KH", 0x0000000080001900);
        localeIds.put("ka_GE", 0x0000000000001964);
        localeIds.put("iw", 0x00000000000019c8);
        localeIds.put("is", 0x0000000000001a2c);
        localeIds.put("hy", 0x0000000000001a90);
        localeIds.put("ca", 0x0000000000001af4);
        localeIds.put("ce", 0x0000000000001b58);
        localeIds.put("ceb", 0x0000000000001bbc);
        localeIds.put("doi", 0x0000000000001c20);
        localeIds.put("eo", 0x0000000000001c84);
        localeIds.put("et_EE", 0x0000000000001ce8);
        localeIds.put("eu_ES", 0x0000000000001d4c);
        localeIds.put("fa", 0x0000000000001db0);
        localeIds.put("ga", 0x0000000000001e14);
        localeIds.put("gl_ES", 0x0000000000001e78);
        localeIds.put("gu", 0x0000000000001edc);
        localeIds.put("gu-abc", 0x0000000040001edd);
        localeIds.put("my_MM", 0x0000000080001f40);
        localeIds.put("my_ZG", 0x0000000080001f41);
        localeIds.put("or", 0x0000000000001fa4);
        localeIds.put("pa", 0x0000000000002008);
        localeIds.put("", 0x0000000000002009);
        localeIds.put("sa", 0x000000000000206c);
        localeIds.put("sat", 0x00000000000020d0);
        localeIds.put("sd", 0x0000000000002134);
        localeIds.put("sd-ar", 0x0000000000002135);
        localeIds.put("sw", 0x0000000000002198);
        localeIds.put("sq", 0x00000000000021fc);
        localeIds.put("ta_IN", 0x0000000000002260);
        localeIds.put("ta-abc", 0x0000000040002261);
        localeIds.put("te_IN", 0x00000000000022c4);
        localeIds.put("te-abc", 0x00000000400022c5);
        // Second put for "th": this plain value 0x2328 is the one the map keeps.
        localeIds.put("th", 0x0000000000002328);
        localeIds.put("tt", 0x000000000000238c);
        localeIds.put("ug_CN", 0x00000000000023f0);
        localeIds.put("", 0x0000000000002454);
        localeIds.put("", 0x00000000000024b8);
        localeIds.put("ber", 0x0000000000002580);
        localeIds.put("", 0x00000000000025e4);
        localeIds.put("", 0x0000000000002648);
        localeIds.put("", 0x00000000000026ac);
        localeIds.put("", 0x0000000000002710);
        localeIds.put("", 0x0000000000002774);
        localeIds.put("", 0x00000000000027d8);
        localeIds.put("", 0x000000000000283c);
        localeIds.put("", 0x00000000000028a0);
        localeIds.put("", 0x0000000000002904);
        localeIds.put("", 0x0000000000002968);
        localeIds.put("", 0x00000000000029cc);
        localeIds.put("", 0x0000000000002a30);
        localeIds.put("", 0x0000000000002a94);
        localeIds.put("", 0x0000000000002af8);
        localeIds.put("", 0x0000000000002b5c);
        localeIds.put("", 0x0000000000002bc0);
        localeIds.put("", 0x0000000000002c24);
        localeIds.put("", 0x0000000000002c88);
        localeIds.put("", 0x0000000000002cec);
        localeIds.put("", 0x0000000000002db4);
        localeIds.put("", 0x0000000000002e7c);
        localeIds.put("", 0x0000000000002ee0);
        localeIds.put("", 0x0000000000002f44);
        localeIds.put("", 0x0000000000002fa8);
        localeIds.put("", 0x000000000000300c);
        localeIds.put("", 0x0000000000003070);
        localeIds.put("", 0x00000000000030d4);
        localeIds.put("", 0x0000000000003138);
        localeIds.put("", 0x000000000000319c);
        localeIds.put("", 0x0000000000003200);
        localeIds.put("", 0x0000000000003264);
        localeIds.put("", 0x00000000000032c8);
        localeIds.put("", 0x00000000000032c9);
        localeIds.put("", 0x0000000000003390);
        localeIds.put("", 0x00000000000033f4);
        localeIds.put("", 0x0000000000003458);
        localeIds.put("", 0x00000000000034bc);
        localeIds.put("", 0x0000000000003520);
        localeIds.put("", 0x0000000000003584);
        localeIds.put("", 0x00000000000035e8);
        localeIds.put("", 0x000000000000364c);
        localeIds.put("", 0x00000000000036b0);
        localeIds.put("", 0x0000000000003714);
        localeIds.put("", 0x0000000000003778);
        localeIds.put("", 0x00000000000037dc);
        localeIds.put("", 0x0000000000003840);
        localeIds.put("", 0x00000000000038a4);
        localeIds.put("", 0x0000000000003908);
        localeIds.put("", 0x000000000000396c);
        localeIds.put("", 0x00000000000039d0);
        localeIds.put("", 0x0000000000003a34);
        localeIds.put("ja_JP", 0x0000000080003a98);
        localeIds.put("ko", 0x0000000080003afc);
        localeIds.put("", 0x0000000000003b60);
        localeIds.put("", 0x0000000000003bc4);
        localeIds.put("", 0x0000000000003c28);
        localeIds.put("", 0x0000000000003c8c);
        localeIds.put("", 0x0000000000003cf0);
        localeIds.put("", 0x0000000000003d54);
        localeIds.put("", 0x0000000000003db8);
        localeIds.put("", 0x0000000000003e1c);
        localeIds.put("", 0x0000000000003e80);
        // The Chinese keys use flagged values from 0x80003ee4 to 0x80003ee8; zh_TW (ending ee6)
        // comes after zh_HK_quick (ending ee8) in the block, which does not matter because their
        // keys differ.
        localeIds.put("zh_CN", 0x0000000080003ee4);
        localeIds.put("zh_HK", 0x0000000080003ee7);
        localeIds.put("zh_HK_quick", 0x0000000080003ee8);
        localeIds.put("zh_TW", 0x0000000080003ee6);
        localeIds.put("mni-me", 0x0000000000003f48);
        localeIds.put("sat-ol", 0x0000000000003fac);
        // The last three entries use other high bits, 0x20000000 and 0x10000000, over their own
        // low parts; EMOJIT is 0x1000006f, whose low part 0x6f is 111.
        localeIds.put("miniIN", 0x20004e20);
        localeIds.put("EMOJIT", 0x1000006f);
        localeIds.put("superminiIN", 0x20004e21);
    }


    /**
     * Exact, case-sensitive lookup: "en_US" gives 100 while "en_us" or null is missing and gives
     * 0, as does any locale the table lacks; the containsKey check keeps a null Integer from being
     * unboxed.
     */
    public static int getLocaleId(String localeString) {
        if (localeIds.containsKey(localeString)) {
            return localeIds.get(localeString);
        }
        return 0;
    }
}
