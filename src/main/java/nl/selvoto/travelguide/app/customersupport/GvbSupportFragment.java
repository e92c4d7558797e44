/*
 * Shows the customer support screen of one tab. Its buttons open web pages, a notification
 * settings screen or a chat link in a Custom Tab, or slide a feedback form into an embedded
 * container. While attached, the fragment is registered with the default EventBus. It reacts only
 * to tab-selection and back-press events whose position equals the section number stored in its
 * arguments. Opening the form stores it in feedbackFragment and pushes it on the child back stack;
 * a back-press pops it, clears that field and hides the container, so the up arrow follows whether
 * the form is showing.
 */
package nl.selvoto.travelguide.app.customersupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import nl.selvoto.travelguide.app.R;
import nl.selvoto.travelguide.event.FabHideEvent;
import nl.selvoto.travelguide.event.OnBackPressedEvent;
import nl.selvoto.travelguide.event.TabSelectedEvent;
import nl.selvoto.travelguide.notifications.NotificationsSettingsActivity;
import nl.selvoto.travelguide.ui.fragment.DefaultFeedbackFragment;
import nl.selvoto.travelguide.ui.fragment.TravelguideFragment;

import roboguice.inject.InjectView;

public class GvbSupportFragment  extends TravelguideFragment implements View.OnClickListener {
    /**
     * Key for the tab position stored by newInstance; every event handler and the feedback branch
     * read it back with -1 as the default.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    @InjectView(android.R.id.button2)
    public View feedbackButton;
    @InjectView(R.id.btnComplaint)
    public View complaintButton;
    @InjectView(R.id.btnMaps)
    public View mapsButton;
    @InjectView(R.id.btnFine)
    public View fineButton;
    @InjectView(R.id.btnMoneyBack)
    public View moneyBackButton;
    @InjectView(R.id.btnSeintje)
    public View seintjeButton;
    /**
     * Found by tag, while the feedback transaction targets R.id.flFragmentWrapper; it is made
     * visible when the form opens and set to GONE when a back-press pops it.
     */
    @InjectView(tag = "flFragmentWrapper")
    public FrameLayout fragmentWrapper;

    @InjectView(android.R.id.text1)
    public TextView titleText;
    @InjectView(android.R.id.text2)
    public TextView copyrightText;
    @InjectView(R.id.whatsappLayout)
    public View whatsappLayout;
    /**
     * Non-null only while the feedback form is on the child back stack; the tab-selection handler
     * uses that to decide whether to show the up arrow.
     */
    public DefaultFeedbackFragment feedbackFragment;

    public GvbSupportFragment() {
    }

