/*
 * Holds a user record: account and profile strings, a credit count, settings flags, three
 * login-mode flags, an update time and a set of last-used entity ids, mapped by the database
 * library's annotations to table tbl_user_s with userId marked unique. Apart from plain accessors,
 * behaviour lives only in the constructor, which turns on wifiLimit and autoLogin, and in the
 * three login-mode setters, which keep thirdLogin, userLogin and anonymousLogin from being true at
 * the same time.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

@Table(name = "tbl_user_s")
public class User {
	private int id;
	@Unique
	private long userId;
	private String userAccount;
	/**
	 * userEncpass and userGesture are stored and returned exactly as given; this class does no
	 * encoding of its own.
	 */
	private String userEncpass;
	private String userGesture;

	private String userMobile;
	private String userLogoURL;
	private String userRealName;
	private String userNickName;
	private String userGender;
	private int userCredits;
	private String userToken;
	/**
	 * Of these flags only autoLogin and wifiLimit start out true; useGesture and active begin
	 * false.
	 */
	private boolean useGesture;
	private boolean autoLogin;
	private boolean wifiLimit;
	private boolean active;

	/**
	 * These flags all default to false; among them only thirdLogin, userLogin and anonymousLogin
	 * have setters with side effects.
	 */
	private boolean needChgPass;
	private boolean freshman;
	private boolean simulate;
	private boolean thirdLogin;
	private boolean userLogin;
	private boolean anonymousLogin;

	private long updateDate;

	/**
	 * Each of these ids starts at 0 until its setter runs, so 0 is what a reader sees when no id
	 * was ever stored.
	 */
	private long lastBabyId;
	private long lastStudentId;
	private long lastGroupId;
	private long lastSchoolId;
	private long lastGradeId;
	private long lastClassId;

	/**
	 * Only wifiLimit and autoLogin get a non-default starting value; every other field begins at
	 * Java's default of 0, false or null.
	 */
	public User() {
		this.wifiLimit = true;
		this.autoLogin = true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserEncpass() {
		return userEncpass;
	}

	public void setUserEncpass(String userEncpass) {
		this.userEncpass = userEncpass;
	}

	public String getUserGesture() {
		return userGesture;
	}

	public void setUserGesture(String userGesture) {
		this.userGesture = userGesture;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUserLogoURL() {
		return userLogoURL;
	}

	public void setUserLogoURL(String userLogoURL) {
		this.userLogoURL = userLogoURL;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public int getUserCredits() {
		return userCredits;
	}

	public void setUserCredits(int userCredits) {
		this.userCredits = userCredits;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public boolean isNeedChgPass() {
		return needChgPass;
	}

	public void setNeedChgPass(boolean needChgPass) {
		this.needChgPass = needChgPass;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isUseGesture() {
		return useGesture;
	}

	public void setUseGesture(boolean useGesture) {
		this.useGesture = useGesture;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isWifiLimit() {
		return wifiLimit;
	}

	public void setWifiLimit(boolean wifiLimit) {
		this.wifiLimit = wifiLimit;
	}

	public boolean isFreshman() {
		return freshman;
	}

	public void setFreshman(boolean freshman) {
		this.freshman = freshman;
	}

	public boolean isSimulate() {
		return simulate;
	}

	public void setSimulate(boolean simulate) {
		this.simulate = simulate;
	}

	public boolean isThirdLogin() {
		return thirdLogin;
	}

	/**
	 * Passing true first clears the other two modes through their setters, then sets this one;
	 * passing false clears only this flag, so all three may end up false together.
	 */
	public void setThirdLogin(boolean thirdLogin) {
		if (thirdLogin == true) {
			setUserLogin(false);
			setAnonymousLogin(false);
		}
		this.thirdLogin = thirdLogin;
	}

	public boolean isUserLogin() {
		return userLogin;
	}

	/**
	 * The calls into the sibling setters stop after one level because they pass false, which skips
	 * their clearing branch; e.g. setUserLogin(true) calls setThirdLogin(false) and
	 * setAnonymousLogin(false), each of which just stores false, then userLogin becomes true.
	 */
	public void setUserLogin(boolean userLogin) {
		if (userLogin == true) {
			setThirdLogin(false);
			setAnonymousLogin(false);
		}
		this.userLogin = userLogin;
	}

	public boolean isAnonymousLogin() {
		return anonymousLogin;
	}

	/**
	 * Same rule as the other two: true here forces userLogin and thirdLogin to false before
	 * anonymousLogin is stored.
	 */
	public void setAnonymousLogin(boolean anonymousLogin) {
		if (anonymousLogin == true) {
			setUserLogin(false);
			setThirdLogin(false);
		}
		this.anonymousLogin = anonymousLogin;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public long getLastBabyId() {
		return lastBabyId;
	}

	public void setLastBabyId(long lastBabyId) {
		this.lastBabyId = lastBabyId;
	}

	public long getLastStudentId() {
		return lastStudentId;
	}

	public void setLastStudentId(long lastStudentId) {
		this.lastStudentId = lastStudentId;
	}

	public long getLastGroupId() {
		return lastGroupId;
	}

	public void setLastGroupId(long lastGroupId) {
		this.lastGroupId = lastGroupId;
	}

	public long getLastSchoolId() {
		return lastSchoolId;
	}

	public void setLastSchoolId(long lastSchoolId) {
		this.lastSchoolId = lastSchoolId;
	}

	public long getLastGradeId() {
		return lastGradeId;
	}

	public void setLastGradeId(long lastGradeId) {
		this.lastGradeId = lastGradeId;
	}

	public long getLastClassId() {
		return lastClassId;
	}

	public void setLastClassId(long lastClassId) {
		this.lastClassId = lastClassId;
	}

}
