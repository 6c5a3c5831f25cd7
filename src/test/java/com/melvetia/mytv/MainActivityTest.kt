/*
 * Robolectric tests that drive MainActivity through startup, key forwarding, back navigation, the
 * network dialog, the update and subscription checks against a local server, and a timed package
 * check. Each test builds a fresh activity with start(). The update test writes a version file
 * that the stub server serves, then pumps the main looper until the view model and dialogs settle.
 */
package com.melvetia.mytv

import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Rect
import android.net.ConnectivityManager
import android.view.KeyEvent.KEYCODE_0
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation.findNavController
import androidx.navigation.fragment.FragmentNavigator
import com.melvetia.mytv.event.KeyUpEvent
import com.melvetia.mytv.ui.update.UpdateViewModel
import com.rednetapp.xplustv.R
import org.greenrobot.eventbus.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.*
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import stubs.startAppServer
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The last key code delivered through the event bus; 0 means none has arrived.
     */
    private var keyCode = 0

    @Subscribe
    fun onKey(event: KeyUpEvent) {
        keyCode = event.keyCode
    }

    /**
     * Creates, starts, resumes and shows a new MainActivity.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Clicks the positive button, then runs pending main-thread work so that effects such as
     * finish are visible.
     */
    private fun AlertDialog.exit() = getButton(BUTTON_POSITIVE).performClick().also { idleMainLooper() }

    @Test
    fun startKeysAndBack() = with(start().get()) {
        val navController = findNavController(this, R.id.my_nav_host_fragment)
        assertEquals(R.id.loginFragment, navController.currentDestination?.id)
        assertNotEquals(0, window.attributes.flags and FLAG_KEEP_SCREEN_ON)
        assertTrue(ShadowLog.getLogs().any { "stalkerMac" in it.msg })
        val layout = findViewById<View>(R.id.my_nav_host_fragment)
        // The nav host's height must already equal the visible frame height after setup.
        assertEquals(Rect().also { layout.getWindowVisibleDisplayFrame(it) }.height(), layout.layoutParams.height)
        // Registering the test object lets onKey receive the KeyUpEvent that onKeyDown should
        // post.
        EventBus.getDefault().register(this@MainActivityTest)
        onKeyDown(KEYCODE_0, null)
        assertEquals(KEYCODE_0, keyCode)

        // Adds a plain Fragment destination with id 2, so there is something to pop back from.
        navController.graph.addDestination(FragmentNavigator.Destination(navController.navigatorProvider)
            .setClassName("androidx.fragment.app.Fragment").apply { id = 2 })
        navController.navigate(2)
        onBackPressed()
        assertEquals(R.id.loginFragment, navController.currentDestination?.id)
        // At the start destination, a second back press must show the dialog tagged exit, not pop.
        onBackPressed()
        // Runs the pending fragment transaction that adds the dialog.
        idleMainLooper()
        ((supportFragmentManager.findFragmentByTag("exit") as DialogFragment).dialog as AlertDialog).exit()
        assertTrue(isFinishing)
    }

    @Test
    fun internetFailureDialogFollowsTheNetwork() = with(start()) {
        val connectivityManager = get().getSystemService(ConnectivityManager::class.java)
        val network = connectivityManager.activeNetwork!!
        val dialog = get().getInternetFailDialog()
        // Calls every registered callback directly, simulating the network going away and then
        // coming back.
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onLost(network) }
        assertTrue(dialog.isShowing)
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onAvailable(network) }
        assertFalse(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(get().isFinishing)
        // Destroying the activity must unregister its callback, leaving none.
        destroy()
        assertEquals(0, shadowOf(connectivityManager).networkCallbacks.size)
    }

    @Test
    fun onlyANewerVersionAsksForStorageAndARefusedSubscriptionBlocks() {
        // The stub server serves files from this folder, so the version file written below is what
        // update/version returns.
        val folder = java.io.File("target")
        val server = startAppServer(folder)
        // Only the second run, version 2, expects a permission request with code 101.
        for (version in 1..2) {
            folder.resolve("version").writeText("$version")
            val activity = start().get()
            val update = ViewModelProvider(activity)[UpdateViewModel::class.java].updateApkMessage
            repeat(99) {
                // Polls up to 99 times. It sleeps 50 ms while the check is still Loading or fewer
                // dialogs than the run number are shown, because the server calls finish on the IO
                // dispatcher, outside the looper.
                if (update.value is Resource.Loading || getShownDialogs().size < version) Thread.sleep(50)
                idleMainLooper()
            }
            assertEquals(version == 2, shadowOf(activity).lastRequestedPermission?.requestCode == 101)
        }
        server.stop(0)
        // The latest dialog must ignore back presses, and its positive button must finish the
        // activity.
        with(getLatestDialog() as AlertDialog) {
            onBackPressed()
            assertTrue(isShowing)
            exit()
        }
        assertTrue(MainActivity.ActivityHolder.activity!!.isFinishing)
    }

    @Test
    fun softwareCheckEndsTheAppAfter240sWithoutAListedPackage() {
        var thrown: Throwable? = null
        // Records exceptions that escape this thread, where the idled looper runs the delayed
        // check.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> thrown = e }
        val activity = start().get()
        // The check must not fire by 239 s. Two more seconds, reaching 241 s, must trigger it.
        idleMainLooper(239, SECONDS)
        assertNull(thrown)
        idleMainLooper(2, SECONDS)
        assertEquals("There is a thief!", thrown?.message)
        // With the listed package installed, a new activity must survive past 240 s.
        shadowOf(activity.packageManager).addPackage("com.rednetapp.services")
        thrown = null
        start()
        idleMainLooper(241, SECONDS)
        assertNull(thrown)
    }
}
