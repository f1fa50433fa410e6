/*
 * Collects the server addresses the app calls, as string constants. Most endpoint constants end in
 * "?", so callers append "key=value" pairs directly; UnfinishFragment does this with rulesUrl.
 * sidUrl and the bare host constants have no "?", so a caller adding parameters to them must add
 * it. payUrl and weixinUrl already carry a payPlatform parameter, so anything added to them must
 * start with "&". Each constant is a complete literal; none is built from another, so changing a
 * host means editing every constant that repeats it.
 */
package com.evnobex.GlobalConsts;

/**
 * Every member is a public static final String initialised by a literal. That makes each one a
 * compile-time constant that Java copies into the classes that use it, so a changed value reaches
 * those classes only when they are recompiled.
 */
public class GlobalConsts {
    /**
     * This constant holds a scheme and host only, with no path and no trailing "?".
     */
    public static final String huashengUrl = "http://dev-tunnel.example";
    /**
     * Most endpoints below share this host, but each one spells it out in full. Changing this
     * constant does not redirect them.
     */
    public static final String evnobexUrl = "http://api.carservice.example";
    /**
     * 验证码
     */
    public static final String noteUrl = "http://api.carservice.example/verify/sms?";
    /**
     * 验证验证码正确性
     */
    public static final String virifyNoteUrl = "http://api.carservice.example/verify/checksmscode?";
    /**
     * 注册
     */
    public static final String registerUrl = "http://api.carservice.example/v1/orders/create?";
    /**
     * 登录
     */
    public static final String loginUrl = "http://api.carservice.example/v1/member/login?";
    /**
     * 退出登录
     */
    public static final String quitUrl = "http://api.carservice.example/v1/member/loginout?";
    /**
     * 设置密码
     */
    public static final String setPassUrl = "http://api.carservice.example/v1/member/setuppwd?";
    /**
     * 修改密码
     */
    public static final String modiPassUrl = "http://api.carservice.example/v1/member/updatepwd?";
    /**
     * 用户的订单列表
     */
    public static final String orderListUrl = "http://api.carservice.example/v1/orders/list?";
    /**
     *订单详情
     */
    public static final String orderUrl = "http://api.carservice.example/v1/orders/detail?";
    /**
     * 验证sid合法性
     */
    public static final String sidUrl = "http://api.carservice.example/verify/sid";
    /**
     * 生产环境请求Ip
     *
     */
    public static final String productUrl = "http://203.0.113.10";
    /**
     * 预发布环境请求Ip地址
     */
    public static final String prepareUrl = "http://203.0.113.11";
    /**
     * 测试环境请求Ip地址
     *
     */
    public static final String textUrl = "http://203.0.113.12";
    /**
     * 线上环境请求Ip地址
     */
    public static final String useUrl = "http://203.0.113.12:8003";
    /**
     * 图片验证码
     */
    public static final String imageUrl = "http://api.carservice.example/verify/img?";
    /**
     * 获取公司获取个人信息
     */
    public static final String obtainUrl = "http://api.carservice.example/v1/tianyi/corpinfo?";
    /**
     * 查询违章
     */
    public static final String rulesUrl = "http://api.carservice.example/v1/illegal?";
    /**
     * 获取gps坐标
     */
    public static final String gpsNateUrl = "http://api.carservice.example/v1/tianyi/coordinate?";
    /**
     * 意见反馈
     */
    public static final String ideaUrl = "http://api.carservice.example/v1/feedback/save?";
    /**
     * gps历史查询
     */
    public static final String gpsUrl = "http://api.carservice.example/v1/tianyi/gpsinfo?";
    /**
     * 钱包支付
     */
    public static final String payUrl = "http://api.carservice.example/pay/prepay?payPlatform=1";
    /**
     * 微信支付
     */
    public static final String weixinUrl = "http://api.carservice.example/pay/prepay?payPlatform=7";
    /**
     * 获取系统消息
     */
    public static final String messageUrl = "http://api.carservice.example/v1/message/list?";
}
