/*
 * Builds spinner placeholders and loads remote images into ImageViews through Glide.
 * getProgressDrawable creates an animated spinner, which the caller passes to one of the ImageView
 * extensions. That extension shows the spinner while the image loads and swaps in its own error
 * drawable if the load fails. The extensions differ only in which error drawable they use and in
 * cropping: centre crop, centre crop with rounded corners, or no crop.
 */
package com.dev.taxi_inqar.util

import android.content.Context
import android.graphics.PorterDuff
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.dev.taxi_inqar.R

/**
 * Each call returns a new spinner. Stroke width 5 and radius 20 are in pixels, and the accent
 * colour is applied with SRC_IN so that it tints only the drawn arc.
 */
fun getProgressDrawable(context: Context):CircularProgressDrawable{
    return CircularProgressDrawable(context).apply {
        strokeWidth=5f
        centerRadius=20f
        setColorFilter(
            ContextCompat.getColor(context,R.color.colorAccent),
            PorterDuff.Mode.SRC_IN
        )
        // Started here so that the placeholder is already animating when Glide shows it.
        start()
    }
}

fun ImageView.loadImage(url:String?,progressDrawable: CircularProgressDrawable){
    // No fallback drawable is set, so a null url ends in the error drawable, the same as a failed
    // download.
    val options= RequestOptions()
        .placeholder(progressDrawable)
        .centerCrop()
        .error(R.drawable.user_delivery_png)

    // The options are set as defaults on the request manager for this view's context, not passed
    // to this single request alone.
    Glide.with(context)
        .setDefaultRequestOptions(options)
        .load(url)
        .into(this)
}

fun ImageView.profileLoadImage(url:String?,progressDrawable: CircularProgressDrawable){
    val options= RequestOptions()
        .placeholder(progressDrawable)
        .centerCrop()
        .error(R.drawable.user_placeholder_profile)

    Glide.with(context)
        .setDefaultRequestOptions(options)
        .load(url)
        .into(this)
}

fun ImageView.profileLoadImageNew(url:String?,progressDrawable: CircularProgressDrawable){
    val options= RequestOptions()
        .placeholder(progressDrawable)
        .centerCrop()
        .error(R.drawable.new_user_default_ic)

    Glide.with(context)
        .setDefaultRequestOptions(options)
        .load(url)
        .into(this)
}


fun ImageView.loadImageDelivery(url:String?,progressDrawable: CircularProgressDrawable){
    val options= RequestOptions()
        .placeholder(progressDrawable)
        .centerCrop()
        .error(R.drawable.ic_no_shop)

    Glide.with(context)
        .setDefaultRequestOptions(options)
        .load(url)
        .into(this)
}

fun ImageView.loadImageRoundCorners(url:String?,progressDrawable: CircularProgressDrawable){
    val options= RequestOptions()
        .placeholder(progressDrawable)
        .centerCrop()
        .transform(CenterCrop(), RoundedCorners(7))
        .error(R.drawable.user_delivery_png)

    Glide.with(context)
        .setDefaultRequestOptions(options)
        .load(url)
        .into(this)
}


fun ImageView.loadImageRoundCornersDialog(url:String?, progressDrawable: CircularProgressDrawable){
    val options= RequestOptions()
        .placeholder(progressDrawable)
        .centerCrop()
        .transform(CenterCrop(), RoundedCorners(8))
        .error(R.drawable.ic_no_photo)

    Glide.with(context)
        .setDefaultRequestOptions(options)
        .load(url)
        .into(this)
}

fun ImageView.loadImageWithoutCenterCrop(url: String?, progressDrawable: CircularProgressDrawable){
    // No transformation is set, so Glide picks one from the ImageView's own scaleType.
    val options= RequestOptions()
        .placeholder(progressDrawable)
        .error(R.drawable.user_delivery_png)

    Glide.with(context)
        .setDefaultRequestOptions(options)
        .load(url)
        .into(this)
}


fun ImageView.loadImageWithoutCenterCropAdvert(url: String?, progressDrawable: CircularProgressDrawable){
    // Same uncropped load as loadImageWithoutCenterCrop, but a failure shows a no-image drawable
    // instead.
    val options= RequestOptions()
        .placeholder(progressDrawable)
        .error(R.drawable.ic_no_image_found)

    Glide.with(context)
        .setDefaultRequestOptions(options)
        .load(url)
        .into(this)
}
