/*
 * Compares the installed version code with the number the server returns for update/version. It
 * publishes Success with the offered number only when that number is strictly higher, and Error
 * otherwise. The value starts as Loading.
 */
package com.melvetia.mytv.ui.update

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melvetia.mytv.Resource
import com.melvetia.mytv.askServer
import kotlinx.coroutines.launch

class UpdateViewModel(application: Application) : AndroidViewModel(application) {
    val updateApkMessage = MutableLiveData<Resource>(Resource.Loading("Checking"))

    init {
        viewModelScope.launch {
            val installed = application.packageManager.getPackageInfo(application.packageName, 0).versionCode
            // Any fetch or parse failure gives 0, so a failed request against installed version 1
            // ends as Error.
            val offered = runCatching { application.askServer("update/version").trim().toInt() }.getOrDefault(0)
            updateApkMessage.value = if (offered > installed) Resource.Success(offered) else Resource.Error("No update")
        }
    }
}
