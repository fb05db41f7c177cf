// Stand-in for Tencent MTA's com.tencent.stat.StatService (app statistics). Sends nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static boolean startStatService(Context context, String appKey, String requiredMtaVersion) {
		return true;
	}
}
