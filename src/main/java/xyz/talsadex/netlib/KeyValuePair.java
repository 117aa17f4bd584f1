/*
 * A mutable pair whose equality and hash follow the key alone when the key is a String, and
 * otherwise fall back to Object identity.
 */
package xyz.talsadex.netlib;

public class KeyValuePair<K,V> {

    public K key;
    public V value;

    public KeyValuePair(K key,V value) {
        this.key=key;
        this.value=value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KeyValuePair))
            return false;
        KeyValuePair otherKeyValuePair = (KeyValuePair) other;
        // Both keys must be Strings; a String key against a non-String key compares by identity.
        if ((this.key instanceof String)&&(otherKeyValuePair.key instanceof String)){
            return this.key.equals(otherKeyValuePair.key);
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        if (this.key instanceof String)
            return this.key.hashCode();
        return super.hashCode();
    }
}
