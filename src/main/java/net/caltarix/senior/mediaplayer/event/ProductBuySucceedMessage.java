/*
 * Wraps a PreProductBean so it can be passed around as one message object.
 */
package net.caltarix.senior.mediaplayer.event;

import net.caltarix.senior.user.model.PreProductBean;

public class ProductBuySucceedMessage {

    public PreProductBean product;

    public ProductBuySucceedMessage(PreProductBean product) {
        this.product = product;
    }

}
