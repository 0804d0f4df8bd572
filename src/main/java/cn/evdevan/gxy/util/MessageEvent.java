package cn.evdevan.gxy.util;

/**
 * 同意隐私政策后发出，App 收到后初始化推送和融云
 */
public class MessageEvent {
}
