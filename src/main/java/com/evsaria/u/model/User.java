package com.evsaria.u.model;

/**
 * The logged-in member. Filled from the login and user-info replies and kept as JSON in
 * SPJson "json_userinfo". levels and moneys are Strings because they go straight to setText.
 */
public class User {

	private int memberId;//会员id
	private String account;//账号
	private String token;
	private String name;//姓名
	private String phone;//手机
	private String email;//邮箱
	private String pic;//头像
	private String levels;//等级
	private String moneys;//余额
	private int integral;//积分
	private String mininumPay;//最少充值金额, parsed with Double.valueOf

	public int getMemberId() {
		return memberId;
	}

	public String getAccount() {
		return account;
	}

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getPic() {
		return pic;
	}

	public String getLevels() {
		return levels;
	}

	public String getMoneys() {
		return moneys;
	}

	public int getIntegral() {
		return integral;
	}

	public String getMininumPay() {
		return mininumPay;
	}
}
