package app.savedstate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Watches the owner's first lifecycle event, which must be ON_CREATE, then detaches. */
internal class Restarter(private val owner: SavedStateOwner) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        check(event == Lifecycle.Event.ON_CREATE) { "Next event must be ON_CREATE" }
        owner.lifecycle.removeObserver(this)
    }
}
