/*
 * Runs the app's main activity full-screen with the display kept on, and wires up its start-up
 * work. onCreate publishes the instance through ActivityHolder and builds a non-cancelable
 * network-failure dialog that other code fetches with getInternetFailDialog. It then starts two
 * coroutines on lifecycleScope, one for checkSubscription and one for checkSoftware. A successful
 * update result from UpdateViewModel triggers the storage permission requests, whose results
 * EasyPermissions routes back through onRequestPermissionsResult. Key presses go to EventBus, and
 * back presses go either to the exit dialog or to BackNavigation, depending on the current
 * navigation destination.
 */
package com.melvetia.mytv

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import c1.b.f.j2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.rednetapp.xplustv.R
import com.melvetia.mytv.event.KeyUpEvent
import com.melvetia.mytv.fragments.dialog.exit.ExitDialogFragment
import com.melvetia.mytv.network.NetworkStatus
import com.melvetia.mytv.ui.update.UpdateViewModel
import com.melvetia.mytv.util.ContentViewHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

class MainActivity : BaseActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Not assigned in this class, so it must be set before onCreate reaches the Firebase calls;
     * otherwise reading it throws, and the catch there only logs the exception.
     */
    lateinit var stalkerMac: String
    private val viewModel by viewModels<UpdateViewModel>()
    lateinit var networkStatus: NetworkStatus
    /**
     * Created once in onCreate, so calling getInternetFailDialog before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInternetFailDialog: Dialog
    /**
     * Stays null until onCreate attaches a helper to the content root.
     */
    internal var contentViewHelper: ContentViewHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val decorView = window.decorView
        // Sticky immersive mode: a swipe shows the bars only briefly, then they hide again, so the
        // full-screen layout stays in place.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // System bars are no longer visible

        ActivityHolder.activity = this
        setContentView(R.layout.activity_main)

        //internet failed alert dialog box
        mInternetFailDialog = Dialog(this@MainActivity)
        // Back presses and outside taps cannot dismiss it; from here, only the exit button closes
        // it, by finishing the activity.
        mInternetFailDialog.setCancelable(false)
        mInternetFailDialog.setContentView(R.layout.internet_alert_dialog)
        val exitButton = mInternetFailDialog.findViewById<Button>(R.id.btn_exit)
        exitButton.setOnClickListener {
            finish()
        }
        networkStatus = NetworkStatus(this)

        // Runs on the main dispatcher alongside the rest of onCreate, so it is not finished when
        // the lines below run.
        lifecycleScope.launch { checkSubscription() }
        j2.a=true
        // Any exception from the analytics setup, including reading stalkerMac, is logged and
        // start-up goes on.
        try {
            firebaseAnalytics= Firebase.analytics
            firebaseAnalytics.setUserId(stalkerMac)
            FirebaseCrashlytics.getInstance().setUserId(stalkerMac)

        }catch (e:Exception){
            Timber.e(e)
        }

        // Reacts to the update state published by the update view model
        viewModel.updateApkMessage.observe(this) { result ->
            when (result) {
                is Resource.Error -> {
                    Timber.e(result.message.orEmpty())
                }

                is Resource.Loading -> {
                    Timber.v(result.message.orEmpty())
                }

                is Resource.Success -> {
                    // Only a success result leads to the permission requests; errors and loading
                    // states are only logged.
                    writePermission()
                }
            }
        }
        @Suppress("DEPRECATION")
        val root = findViewById<View>(android.R.id.content)
        contentViewHelper = ContentViewHelper(root)
        contentViewHelper!!.attach()

        // Nothing catches the exception from checkSoftware, so a throw there goes to the main
        // thread's uncaught exception handler and ends the app. If the lifecycle is destroyed
        // first, the delay is cancelled and no throw happens.
        lifecycleScope.launch { checkSoftware() }

    }

    // Fails with an exception four minutes after start unless one of the known launchers or services is installed
    suspend fun checkSoftware() {
        val packageManager = packageManager


        // The package list is read once before the delay, so packages installed during the wait
        // are not seen.
        val packages: List<ApplicationInfo?> =
            packageManager.getInstalledApplications(0)
        val isServiceInstalled =
            packages.any { it!!.packageName == "com.rednetapp.leanbacklauncher" }
        val isLauncherAppInstalled =
            packages.any { it!!.packageName == "com.exampla.redlauncher" }
        val isLauncherVariantInstalled=packages.any{it!!.packageName=="com.example.redlaucher"}
        val isVstoreClientInstalled=packages.any{it!!.packageName=="cn.zeasn.launcher.vstoresubclient.toptech"}
        val isPremiumUiInstalled=packages.any{it!!.packageName=="com.melvetia.premiumui"}
        val isMtkinstalled=packages.any{ it!!.packageName=="com.mediatek.android.leanbacklauncher.partnercustomizer"}
        val isServicesAppInstalled = packages.any { it!!.packageName == "com.rednetapp.services" }
        val isGlobalUiInstalled = packages.any{it!!.packageName=="com.cvte.tv.globalui"}
        // These two checks match by prefix, so any package whose name starts with the given text
        // counts.
        val isTvLauncherInstalled = packages.any { it!!.packageName.startsWith("com.cvte.tv.launcher") }
        val isWhaleSaasInstalled = packages.any { it!!.packageName.startsWith("com.zeasn.whale.saas") }

        delay(240000)
        // The exception is thrown only when all ten checks are false; a single match skips it.
        if (!isServiceInstalled &&
            !isWhaleSaasInstalled &&
            !isVstoreClientInstalled &&
            !isPremiumUiInstalled &&
            !isLauncherAppInstalled &&
            !isMtkinstalled &&
            !isServicesAppInstalled &&
            !isGlobalUiInstalled &&
            !isTvLauncherInstalled &&
            !isLauncherVariantInstalled ) {
            throw Exception("There is a thief!")

        }
    }



    /**
     * EasyPermissions calls this method again once every permission asked for under request code
     * 101 is granted, so both checks run a second time.
     */
    @AfterPermissionGranted(101)
    private fun writePermission() {
        // First Check if this File permission granted or not
        if (!EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // Both requests share code 101 and can be issued back to back in one call when both
            // permissions are missing.
            EasyPermissions.requestPermissions(
                this,
                "App need your permission", 101,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        if (!EasyPermissions.hasPermissions(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            EasyPermissions.requestPermissions(
                this,
                "App need your permission", 101,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

    }

    // Posts every pressed key to the event bus
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        EventBus.getDefault().post(KeyUpEvent(keyCode, event))
        // The event is posted before the default handling, and the default result is still
        // returned, so posting never consumes the key.
        return super.onKeyDown(keyCode, event)
    }

    // On the login screen back opens the exit dialog
    override fun onBackPressed() {
        // The !! throws if the layout has no fragment with this id.
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!
        val currentDestination = NavHostFragment.findNavController(navHostFragment).currentDestination
        if (currentDestination?.id == R.id.loginFragment) {
            ExitDialogFragment().show(supportFragmentManager, "exit")
        } else {
            // Every other destination leaves back handling to BackNavigation instead of super, so
            // the activity is not finished here.
            BackNavigation.navigateBack()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The holder is cleared only if it still points at this instance, so a newer activity that
        // has already registered itself keeps its entry.
        if (ActivityHolder.activity == this) ActivityHolder.activity = null
    }

    fun getInternetFailDialog(): Dialog {
        return mInternetFailDialog
    }

    /**
     * The static field holds an Activity between onCreate and onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    object ActivityHolder {
        var activity: Activity? = null
    }

}
