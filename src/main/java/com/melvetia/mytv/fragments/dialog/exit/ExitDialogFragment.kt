/*
 * Dialog that asks whether to exit. Its positive button finishes the hosting activity, and
 * dismissing it any other way leaves the app running.
 */
package com.melvetia.mytv.fragments.dialog.exit

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class ExitDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setMessage("Exit the app?")
        .setPositiveButton("Exit") { _, _ -> requireActivity().finish() }
        .create()
}
