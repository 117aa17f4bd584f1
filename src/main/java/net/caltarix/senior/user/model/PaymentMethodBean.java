package net.caltarix.senior.user.model;

/**
 * 支付方式: id 1 微信支付, 2 支付宝, 3 QQ钱包. Two beans with the same id are the same method.
 */
public class PaymentMethodBean {

    public int id;
    public int iconResId;
    public String name;
    public boolean selected;

    public PaymentMethodBean(int id, int iconResId, String name, boolean selected) {
        this.id = id;
        this.iconResId = iconResId;
        this.name = name;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaymentMethodBean)) return false;
        return id == ((PaymentMethodBean) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
