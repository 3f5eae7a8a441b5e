/*
 * Shows a vertical list of categories read from the local album database, and checks the app
 * configuration once the host activity exists. When onActivityCreated finds the config not
 * enabled, it starts ConfigLoaderTask with this fragment as the callback. onResult then picks
 * which dialogs to show from the fields of the AppConfig singleton. onAttach casts the host to
 * HomeActivity and fills the activity and application context fields before onCreateView and
 * onResult use them.
 */
package com.rallelor;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelor.adapter.CategoryAdapter;
import com.rallelor.app.AppConfig;
import com.rallelor.app.Rallelor;
import com.rallelor.database.AlbumProvider;
import com.rallelor.database.Database;
import com.rallelor.c.model.TaskCallback;
import com.rallelor.task.ConfigLoaderTask;

import raagani.com.R;

public class CategoryFragment extends Fragment implements TaskCallback {


    private Context appContext;
    private BaseActivity activity;
    /**
     * Set in onAttach and cleared in onDetach. Nothing here calls through it, so the interface
     * check in onAttach only requires the host to declare it.
     */
    private CategoryListener listener;


    public interface CategoryListener {
    }

    public CategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.categoryList);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        AlbumProvider albumProvider = Database.getInstance(appContext).getAlbumProvider();
        // The cursor from queryCategories is handed straight to CategoryAdapter, which reads the
        // rows from it.
        Cursor cursor = albumProvider.queryCategories();
        recyclerView.setAdapter(new CategoryAdapter(appContext, activity, cursor));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast runs before the interface check, so a host that is not a HomeActivity fails
        // with ClassCastException rather than the RuntimeException below.
        activity = (HomeActivity) context;
        appContext = activity.getApplicationContext();
        if (context instanceof CategoryFragment.CategoryListener) {
            listener = (CategoryFragment.CategoryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task is started only while the config is not yet enabled, so a fragment created
        // after a successful load skips the network round trip.
        if (!AppConfig.getInstance().enabled) {
            new ConfigLoaderTask(appContext, this)
                    .execute();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onResult(Object source, Integer result) {
        // Results from other sources are ignored. With the config enabled, each of the three
        // messages gets its own dialog unless its text equals SKIP, so zero to three dialogs can
        // appear one after another.
        if (source instanceof ConfigLoaderTask) {
            Dialog dialog;
            if (AppConfig.getInstance().enabled) {
                if (!AppConfig.getInstance().newVersionMessage.equals(AppConfig.ValidationResult.SKIP.name())) {
                    dialog = ((Rallelor) appContext).createNewVersionDialog(activity);
                    dialog.show();
                }

                if (!AppConfig.getInstance().generalMessage.equals(AppConfig.ValidationResult.SKIP.name())) {
                    dialog = ((Rallelor) appContext).createMessageDialog(activity);
                    dialog.show();
                }

                if (!AppConfig.getInstance().rateMessage.equals(AppConfig.ValidationResult.SKIP.name())) {
                    dialog = ((Rallelor) appContext).createRateAppDialog(activity);
                    dialog.show();
                }
            } else {
                // Without a loaded config, exactly one error dialog is shown, chosen in this
                // order: no network, then a token equal to INVALID, else server unavailable. For
                // example, a device that is offline and has an INVALID token still gets the
                // no-network dialog.
                if (!((Rallelor) activity.getApplication()).isNetworkAvailable()) {
                    dialog = ((Rallelor) appContext).createNoNetworkDialog(activity);
                } else if (AppConfig.getInstance().token.equals(AppConfig.ValidationResult.INVALID.name())) {
                    Log.w("CategoryFragment", "ConfigLoaderTask thread returned. Config is not loaded. Invalid app...");
                    dialog = ((Rallelor) appContext).createInvalidAppDialog(activity);
                } else {
                    Log.w("CategoryFragment", "ConfigLoaderTask thread returned. Config is not loaded. Can't sync data...");
                    dialog = ((Rallelor) appContext).createServerUnavailableDialog(activity);
                }
                dialog.show();
            }
        }
    }

    @Override
    public boolean restartActivity() {
        // True only when an activity is attached and finishing; before onAttach it returns false.
        return activity != null && activity.isFinishing();
    }
}
