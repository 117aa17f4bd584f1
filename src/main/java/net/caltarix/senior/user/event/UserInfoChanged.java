/*
 * Declares no fields or methods, so an instance conveys only its type.
 */
package net.caltarix.senior.user.event;

public class UserInfoChanged { }
