/*
 * Shows the permissions screen, or skips it and goes straight to the terms screen when
 * hasCameraAndMicrophonePermission() is true on entry. Otherwise it builds the intro text and
 * binds three switches to the camera, microphone and location request and check methods of
 * BasePermissionsFragment. Turning a switch on starts a request. The result comes back through
 * onRequestPermissionsResult, which picks the switch by request code and passes it to
 * applyPermissionResult. Coming back from app settings rereads all three states. After each of
 * these steps updateNextButtonVisibility runs, so the Next button, which opens the terms screen
 * with the same session and userName, is shown only while camera and microphone both pass.
 */
package com.evtero.connect.ui.landing.permissions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import kotlinx.android.synthetic.main.fragment_permissions.*
import com.evtero.connect.util.colored

class PermissionsFragment : BasePermissionsFragment() {

    /**
     * Read lazily from the fragment's arguments on first access, which happens either in
     * onActivityCreated or in navigateToTerms. If the bundle lacks session or userName, that first
     * read throws the IllegalArgumentException from fromBundle.
     */
    private val args: PermissionsFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_permissions, container, false)


    /**
     * Location is not part of this check, so a user can go on without it. GONE also removes the
     * button's space from the layout.
     */
    private fun updateNextButtonVisibility() {
        next_button.visibility =
            if (hasCameraAndMicrophonePermission()) View.VISIBLE else View.GONE
    }

    /**
     * Grants can change in system settings while the user is away, so every switch is reset from
     * the current checks instead of from its old state. Changing isChecked here also runs the
     * listeners set in onActivityCreated, so a switch that turns on also calls its request method.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_APP_SETTINGS) {
            camera_switch.isChecked = hasCameraPermission()
            microphone_switch.isChecked = hasAudioPermission()
            location_switch.isChecked = hasLocationPermission()
            updateNextButtonVisibility()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The base class gets the result first, before the switches are updated.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_CAMERA_PERMISSION -> applyPermissionResult(grantResults, camera_switch, Manifest.permission.CAMERA)
            REQUEST_CODE_AUDIO_PERMISSION -> applyPermissionResult(grantResults, microphone_switch, Manifest.permission.RECORD_AUDIO)
            REQUEST_CODE_LOCATION_PERMISSION -> applyPermissionResult(grantResults, location_switch, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // This runs for every request code, including ones that match none of the three branches,
        // so the button always reflects the current grants.
        updateNextButtonVisibility()
    }

    /**
     * Only grantResults[0] is read, because each request method is matched to a single switch and
     * permission. An empty array, which Android delivers for an interrupted request, leaves the
     * switch as it was.
     */
    private fun applyPermissionResult(grantResults: IntArray, switch: SwitchCompat, permission: String) {
        if (grantResults.isNotEmpty()) {
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> switch.isChecked = true
                PackageManager.PERMISSION_DENIED -> {
                    switch.isChecked = false
                    // After a denial, shouldShowRequestPermissionRationale returning false means
                    // the system will not show its prompt again, so the app's own dialog is shown
                    // instead. Runtime permissions and this check only exist from Android M on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !shouldShowRequestPermissionRationale(permission)
                    ) {
                        showPermissionDeniedDialog()
                    }
                }
            }
        }
    }

    /**
     * The synthetic view references are usable here because the layout was inflated in
     * onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (hasCameraAndMicrophonePermission()) {
            navigateToTerms()
        } else {
            val primaryColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
            // For a userName such as "Ana", the text reads "Ana", message 1, message 2 in the
            // primary color, message 3, message 4 in the primary color, then a final period.
            intro_text.text = SpannableStringBuilder().apply {
                append(args.userName)
                append(getString(R.string.permissions_permissions_message_1))
                append(getString(R.string.permissions_permissions_message_2).colored(primaryColor))
                append(getString(R.string.permissions_permissions_message_3))
                append(getString(R.string.permissions_permissions_message_4).colored(primaryColor))
                append(".")
            }

            // A permission that is already granted cannot be turned off here, so the switch flips back on.
            camera_switch.apply {
                isChecked = hasCameraPermission()
                setOnCheckedChangeListener { _, checked ->
                    when {
                        // The switch stays on until the request result arrives, when
                        // applyPermissionResult sets it to the real outcome.
                        checked -> requestCameraPermission()
                        hasCameraPermission() -> isChecked = true
                    }
                }
            }
            microphone_switch.apply {
                isChecked = hasAudioPermission()
                setOnCheckedChangeListener { _, checked ->
                    when {
                        checked -> requestAudioPermission()
                        hasAudioPermission() -> isChecked = true
                    }
                }
            }
            location_switch.apply {
                isChecked = hasLocationPermission()
                setOnCheckedChangeListener { _, checked ->
                    when {
                        checked -> requestLocationPermission()
                        hasLocationPermission() -> isChecked = true
                    }
                }
            }
            // Clicks are only possible while the button is visible, which means camera and
            // microphone checks passed.
            next_button.setOnClickListener {
                navigateToTerms()
            }
            updateNextButtonVisibility()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passes the session and userName received by this screen on to the terms screen unchanged.
     */
    private fun navigateToTerms() {
        findNavController().navigate(
            PermissionsFragmentDirections.actionPermissionsFragmentToTermsFragment(
                args.session,
                args.userName
            )
        )
    }
}
