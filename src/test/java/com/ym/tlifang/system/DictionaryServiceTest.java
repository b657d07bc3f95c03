/*
 * Checks the dictionary lookups through the remote service: rows written straight into
 * tlf_dictionary under a fresh type, one of them soft-deleted, must come back from both the random
 * single-entry lookup and the all-entries lookup. A type with no rows yields null from the first
 * lookup and an empty list from the second.
 */
package com.ym.tlifang.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.tlifang.Rows;
import com.ym.tlifang.service.system.DictionaryService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** A random live entry of a type, and all live entries of a type. */
public class DictionaryServiceTest extends SystemTestBase {

    @Test
    public void randomEntryAndAllEntriesOfAType() {
        DictionaryService dictionary = dubbo(DictionaryService.class);
        String type = unique("color_type");
        Rows.insert(jdbc, "tlf_dictionary", "type", type, "label_ch", "#ff0000");
        Rows.insert(jdbc, "tlf_dictionary", "type", type, "label_ch", "#00ff00");
        // This row has del_flag true, so it must never appear in either lookup; that is why live
        // holds only the other two labels.
        Rows.insert(jdbc, "tlf_dictionary", "type", type, "label_ch", "#0000ff", "del_flag", true);
        Set<String> live = new HashSet<>(Arrays.asList("#ff0000", "#00ff00"));

        Set<String> picked = new HashSet<>();
        // With two live entries, forty random picks miss one of them with a chance of about 2 in
        // 10^12, so the set equals live only if every live row can be picked.
        for (int i = 0; i < 40; i++) {
            picked.add(dictionary.findByTypeAndDelFlagFalse(type).getLabelCh());
        }
        assertEquals(live, picked);

        List<Dictionary> all = dictionary.findByApplicationTypeAndDelFlagFalse(type);
        Set<String> labels = new HashSet<>();
        for (Dictionary d : all) {
            labels.add(d.getLabelCh());
            // Each returned entry must carry the queried type, so rows of any other type leaking
            // in fail here.
            assertEquals(type, d.getType());
        }
        assertEquals(live, labels);
    }

    @Test
    public void unknownType() {
        DictionaryService dictionary = dubbo(DictionaryService.class);
        String type = unique("no_type");
        assertTrue(dictionary.findByApplicationTypeAndDelFlagFalse(type).isEmpty());
        // An unknown type gives null from the single lookup rather than an exception.
        assertNull(dictionary.findByTypeAndDelFlagFalse(type));
    }
}
