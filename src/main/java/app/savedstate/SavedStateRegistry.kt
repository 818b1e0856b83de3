/*
 * Calls must come in order: performAttach once, then performRestore once, and only then
 * consumeRestoredStateForKey. Providers live in an insertion-ordered map keyed by string, while
 * restored state sits in one Bundle nested under a fixed key. performSave merges what consumers
 * left behind with each provider's current output.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle

/**
 * Collects the state of registered providers into a Bundle on save, and hands each key's restored
 * Bundle back once on restore. Restored state nobody consumed is saved again.
 */
class SavedStateRegistry {
    private val providers = LinkedHashMap<String, SavedStateProvider>()
    private var restoredState: Bundle? = null
    private var attached = false
    private var isRestored = false

    fun interface SavedStateProvider {
        fun saveState(): Bundle
    }

    fun registerSavedStateProvider(key: String, provider: SavedStateProvider) {
        // putIfAbsent returns the existing provider on a duplicate key, so the require fails and
        // the first provider stays registered.
        require(providers.putIfAbsent(key, provider) == null) { "SavedStateProvider with the given key is already registered" }
    }

    fun consumeRestoredStateForKey(key: String): Bundle? {
        check(isRestored) { "You can consumeRestoredStateForKey only after the owner's onCreate" }
        val state = restoredState?.getBundle(key)
        // Removing the key means each restored Bundle is handed out once; a second call for it
        // returns null.
        restoredState?.remove(key)
        return state
    }

    fun performAttach(lifecycle: Lifecycle) {
        check(!attached) { "SavedStateRegistry was already attached." }
        attached = true
    }

    fun performRestore(savedState: Bundle?) {
        check(attached) { "You must call performAttach() before calling performRestore(Bundle)." }
        check(!isRestored) { "SavedStateRegistry was already restored." }
        // A null savedState, or one without KEY, leaves restoredState null, so every consume
        // returns null.
        restoredState = savedState?.getBundle(KEY)
        isRestored = true
    }

    fun performSave(outBundle: Bundle) {
        val components = Bundle()
        restoredState?.let { components.putAll(it) }
        // Providers are written after the leftovers, so a fresh Bundle replaces a restored one
        // under the same key.
        for ((key, provider) in providers) components.putBundle(key, provider.saveState())
        // With no leftovers and no providers, nothing is written to outBundle.
        if (!components.isEmpty) outBundle.putBundle(KEY, components)
    }

    private companion object {
        const val KEY = "app.savedstate.SavedStateRegistry.key"
    }
}
