package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.events.NeedOpenListEvent;
import com.jalvino.android.bmp.events.SyncGetFinishedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ui.productlist.ListAdapter;

/**
 * The user's lists: which one is current (kept in SharedData, where the widget also sets it), the
 * list panel of the drawer, and making, copying, deleting, sending and importing lists. A list is
 * opened by posting NeedOpenListEvent; MainActivity opens the page and makes the list current.
 */
public class ListManager {

    public static ListManager instance;

    private final ListAdapter adapter;

    private ListManager(Context context) {
        // A first start has no list yet, and the app always shows one.
        if (TList.getAll().isEmpty()) {
            TList.createDefaultList(false);
        }
        adapter = new ListAdapter(context);
        adapter.setOnItemClickListener((view, list) -> openList(list.idx));
    }

    public static void init(Activity activity) {
        instance = new ListManager(activity);
    }

    /**
     * While the app is in the background, lists a sync brought are shown in the drawer at once.
     */
    public static void registerBus() {
        if (instance != null && !EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().register(instance);
        }
    }

    public static void unregisterBus() {
        if (instance != null && EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().unregister(instance);
        }
    }

    @Subscribe
    public void onEvent(SyncGetFinishedEvent event) {
        refresh();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Redraws the list panel.
     */
    public void refresh() {
        adapter.reload();
    }

    /**
     * The current list's idx. When the stored one is gone, the newest list becomes current, and a
     * default list is made when none is left.
     */
    public String getCurrentListId() {
        String idx = SharedData.getSelectedListId();
        TList list = idx.isEmpty() ? null : TList.get(idx);
        if (list == null || list.deleted) {
            java.util.List<TList> lists = TList.getAll();
            list = lists.isEmpty() ? TList.createDefaultList(false) : lists.get(0);
            selectList(list.idx);
        }
        return list.idx;
    }

    public TList getCurrentList() {
        return TList.get(getCurrentListId());
    }

    public void selectList(String idx) {
        SharedData.setSelectedListId(idx);
    }

    public int getListCount() {
        return TList.getAll().size();
    }

    /**
     * Makes a new list with the default name and opens it. False, and nothing made, when the
     * user's rights allow no more lists.
     */
    public boolean createList() {
        if (!RightsManager.canCreateList(getListCount())) {
            return false;
        }
        TList list = TList.createDefaultList(true);
        refresh();
        openList(list.idx);
        return true;
    }

    public void copyList(TList list) {
        TList copy = TList.duplicate(list);
        refresh();
        openList(copy.idx);
    }

    /**
     * A signed-in user's list is marked deleted and the deletion is synced; otherwise it is removed.
     * The list that is current afterwards is opened.
     */
    public void deleteList(TList list) {
        TList.delete(list, SharedData.isRegistered());
        refresh();
        openList(getCurrentListId());
    }

    /**
     * Sends the list's name and products as text through an app the user picks.
     */
    public void shareList(TList list, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, list.name);
        intent.putExtra(Intent.EXTRA_TEXT, list.name + "\n" + TProduct.getAsStringForSend(list));
        activity.startActivity(Intent.createChooser(intent, ResourceProvider.instance.getShareText()));
    }

    /**
     * Adds the lists of {"lists": [...]} and opens the one marked active.
     */
    public void importLists(JsonObject json) {
        TList list = DB.importNewList(json);
        if (list != null) {
            refresh();
            openList(list.idx);
        }
    }

    private void openList(String idx) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_LIST", idx);
        EventBus.getDefault().post(new NeedOpenListEvent(bundle));
    }
}
