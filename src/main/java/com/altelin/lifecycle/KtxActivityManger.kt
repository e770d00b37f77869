/*
 * onActivityCreated appends and onActivityDestroyed removes, so the list stays in creation order
 * and the accessors read its two ends.
 */
package com.altelin.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The app's live activities in the order they were created: currentActivity is the newest,
 * firstActivity the oldest one still alive (the app's root).
 */
object KtxActivityManger : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()

    val currentActivity: Activity?
        get() = activities.lastOrNull()

    @get:JvmName("firstActivity")
    val firstActivity: Activity?
        get() = activities.firstOrNull()

    fun getFirstActivity(): Activity? = firstActivity

    fun init(application: Application) {
        // Clearing drops activities tracked before. Unregistering first means that calling init
        // twice still leaves a single registration.
        activities.clear()
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Searches from the newest, so with two live instances of the class the latest one is
     * returned; subclasses match too.
     */
    fun findActivity(clazz: Class<out Activity>): Activity? = activities.lastOrNull { clazz.isInstance(it) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
