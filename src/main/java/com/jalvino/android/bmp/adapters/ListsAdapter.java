package com.jalvino.android.bmp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.managers.AppRes;
import com.jalvino.android.bmp.managers.ListsManager;
import com.jalvino.bmap.R;

import java.util.List;

// ------
// Адаптер(ListsAdapter) для хранения списка списков покупок, отображаемых в меню списков.
// Хранит свои данные в самом адаптере.
// ------
public class ListsAdapter extends RecyclerView.Adapter
{
	// Интерфейс, чтобы передавать наружу сами клики по элементу
	public interface OnItemClickListener {
		void onItemClick(View itemView, TList item);
	}
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	// Собственно "полка меню" с элементами - списками покупок
	private List<TList> items;

	// Контекст, нужен просто для доступа к некоторым ресурсам системы
	private Context context;

	// Конструктор ListsAdapter-а
	public ListsAdapter(final Context context)
	{
		this.context = context;        // Только сохраняем контекст
		this.refresh();                // И актуализируем список в "полке меню"
	}

	// Получить значение элемента меню с индексом position
	private TList getItem(int position) {
		// Returns null only before items is loaded. An out-of-range position still throws from
		// List.get.
		return (items != null) ? items.get(position) : null;
	}

	// Получить количество итемов в "полке" меню
	@Override
	public int getItemCount() {
		return (items != null) ? items.size() : 0;
	}

	// Получить позицию итема, соответствующее его id (в БД - колонка idx),
	//  чтобы позиционировать на нем потом курсор в меню
	public int getItemPosition( String idx )
	{
		// Requires items to be loaded (the constructor calls refresh) and idx to be non-null,
		// since idx.equals is called on it.
		for (int i = 0; i < items.size(); i++)
			if (idx.equals(items.get(i).idx))
				return i;
		// An unknown idx also gives 0, so it looks the same as the first list. With an empty list,
		// 0 is not a valid position.
		return 0;
	}

	// Хранит ссылки на вьюхи ранее созданного итема. Вьюхи переиспользуются
	//  RecyclerView под разные итемы, поэтому обработчик нажатия берет
	//  итем по текущей позиции холдера.
	private class ItemHolder extends RecyclerView.ViewHolder {
		/**
		 * Called only from the constructor when a listener is already set. setOnItemClickListener
		 * must therefore run before holders are created, or those holders ignore clicks.
		 */
		private void setOnItemClickHandler() {
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getLayoutPosition reads the row as last laid out, so a recycled holder
					// reports the item it currently shows.
					onItemClickListener.onItemClick(v, getItem(ItemHolder.this.getLayoutPosition()));
				}
			});
		}
		public TextView name;       // Название списка
		TextView products;          // Список продуктов в списке
		View marker;                // Имеются ли в списке отмеченные продукты
		View currentListIndicator;  // Побочный индикатор, если этот список - текущий
		// Конструктор View объекта, в котором есть вьюхи, соответствующие полям структуры
		public ItemHolder(final View itemView) {
			super(itemView);
			// Ставим обработчик нажатий на этот список,
			//  если он нам нужен
			if (onItemClickListener != null)
				setOnItemClickHandler();
			// Получаем ссылки на вьюхи, которые лежат в itemView
			this.name = (TextView)itemView.findViewById(AppRes.instance.getListAdapterItemName());
			this.products = (TextView)itemView.findViewById(AppRes.instance.getListAdapterItemProducts());
			this.marker = (View)itemView.findViewById(R.id.pllm_marker);
			this.currentListIndicator = (View)itemView.findViewById(R.id.pllm_current_list_indicator);
		}
	}

	// Заполняем холдер информацией из модели итема номер position
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Получаем модель для итема
		TList item = getItem(position);
		// Текущий ли это список
		boolean isCurrent = ListsManager.instance.getCurrentListId().equals(item.idx);
		ItemHolder itemHolder = (ItemHolder) holder;
		// Заполняем вью информацией из модели
		itemHolder.products.setText(TProduct.getListString(item) );    // Список товаров в списке
		itemHolder.itemView.setBackgroundColor(               // Цвет фона в зависимости от того, этот ли список выбран
				ContextCompat.getColor(context, isCurrent ? R.color.selected_list_bg : R.color.panel_bg));
		// The current list never gets the marker, so TProduct.hasMarked is queried only for the
		// other lists.
		boolean hasMarked = (isCurrent ? false : TProduct.hasMarked(item.idx));// Ставить ли маркер - содержит ли список отмеченные товары
		itemHolder.name.setText( item.name );    // Название списка
		itemHolder.marker.setVisibility(hasMarked ? View.VISIBLE : View.GONE);     // Ставим маркер, если имеются отмеченные продукты
		// INVISIBLE keeps the indicator's space, so rows keep the same layout whether or not they
		// are current.
		itemHolder.currentListIndicator.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);// Маркер выбранного списка
		// The colour is set only for the current row. Other rows hide the indicator, so a recycled
		// view's old colour is never seen.
		if (isCurrent)
			itemHolder.currentListIndicator.setBackgroundColor( ContextCompat.getColor(context, R.color.color_primary) );
	}

	// Создаем ItemHolder-ы итемам полки меню
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because RecyclerView adds the view itself. The parent only
		// supplies layout params.
		return new ListsAdapter.ItemHolder( inflater.inflate(AppRes.instance.getListAdapterItemLayout(), parent, false) );
	}

	// Обновляем список итемов - полку меню
	public void refresh() {
		// Replaces the whole list and rebinds every row. No per-item change events are sent.
		this.items = TList.getAll();      // Получаем все списки из БД
		notifyDataSetChanged();         // И сообщаем об их обновлении
	}
}
