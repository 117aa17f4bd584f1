/*
 * Pairs a Long key with an Integer value in public fields; the key has a setter, while the value
 * is set only through the two-argument constructor or the field itself.
 */
package net.caltarix.senior.database.model;

/**
 * 限定key为Long型
 * 限定value为integer型
 */
public class KeyIntegerValue {
    public Long key;
    public Integer value;

    public KeyIntegerValue(Long key, Integer value) {
        this.key = key;
        this.value = value;
    }

    public KeyIntegerValue() {
    }

    public Long getKey() {
        return this.key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Integer getValue() {
        return this.value;
    }
}
