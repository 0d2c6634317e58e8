// Stand-in for the SMS code service's send hook: true stops the SMS.
package cn.smssdk;

public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
