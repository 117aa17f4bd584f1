/*
 * Pairs a Long key with a String value in public fields; the key has a setter, while the value is
 * set only through the two-argument constructor or the field itself.
 */
package net.caltarix.senior.database.model;

/**
 * 限定key为Long型
 * 限定value为String型
 */
public class KeyStringValue {
    public Long key;
    public String value;

    public KeyStringValue() {
    }

    public KeyStringValue(Long key, String value) {
        this.key = key;
        this.value = value;
    }

    public Long getKey() {
        return this.key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }
}
