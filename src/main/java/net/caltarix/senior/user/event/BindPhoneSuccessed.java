package net.caltarix.senior.user.event;

/**
 * 绑定手机成功后发送的通知事件
 */
public class BindPhoneSuccessed {}
