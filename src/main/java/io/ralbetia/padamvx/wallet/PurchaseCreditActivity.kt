/*
 * Lets the user pick a credit pack on a slider and shows its credit amount and price. On create it
 * asks the API for the purchase conditions behind a loading dialog. On success the matrix is
 * stored and the view is built; on failure an error dialog is shown and nothing is built. Each
 * matrix row holds a credit amount at index 0 and its price at index 1, and the slider runs in
 * credit units up to the last row's amount, snapping to the nearest row.
 */
package io.ralbetia.padamvx.wallet

import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import io.ralbetia.Ralbetia
import io.ralbetia.padamvx.R
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.utils.Toolbox

class PurchaseCreditActivity : ActivityNode(false, false) {
    /**
     * Must hold at least one row, ordered by ascending credit amount: the bounds read the first
     * and last rows, and the snapping compares each row with its neighbours.
     */
    lateinit var creditMatrix: List<IntArray>
    override val name: String = "Activity_PURCHASE_CREDIT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_credit)
        getCreditMatrixFromCall()

        // The view is built once the credit matrix has been received
        if (::creditMatrix.isInitialized) initView()

    }

    private fun initView() {
        initAddCreditBlock()
        initPayButton()
    }

    private fun initAddCreditBlock() {
        initTitle()
        initPurchaseCreditSlider()
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tv_add_credit_title).text = getString(R.string.LABEL_ADD_CREDITS)
    }

    private fun getCreditMatrixFromCall(){

        // Both API callbacks dismiss this dialog.
        val dialog: AlertDialog = Toolbox.showLoadingDialog(this)
        Ralbetia.api.getCreditPurchaseConditions(
            { matrix, _ ->
                dialog.dismiss()
                creditMatrix = matrix
                initView()

            },
            { message: String, _ ->
                dialog.dismiss()
                Toolbox.showErrorDialog(this, message, dialogPositiveTitle = getString(R.string.ACTION_OK))
            }
        )
    }

    private fun initPurchaseCreditSlider() {
        // The min and max labels come from the first and last rows, and the earned amount starts
        // at the first row.
        initMinAmount(creditMatrix[0][0])
        initMaxAmount(creditMatrix[creditMatrix.size-1][0])
        initAmountToEarn(creditMatrix[0][0])
        initSeekBar()
    }

    private fun initAmountToEarn(amount: Int) {
        findViewById<TextView>(R.id.tv_credit_amount_to_earn).text = Toolbox.formatPrice(amount.toString(), "€")
    }

    private fun initMinAmount(min: Int) {
        findViewById<TextView>(R.id.tv_purchase_credit_min).text = Toolbox.formatPrice(min.toString(), "€")
    }

    private fun initMaxAmount(max: Int) {
        findViewById<TextView>(R.id.tv_purchase_credit_max).text = Toolbox.formatPrice(max.toString(), "€")
    }


    private fun initSeekBar(){
        // Progress is counted in credits, so the bar's top equals the last row's amount.
        findViewById<SeekBar>(R.id.seekbar_purchase_credit).max = creditMatrix[creditMatrix.size-1][0]
        findViewById<SeekBar>(R.id.seekbar_purchase_credit).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Snap the progress to the nearest step of the credit matrix
                for ( i in creditMatrix.indices){
                    // Each row owns the interval that runs halfway to its neighbours. The first
                    // row's lower neighbour is 0, and the last row's upper neighbour is itself.
                    // With amounts 10, 20 and 50, the intervals are [5,15), [15,35) and [35,50).
                    var firstRank = 0
                    if (i != 0) firstRank = creditMatrix[i-1][0]
                    val centerRank = creditMatrix[i][0]
                    var lastRank = creditMatrix[creditMatrix.size-1][0]
                    if (i != creditMatrix.size-1) lastRank = creditMatrix[i+1][0]

                    val floatCenterRank = centerRank.toFloat()
                    val intervalStart = floatCenterRank - ((centerRank - firstRank)/2f)
                    val intervalEnd = floatCenterRank + ((lastRank - centerRank)/2f)

                    if (progress == centerRank){
                        updateCreditAmountToEarn(creditMatrix[i][0])
                        updatePrice(creditMatrix[i][1])
                        break
                    }
                    // Setting the progress calls this listener again, and that call hits the exact
                    // match above, which updates both labels. With amounts 10, 20 and 50, a
                    // progress of 34 moves the bar to 20. Progress below half the first amount (0
                    // to 4 here) matches no row, so the labels keep their values.
                    if (intervalStart <= progress.toFloat() && progress.toFloat() < intervalEnd) {
                        seekBar.progress = centerRank
                        break
                    }

                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

    }

    private fun updateCreditAmountToEarn(creditAmountToEarn : Int){
        findViewById<TextView>(R.id.tv_credit_amount_to_earn).text = Toolbox.formatPrice(creditAmountToEarn.toString(), "€")
    }
    private fun updatePrice(price : Int){
        // Formatted like every other amount of the page.
        findViewById<TextView>(R.id.tv_add_credit_price).text = Toolbox.formatPrice(price.toString(), "€")
    }

    /**
     * Shows the first row's price, which pairs with the earned amount set from the same row.
     */
    private fun initPayButton(){
        // The price of the first row is at index 1 (index 0 is its credit amount).
        findViewById<TextView>(R.id.tv_add_credit_price).text = Toolbox.formatPrice(creditMatrix[0][1].toString(), "€")
    }


}
