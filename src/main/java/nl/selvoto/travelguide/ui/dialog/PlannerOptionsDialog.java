/*
 * Shows a checkable list of planner options from PlannerOptionsListAdapter inside an AlertDialog.
 * Pressing the done button copies the adapter's checks into checkedValues and notifies the
 * registered OnChangedListener. getCheckedValues returns that last confirmed set, while
 * getOTPValues reads the adapter directly, so it reflects unconfirmed checks too and needs
 * onCreateDialog to have run first.
 */
package nl.selvoto.travelguide.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import nl.selvoto.travelguide.R;
import nl.selvoto.travelguide.adapter.PlannerOptionsListAdapter;

public class PlannerOptionsDialog extends DialogFragment
{
    private PlannerOptionsListAdapter adapter;
    /**
     * Last confirmed selection; null until the dialog has been created once.
     */
    private ArrayList<String> checkedValues;
    private OnChangedListener changedListener;

    public PlannerOptionsDialog()
    {
        // Set in the constructor so getTheme() in onCreateDialog already returns this theme for
        // the builder.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Travelguide_Light);
    }

    public ArrayList<String> getCheckedValues()
    {
        return this.checkedValues;
    }

    public ArrayList<String> getOTPValues()
    {
        // Reads the live adapter, not the confirmed snapshot in checkedValues.
        return this.adapter.getCheckedAsOTPValues();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The adapter is reused when the same instance is shown again, so earlier checks stay
        // visible.
        // The snapshot is taken only with a new adapter; a cancelled session's checks stay out of it.
        if (adapter == null)
        {
            adapter = new PlannerOptionsListAdapter(getResources());
            checkedValues = adapter.getCheckedValues();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
        builder.setTitle(R.string.planner_options_dialog_title)
                .setCancelable(true)
                .setAdapter(adapter, null)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the done button refreshes the snapshot; dismissing the dialog by
                        // cancel leaves the previous selection in place.
                        checkedValues = adapter.getCheckedValues();

                        if (changedListener != null)
                            changedListener.onChanged();
                    }
                });

        final AlertDialog dialog = builder.create();
        // The list view exists once create() has built the dialog, so the divider can only be set
        // after that call.
        dialog.getListView().setDivider(dialog.getListView().getResources().getDrawable(R.drawable.divider_color));

        return dialog;
    }

    public void setOnCheckChangedListener(OnChangedListener changedListener)
    {
        this.changedListener = changedListener;
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        super.show(manager, tag);
    }

    public interface OnChangedListener
    {
        void onChanged();
    }
}
