/*
 * Draws one straight line through the centre of the view, either solid or as short dashes when a
 * dot size is given. It is vertical when the orientation attribute is 0 and horizontal otherwise.
 * Attributes are read once at construction. Layout records the view's size. Each draw rebuilds the
 * path from those stored values.
 */
package io.ralbetia.padamvx.utils.draws

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.util.AttributeSet
import android.view.View
import io.ralbetia.padamvx.R

class DashedLineView : View {
    // ORIENTATION 0 => VERTICAL, ORIENTATION 1 => HORIZONTAL

    private var paint : Paint? = null
    private var path: Path? = null
    private var mWidth = 0
    private var mHeight = 0
    private var effects: PathEffect? = null
    private var isDot = false
    private var mOrientation = 1

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Builds the stroke paint and reads the DashedLineView attributes, with the colour defaulting
     * to cyan and the orientation to 1.
     */
    private fun init(context: Context, attrs: AttributeSet) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint?.apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            // Inside this apply block, path is the view's own field, because Paint has no path
            // property, and onDraw needs it to be non-null.
            path = Path()
        }


        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DashedLineView,
            0, 0
        )
        try {
            mOrientation = typedArray.getInt(R.styleable.DashedLineView_orientation, 1)
            paint?.color = typedArray.getColor(R.styleable.DashedLineView_color, Color.CYAN)
            // A dot size of -1 means the attribute is absent. Any other dot size turns on dotted
            // mode and becomes the stroke width; otherwise the size attribute is used, defaulting
            // to 50.
            val dotSize = typedArray.getDimension(R.styleable.DashedLineView_dotSize, -1f)
            isDot = dotSize != -1f
            if (isDot) {
                paint?.strokeWidth = dotSize
            }else{
                paint?.strokeWidth = typedArray.getDimension(R.styleable.DashedLineView_size, 50f)
            }
        } finally {
            typedArray.recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The stored width and height let onDraw skip drawing until layout has given the view a
        // non-zero area.
        mWidth = right - left
        mHeight = bottom - top
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mWidth != 0 && mHeight != 0) {
            val currentSize = paint?.strokeWidth!!
            // The dash effect is built only once, on the first dotted draw, from the stroke width.
            // With a width of 4 the pattern is 8 on and 12 off, and it repeats.
            if (effects == null) {
                if (isDot) {
                    effects =
                        DashPathEffect(floatArrayOf(8f, 3 * currentSize, 8f, 3 * currentSize), 0f)
                    paint?.pathEffect = effects
                }
            }

            path?.apply {
                // Resetting makes each draw start from an empty path instead of adding to the
                // previous line.
                this.reset()
                when(mOrientation){
                    0 -> {
                        // The vertical line runs down the horizontal centre, so a 10 by 100 view
                        // draws it from (5, 0) to (5, 100).
                        this.moveTo(mWidth / 2f, 0f)
                        this.lineTo(mWidth / 2f, mHeight.toFloat())
                        canvas.drawPath(this, paint!!)
                    }
                    else -> {
                        this.moveTo(0f, mHeight / 2f)
                        this.lineTo(mWidth.toFloat(), mHeight / 2f)
                        canvas.drawPath(this, paint!!)
                    }
                }
            }
        }
    }
}
