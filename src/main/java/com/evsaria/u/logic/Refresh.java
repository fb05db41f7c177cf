package com.evsaria.u.logic;

/**
 * 网络请求的回调 (FHttpRequest)
 */
public interface Refresh {
	/**
	 * @param params [0] ResponseJson, [1] 附加参数 (HashMap, may be null), [2] 请求的 pageIndex (may be null)
	 */
	void onRefresh(int taskId, Object... params);

	void onDoing(int taskId, Object... params);

	void onTimeOut(int taskId);
}
