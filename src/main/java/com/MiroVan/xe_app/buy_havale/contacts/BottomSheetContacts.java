/*
 * Bottom sheet that lists saved contacts from the local contacts database and lets the user search
 * them by name or IBAN. When the sheet is shown it opens fully expanded. Rows whose IBAN is the
 * text "null" are dropped before the list is shown, and each adapter it builds receives the "from"
 * argument. While started, the sheet is registered on EventBus and dismisses itself when a
 * DismissBotShtContactsBus is posted.
 */
package com.MiroVan.xe_app.buy_havale.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.receiver.adapterContacts_receiver;
import com.MiroVan.xe_app.eventbus.DismissBotShtContactsBus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mancj.materialsearchbar.MaterialSearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomSheetContacts extends BottomSheetDialogFragment {
    private RecyclerView rv_contacts;
    private MaterialSearchBar searchBar;
    /**
     * Filled only when the contacts table exists; filter reads from it.
     */
    List<datamodelContacts> datamodels;
    private TextView no_result;

    private View view;
    /**
     * filter clears and refills this single list and returns it, so every adapter it feeds shares
     * the same instance.
     */
    private List<datamodelContacts> datamodels_detail_search = new ArrayList<>();
    /**
     * The "from" value is kept in the arguments and later passed to every adapter this sheet
     * creates.
     */
    public static BottomSheetContacts newInstance(String from) {
        Bundle args = new Bundle();
        BottomSheetContacts fragment = new BottomSheetContacts();
        args.putString("from",from);
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d=(BottomSheetDialog)dialogInterface;
                // Looks up the sheet container by the material library's id and forces it into the
                // expanded state instead of the default peek height.
                FrameLayout bottomSheet=d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_contacts, container, false);
        init();
        database_contacts db_contacts=new database_contacts(getContext());
        // When the table does not exist, no adapter is set and datamodels stays unset.
        if (db_contacts.exists_post_tbl()){
            datamodels=db_contacts.listposts();
            // contacts without an IBAN are not shown
            for (int i=0 ;i<datamodels.size();i++){
                if (datamodels.get(i).getIban().equals("null")){
                    datamodels.remove(i);
                    // Stepping back after a removal rechecks the index that the next element
                    // shifted into. For [A(null), B(null)], removing A moves B to index 0, i
                    // becomes -1, and the loop increment brings it back to 0 so B is also removed.
                    i--;
                }
            }
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            rv_contacts.setLayoutManager(linearLayoutManager);
            adapterContacts_receiver adapter=new adapterContacts_receiver(getContext(),datamodels,getArguments().getString("from"));
            rv_contacts.setAdapter(adapter);
        }

        searchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onSearchStateChanged(boolean enabled) {
                // Closing the search restores the full list, because filter("") copies every
                // loaded contact.
                if (!enabled){
                    no_result.setVisibility(View.GONE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    rv_contacts.setLayoutManager(linearLayoutManager);
                    List<datamodelContacts> datacontact=filter("");
                    rv_contacts.setAdapter(new adapterContacts_receiver(getContext(),datacontact,getArguments().getString("from")));
                }
            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                // An empty confirmed query leaves the current list as it is.
                if (text.length() > 0) {
                    // The keyboard is hidden using the root view's window token before the results
                    // are shown.
                    hideKeyboardFrom(Objects.requireNonNull(getContext()), Objects.requireNonNull(getView()).getRootView());
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    rv_contacts.setLayoutManager(linearLayoutManager);
                    List<datamodelContacts> data_contacts_receiver = filter(String.valueOf(text));
                    rv_contacts.setAdapter(new adapterContacts_receiver(getContext(), data_contacts_receiver,getArguments().getString("from")));
                    if (data_contacts_receiver.size() > 0) {
                        no_result.setVisibility(View.GONE);
                    } else {
                        no_result.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onButtonClicked(int buttonCode) {

            }
        });
        return view;
    }

    private void init() {
        rv_contacts=view.findViewById(R.id.rv_contacts);
        searchBar=view.findViewById(R.id.searchBar);
        no_result=view.findViewById(R.id.no_result);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DismissBotShtContactsBus bus) {
        // Uses the state-loss variant so the dismissal still goes through if the event arrives
        // after state has been saved.
        dismissAllowingStateLoss();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to the started period, paired with the unregister in onStop.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Case-insensitive substring match on name or IBAN. The query "Ali" becomes "ali" and matches
     * "Alice" as well as any IBAN containing "ali"; an empty query returns every contact.
     */
    public List<datamodelContacts> filter(String query) {
        datamodels_detail_search.clear();
        if (query.isEmpty()) {
            datamodels_detail_search.addAll(datamodels);
        } else {
            query = query.toLowerCase();
            for (datamodelContacts p : datamodels) {
                if (p.getUser_name().toLowerCase().contains(query) || p.getIban().toLowerCase().contains(query)) {
                    datamodels_detail_search.add(p);
                }
            }
        }
        return datamodels_detail_search;
    }
}
