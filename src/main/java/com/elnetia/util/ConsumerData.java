/*
 * Holds one user's id, login name, full name, email, company id and creation time as a mutable
 * bean that Jackson reads and writes. valueOf builds it from JSON text, and toString writes it
 * back as JSON through the getters. equals and hashCode key the bean on userId and username alone,
 * ignoring case. The no-argument constructor and setters let Jackson fill the fields by name.
 */
package com.elnetia.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model binding for user info
 */
public class ConsumerData {

    static Logger LOGGER = LoggerFactory.getLogger(ConsumerData.class);
    private String userId;
    private String username;
    private String userFullname;
    private String userEmail;
    private long companyId;
    private String createdAt;

    public ConsumerData() {
    }

    public ConsumerData(String userId, String username, String userFullname, String userEmail, long companyId, String createdAt) {
        this.userId = userId;
        this.username = username;
        this.userFullname = userFullname;
        this.userEmail = userEmail;
        this.companyId = companyId;
        this.createdAt = createdAt;
    }

    /**
     * Reads the text into a generic Map first, then maps its keys onto the bean's setters. Any
     * failure, from malformed JSON to a key Jackson cannot map, is logged and returns null rather
     * than throwing, so callers must check for null.
     */
    public static ConsumerData valueOf(String json) {
        ObjectMapper om = new ObjectMapper();
        try {
            Map rootNode = om.readValue(json, Map.class);
            return om.convertValue(rootNode, new TypeReference<ConsumerData>() {
            });
        } catch (Exception e) {
            LOGGER.error("Error " + e.toString(), e);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {

        // Also covers a null argument, since instanceof is false for null.
        if (!(obj instanceof ConsumerData)) {
            return false;
        }

        ConsumerData other = (ConsumerData) obj;

        // Both fields of this bean must be non-null or this throws NullPointerException, while a
        // null field on the other bean just compares false. Example: userId "a1" with username
        // "Ann" equals userId "A1" with username "ANN".
        return this.userId.equalsIgnoreCase(other.userId)
                && this.username.equalsIgnoreCase(other.username);
    }

    @Override
    public int hashCode() {
        // The hash comes from userId and username alone, each character folded as equalsIgnoreCase
        // folds it, so beans that equals finds equal hash alike.
        return Arrays.hashCode((userId + "\n" + username).codePoints()
                .map(c -> Character.toLowerCase(Character.toUpperCase(c))).toArray());
    }

    /**
     * Jackson serializes each getter, so the JSON carries userId, username, userFullname,
     * userEmail, companyId and createdAt. A serialization failure is rethrown unchecked because
     * toString cannot declare it.
     */
    @Override
    public String toString() {
        ObjectMapper om = new ObjectMapper();
        try {
            return om.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Email, companyId and createdAt are not checked. The three fields tested must be non-null, or
     * this throws NullPointerException. It is not serialized as a property of the JSON form.
     */
    @JsonIgnore
    public boolean isValid() {
        return !this.userId.isEmpty() && !this.username.isEmpty() && !this.userFullname.isEmpty();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserFullname() {
        return userFullname;
    }

    public void setUserFullname(String userFullname) {
        this.userFullname = userFullname;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

}
