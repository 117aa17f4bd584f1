/*
 * Has no fields or methods; an instance conveys meaning only through its type.
 */
package net.caltarix.senior.main.event;

public class UserLoginSuccess {
}
