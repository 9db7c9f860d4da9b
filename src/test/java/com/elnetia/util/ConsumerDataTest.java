package com.elnetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ConsumerDataTest {

    private static final String JSON = "{\"userId\":\"u-1\",\"username\":\"ana\",\"userFullname\":\"Ana Lima\","
            + "\"userEmail\":\"ana@example.com\",\"companyId\":7,\"createdAt\":\"2026-12-16\"}";

    @Test
    void valueOfBindsAllSixFields() {
        ConsumerData data = ConsumerData.valueOf(JSON);
        assertEquals("u-1", data.getUserId());
        assertEquals("ana", data.getUsername());
        assertEquals("Ana Lima", data.getUserFullname());
        assertEquals("ana@example.com", data.getUserEmail());
        assertEquals(7, data.getCompanyId());
        assertEquals("2026-12-16", data.getCreatedAt());
    }

    @Test
    void valueOfTextThatIsNotJsonGivesNull() {
        assertNull(ConsumerData.valueOf("not json"));
    }

    @Test
    void isValidNeedsUserIdUsernameAndFullname() {
        assertTrue(new ConsumerData("u-1", "ana", "Ana Lima", "", 0, "").isValid());
        assertFalse(new ConsumerData("", "ana", "Ana Lima", "a@x", 7, "2026").isValid());
        assertFalse(new ConsumerData("u-1", "", "Ana Lima", "a@x", 7, "2026").isValid());
        assertFalse(new ConsumerData("u-1", "ana", "", "a@x", 7, "2026").isValid());
    }

    @Test
    void equalsComparesUserIdAndUsernameIgnoringCaseOnly() {
        ConsumerData data = new ConsumerData("U-1", "Ana", "Ana Lima", "a@x", 7, "2026");
        ConsumerData other = new ConsumerData("u-1", "ANA", "Other", "b@y", 8, "2025");
        assertEquals(data, other);
        assertEquals(data.hashCode(), other.hashCode());
        assertNotEquals(data, new ConsumerData("u-2", "ana", "Ana Lima", "a@x", 7, "2026"));
        assertNotEquals(data, new ConsumerData("u-1", "bob", "Ana Lima", "a@x", 7, "2026"));
        assertNotEquals(data, "u-1");
    }

    @Test
    void toStringGivesTheJsonFormWithTheFields() throws Exception {
        ObjectMapper om = new ObjectMapper();
        Map<?, ?> fields = om.readValue(JSON, Map.class);
        Map<?, ?> json = om.readValue(ConsumerData.valueOf(JSON).toString(), Map.class);
        assertTrue(json.entrySet().containsAll(fields.entrySet()), json.toString());
        assertTrue(new ConsumerData().toString().contains("\"userId\":null"));
    }

}
