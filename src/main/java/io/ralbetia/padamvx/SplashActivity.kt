/*
 * Shows a splash screen while app parameters load, then sends the user to sign-in or the main
 * page. On each resume the activity starts the parameter fetch and shows either a packaged
 * "splash" drawable or the launcher icon. After a successful fetch, dispatch checks login.
 * Logged-in users go through the wallet fetch when payment features are on, then user info, then
 * reach the main page. Each network step's error dialog routes back to sign-in, and most also
 * offer a retry.
 */
package io.ralbetia.padamvx

import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import io.ralbetia.Ralbetia
import io.ralbetia.managers.parameters.ParametersManager
import io.ralbetia.models.backend.PPopup
import io.ralbetia.padamvx.navigation.navigateTo
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.Nodes
import io.ralbetia.utils.Toolbox
import io.ralbetia.ralbetia_android_design_system_module.remove
import io.ralbetia.ralbetia_android_design_system_module.show

class SplashActivity : ActivityNode() {
    companion object {
        private const val DRAWABLE_ID = "drawable"
        private const val SPLASH_NAME = "splash"
    }

    override val name = Nodes.ACTIVITY_SPLASH

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    /**
     * Running this in onResume rather than onCreate restarts the fetch and navigation chain every
     * time the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        getAppParameters()
        initView()
    }

    private fun initView() {
        initSplashImage()
    }

    private fun initSplashImage() {
        if (hasSplashImage()) {
            showSplashImage()
            hideBrandIcon()
        } else {
            showBrandIcon()
            hideSplashImage()
        }
    }

    /**
     * getIdentifier yields 0 when the package has no drawable named "splash", so zero selects the
     * brand-icon fallback.
     */
    private fun hasSplashImage(): Boolean {
        return (getSplashDrawable() != 0)
    }

    private fun getSplashDrawable(): Int {
        return resources.getIdentifier(SPLASH_NAME, DRAWABLE_ID, packageName)
    }

    /**
     * The drawable id is looked up by name again here instead of being kept from hasSplashImage.
     */
    private fun showSplashImage() {
        findViewById<ImageView>(R.id.imageView_splash).show()
        findViewById<ImageView>(R.id.imageView_splash).setImageDrawable(ContextCompat.getDrawable(this, getSplashDrawable()))
    }

    private fun hideSplashImage() {
        findViewById<ImageView>(R.id.imageView_splash).remove()
    }

    private fun showBrandIcon() {
        findViewById<ImageView>(R.id.imageView_brand_icon).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_launcher))
        findViewById<ImageView>(R.id.imageView_brand_icon).show()
    }

    private fun hideBrandIcon() {
        findViewById<ImageView>(R.id.imageView_brand_icon).remove()
    }

    /**
     * The success callback ignores both results and calls dispatch. Retry calls this method again,
     * so the whole chain starts over.
     */
    fun getAppParameters() {
        ParametersManager.fetch(null, { _, _ -> dispatch() }) { error, httpError ->
            Toolbox.showErrorDialog(
                    context = this,
                    messageError = error,
                    exception = httpError,
                    dialogPositiveTitle = getString(R.string.ACTION_RETRY),
                    dialogNegativeTitle = getString(R.string.ACTION_OK),
                    dialogPositiveListener = { getAppParameters() },
                    dialogNegativeListener = { navigateTo(Nodes.signInPage) }
            )
        }
    }

    /**
     * This is reached only for logged-in users with payment features enabled. Success continues to
     * getUserInfos, so user info is fetched after the wallet.
     */
    fun getCreditAmount() {
        Ralbetia.walletTool.getCustomerWallet(App.appPaymentProvider, { getUserInfos() },
                { error, httpError ->
                    Toolbox.showErrorDialog(
                            context = this,
                            messageError = error,
                            exception = httpError,
                            dialogPositiveTitle = getString(R.string.ACTION_RETRY),
                            dialogNegativeTitle = getString(R.string.ACTION_OK),
                            dialogPositiveListener = { getCreditAmount() },
                            dialogNegativeListener = { navigateTo(Nodes.signInPage) }
                    )
                })
    }

    /**
     * Unlike the other steps, this error dialog has no retry button; its only action leads to
     * sign-in.
     */
    private fun getUserInfos() {
        Ralbetia.loginService.getUserInfos({ popup -> navigateTo(popup) }
        ) { error, httpCode ->
            Toolbox.showErrorDialog(
                    context = this,
                    messageError = error,
                    dialogNegativeTitle = getString(R.string.ACTION_OK),
                    // The OK button is the negative one, so its listener goes there too.
                    dialogNegativeListener = { navigateTo(Nodes.signInPage) }
            )
        }
    }

    private fun dispatch() {
        checkIfLogIn().let { isLog ->
            if (isLog) {
                // dispatch runs only from the fetch success callback, so these territory
                // parameters are read after a successful fetch.
                if (ParametersManager.currentTerritoryParams.paymentFeatures.isEnable) {
                    getCreditAmount()
                } else {
                    getUserInfos()
                }
            } else {
                navigateTo(Nodes.signInPage)
            }
        }
    }

    /**
     * A deep link path takes priority. When hasDeeplinkPath() is true, the popup is dropped and
     * getData() is passed to the main page instead.
     */
    private fun navigateTo(popup: PPopup?) {
        if (hasDeeplinkPath()) {
            navigateTo(Nodes.mainPage, getData())
        } else {
            navigateTo(Nodes.mainPage, getPopupData(popup))
        }
    }

    /**
     * A null popup gives a null map. Otherwise, popup P becomes the one-entry map {"extra-popup":
     * P}.
     */
    private fun getPopupData(popup: PPopup?): HashMap<String, Any>? {
        return if (popup != null) hashMapOf(Pair("extra-popup", popup)) else null
    }

    private fun checkIfLogIn(): Boolean {
        return Ralbetia.loginService.isLogged()
    }

}
