/*
 * Holds the fields of a registration form as plain strings, each read through a getter and all but
 * areaId set through a setter; nothing here checks or converts the values.
 */
package com.obtalin.efengshou.model;

/**
 * 注册用户信息
 */
public class RegisterUser {
	/**
	 * zjlx and zjhm are stored exactly as given, like the other fields.
	 */
	private String zjlx;
	private String zjhm;
	private String name;
	private String phone;
	private String areaId;
	private String password;
	private String code;

	public String getZjlx() {
		return zjlx;
	}

	public void setZjlx(String zjlx) {
		this.zjlx = zjlx;
	}

	public String getZjhm() {
		return zjhm;
	}

	public void setZjhm(String zjhm) {
		this.zjhm = zjhm;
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

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