    /**
     * The fragment must be created through this factory, because the event handlers and onClick
     * call getArguments() without a null check.
     */
    public static Fragment newInstance(int sectionNumber) {
        Fragment fragment = new GvbSupportFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the fragment attached, since getContext() supplies both the toolbar colour and the
     * launch context. The tab shows the page title, hides its URL bar while scrolling and uses the
     * main theme colour for its toolbar.
     */
    public final void openUrl(String url) {
        Context context = getContext();

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .enableUrlBarHiding()
                .setToolbarColor(ContextCompat.getColor(context,
                        R.color.theme_color_main))
                .build();

        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
    /**
     * Each button layout must contain a TextView with id R.id.title, or setText is
     * called on null.
     */
    public final void setTitleText(View layout, int resId) {
        TextView titleTxt = layout.findViewById(R.id.title);
        titleTxt.setText(resId);
    }

    @Override
    public String getScreenName() {
        return "Klantenservice scherm";
    }

    @Override
    public View generateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment machinery adds the returned view itself;
        // container must be non-null because its context is used for inflation.
        return LayoutInflater.from(container.getContext()).inflate(R.layout.gvb_support, container, false);
    }


    @Override
    public void setupData() {

    }

    @Override
    public void setupView() {
        // Every @InjectView field is dereferenced here without a check, so injection must have
        // filled them first. Each button gets this fragment as its click listener, so onClick
        // tells them apart by identity.
        feedbackButton.setOnClickListener(this);
        setTitleText(feedbackButton, R.string.feedback);
        mapsButton.setOnClickListener(this);
        setTitleText(mapsButton, R.string.maps);
        complaintButton.setOnClickListener(this);
        setTitleText(complaintButton, R.string.btn_complaint);
        fineButton.setOnClickListener(this);
        setTitleText(fineButton, R.string.btn_fine);
        moneyBackButton.setOnClickListener(this);
        setTitleText(moneyBackButton, R.string.btn_money_back);
        seintjeButton.setOnClickListener(this);
        setTitleText(seintjeButton, R.string.btn_seintje);
        whatsappLayout.setOnClickListener(this);
        // Lets links inside the title text respond to taps.
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
        String copyrightString =
                getResources().getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR),
                        getResources().getString(R.string.app_name),
                        "4.8.0", Integer.toString(774));
        copyrightText.setText(Html.fromHtml(copyrightString));
        copyrightText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void updateView() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach, so a detached fragment stops receiving events.
        EventBus.getDefault().unregister(this);
    }
    /**
     * EventBus delivers TabSelectedEvent here by parameter type. Only the tab whose position
     * equals this section's number reacts: it asks for the floating button to be hidden and shows
     * the up arrow only when the feedback form is open. For example, section 3 ignores a selection
     * of tab 2.
     */
    public void onEvent(TabSelectedEvent event) {
        final int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER,-1);
        final int tabPosition = event.getTabPosition();

        if (tabPosition == sectionNumber) {

            EventBus.getDefault().post(new FabHideEvent(true));
            ((AppCompatActivity) getActivity()).getSupportActionBar().
                    setDisplayHomeAsUpEnabled(feedbackFragment != null);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering on attach lets the onEvent handlers receive events for as long as the
        // fragment stays attached.
        EventBus.getDefault().register(this);
    }
    /**
     * Handles a back-press only for this section. With nothing on the child back stack the host
     * activity finishes. Otherwise the feedback form has just been popped, so the title,
     * feedbackFragment, the up arrow and the container are reset to the plain support screen.
     */
    public void onEvent(OnBackPressedEvent event) {
        int selectedPage = event.getSelectedPage();
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER,-1);
        if(selectedPage == sectionNumber) {
            // popBackStackImmediate runs the pop synchronously and returns false when the stack is
            // empty.
            boolean canPopFragment = getChildFragmentManager().popBackStackImmediate();
            if (!canPopFragment) {
                getActivity().finish();
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_section4);
                feedbackFragment = null;
                ((AppCompatActivity) getActivity()).getSupportActionBar().
                        setDisplayHomeAsUpEnabled(false);
                fragmentWrapper.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // The view intent is built first, so each link button only sets its data URI. The feedback
        // and chat branches return before it is started, and the notifications branch replaces it.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if(v == feedbackButton) {

            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER,-1);
            // Storing the form here marks it as open for the tab-selection handler.
            feedbackFragment = DefaultFeedbackFragment.newInstance(sectionNumber);
            fragmentWrapper.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // Arguments are enter, exit, pop-enter and pop-exit: the form slides up from half
            // height on enter and slides back down when popped, while the do-nothing animation
            // covers the other two steps.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_half_bottom, R.anim.do_nothing_length_medium_anim_time, R.anim.do_nothing_length_medium_anim_time, R.anim.slide_out_half_bottom);
            // Adding to the back stack is what lets the back-press handler pop the form instead of
            // finishing the activity.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.flFragmentWrapper, feedbackFragment);
            fragmentTransaction.commit();
            ((AppCompatActivity) getActivity()).getSupportActionBar().
                    setDisplayHomeAsUpEnabled(true);

            return;
        } else if (complaintButton == v) {
            intent.setData(Uri.parse(getResources().getString(R.string.url_complaint)));
        } else if (moneyBackButton == v) {
            intent.setData(Uri.parse(getResources().getString(R.string.url_fine)));
        } else if (mapsButton == v) {
            intent.setData(Uri.parse(getResources().getString(R.string.url_maps)));
        } else if (fineButton == v) {
            intent.setData(Uri.parse(getResources().getString(R.string.url_penalty)));
        } else if (seintjeButton == v) {
            // Replaces the view intent with an explicit one that opens the notification settings
            // screen with the title_section3 title and the header image shown.
            intent = new Intent(getContext(), NotificationsSettingsActivity.class)
                    .putExtra(NotificationsSettingsActivity.EXTRA_TITLE, getString(R.string.title_section3))
                    .putExtra(NotificationsSettingsActivity.EXTRA_SHOW_HEADER_IMAGE, true);
        } else if (whatsappLayout == v) {
            // The chat link opens in a Custom Tab through openUrl rather than through the view
            // intent, using the number stored in resources.
            openUrl("https://api.whatsapp.com/send?phone=" + getString(R.string.whatsapp_number));
            return;
        }

        startActivity(intent);
    }
}
