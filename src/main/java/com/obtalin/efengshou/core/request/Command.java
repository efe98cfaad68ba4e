package com.obtalin.efengshou.core.request;

/** 
 * function:命令方法体 
 */
public class Command {

	public Object[] params; // 请求参数
	public short missionId = -1; // 请求ID
	public RequestCallback callback; // 回调
	public boolean isCancel = false; // 是否终止

	public Command() {
	};
}
