package io.ralbetia.padamvx.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.ralbetia.padamvx.App
import io.ralbetia.padamvx.MainActivity
import io.ralbetia.padamvx.SplashActivity
import io.ralbetia.padamvx.navigation.bricks.interfaces.NavigationBrick
import io.ralbetia.padamvx.navigation.nodes.ActivityNavigationNode
import io.ralbetia.padamvx.navigation.nodes.ActivityNode
import io.ralbetia.padamvx.navigation.nodes.DeepNode
import io.ralbetia.padamvx.navigation.nodes.FragmentNavigableActivity
import io.ralbetia.padamvx.navigation.nodes.FragmentNavigationNode
import io.ralbetia.padamvx.navigation.nodes.NavigationNode

/**
 * Opens pages. An activity node starts its Activity with the data under "extra-hashmap"; a fragment or
 * menu node replaces the content of the current FragmentNavigableActivity, the data in its arguments.
 */
object Router {
    const val EXTRA_JUMP_HOLDER = "extra-jump-holder"
    const val EXTRA_JUMP_TARGET = "extra-jump-target"

    fun navigateTo(node: NavigationNode, activity: Activity, data: HashMap<String, out Any?>?) {
        when (node) {
            is ActivityNavigationNode -> activity.startActivity(intentFor(node, activity, data))
            is FragmentNavigationNode -> (activity as? FragmentNavigableActivity)?.showFragment(node, data)
        }
    }

    fun navigateTo(node: NavigationNode, fragment: Fragment, data: HashMap<String, out Any?>?) {
        navigateTo(node, fragment.requireActivity(), data)
    }

    fun navigateTo(brick: NavigationBrick, fragment: Fragment, data: HashMap<String, out Any?>?) {
        navigateTo(brick.entry, fragment, data)
    }

    /**
     * The started page closes this one too when it ends with deepFinish().
     */
    fun navigateWorkflowTo(node: ActivityNavigationNode, activity: Activity, data: HashMap<String, out Any?>?) {
        val intent = intentFor(node, activity, data).putExtra(ActivityNode.EXTRA_IS_WORKFLOW, true)
        activity.startActivityForResult(intent, ActivityNode.REQUEST_CODE_EXIT)
    }

    /**
     * Brings the main page forward on the holder's menu entry, then opens the target with the data.
     */
    fun jumpTo(deepNode: DeepNode, data: HashMap<String, out Any?>?) {
        val from: Context = App.currentActivity ?: App.context
        val intent = Intent(from, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(EXTRA_JUMP_HOLDER, deepNode.holder.name)
            .putExtra(EXTRA_JUMP_TARGET, deepNode.target.name)
            .putExtra(ActivityNode.EXTRA_HASHMAP, data)
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }

    /**
     * Clears the task and starts again at the splash page.
     */
    fun startOver(activity: Activity) {
        activity.startActivity(Intent(activity, SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }

    fun startOver(fragment: Fragment) {
        startOver(fragment.requireActivity())
    }

    fun setFragmentTo(viewId: Int, fragment: Fragment, activity: AppCompatActivity, data: HashMap<String, out Any?>?) {
        fragment.arguments = Bundle().apply { putSerializable(ActivityNode.EXTRA_HASHMAP, data) }
        // Allowing state loss: a jump reaches MainActivity in onNewIntent, while it is still stopped.
        activity.supportFragmentManager.beginTransaction().replace(viewId, fragment).commitAllowingStateLoss()
    }

    private fun intentFor(node: ActivityNavigationNode, context: Context, data: HashMap<String, out Any?>?): Intent =
        Intent(context, node.activityClass).putExtra(ActivityNode.EXTRA_HASHMAP, data)
}
