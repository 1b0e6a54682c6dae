/*
 * Feeds a ViewPager with one fragment per URL; the URL is carried in the fragment's arguments, so
 * a page that the state adapter recreates after saving its state still knows which image to load.
 */
package io.ralbetia.padamvx.utils.views.imagesslider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.squareup.picasso.Picasso

/**
 * One page per image URL; each page loads its image with Picasso.
 */
class ImageUrlSliderAdapter(fm: FragmentManager, private val urls: ArrayList<String>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = urls.size

    /**
     * Builds a new fragment each time the pager asks for one; a position outside urls throws.
     */
    override fun getItem(position: Int): Fragment =
        ImageUrlFragment().apply { arguments = Bundle().apply { putString(EXTRA_URL, urls[position]) } }

    class ImageUrlFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val imageView = ImageView(inflater.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // A missing or empty URL leaves the page as a blank image and does not call Picasso.
            arguments?.getString(EXTRA_URL)?.takeIf { it.isNotEmpty() }?.let { Picasso.get().load(it).into(imageView) }
            return imageView
        }
    }

    companion object {
        private const val EXTRA_URL = "extra-url"
    }
}
