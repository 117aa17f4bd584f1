package net.caltarix.senior.user.event;

/**
 * 选择目录界面中目录的勾选状态发生改变
 */
public class SettlementDirChooseChanged {
}
