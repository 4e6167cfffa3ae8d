/*
 * Factory that hands out this channel's basic, logo and payment adapters. Each adapter is created
 * lazily on first request, and the same instance is returned afterwards. The context and channelId
 * arguments are ignored, so every caller of one factory shares a single adapter of each kind. If
 * construction throws, the error is printed and the method returns null.
 */
package com.belsanex.cn.ganga.offline.yijie;

import android.content.Context;

import com.belsanex.cn.ganga.offline.basic.SFBasicAdapter;
import com.belsanex.cn.ganga.offline.basic.SFIAdapterFactory;
import com.belsanex.cn.ganga.offline.basic.SFILogoAdapter;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;

/**
 * <p>
 * Description:渠道工厂
 * </p>
 */

public class SFChannelAdapterAHelper implements SFIAdapterFactory {

	// 基本
	private SFBasicAdapter basicAdapter;

	// Logo
	private SFILogoAdapter logoAdapter;

	// 支付
	private SFPayAdapter payAdapter;

	@Override
	public long getId() {
		// The identifier is always zero.
		return 0l;
	}

	@Override
	public int getType() {
		// Returns the fixed type code 15 on every call.
		return 15;
	}

	@Override
	public SFBasicAdapter createBasicAdapter(Context context, String channelId) {
		try {
			// Once the field is set, later calls return the cached instance without constructing
			// again.
			if (this.basicAdapter == null)
				this.basicAdapter = new YijieBasicAdapter();
			return this.basicAdapter;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public SFILogoAdapter createLogoAdapter(Context context, String channelId) {
		try {
			if (this.logoAdapter == null)
				this.logoAdapter = new YijieLogoAdapter();
			return this.logoAdapter;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public SFPayAdapter createPayAdapter(Context context, String channelId) {
		try {
			if (this.payAdapter == null)
				this.payAdapter = new YijiePayAdapter();
			return this.payAdapter;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

}
