/*
 * Counts started activities through one Application callback and tells every observer when the
 * count rises from zero (foreground) or falls back to zero (background). init must run before
 * getGlobalContext, whose lateinit context otherwise throws. Observers are read at each change, so
 * ones added after init are still notified.
 */
package com.renlarix.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

object AppLifecycleHelper {
    interface ActivityLifecycleObserver {
        fun onApplicationInBackground()
        fun onApplicationInForeground()
    }

    private lateinit var globalContext: Context
    private val observers = mutableSetOf<ActivityLifecycleObserver>()
    /**
     * Activities between start and stop; one activity starting takes it 0 to 1 and stopping takes
     * it back to 0.
     */
    private var startedActivities = 0

    @JvmStatic
    fun init(application: Application) {
        globalContext = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Post-increment tests the old value, so a second activity starting (1 to 2) fires
                // nothing.
                if (startedActivities++ == 0) observers.forEach { it.onApplicationInForeground() }
            }

            override fun onActivityStopped(activity: Activity) {
                // Pre-decrement tests the new value, so only the stop that empties the count
                // fires.
                if (--startedActivities == 0) observers.forEach { it.onApplicationInBackground() }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    @JvmStatic
    fun getGlobalContext(): Context = globalContext

    @JvmStatic
    fun addActivityLifecycleObserver(observer: ActivityLifecycleObserver) {
        // A set, so adding the same observer twice still gives one call per change.
        observers.add(observer)
    }
}
