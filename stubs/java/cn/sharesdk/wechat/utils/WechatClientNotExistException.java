// Stand-in for ShareSDK's error "WeChat client not installed".
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
