/*
 * Stand-in for the offline SDK host API that loads the channel plug-in; the host is not part of
 * this project.
 */
package com.belsanex.cn.ganga.offline.basic;

public final class SFUtilsInterface {

	/** The last value the plug-in set, which the host reads. */
	public static boolean state = false;

	public static void sp(boolean value) {
		state = value;
	}
}
