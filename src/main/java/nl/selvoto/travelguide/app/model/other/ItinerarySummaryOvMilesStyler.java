/*
 * Adds a summary bar to an itinerary detail screen and makes room for it. style binds the details,
 * request and list views from the given root, then inflates the summary with a fixed text and a
 * more-info link. It pins the summary to the bottom of the details layout, grows that layout, and
 * pushes the request block and the list down by the same amount.
 */
package nl.selvoto.travelguide.app.model.other;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.selvoto.travelguide.app.R;
import nl.selvoto.travelguide.model.other.ItinerarySummaryStyler;
import nl.selvoto.travelguide.ui.fragment.ItineraryDetailFragment;

public class ItinerarySummaryOvMilesStyler implements ItinerarySummaryStyler {
    public RelativeLayout detailsLayout;
    public LinearLayout plannerRequestLayout;
    public ListView listView;

    /**
     * Must run before the layout changes in style. The request block's parent must be a
     * RelativeLayout and the list's params must support margins, or the casts in style fail.
     */
    public final void bindViews(View view) {
        detailsLayout = view.findViewById(R.id.rlItineraryDetails);
        plannerRequestLayout = view.findViewById(R.id.llPlannerRequestDetails);
        listView = view.findViewById(android.R.id.list);
    }

    @Override
    public LinearLayout style(final ItineraryDetailFragment fragment, View view) {
        bindViews(view);
        int paddingHeight = fragment.getResources().getDimensionPixelSize(R.dimen.size_row_big);
        // Inflated against detailsLayout without attaching, so its RelativeLayout params can be
        // replaced before addView.
        LinearLayout summary =  (LinearLayout) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.ov_miles_summary,detailsLayout,false);
        TextView amount = summary.findViewById(R.id.ov_miles_summery);
        amount.setText(R.string.ov_miles_amount);
        summary.findViewById(R.id.more_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getResources().getString(R.string.ov_miles_url))));
            }
        });
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,paddingHeight);
        lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        summary.setLayoutParams(lparams);
        //--add bottom margin
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) plannerRequestLayout.getLayoutParams();
        // The extra space is the big row height plus one normal row. For example, with 72 px and
        // 48 px the request block gets a 120 px bottom margin, the details layout grows by 120 px
        // and the list's top margin becomes 120 px.
        params.bottomMargin = paddingHeight + fragment.getResources().getDimensionPixelSize(R.dimen.size_row);
        // Setting the same params object again requests a new layout pass, so the changed margin
        // takes effect; the details layout and the list follow the same pattern.
        plannerRequestLayout.setLayoutParams(plannerRequestLayout.getLayoutParams());
        //--add height to summary background
        detailsLayout.getLayoutParams().height = detailsLayout.getLayoutParams().height + paddingHeight + fragment.getResources().getDimensionPixelSize(R.dimen.size_row);
        detailsLayout.addView(summary);
        detailsLayout.setLayoutParams(detailsLayout.getLayoutParams());
        //--adjust list top margin
        ViewGroup.MarginLayoutParams listParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        listParams.topMargin = params.bottomMargin;
        listView.setLayoutParams(listView.getLayoutParams());
        return summary;
    }


}
