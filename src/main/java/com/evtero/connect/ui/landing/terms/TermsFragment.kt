/*
 * Shows the terms screen: a sentence with tappable terms and privacy links, a back button, and a
 * next button that moves on to the ready screen. The session and user name come in as navigation
 * arguments. The session's config supplies the two link targets, and both values are passed
 * unchanged to the ready screen.
 */
package com.evtero.connect.ui.landing.terms

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.evtero.connect.R
import com.evtero.connect.util.CustomTabs
import com.evtero.connect.util.Spans

class TermsFragment : Fragment() {
    private val args: TermsFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_terms, container, false)

    override fun onDestroyView() = super.onDestroyView()

    private fun onNextClicked() {
        navigateToReady()
    }

    private fun navigateToReady() {
        findNavController().navigate(
            TermsFragmentDirections.actionToReadyFragment(
                args.session,
                args.userName
            )
        )
    }

    /**
     * URLs ending in .pdf, in any letter case, are wrapped in an embedded document-viewer address
     * with the original URL as a query parameter; e.g. a link ending in terms.PDF is wrapped,
     * while one ending in /terms opens as is.
     */
    private fun openLink(url: String) {
        CustomTabs.openUrl(
            requireContext(),
            when {
                url.endsWith(".pdf", true) ->
                    "http://docs.google.com/gview?embedded=true&url=$url"
                else -> url
            },
            null
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<View>(R.id.back_button)?.setOnClickListener {
            (activity as? ComponentActivity)?.onBackPressed()
        }

        val legalUrl = args.session.xtream.config.legal ?: ""
        val privacyUrl = args.session.xtream.config.privacy ?: ""

        // Starts from the layout's text and appends five string parts; the second and fourth
        // become click spans that open the terms and privacy links.
        requireView().findViewById<TextView>(R.id.info_text).apply {
            val ssb = SpannableStringBuilder(text)
            ssb.append(getString(R.string.terms_conditions_text_1))
            ssb.append(Spans.clickable(getString(R.string.terms_conditions_text_2)) {
                openLink(legalUrl)
            })

            ssb.append(getString(R.string.terms_conditions_text_3))
            ssb.append(Spans.clickable(getString(R.string.terms_conditions_text_4)) {
                openLink(privacyUrl)
            })

            ssb.append(getString(R.string.terms_conditions_text_5))
            text = ssb
            // Without LinkMovementMethod the TextView does not pass taps to the click spans, and a
            // zero highlight color keeps a tapped span from being tinted.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = 0
        }

        requireView().findViewById<Button>(R.id.next_button).setOnClickListener {
            onNextClicked()
        }
    }
}
