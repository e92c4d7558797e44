/*
 * Builds a SupportEmail from the form fields only when send is pressed, so the mail carries
 * whatever is typed at that moment. The fragment loads nothing, hence the empty setupData and
 * updateView.
 */
package nl.selvoto.travelguide.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import nl.selvoto.travelguide.R
import nl.selvoto.travelguide.extensions.inflate
import nl.selvoto.travelguide.util.SupportEmail

/**
 * The feedback form of the support tab; send opens the mail app with the filled-in text.
 */
class DefaultFeedbackFragment : TravelguideFragment() {

    override val screenName: String
        get() = "Feedback scherm"

    override fun generateView(inflater: LayoutInflater, container: ViewGroup): View {
        return container.inflate(R.layout.fragment_feedback)
    }

    override fun setupData() {
    }

    override fun setupView() {
        val view = requireView()
        // Helper that reads an EditText's current text each time it is called, so every value is
        // read inside the click, not at setup.
        fun text(id: Int) = view.findViewById<EditText>(id).text.toString()
        view.findViewById<View>(R.id.btnSend).setOnClickListener {
            SupportEmail.Builder()
                .to(getString(R.string.screens_feedback_recipient))
                .subject(getString(R.string.feedback))
                .sex(view.findViewById<RadioButton>(R.id.radioMan).isChecked)
                .firstName(text(R.id.etxtFirstName))
                .nameInserts(text(R.id.etxtNameInserts))
                .surname(text(R.id.etxtSurname))
                .email(text(R.id.etxtEmail))
                .message(text(R.id.etxtMessage))
                .buildConfigVersionName("4.8.0")
                .userToken("")
                .build(requireContext())
                .send()
        }
    }

    override fun updateView() {
    }

    companion object {
        const val ARG_SECTION_NUMBER = "section_number"

        @JvmStatic
        fun newInstance(sectionNumber: Int) = DefaultFeedbackFragment().apply {
            // The section number is kept in arguments, so it survives the fragment being recreated
            // from saved state.
            arguments = Bundle().apply { putInt(ARG_SECTION_NUMBER, sectionNumber) }
        }
    }
}
