/*
 * Shows and hides a busy-indicator overlay inside a container view of the activity returned by the
 * top-activity service, and coordinates it with SwipeRefreshLayouts registered under string ids.
 * Showing finds the indicator in the container or inflates it there, then sets visibility, click
 * blocking, message and spinner drawable; dismissing only hides it so it can be reused. Container
 * ids of shown indicators are kept in a list so dismissAll can hide each one. If a registered
 * layout for the given id is already refreshing, show does nothing and dismiss stops that refresh
 * instead of hiding the overlay.
 */
package com.syvetro.fx.core.android.services.userprompts

import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.syvetro.fx.core.R
import com.syvetro.fx.core.android.services.navigation.contracts.TopActivityServiceInterface
import com.syvetro.fx.core.android.services.resources.contracts.ResourcesServiceInterface
import com.syvetro.fx.core.android.services.userprompts.contracts.BusyIndicatorServiceInterface
import com.syvetro.fx.core.models.DefaultLogServiceTag
import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface

import javax.inject.Inject

class BusyIndicatorServiceDefault
    @Inject
    constructor(private val topActivityService: TopActivityServiceInterface,
                private val logger: LoggerServiceInterface,
                private val resourceService: ResourcesServiceInterface,
                @DrawableRes private val indeterminateDrawableId : Int? = null
    ):BusyIndicatorServiceInterface {

    companion object {
        private val TAG = DefaultLogServiceTag.join("Service", BusyIndicatorServiceDefault::class.java.simpleName)
        /**
         * Container used when the given container id is not positive: the activity's content root.
         */
        private var defaultParent:Int = android.R.id.content
    }

    // One layout per id; a second register for an id already in use is ignored with a warning, so
    // the first layout stays.
    private val registeredSwipeRefreshLayouts: HashMap<String, SwipeRefreshLayout> = HashMap()

    override fun register(uniqueId: String, layout: SwipeRefreshLayout){
        if(registeredSwipeRefreshLayouts.containsKey(uniqueId)){
            logger.log(LogLevel.WARN, TAG, "Another SwipeRefreshLayout is already registered for that key")
            return
        }

        registeredSwipeRefreshLayouts[uniqueId] = layout
    }

    override fun unregister(uniqueId: String){
        if(!registeredSwipeRefreshLayouts.containsKey(uniqueId)){
            logger.log(LogLevel.WARN, TAG, "Unable to unregister, property is no longer registered")
            return
        }

        registeredSwipeRefreshLayouts.remove(uniqueId)
    }

    // Resolved on every access, so each call works against the activity on top at that moment;
    // null makes lookups and inflation yield null.
    private val currentActivity:Activity?
        get(){
            return topActivityService.getCurrentTopActivity()
        }

    // Loaded on first access when an id was given and cached afterwards; if the lookup returns
    // null, it is tried again on the next access.
    private var indeterminateDrawable:Drawable? = null
        get(){
            if(field == null && indeterminateDrawableId != null){
                field = resourceService.getDrawable(indeterminateDrawableId)
            }

            return field
        }

    override fun show(uniqueId: String, @StringRes messageResourceId :Int, @IdRes containerId: Int, isBlockingUserInteractions: Boolean){
        // An empty id skips the SwipeRefreshLayout check; otherwise a refresh that is already
        // running means its own spinner is showing, so no overlay is added.
        if(uniqueId.isNotEmpty()){
            val registeredSwipeRefreshLayout = registeredSwipeRefreshLayouts[uniqueId]
            if(registeredSwipeRefreshLayout != null && registeredSwipeRefreshLayout.isRefreshing){
                return
            }
        }

        show(messageResourceId, containerId, isBlockingUserInteractions)
    }

    override fun show(@StringRes messageResourceId: Int, @IdRes containerId: Int, isBlockingUserInteractions: Boolean ){
        val busyIndicator = findOrInflateBusyIndicator(containerId)
        if(busyIndicator == null){
            logger.log(LogLevel.ERROR, TAG, "Unable to inflate busy indicator with id : $containerId")
            return
        }

        busyIndicator.visibility = View.VISIBLE

        if(isBlockingUserInteractions){
            blockUserInteraction(busyIndicator)
        } else {
            // A reused indicator may still block from an earlier show, and the layout makes it clickable.
            busyIndicator.setOnClickListener(null)
            busyIndicator.isClickable = false
        }

        applyMessage(busyIndicator, messageResourceId)
        applyIndeterminateDrawable(busyIndicator)

        // A repeated show adds the id again; each dismiss of that id removes one entry.
        visibleBusyIndicatorContainerIds.add(containerId)
    }

    private fun findOrInflateBusyIndicator(@IdRes containerId: Int):View?{
        val containerView = findContainerOrDefault(containerId)
        val busyIndicator = findBusyIndicatorIn(containerView)
        // Inflation happens only when the container has no indicator yet, so repeated shows reuse
        // one view per container.
        return busyIndicator ?: inflateBusyIndicator(containerView)
    }

    // A non-positive id, such as 0, picks defaultParent; either lookup is null when there is no
    // top activity or when the id is not found.
    private fun findContainerOrDefault(@IdRes containerId: Int):ViewGroup? {
        return when {
            // Use the android content as default parent
            containerId > 0 -> currentActivity?.findViewById(containerId)
            else -> currentActivity?.findViewById(defaultParent)
        }
    }

    private fun findBusyIndicatorIn(containerView:ViewGroup?):View? {
        return containerView?.findViewById(R.id.busy_indicator_container)
    }

    @Suppress("UsePropertyAccessSyntax")
    private fun inflateBusyIndicator(containerView:ViewGroup?):View? {
        // With a non-null parent, inflate attaches the layout and returns the parent, so the
        // indicator is then found by id; with a null parent the view is inflated but not attached.
        val view = currentActivity?.layoutInflater?.let { inflater ->
            inflater .inflate( R.layout.layout_busy_indicator_default_android, containerView) }
        return view?.findViewById(R.id.busy_indicator_container)
    }

    private fun blockUserInteraction(busyIndicator:View){
        // Prevent click from propagating
        busyIndicator.setOnClickListener {}
    }

    @Suppress("UsePropertyAccessSyntax")
    private fun applyMessage(busyIndicator:View, messageResourceId: Int) {
        // Null when the indicator has no message view; the null-checked calls below then do
        // nothing.
        val messageTextView = busyIndicator.findViewById<TextView>(R.id.busy_indicator_message)

        // A zero or negative id hides the message view; a reused indicator shows it again for a message.
        if(messageResourceId > 0){
            val message = resourceService.getString(messageResourceId)
            messageTextView?.setText(message)
            messageTextView?.visibility = View.VISIBLE
        } else {
            messageTextView?.visibility = View.GONE
        }
    }

    private fun applyIndeterminateDrawable(busyIndicator:View){
        indeterminateDrawable?.let { drawable ->
            busyIndicator.findViewById<ProgressBar>(R.id.busy_indicator_progressBar)?.indeterminateDrawable = drawable
        }
    }

    override fun dismiss(uniqueId:String, @IdRes containerId:Int){
        // For a refreshing layout, stopping the refresh is all this does; the overlay in
        // containerId is hidden only when no registered layout is refreshing.
        val registeredSwipeRefreshLayout = registeredSwipeRefreshLayouts[uniqueId]
        if(registeredSwipeRefreshLayout != null && registeredSwipeRefreshLayout.isRefreshing){
            registeredSwipeRefreshLayout.isRefreshing = false;
        } else {
            dismiss(containerId)
        }
    }

    override fun dismiss(@IdRes containerId: Int){
        val parentView = findContainerOrDefault(containerId)
        val view = parentView?.let { findBusyIndicatorIn( it ) }

        // The id leaves the list even when the container or the indicator can no longer be found.
        visibleBusyIndicatorContainerIds.remove(containerId)
        view?.visibility = View.GONE
        // The inflated view is not destroyed in case it becomes visible again
    }
    // Container ids from shows not yet dismissed, including non-positive ids, which dismiss
    // resolves to defaultParent again.
    private var visibleBusyIndicatorContainerIds: MutableList<Int> = mutableListOf()

    override fun dismissAll(){
        // Iterates a copy because dismiss removes from the list; removing from the list while
        // iterating it would throw ConcurrentModificationException.
        visibleBusyIndicatorContainerIds.getCopyOf().forEach(::dismiss)
    }

    private fun Collection<Int>.getCopyOf(): MutableCollection<Int> {
        return ArrayList(this)
    }
}
