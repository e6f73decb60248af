/*
 * Shared permission helpers for the landing screens. They check whether camera, microphone or
 * location access is granted and request it only when it is missing. They can also show a dialog
 * that opens the app's system settings page. Each request uses its own code from the companion
 * object, so a subclass handling results can tell which request answered. All checks go through
 * requireContext, so they only work while the fragment is attached.
 */
package com.evtero.connect.ui.landing.permissions

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.evtero.connect.R
import com.evtero.connect.util.hasPermissions

open class BasePermissionsFragment : Fragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun hasCameraPermission() = requireContext().hasPermissions(Manifest.permission.CAMERA)

    // Either coarse or fine location is enough
    fun hasLocationPermission() =
        requireContext().hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION) ||
            requireContext().hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Returns true only when both camera and audio are granted.
     */
    fun hasCameraAndMicrophonePermission() = hasCameraPermission() && hasAudioPermission()
    fun hasAudioPermission() = requireContext().hasPermissions(Manifest.permission.RECORD_AUDIO)
    fun requestCameraPermission() {
        // If the permission is already granted, no request is made and no result callback follows.
        if (!hasCameraPermission()) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CODE_CAMERA_PERMISSION
            )
        }
    }

    fun requestLocationPermission() {
        if (!hasLocationPermission()) {
            // Both location permissions are asked for in one request under one code.
            // hasLocationPermission accepts either, so granting only coarse access counts as
            // granted.
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_CODE_LOCATION_PERMISSION
            )
        }
    }


    fun requestAudioPermission() {
        if (!hasAudioPermission()) {
            requestPermissions(
                arrayOf(Manifest.permission.RECORD_AUDIO),
                REQUEST_CODE_AUDIO_PERMISSION
            )
        }
    }

    fun showPermissionDeniedDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.permissions_permission_denied_message)
            .setPositiveButton(R.string.permissions_permission_dialog_positive) { _, _ ->
                openAppSettings()
            }.setNegativeButton(R.string.permissions_permission_dialog_negative, null).show()
    }



    private fun openAppSettings() {
        // The settings page is chosen by a "package" URI built from this app's package name and
        // started with REQUEST_CODE_APP_SETTINGS.
        startActivityForResult(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().packageName, null)
            ), REQUEST_CODE_APP_SETTINGS
        )
    }

    companion object {
        /**
         * The codes 1001 to 1004 are distinct, so each result can be matched to the request that
         * caused it.
         */
        const val REQUEST_CODE_CAMERA_PERMISSION = 1001
        const val REQUEST_CODE_AUDIO_PERMISSION = 1002
        const val REQUEST_CODE_LOCATION_PERMISSION = 1003
        const val REQUEST_CODE_APP_SETTINGS = 1004
    }
}
