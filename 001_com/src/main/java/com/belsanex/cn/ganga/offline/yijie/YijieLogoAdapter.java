/*
 * Logo adapter that supplies no animation view. getAnimationView always returns null and never
 * calls the completion callback, whatever the exit flag.
 */
package com.belsanex.cn.ganga.offline.yijie;

import android.content.Context;
import android.view.View;

import com.belsanex.cn.ganga.offline.basic.SFAnimationCompleteCallback;
import com.belsanex.cn.ganga.offline.basic.SFILogoAdapter;

/**
 * <p>
 * Description:Logo
 * </p>
 */

public final class YijieLogoAdapter implements SFILogoAdapter {

    @Override
    public final View getAnimationView(Context activity, boolean isExit, SFAnimationCompleteCallback runnable) {
        return null;
    }

}
