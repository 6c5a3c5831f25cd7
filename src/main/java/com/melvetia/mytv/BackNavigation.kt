/*
 * Pops the main navigation back stack, and throws if no activity is held.
 */
package com.melvetia.mytv

import androidx.navigation.Navigation
import com.rednetapp.xplustv.R

object BackNavigation {
    fun navigateBack() {
        Navigation.findNavController(MainActivity.ActivityHolder.activity!!, R.id.my_nav_host_fragment).popBackStack()
    }
}
