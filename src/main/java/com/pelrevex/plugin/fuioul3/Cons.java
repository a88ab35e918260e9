/*
 * Holds constants sent to the L3 payment app: the version string attached to consume, revoke,
 * refund and query requests, and the transaction names that tell the app which operation to run.
 */
package com.pelrevex.plugin.fuioul3;

/**
 * TransName is a non-static inner class, but its members are compile-time constants, so they are
 * read as Cons.TransName.X without any instance.
 */
public class Cons {

    /**
     * 富友的定义的版本
     */
    public static final String version = "1.0.7";

    /**
     * 交易类型
     */
    public class TransName {

        /**
         * Values are sent as the transName extra exactly as written, so editing the text changes
         * what is requested.
         */
        public final static String BalanceQuery = "余额查询";

        public final static String Sign = "签到";

        public final static String SignOut = "签退";

        public final static String ReturnGoods = "退货";

        public final static String Settlement = "口碑银行卡结算";

        public final static String PreAuthRevoke = "预授权撤销";

        public final static String PreAuth = "预授权";

        public final static String PreAuthComplete = "预授权完成（请求）";

        public final static String PreAuthCompleteRevoke = "预授权完成撤销";

        public final static String SystemManage = "系统管理";

        public final static String TerminalParam = "终端参数";

        public final static String Consumption = "消费";

        public final static String ConsumptionRevoke = "消费撤销";

        public final static String LastConsume = "消费末笔查询";

        public final static String PrintLastOrder = "打印最后一笔";

        public final static String PrintByOrder = "打印任意一笔";

        public final static String OrderQuery = "订单号查询";

        public final static String ScanQRCodeQuery = "交易查询";

        /**
         * This name also carries, in its own text, the list of three numbered failure-query kinds.
         */
        public final static String OrderOneQuery = "单笔查询（交易名称）根据交易类型来查询：1、消费失败查询 2、微信失败查询 3、支付宝失败查询";

        public final static String TransQuery = "查询数据";

        public final static String WeChatConsumption = "微信消费";

        public final static String WeChatLastOrderQuery = "微信末笔查询";

        public final static String WeChatRefund = "微信退款";

        public final static String AlipayConsumption = "支付宝消费";

        public final static String AlipayLastOrderQuery = "支付宝末笔查询";

        public final static String AlipayRefund = "支付宝退款";
    }
}
