/*
 * Holds a keyed group of subtypes split into an ordered enabled map and an ordered map of extras,
 * both keyed by subtype name. addSubtype fills the enabled map up to two entries and then appends
 * to the extras. updateSubtypes reorders entries or moves them between the maps to follow a
 * requested name list. Groups compare by key only.
 */
package com.baidu.alredor.inputmethod.subtype;

import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SubtypeGroup implements Serializable {
    public LinkedHashMap<String, Subtype> enabledSubtypes;
    public LinkedHashMap<String, Subtype> extraSubtypes;
    /**
     * Set by updateSubtypes to the given locale when the enabled names come out exactly as
     * requested, otherwise null.
     */
    public String lastLocale;
    public String key;

    public SubtypeGroup(String key) {
        this.key = key;
        this.enabledSubtypes= new LinkedHashMap<>();
        this.extraSubtypes= new LinkedHashMap<>();
    }

    /**
     * Once two subtypes are enabled, further ones go to the extra subtypes.
     *
     * @param subtype
     */
    public void addSubtype(final Subtype subtype) {
        if (isMultiLingual()) {
            this.extraSubtypes.put(subtype.name, subtype);
            return;
        }
        this.enabledSubtypes.put(subtype.name, subtype);
    }

    public boolean isMultiLingual() {
        return this.enabledSubtypes.size() >= 2;
    }

    /**
     * Concatenates enabled names in order with no separator; for example, "en" and "fr" give
     * "enfr".
     */
    public String joinEnabledNames() {
        StringBuilder tmp = new StringBuilder();
        for(Map.Entry<String, Subtype> entry:this.enabledSubtypes.entrySet()){
            tmp.append(entry.getKey());
        }
        return tmp.toString();
    }

    public String[] getEnabledNames() {
        List<String> list = new ArrayList<>((this.enabledSubtypes.keySet()));
        String[] names = new String[list.size()];
        return list.toArray(names);
    }

    /**
     * The enabled subtypes followed by the extra ones.
     */
    public LinkedHashMap<String, Subtype> getAllSubtypes() {
        // The returned map is new. A name present in both maps keeps its enabled position but
        // takes the extra value.
        LinkedHashMap<String, Subtype> all = new LinkedHashMap<>(this.enabledSubtypes);
        all.putAll(this.extraSubtypes);
        return all;
    }

    /**
     * Collects layouts of enabled subtypes only, dropping duplicates while keeping first-seen
     * order.
     */
    public String[] getAllTags() {
        Set<String> tmp = new LinkedHashSet<>();
        for(Map.Entry<String, Subtype> entry:enabledSubtypes.entrySet()){
            Subtype subtype = entry.getValue();
            String[] tags = SubtypeManager.getSubtypeLayouts(subtype);
            for(String layout:tags){
                tmp.add(layout);
            }
        }

        String[] tagsArr = new String[tmp.size()];
        return tmp.toArray(tagsArr);

    }

    /**
     * If names is the same set as the current enabled names, the enabled map is rebuilt in the
     * requested order from SubtypeManager lookups. Otherwise, requested names found among the
     * extras are promoted. If that leaves more than two enabled, the requested ones stay in
     * requested order, the rest move to extras, and extras fill back up to two.
     */
    public String[] updateSubtypes(String[] names, String locale) {
        String[] currentNames = new String[this.enabledSubtypes.keySet().size()];
        List<String> list = new ArrayList<>((this.enabledSubtypes.keySet()));
        list.toArray(currentNames);
        // sameKeys may sort names in place, so this copy keeps the caller's order for the rebuild.
        String[] copy = Arrays.copyOf(names, names.length);

        if (sameKeys(names, currentNames)) {
            this.enabledSubtypes.clear();
            this.lastLocale = locale;
            for (String name : copy) {
                this.enabledSubtypes.put(name, SubtypeManager.getSubtypeByName(name));
            }
            return this.getEnabledNames();
        }

        // Example: with enabled {en, es}, extras {fr, de} and names {fr, de}, both are promoted,
        // giving four enabled. The block below trims this to {fr, de}, moves {en, es} to extras
        // and sets lastLocale.
        for (int i = names.length - 1; i >= 0; --i) {
            String name = names[i];
            if (!this.enabledSubtypes.containsKey(name) && this.extraSubtypes.containsKey(name)) {
                final Subtype subtype = this.extraSubtypes.remove(name);
                this.enabledSubtypes.put(subtype.name, subtype);
            }
        }
        if (this.enabledSubtypes.size() > 2) {
            final LinkedHashMap<String, Subtype> tmp = new LinkedHashMap<>();
            for (String requested : names) {
                if (this.enabledSubtypes.containsKey(requested)) {
                    tmp.put(requested, this.enabledSubtypes.remove(requested));
                }
            }
            for(String extraName:this.enabledSubtypes.keySet()){
                this.extraSubtypes.put(extraName, this.enabledSubtypes.get(extraName));
            }
            this.enabledSubtypes.clear();
            this.enabledSubtypes.putAll(tmp);

            final List<String> swap = new ArrayList<>();
            for (String key : this.extraSubtypes.keySet()) {
                // Moved names are collected first and removed after the loop, because removing
                // from extras while iterating its key set would throw
                // ConcurrentModificationException.
                if (this.enabledSubtypes.size() < 2) {
                    this.enabledSubtypes.put(key, this.extraSubtypes.get(key));
                    swap.add(key);
                }
            }
            for(String movedName:swap){
                this.extraSubtypes.remove(movedName);
            }
        }
        String[] resultNames = new String[this.enabledSubtypes.keySet().size()];
        List<String> resultList = new ArrayList<>((this.enabledSubtypes.keySet()));
        resultList.toArray(resultNames);

        // Order counts: enabled {en}, extras {fr} and names {fr, en} end as {en, fr}, so
        // lastLocale becomes null.
        this.lastLocale = Arrays.equals(names, resultNames) ? locale : null;
        return this.getEnabledNames();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        final SubtypeGroup group = (SubtypeGroup) obj;
        if (this.key != null) {
            if (this.key.equals(group.key)) {
                return true;
            }
        } else if (group.key == null) {
            return true;
        }
        return false;
    }

    /**
     * The XOR of all element hashes from both arrays is zero when the arrays hold the same strings
     * in any order, since each pair cancels; a nonzero result proves they differ. A zero is
     * confirmed by sorting both arrays in place. Example: {en, fr} against {fr, en} cancels to
     * zero and sorts equal.
     */
    private static boolean sameKeys(final String[] a, final String[] b) {
        if (a == b) {
            return true;
        }
        if (a.length != b.length) {
            return false;
        }
        int hash = a[0].hashCode() ^ b[0].hashCode();
        for (int i = 1; i < a.length; ++i) {
            hash ^= (a[i].hashCode() ^ b[i].hashCode());
        }
        if (hash == 0) {
            Arrays.sort(a);
            Arrays.sort(b);
            return Arrays.equals(a, b);
        }
        return false;
    }
}
