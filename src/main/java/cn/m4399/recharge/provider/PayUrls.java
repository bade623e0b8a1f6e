package cn.m4399.recharge.provider;

/**
 * 支付相关的URL
 */
public class PayUrls {
	// 服务器域名
	private static final String DOMAIN = System.getProperty("m4399.recharge.domain",
			"http://m.paycenter.example/pay/sdk_pay_notify.php?");

	// 配置接口
	public static final String ConfigUrl = DOMAIN + "ac=paycon";

	// 支付URL接口
	public static final String PayBaseUrl = DOMAIN + "ac=api";

	// 友币兑换面值
	public static final String YoubiExchangeUrl = DOMAIN + "ac=exchange";

	// 查询余额
	public static final String YoubiBalanceUrl = DOMAIN + "ac=amount";

	// 验证码获取
	public static final String IdCodeGetUrl = DOMAIN + "ac=captcha";

	// 检验验证码
	public static final String IdCodeCheckUrl = DOMAIN + "ac=checkcap";

	// 查询URL
	public static final String InQuiryUrl = DOMAIN + "ac=display";
	
	// 帮助URL
	public static final String HelpUrl = "http://my.paycenter.example/help/article-pay";

}
