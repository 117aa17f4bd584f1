package net.caltarix.senior.main.event;

/**
 * 已过期消息
 */
public class SeesionOverdueMessage {
}
