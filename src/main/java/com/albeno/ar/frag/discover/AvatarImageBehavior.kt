/*
 * Moves and shrinks a circular avatar as the AppBarLayout it depends on collapses.
 * CoordinatorLayout calls onDependentViewChanged on each change to the bar. That method first lets
 * initOffsets cache the starting geometry, then derives a collapse fraction from how far the bar's
 * bottom has moved. It uses that fraction to slide the avatar from its centred start toward the
 * right and shrink it toward 32dp.
 */
package com.albeno.ar.frag.discover

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.albeno.ar.util.StatusBarUtil
import com.yixun.chat.R

import de.hdodenhof.circleimageview.CircleImageView

@SuppressLint("PrivateResource")
class AvatarImageBehavior constructor(context: Context, attrs: AttributeSet)
    : CoordinatorLayout.Behavior<CircleImageView>(context, attrs) {
    private val tag = AvatarImageBehavior::class.java.simpleName

    /**
     * initOffsets caches these five values lazily, with zero meaning not yet measured, so a value
     * that really computes to zero is recomputed on every callback.
     */
    private var scrollRange: Int = 0
    private var avatarSize: Float = 0.toFloat()
    private var headerBottom: Int = 0
    private var startX: Int = 0
    private var startY: Int = 0
    private val minAvatarSize: Float
    private val statusBarHeight: Int
    private val halfActionBarHeight: Int
    private val horizontalMargin: Int

    init {
        val dm = context.resources.displayMetrics
        minAvatarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, dm)
        statusBarHeight = StatusBarUtil.getStatusBarHeight(context)
        halfActionBarHeight = context.resources
                .getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) / 2

        horizontalMargin = context.resources.getDimensionPixelSize(com.albeno.yixun.R.dimen.activity_horizontal_margin)
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: CircleImageView, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: CircleImageView, dependency: View): Boolean {
        initOffsets(child, dependency)

        //随着滑动进程改变的百分比，范围0～1
        val percenta = (headerBottom.toFloat() - dependency.getBottom())
                .times(1f).div((scrollRange * 1f))

        //布局Y减去移动的距离计算出实际Y位置
        val moveY = ((headerBottom.toFloat() - startY - halfActionBarHeight / 2 - minAvatarSize / 2 - statusBarHeight / 2).let { scrollRange - it }
                .times(percenta))

        //X最终移动的距离
        val finalMoveX = (startX.toFloat() + avatarSize - horizontalMargin - minAvatarSize)
                .times(percenta)

        // With a 600px header, a scrollRange of 400 and the bar's bottom at 400, percenta is 0.5.
        // At percenta 1 the left edge lands at the header width minus horizontalMargin minus
        // minAvatarSize, because startX plus half the avatar is the centre.
        child.x = (startX.toFloat().plus(finalMoveX))
        child.y = (startY - moveY)

        //宽度变化范围
        val percentaWidth = avatarSize - (avatarSize - minAvatarSize).times(percenta)
        val lp = child.layoutParams as CoordinatorLayout.LayoutParams
        //设置宽度有小数的问题
        lp.width = percentaWidth.toInt()
        // Height copies width so the view stays square; for example, an 80px avatar at percenta
        // 0.5 with a 32px minimum becomes 56px.
        lp.height = lp.width
        child.layoutParams = lp
        // Returning true tells CoordinatorLayout that the child's position or size changed.
        return true
    }

    private fun initOffsets(child: CircleImageView,dependency: View){
        if (scrollRange == 0) {
            // Takes the bar's bottom less half the action bar height and twice the status bar
            // height, for example 600 - 28 - 24 - 24 = 524.
            scrollRange = dependency.bottom - halfActionBarHeight - statusBarHeight - statusBarHeight
        }

        if (headerBottom == 0) {
            headerBottom = dependency.bottom
        }

        if (avatarSize == 0f) {
            val avatarWidth = child.width.toFloat()
            val avatarHeight = child.height.toFloat()
            // Uses the smaller side so that a non-square view still yields a circle size.
            avatarSize = if (avatarWidth > avatarHeight) avatarHeight else avatarWidth
        }

        if (startX == 0) {
            startX = (dependency.width / 2 - avatarSize / 2).toInt()
        }

        if (startY == 0) {
            startY = (dependency.bottom - scrollRange / 2 - avatarSize / 2 - halfActionBarHeight / 2).toInt()
        }
    }
}
