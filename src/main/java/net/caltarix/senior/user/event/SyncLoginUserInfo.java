package net.caltarix.senior.user.event;

/**
 * 登陆成功后立即访问获取用户必要信息时发送的通知事件
 */
public class SyncLoginUserInfo {}
