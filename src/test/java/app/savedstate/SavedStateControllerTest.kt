/*
 * Checks a saved-state controller through its call order: attach, register providers, save into a
 * Bundle, restore into a fresh controller, then consume restored entries by key. The first test
 * shows that a restored entry nobody has consumed is written out again by the next save, and that
 * a consumed entry is gone. The other two tests show that attaching once the owner has reached
 * CREATED, or restoring once it is STARTED, throws IllegalStateException.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStateControllerTest {
    /**
     * A minimal owner whose LifecycleRegistry starts in INITIALIZED, so each test can set its
     * state by hand.
     */
    private class Owner : SavedStateOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun savedValuesComeBackAfterRestoreAndUnconsumedOnesAreSavedAgain() {
        val first = SavedStateController.create(Owner())
        first.performAttach()
        first.registry.registerSavedStateProvider("counter") { Bundle().apply { putInt("value", 42) } }
        val saved = Bundle()
        first.performSave(saved)

        val second = SavedStateController.create(Owner())
        second.performRestore(saved)
        // This save runs before anything is consumed, so "again" still carries the counter entry
        // restored from "saved".
        val again = Bundle().also { second.performSave(it) }

        assertEquals(42, second.registry.consumeRestoredStateForKey("counter")!!.getInt("value"))
        // Consuming removes the entry, so asking a second time for the same key gives null.
        assertNull(second.registry.consumeRestoredStateForKey("counter"))
        val third = SavedStateController.create(Owner())
        // Restoring from "again" proves the entry left unconsumed was saved a second time.
        third.performRestore(again)
        assertEquals(42, third.registry.consumeRestoredStateForKey("counter")!!.getInt("value"))
    }

    @Test(expected = IllegalStateException::class)
    fun attachAfterCreationThrows() {
        val owner = Owner()
        // CREATED is past INITIALIZED, which is too late for performAttach.
        owner.registry.currentState = Lifecycle.State.CREATED
        SavedStateController.create(owner).performAttach()
    }

    @Test(expected = IllegalStateException::class)
    fun restoreOnceStartedThrows() {
        val owner = Owner()
        val controller = SavedStateController.create(owner)
        controller.performAttach()
        // After attach the owner moves to STARTED, so the restore that follows, even with a null
        // bundle, is the call expected to throw.
        owner.registry.currentState = Lifecycle.State.STARTED
        controller.performRestore(null)
    }
}
