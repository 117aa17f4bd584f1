/*
 * Wraps one PreProductBean, passed to the constructor and exposed as a public field.
 */
package net.caltarix.senior.main.event;

import net.caltarix.senior.user.model.PreProductBean;

public class UpdatePlayList {
    public PreProductBean product;
    public UpdatePlayList(PreProductBean product) {
        this.product = product;
    }
}
