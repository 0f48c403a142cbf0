/*
 * Maps area codes to lists of language codes offered as recommendations; only "IN" is mapped. A
 * static block fills the public map from flat pairs when the class loads, and getLanguagesForArea
 * reads it.
 */
package com.baidu.simeji.settings;

import com.baidu.alredor.util.DebugLog;

import java.util.HashMap;

public final class AreaLanguages{
    public static final HashMap<String,String[]> areaLanguages=new HashMap<>();
    private static final String[] languageCodes={
            "en_IN",
            "hi-abc",
            "hi",
            "hi-en",
            "bn_IN",
            "bn-abc",
            "te_IN",
            "te-abc",
            "mr_IN",
            "mr-abc",
            "ta_IN",
            "ta-abc",
            "ur",
            "ur-abc",
            "gu",
            "gu-abc",
            "kn",
            "kn-abc",
            "ml_IN",
            "ml-abc",
            "or",
            "pa",
            "as_IN",
            "mai",
            "si_LK",
            "ne_IN",
            "sat",
            "sat-ol",
            "ks",
            "sd-ar",
            "sd",
            "doi",
            "kok",
            "kok-ka",
            "brx",
            "mni_IN",
            "mni-me",
            "sa"
    };

    /**
     * Alternating pairs: each even index holds an area code and the next index its language array,
     * so the loop at class load needs an even length.
     */
    private static final Object[] areaPairs={
            "IN",languageCodes
    };

    static {
        for(int i=0;i<areaPairs.length;i+=2){
            areaLanguages.put((String)areaPairs[i],(String[])areaPairs[i+1]);
        }
    }

    /**
     * An unmapped code yields a new empty array, never null; a mapped code returns the stored
     * array itself, so a caller changing it changes the map entry.
     */
    public static String[] getLanguagesForArea(String areaCode){
        if(!areaLanguages.containsKey(areaCode)){
            if(DebugLog.DEBUG){
                DebugLog.e("Area "+areaCode+" is not supported for language recommend");
            }
            return new String[0];
        }
        return areaLanguages.get(areaCode);
    }
}
