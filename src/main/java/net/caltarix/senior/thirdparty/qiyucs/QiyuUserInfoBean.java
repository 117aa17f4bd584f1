/*
 * Plain holder for one user-profile entry, kept in public mutable fields that the single
 * constructor sets together.
 */
package net.caltarix.senior.thirdparty.qiyucs;

/**
 * 七鱼用户信息的一项，按七鱼的用户资料格式序列化
 */
public class QiyuUserInfoBean {
    public int index;
    public String key;
    public String label;
    public String value;
    public String href;
    public boolean hidden;

    public QiyuUserInfoBean(int index, String key, String label, String value, String href, boolean hidden) {
        this.index = index;
        this.key = key;
        this.label = label;
        this.value = value;
        this.href = href;
        this.hidden = hidden;
    }
}
