/*
 * Stand-in for the offline SDK host API that loads the channel plug-in; the host is not part of
 * this project.
 */
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

public interface SFIAdapterFactory {

	long getId();

	int getType();

	SFBasicAdapter createBasicAdapter(Context context, String channelId);

	SFILogoAdapter createLogoAdapter(Context context, String channelId);

	SFPayAdapter createPayAdapter(Context context, String channelId);
}
