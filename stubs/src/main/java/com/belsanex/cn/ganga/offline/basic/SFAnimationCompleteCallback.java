/*
 * Stand-in for the offline SDK host API that loads the channel plug-in; the host is not part of
 * this project.
 */
package com.belsanex.cn.ganga.offline.basic;

public interface SFAnimationCompleteCallback {
}
