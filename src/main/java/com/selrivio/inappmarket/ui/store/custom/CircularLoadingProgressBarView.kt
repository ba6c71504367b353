/*
 * Draws a ring of ten white dots around the view's centre, with one dot enlarged, and moves the
 * enlarged dot around the ring while animated. startAnimation builds a BounceAnimation that only
 * invalidates the view on each frame. Each 150 ms repeat advances dotPosition, and onDraw reads it
 * to choose which dot gets the larger radius. stopAnimation cancels and drops the animation, and
 * startAnimation calls it first, so at most one runs.
 */
package com.selrivio.inappmarket.ui.store.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation

import com.selrivio.inappmarket.IAMResourceIds

import kotlin.math.cos
import kotlin.math.sin

class CircularLoadingProgressBarView : View {
    private val dotRadius = resources.getDimension(IAMResourceIds.dimen.radius_4)
    private val bounceDotRadius = resources.getDimension(IAMResourceIds.dimen.radius_8)
    private val dotAmount = 10
    private var bounceAnimation: BounceAnimation? = null
    private val mPaintProgress = Paint()
    private var dotPosition = 1 // the dot currently drawn enlarged, ranged from 1 to dotAmount

    private fun createDotInCircle(canvas: Canvas) {
        // The ring radius leaves room for the big dot. With width 100 px and bounceDotRadius 8 px,
        // it is 50 - 5.6 = 44.4. width / 2 is integer division, so a width of 101 also gives 50.
        val circleRadius = width / 2 - bounceDotRadius * 0.7

        for (i in 1..dotAmount) {
            if (i == dotPosition) {
                // Dot i sits at i * 36 degrees, so ten dots cover 360 and dot 10 lands at 0
                // degrees, right of centre. Screen y points down, so positions advance clockwise.
                val tempX = circleRadius * cos(Math.PI / 180 * (i * 36).toDouble())
                val tempY = circleRadius * sin(Math.PI / 180 * (i * 36).toDouble())
                canvas.drawCircle(tempX.toFloat(), tempY.toFloat(), bounceDotRadius, mPaintProgress)
            } else {
                val tempX = circleRadius * cos(Math.PI / 180 * (i * 36).toDouble())
                val tempY = circleRadius * sin(Math.PI / 180 * (i * 36).toDouble())
                canvas.drawCircle(tempX.toFloat(), tempY.toFloat(), dotRadius, mPaintProgress)
            }
        }
    }

    private fun initUI() {
        mPaintProgress.color = resources.getColor(IAMResourceIds.color.white)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    init {
        initUI()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Moving the origin to the centre lets the dot coordinates be computed relative to it.
        canvas.translate(width / 2f, height / 2f)
        createDotInCircle(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    fun startAnimation() {
        stopAnimation()
        bounceAnimation = BounceAnimation(this)
        bounceAnimation!!.duration = 150L
        bounceAnimation!!.repeatCount = Animation.INFINITE
        bounceAnimation!!.interpolator = LinearInterpolator()
        bounceAnimation!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {
                // After 10 it wraps back to 1, which keeps dotPosition within 1..dotAmount.
                dotPosition++
                if (dotPosition > dotAmount) {
                    dotPosition = 1
                }
            }
        })
        startAnimation(bounceAnimation)
    }

    fun stopAnimation() {
        if (bounceAnimation != null) {
            bounceAnimation!!.cancel()
            bounceAnimation = null
        }
    }

    private class BounceAnimation(private val loaderView: CircularLoadingProgressBarView) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            loaderView.invalidate()
        }
    }
}
