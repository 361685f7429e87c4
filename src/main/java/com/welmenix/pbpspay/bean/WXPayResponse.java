/*
 * Pay-order result whose nested OtherInfo holds the values needed to open the payment: partner,
 * prepay id, nonce, timestamp, signature and trade number, all as strings.
 */
package com.welmenix.pbpspay.bean;

/**
 * 微信支付下单结果
 */
public class WXPayResponse extends BaseBean {
    private OtherInfo otherInfo;

    public OtherInfo getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(OtherInfo otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * 调起微信支付所需参数
     */
    public static class OtherInfo extends BaseBean {
        /**
         * OtherInfo has getters only, so its values come solely from deserialization, and
         * timestamp stays a string.
         */
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String sign;
        private String out_trade_no;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
