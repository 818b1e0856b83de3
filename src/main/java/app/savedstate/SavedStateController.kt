/*
 * Binds a SavedStateRegistry to a SavedStateOwner's lifecycle: create() builds the controller,
 * performAttach adds a Restarter observer and attaches the registry, and performRestore and
 * performSave move Bundles into and out of the registry. Attaching is allowed only while the
 * lifecycle is INITIALIZED, and restoring only before it reaches STARTED.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * A SavedState delegate to be able to save values onto a Bundle.
 */
class SavedStateController private constructor(private val owner: SavedStateOwner) {

    val registry = SavedStateRegistry()

    private var attached = false

    fun performAttach() {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState !== Lifecycle.State.INITIALIZED) {
            throw IllegalStateException("Restarter must be created only during owner's initialization stage")
        }

        lifecycle.addObserver(Restarter(owner))
        registry.performAttach(lifecycle)
        attached = true
    }

    fun performRestore(bundle: Bundle?) {
        // Attaches lazily when performAttach has not run yet, so the INITIALIZED check there also
        // applies to a first restore.
        if (!attached) {
            performAttach()
        }
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("performRestore cannot be called when owner is ${lifecycle.currentState}")
        }
        registry.performRestore(bundle)
    }

    fun performSave(outBundle: Bundle) {
        registry.performSave(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateController {
            return SavedStateController(owner)
        }
    }
}
