package app.savedstate

import androidx.lifecycle.LifecycleOwner

/** A lifecycle owner whose state a [SavedStateController] saves and restores. */
interface SavedStateOwner : LifecycleOwner
