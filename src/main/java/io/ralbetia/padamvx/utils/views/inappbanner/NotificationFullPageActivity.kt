/*
 * Shows a marketing event on a full screen: onCreate sets the layout, then initView reads the
 * PMarketingEvent from the launching intent and fills the title, message, image slider and OK
 * button in that order. A null title or message leaves that view as the layout defines it, and the
 * OK button only closes the activity.
 */
package io.ralbetia.padamvx.utils.views.inappbanner

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import io.ralbetia.models.backend.PMarketingEvent
import io.ralbetia.ralbetia_android_design_system_module.puibutton.PUIButtonValidate
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.utils.views.imagesslider.ImageUrlSliderAdapter
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.utils.setBoldText
import io.ralbetia.ralbetia_android_design_system_module.show

class NotificationFullPageActivity: ActivityNode(true) {

    override val name = "Activity_NOTIFICATION_FULL_PAGE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_full_page)
        initView()
    }

    private fun initView(){
        val event = getMarketingEventData()
        initLongTitle(event.longTitle)
        initLongMessage(event.longText)
        initImageSlider(event.imageUrls)
        initOkButton()
    }

    /**
     * The intent must carry a HashMap under "extra-hashmap" whose EXTRA_MARKETING_EVENT entry is a
     * PMarketingEvent. A missing map, a missing key or a wrong type makes a cast throw and crashes
     * onCreate.
     */
    private fun getMarketingEventData(): PMarketingEvent =
       (intent.getSerializableExtra("extra-hashmap") as HashMap<String, Any>)[EXTRA_MARKETING_EVENT] as PMarketingEvent

    //Init

    private fun initLongTitle(title: String?){
        title?.let {
            findViewById<TextView>(R.id.tv_notification_long_title).text = it
            findViewById<TextView>(R.id.tv_notification_long_title).setBoldText()
            findViewById<TextView>(R.id.tv_notification_long_title).setTextColor(ContextCompat.getColor(this, R.color.colorText))
            findViewById<TextView>(R.id.tv_notification_long_title).textSize = 20f
        }
    }

    private fun initLongMessage(message: String?){
        message?.let {
            findViewById<TextView>(R.id.tv_notification_long_message).text = it
            findViewById<TextView>(R.id.tv_notification_long_message).textSize = 16f
        }
    }

    private fun initImageSlider(imageUrls: ArrayList<String>?){
        // Null or an empty list removes the pager, so initTabLayout is never called and the tabs
        // stay unlinked.
        if (imageUrls.isNullOrEmpty()){
            findViewById<ViewPager>(R.id.viewPager_images).remove()
        }else{
            findViewById<ViewPager>(R.id.viewPager_images).show()
            val adapter = ImageUrlSliderAdapter(supportFragmentManager, imageUrls)
            findViewById<ViewPager>(R.id.viewPager_images).adapter = adapter
            initTabLayout()
        }
    }

    private fun initTabLayout(){
        // Called only after the pager has its adapter, so the tab strip is linked to a pager that
        // already holds the images.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager_images))
    }

    private fun initOkButton(){
        findViewById<PUIButtonValidate>(R.id.btn_ok).setText(getString(R.string.ACTION_OK))
        manageOnClickOkButton()
    }

    private fun manageOnClickOkButton(){
        findViewById<PUIButtonValidate>(R.id.btn_ok).setOnClickListener { finish() }
    }

    companion object{
        /**
         * This is the key inside the "extra-hashmap" map, and whoever starts this activity must
         * use the same string.
         */
        private const val EXTRA_MARKETING_EVENT="extra-marketing-event"
    }
}
