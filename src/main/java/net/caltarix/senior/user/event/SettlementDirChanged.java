/*
 * Carries one int dirPosition, set by the constructor in a public field.
 */
package net.caltarix.senior.user.event;

/**
 * 结算时目录选择发生改变
 */
public class SettlementDirChanged {
    public int dirPosition;

    public SettlementDirChanged(int dirPosition) {
        this.dirPosition = dirPosition;
    }
}
