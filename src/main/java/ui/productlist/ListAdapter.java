/*
 * Binds each TList from TList.getAll to a row showing its name, a product summary, a marker and a
 * selected indicator. reload refetches the lists and redraws every row, and the constructor calls
 * it, so data is present before the first bind. The list whose idx equals ListManager's current id
 * gets the selected colours and a visible indicator. Other lists show the marker only when
 * TProduct reports marked products. The click listener is read when each holder is created, so it
 * must be set before rows are inflated.
 */
package ui.productlist;

import app.core.ListManager;
import app.core.ResourceProvider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.android.bmp.R;

import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<TList> lists;
  private ListAdapterClickListener itemClickListener;

  public ListAdapter(Context context) {
    this.context = context;
    reload();
  }

  /**
   * Returns null only when lists is null; an index out of range still throws from List.get.
   */
  private TList getListAt(int listIndex) {
    return lists != null ? lists.get(listIndex) : null;
  }

  @Override
  public int getItemCount() {
    // A null result from getAll shows as zero rows.
    return lists != null ? lists.size() : 0;
  }

  public void reload() {
    lists = TList.getAll();
    // Redraws every row, because the whole list object has been replaced.
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(ListAdapterClickListener listener) {
    itemClickListener = listener;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
    TList list = getListAt(position);
    // Calls equals on the current id, so that id must not be null; list is non-null because
    // positions stay below getItemCount.
    boolean isActiveList = ListManager.instance.getCurrentListId().equals(list.idx);
    ListViewHolder holder = (ListViewHolder) vh;
    holder.summaryView.setText(TProduct.getListString(list));
    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, isActiveList ? R.color.selected_list_bg : R.color.panel_bg));
    // The active list never shows the marker, even when it has marked products.
    boolean hasMark = !isActiveList && TProduct.hasMarked(list.idx);
    holder.titleView.setText(list.name);
    holder.markedView.setVisibility(hasMark ? View.VISIBLE : View.GONE);
    // INVISIBLE, unlike GONE, keeps the indicator's space in the layout.
    holder.selectedView.setVisibility(!isActiveList ? View.INVISIBLE : View.VISIBLE);
    // Only the active row sets the indicator colour; other rows keep whatever colour it had,
    // hidden by INVISIBLE.
    if (isActiveList) {
      holder.selectedView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_primary));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // attachToRoot is false because RecyclerView adds the row itself; parent still supplies the
    // layout params.
    View view = inflater.inflate(R.layout.item_pl_lists_manager, parent, false);
    return new ListViewHolder(view);
  }

  public interface ListAdapterClickListener {
    void onItemClick(View view, TList list);
  }

  private class ListViewHolder extends RecyclerView.ViewHolder {
    TextView summaryView;
    public TextView titleView;
    View markedView;

    View selectedView;

    ListViewHolder(View itemView) {
      super(itemView);
      // A listener set after this holder is created is never attached to it.
      if (itemClickListener != null) {
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // getLayoutPosition maps the tapped row to its current TList at click time.
            itemClickListener.onItemClick(v, getListAt(getLayoutPosition()));
          }
        });
      }
      // Title and summary ids come from ResourceProvider, the marker and indicator ids from R.
      titleView = (TextView) itemView.findViewById(ResourceProvider.instance.getListTitleId());
      summaryView = (TextView) itemView.findViewById(ResourceProvider.instance.getListSummaryId());
      markedView = itemView.findViewById(R.id.pllm_marker);
      selectedView = itemView.findViewById(R.id.pllm_current_list_indicator);
    }
  }
}
