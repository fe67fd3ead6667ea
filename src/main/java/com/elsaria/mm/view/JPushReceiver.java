/*
 * Receives push broadcasts, logs each one with all its extras, then branches on the action.
 * Registration ids, custom messages, received notifications, rich-push callbacks, connection
 * changes and unknown actions are only logged. A notification tap is routed by its alert text,
 * compared exactly with fixed strings. The confirmBoardingAndPay, driverTookOrder,
 * order-cancelled, driverChangedRoute and driverCanTakeOrder texts open MyXingActivity with index
 * 2. The newOrderToTake, userCancelledOrder and userPaid texts open OrderManagerActivity with
 * index 1. Any other text opens MessageActivity.
 */
package com.elsaria.mm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elsaria.mm.activity.MessageActivity;
import com.elsaria.mm.activity.MyXingActivity;
import com.elsaria.mm.activity.OrderManagerActivity;
import com.elsaria.mm.util.LogCat;

public class JPushReceiver extends BroadcastReceiver{

    private static final String TAG = "JPush";

    private String oid;
    private String coid;

    /**
     * Compared character for character with the alert text; an alert differing by even one
     * character falls through to MessageActivity.
     */
    String confirmBoardingAndPay="请确认上车并支付";
    String driverTookOrder="有司机接了您的订单";
    String newOrderToTake="您有新的订单可接";
    String userCancelledOrder="有用户取消了您的订单";
    String driverChangedRoute="司机已改变线路，请取消订单后重新下单";
    String driverCanTakeOrder="有司机可以接您的订单，请及时支付";
    String userPaid="用户已支付";


    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
            // printBundle is called before the branching, so every broadcast is logged with all
            // its extras.
            LogCat.e(TAG, "[PushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // The actions are written out as literal strings; a push that carries a different action
        // string reaches only the unhandled-intent log.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogCat.e(TAG, "[PushReceiver] 接收Registeration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            LogCat.e(TAG, "[PushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogCat.e(TAG, "[PushReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            LogCat.e(TAG, "[PushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogCat.e(TAG, "[PushReceiver] 用户点击打开了通知");
            // TextUtils.equals accepts null, so a tap with no alert text matches no case and opens
            // MessageActivity.
            final String extra=bundle.getString("cn.jpush.android.ALERT");
            //打开自定义的Activity

            if (TextUtils.equals(extra,confirmBoardingAndPay)){
                Intent i = new Intent(context, MyXingActivity.class);
                // Changes the received bundle in place, so the target activity gets every push
                // extra plus index.
                bundle.putInt("index",2);
                i.putExtras(bundle);
                // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
                // removes any activities above an existing instance of the target.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (TextUtils.equals(extra,driverTookOrder)){
                Intent i = new Intent(context, MyXingActivity.class);
                bundle.putInt("index",2);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (TextUtils.equals(extra,"订单已被取消，请重新下单")){
                Intent i =new Intent(context, MyXingActivity.class);
                bundle.putInt("index",2);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (TextUtils.equals(extra,newOrderToTake)){
                Intent i = new Intent(context, OrderManagerActivity.class);
                bundle.putInt("index",1);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (TextUtils.equals(extra,userCancelledOrder)){
                Intent i = new Intent(context, OrderManagerActivity.class);
                bundle.putInt("index",1);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (TextUtils.equals(extra,driverChangedRoute)){
                Intent i = new Intent(context, MyXingActivity.class);
                bundle.putInt("index",2);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (TextUtils.equals(extra,driverCanTakeOrder)){
                Intent i = new Intent(context, MyXingActivity.class);
                bundle.putInt("index",2);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else if (TextUtils.equals(extra,userPaid)){
                Intent i = new Intent(context, OrderManagerActivity.class);
                bundle.putInt("index",1);
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }else {
                // The fallback forwards no extras, unlike the matched cases.
                Intent i = new Intent(context, MessageActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            LogCat.e(TAG, "[PushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Reads as false when the extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            LogCat.e(TAG, "[PushReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            LogCat.e(TAG, "[PushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra数据
    private static String printBundle(Bundle bundle) {
        // Uses a type-specific getter for each key: the notification id is an int and the
        // connection flag a boolean, so reading them with getString would give null. Every other
        // value is read as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
