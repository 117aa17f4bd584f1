/*
 * Has no fields or methods, so receivers can tell it apart only by its type.
 */
package net.caltarix.senior.user.event;

public class WorkGroupCountChanged {}
