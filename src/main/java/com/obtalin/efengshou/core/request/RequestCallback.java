package com.obtalin.efengshou.core.request;

/** 
 * function:请求回调接口方法
 */
public interface RequestCallback {

	/**
	 * 成功事件实现
	 * @param missionId 请求ID
	 * @param datas 数据
	 */
	void success(short missionId, Object datas);
	
	/**
	 * 失败事件实现
	 * @param missionId 请求ID
	 * @param extraInfos 失败内容
	 */
	void fail(short missionId, Object extraInfos);
	
	/**
	 * 接收数据事件实现
	 * @param missionId 请求ID
	 * @param datas 数据
	 */
	void acceptData(short missionId, Object datas);
}
