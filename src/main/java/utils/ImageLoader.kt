/*
 * Loads images into ImageViews with Picasso. The load variants do nothing for a blank URL and
 * leave the view as it is. loadImage always sets something and falls back to the placeholder
 * resource. loadProfileImage adds a circle crop on the same path.
 */
package utils

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import jp.wasabeef.picasso.transformations.CropCircleTransformation

object ImageLoader {
    @JvmStatic @JvmOverloads
    fun load(view: ImageView, url: String, callback: Callback? = null) {
        if (url.isNotBlank()) Picasso.with(view.context).load(url).into(view, callback)
    }

    /**
     * Adapts a plain callback to Picasso's Callback: it runs only on success, and errors are
     * ignored.
     */
    @JvmStatic fun load(view: ImageView, url: String, onLoaded: () -> Unit) = load(view, url, object : Callback {
        override fun onSuccess() = onLoaded()
        override fun onError() {}
    })

    /** Shows [placeholder] while loading, on failure and when there is no url. */
    @JvmStatic fun loadImage(view: ImageView, url: String?, @DrawableRes placeholder: Int, transformations: List<Transformation>) {
        val picasso = Picasso.with(view.context)
        val request = if (url.isNullOrBlank()) picasso.load(placeholder) else picasso.load(url).placeholder(placeholder).error(placeholder)
        // transform takes the whole list, so an empty list leaves the image unchanged.
        request.transform(transformations).into(view)
    }

    @JvmStatic fun loadProfileImage(view: ImageView, url: String?, @DrawableRes placeholder: Int) =
        loadImage(view, url, placeholder, listOf(CropCircleTransformation()))
}

fun ImageView.load(url: String) = ImageLoader.load(this, url)
fun ImageView.load(@DrawableRes resId: Int) = Picasso.with(context).load(resId).into(this)
