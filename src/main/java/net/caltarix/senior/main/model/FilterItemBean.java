/*
 * Pairs a name string with a value of any Object type.
 */
package net.caltarix.senior.main.model;

public class FilterItemBean {
    public String name;
    public Object value;
}
