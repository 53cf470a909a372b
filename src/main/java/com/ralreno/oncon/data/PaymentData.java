package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * Payment-setup and bound-card fields; all codes are strings such as "1" or "2".
 */
public class PaymentData implements Serializable{
    /**
     * 开通支付的相关字段
     */
    public boolean paymentIsCheck;//选中状态
    /**
     * Only flag defaulting to true; paymentIsCheck defaults to false.
     */
    public boolean paymentIsSupport = true;//是否支持开通支付
    public String idKind;
    public String idNo;
    public String branchNo;
    public String moneyType;//1人民币，2外币
    public String offlinePay;//1开通离线支付，2不开通
    public String openDate;
    public String mobileTel;
    /**
     * 更新账户信息中的相关字段
     */
    public String tiedCardType; //02:渠道, 03:线上
    public String bankCardToken;
    public String mainFlag; //1主账户，2副账户
    public String holderName;
    //渠道卡：01:银行卡，02:信用卡
    //二维码：线上卡 1工行 2建行 3农行 4中行  6邮储    ---   线下传“渠道卡”
    public String bankType;
    public String bankAccount;//银行卡号
    //1主账户 2副账户
    public String useType;
    //1开通 2不开通
    public String salaryFlag;//同onSaleFlag
    //开户状态：1开通 2备开 3冻结  4未开通
    // 线上卡时传“iflag”
    public String bkaccountStatus;//和onMarkFlag一样
    //二维码线上卡 ：乘车码（"Metro-QR"）  付款码（"Offline-QR"）
    public String cardType;
    public String clientId;
    //银行卡/二维码线上 logo地址
    public String paymentLogo;
    public String bankNo;//银行编号

    
    
}
