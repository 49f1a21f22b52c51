package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.adapters.UniquesAdapter;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.events.ChangeListEvent;
import com.jalvino.android.bmp.views.IndexScroller;
import com.jalvino.android.bmp.views.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import analytics.Analytics;
import analytics.InputState;

/**
 * The dictionary panel: every item the user ever bought, checked where the current list holds it.
 * Checking an item adds it to the current list and unchecking removes it; a long press opens the
 * group picker. Sorted by name, by group or by use, with a fast-scroll index.
 */
public class DictionaryManager {

    public static DictionaryManager instance;

    private final Analytics analytics;
    private final UniquesAdapter adapter;
    private IndexScroller indexScroller;

    private DictionaryManager(final MainActivity activity, Analytics analytics) {
        this.analytics = analytics;
        // A first start has no dictionary yet: it gets the basic items.
        if (TUnique.getAll(TUnique.SORT_BY_ABC).isEmpty()) {
            TUnique.createBasic();
        }
        adapter = new UniquesAdapter(activity);
        adapter.setOnItemClickListener(new UniquesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TUnique item, boolean state) {
                onItemChecked(item, state);
            }

            @Override
            public void onItemLongClick(View itemView, TUnique item) {
                activity.showGroupPicker(item);
            }
        });
    }

    public static void create(MainActivity activity, Analytics analytics) {
        instance = new DictionaryManager(activity, analytics);
    }

    public void setupRecycler(RecyclerView recyclerView, IndexScroller scroller) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        indexScroller = scroller;
        indexScroller.setLayoutManager(layoutManager);
        indexScroller.setAdapter(adapter);
        indexScroller.show();
    }

    /**
     * The idx of the items the current list holds, shown checked.
     */
    public void setItems(List<String> checkedIds) {
        adapter.setCheckeds(checkedIds);
    }

    /**
     * position is the sort tab: 0 by name, 1 by group, 2 by use; tag names it for analytics.
     */
    public void setSortMode(int position, String tag) {
        adapter.setOrder(position);
        indexScroller.setOrder(position);
        // The by-use order has no sections: its index is hidden and takes no touches.
        indexScroller.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        analytics.trackDictionarySort(tag);
    }

    public void refresh() {
        adapter.refresh();
    }

    /**
     * Makes the basic items again, in the dictionary language now chosen; items never used are
     * dropped first. With refresh the panel is redrawn.
     */
    public void initDictionary(boolean refresh) {
        TUnique.createBasic();
        if (refresh) {
            refresh();
        }
    }

    private void onItemChecked(TUnique item, boolean checked) {
        TList list = ListManager.instance.getCurrentList();
        InputState inputState = new InputState();
        inputState.tracker = analytics;
        inputState.source = "dictionary";
        inputState.item = item.idx;
        if (checked) {
            TProduct.addProduct(list, item, inputState);
        } else {
            TProduct.delete(list, item, inputState);
        }
        ListManager.instance.refresh();
        EventBus.getDefault().post(new ChangeListEvent());
    }
}
