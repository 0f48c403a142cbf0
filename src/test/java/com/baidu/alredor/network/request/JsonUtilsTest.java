package com.baidu.alredor.network.request;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.Required;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A field marked @Required (nullable false) that the JSON leaves out or sets to null fails the
 * parse; every other field may be missing.
 */
public class JsonUtilsTest {

    static class Base {
        @Required
        String id;
    }

    static class Item extends Base {
        @Required(nullable = true)
        String title;
        String url;
    }

    @Test
    public void optionalFieldsMayBeMissing() {
        Item item = JsonUtils.fromJson("{\"id\":\"a1\",\"url\":null}", Item.class);
        assertEquals("a1", item.id);
        assertNull(item.title);
        assertNull(item.url);
    }

    @Test(expected = JsonParseException.class)
    public void missingRequiredFieldFails() {
        JsonUtils.fromJson("{\"title\":\"t\",\"url\":\"u\"}", Item.class);
    }

    @Test(expected = JsonParseException.class)
    public void nullRequiredFieldInListFails() {
        JsonUtils.fromJson("[{\"id\":\"a1\"},{\"id\":null}]", new TypeToken<List<Item>>() {
        }.getType());
    }
}
