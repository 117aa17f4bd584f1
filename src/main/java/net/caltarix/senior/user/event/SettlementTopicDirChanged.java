/*
 * Carries one int topicDirPosition, set by the constructor in a public field.
 */
package net.caltarix.senior.user.event;

/**
 * 结算时选择的专题目录发生改变
 */
public class SettlementTopicDirChanged {
    public int topicDirPosition;

    public SettlementTopicDirChanged(int topicDirPosition) {
        this.topicDirPosition = topicDirPosition;
    }
}
