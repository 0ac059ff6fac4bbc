/*
 * Supplies images for HTML text shown in a TextView by returning a LevelListDrawable that shows a
 * loading drawable at level 0 right away, while a background task downloads and decodes the source
 * URL. When the bitmap arrives on the main thread, it becomes level 1, the bounds are resized to
 * the bitmap, and the view's text is reassigned so the new size is laid out. A failed download
 * leaves the loading drawable showing.
 */
package app.html

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.AsyncTask
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.many.hennery.R
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL

class HtmlImageGetter(private val textView: TextView): Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val levelListDrawable = LevelListDrawable()
        val loading =
            ResourcesCompat.getDrawable(textView.resources, R.drawable.loading, null)
        // default bounds
        levelListDrawable.addLevel(0, 0, loading)
        // The returned drawable needs bounds before layout, so it takes the loading image's
        // intrinsic size until the real bitmap replaces it.
        levelListDrawable.setBounds(
            0, 0,
            loading!!.intrinsicWidth,
            loading.intrinsicHeight
        )
        val imageLoadTask =
            ImageLoadTask(textView)
        // Parameter order matters: doInBackground casts the first to String and the second to
        // LevelListDrawable.
        imageLoadTask.execute(source, levelListDrawable)
        return levelListDrawable
    }

    class ImageLoadTask(textView: TextView) : AsyncTask<Any?, Void?, Bitmap?>() {
        private var levelDrawable: LevelListDrawable? = null
        /**
         * Held weakly so a pending download does not keep the view alive.
         */
        private val viewRef: WeakReference<TextView>

        init {
            viewRef = WeakReference(textView)
        }

        override fun doInBackground(vararg params: Any?): Bitmap? {
            val source = params[0] as String
            levelDrawable = params[1] as LevelListDrawable
            Log.d("MyImageGetter", "doInBackground $source")
            try {
                // use closes the stream, and a null from decodeStream for undecodable data is
                // handled like a failed download.
                URL(source).openStream().use { `is` -> return BitmapFactory.decodeStream(`is`) }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Any caught exception ends here, so onPostExecute adds no level.
            return null
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            Log.d("MyImageGetter", "onPostExecute drawable $levelDrawable")
            Log.d("MyImageGetter", "onPostExecute bitmap $bitmap")
            // A view that was collected while the image downloaded gets nothing.
            val view = viewRef.get() ?: return
            if (bitmap != null) {
                val resources = view.resources
                val drawable: Drawable =
                    BitmapDrawable(resources, bitmap)
                levelDrawable!!.addLevel(1, 1, drawable)
                levelDrawable!!.setBounds(
                    0, 0, bitmap.width,
                    bitmap.height
                )
                // Switching to level 1 makes the drawable draw the downloaded bitmap instead of
                // the loading image.
                levelDrawable!!.level = 1
                // re-set the text so the TextView picks up the loaded image
                val t = view.text
                view.text = t
                // Lets links in the reassigned text respond to taps.
                view.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
}
