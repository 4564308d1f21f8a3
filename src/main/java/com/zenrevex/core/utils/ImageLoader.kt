/*
 * Loads network images into views through one Picasso instance whose downloader uses a
 * YiHttpClient-built OkHttp client. The instance is built on first access and installed as
 * Picasso's global singleton.
 */
package com.zenrevex.core.utils

import android.text.TextUtils
import android.widget.ImageView
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.zenrevex.core.exter.YYSApplication

object ImageLoader {

    /**
     * 默认的图片加载框架
     */
    private var defaultPicassoInstance: Picasso

    init {
        defaultPicassoInstance =
                Picasso.Builder(YYSApplication.applicationContext())
                    .downloader(OkHttp3Downloader(YiHttpClient.newClientBuilder().build()))
                    .indicatorsEnabled(false)
                    .loggingEnabled(false)
                    .build()

        // Picasso throws if its singleton already exists, so this object must be touched before
        // any other Picasso use.
        Picasso.setSingletonInstance(defaultPicassoInstance)
    }

    /**
     * 显示网络图片
     */
    fun show(targetImg: ImageView?, imageUrl: String?, nullImage:Int= resDrawable("ic_action_placeholder"), placeholderResId:Int= resDrawable("ic_action_placeholder")) {
        targetImg?:return

        // A resource id of -1 turns the matching fallback off. With nullImage at -1, an empty URL
        // goes through Picasso instead.
        if (TextUtils.isEmpty(imageUrl) && nullImage!=-1) {
            targetImg.setImageResource(nullImage)
            return
        }

        // An empty path loads as none: the view is cleared to the placeholder, if any.
        val creator: RequestCreator = defaultPicassoInstance.load(if (TextUtils.isEmpty(imageUrl)) null else imageUrl)
        if (placeholderResId!=-1) {
            creator.placeholder(placeholderResId)
        }
        creator.into(targetImg)
    }
}
