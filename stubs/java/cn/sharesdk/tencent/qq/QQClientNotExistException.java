// Stand-in for ShareSDK's error "QQ client not installed".
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Throwable {
}
