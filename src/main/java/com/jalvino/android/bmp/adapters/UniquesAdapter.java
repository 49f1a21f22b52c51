package com.jalvino.android.bmp.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalvino.android.bmp.db.tables.TUnique;
import app.core.ResourceProvider;
import com.jalvino.android.bmp.views.UnqIndexer;
import com.jalvino.bmap.R;

import java.util.ArrayList;
import java.util.List;

// ------
// Адаптер для списка всех уникальных продуктов: хранит отмеченные продукты
//  и заполняет вьюхи данными модели.
// В адаптер встроен индексатор (UnqIndexer) для группировки и быстрой
//  прокрутки по секциям.
// ------
public class UniquesAdapter extends RecyclerView.Adapter implements SectionIndexer
{
	// Интерфейс, чтобы передавать наружу сами клики по элементу
	public interface OnItemClickListener
	{
		void onItemClick(TUnique item, boolean state);
		void onItemLongClick(View itemView, TUnique item);

	}
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	// Идентификаторы отмеченных пользователем продуктов
	private List<String> checkeds = new ArrayList<>();
	// Список уникальных продуктов
	private List<TUnique> items;
	// Ключ сортировки
	private int order = 0;
	// Индексатор секций для быстрой прокрутки (используется методами SectionIndexer)
	private UnqIndexer indexer;

	// Контекст, нужен просто для доступа к некоторым ресурсам системы
	private Context context;

	// Конструктор UniquesAdapter-а
	public UniquesAdapter(Context context)
	{
		this.context = context;    // Сохраняем контекст
		indexer = new UnqIndexer();
		this.refresh();            // И актуализируем список
	}

	// Получить значение элемента с индексом position
	private TUnique getItem(int position) {
		// Out-of-range or unloaded positions give null rather than throwing.
		return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
	}

	// Получить количество итемов
	@Override
	public int getItemCount() {
		return (items != null) ? items.size() : 0;
	}

	// Позиция первого итема секции с индексом sectionIndex
	@Override
	public int getPositionForSection(int sectionIndex) {
        return indexer.getPositionForSectionIndex(sectionIndex);
	}

	// Индекс секции, к которой относится итем в позиции position
	@Override
	public int getSectionForPosition(int position) {
	    return indexer.getSectionForPosition(position);
	}

	// Секции для полосы быстрой прокрутки
	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}

	// Удалить из массива отмеченных все вхождения значения idx
	private void removeItem(String idx)
	{
		// List.remove(Object) drops only the first match, so this repeats until no copy of idx is
		// left.
		checkeds.remove(idx);
		if(checkeds.contains(idx))
			removeItem(idx);
	}

	// Хранит ссылки на вьюхи ранее созданного итема. Вьюхи переиспользуются
	//  RecyclerView под разные итемы, поэтому обработчик нажатия берет
	//  итем по текущей позиции холдера.
	private class ItemHolder extends RecyclerView.ViewHolder {
		private void setOnItemClickHandler() {
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// blocked is per holder and is cleared in onBindViewHolder, so taps are
					// ignored until notifyDataSetChanged rebinds the row.
					if (blocked) return;
					blocked = true;
					// state is the new value, the opposite of what is shown. The checkbox itself
					// is not toggled here; the rebind redraws it from checkeds.
					boolean state = !checkBox.isChecked();
					int position = ItemHolder.this.getLayoutPosition();
					TUnique unique = items.get(position);
					if(state) {
						checkeds.add(unique.idx);
					}
					else {
						removeItem(unique.idx);
					}
					// checkeds is updated before the listener runs, so the listener sees the new
					// selection.
					onItemClickListener.onItemClick(unique, state);
					notifyDataSetChanged();
				}
			});
		}

		// После первого нажатия обработчик блокируется до следующей
		//  привязки данных в onBindViewHolder, чтобы повторное быстрое
		//  нажатие не обрабатывалось дважды
		boolean blocked = false;

		public TextView name;				// Имя продукта в списке всех продуктов
		AppCompatCheckBox checkBox;   		// Отмечен ли продукт

		// Конструктор ItemHolder-а
		ItemHolder(final View itemView) {
			super(itemView);
			// Ставим обработчики нажатий на этот продукт,
			//  если они нам нужны
			if (onItemClickListener != null) {
				setOnItemClickHandler();
				// The listener is checked again here, and getItem may return null, which is passed
				// on as is.
				this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(onItemClickListener != null)
							onItemClickListener.onItemLongClick(itemView, getItem(getLayoutPosition()));
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
			}
			// Получаем ссылки на вьюхи, которые лежат в itemView
			this.name = (TextView) itemView.findViewById(R.id.prli_label);
			this.checkBox = (AppCompatCheckBox)itemView.findViewById(R.id.prli_checkbox);
		}
	}

	// Заполняем холдер информацией из модели итема номер position
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		TUnique item = getItem(position);
		// Защита на случай отсутствия итема в этой позиции
		if (item == null) return;
		ItemHolder holder = (ItemHolder) viewHolder;
		int approvedColor = ResourceProvider.instance.getThemeColorIndexed(item.group);
		// Group 0 uses its own drawable and no tint. Other groups are tinted with the group
		// colour.
		boolean isZeroGroup = item.group == 0;
		// Один и тот же цвет группы для включенного и выключенного состояния
		ColorStateList list = new ColorStateList(
            new int[][] {
                new int[] { -android.R.attr.state_enabled },
                new int[] { android.R.attr.state_enabled }
            },
			new int[] { approvedColor, approvedColor }
		);
		// The text shown is idx, the same key stored in checkeds.
		String value = item.idx;

		// Ставим имя, вид и отмеченность чекбокса
		holder.name.setText( value );
		holder.checkBox.setButtonDrawable(isZeroGroup ? R.drawable.checkbox_group0 : R.drawable.checkbox_group);
		holder.checkBox.setChecked( ((checkeds!=null) && checkeds.contains(item.idx)) );
		holder.checkBox.setSupportButtonTintList(isZeroGroup ? null : list);
		// Снимаем блокировку обработчика нажатия
		holder.blocked = false;
	}

	// Создаем холдеры итемов
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		return new ItemHolder(inflater.inflate(R.layout.pr_item, parent, false));
	}

	// Перечитываем данные, обновляем индексатор и UI
	public void refresh() {
		items = TUnique.getAll(order);
		// The indexer is rebuilt from the same items and order, so section positions match the
		// rows.
		indexer.refresh(items, order);
		notifyDataSetChanged();
	}

	// Задаем список отмеченных идентификаторов и обновляем адаптер
	public void setCheckeds(List<String> newCheckeds) {
		// null becomes an empty list. A non-null list is kept by reference, so clicks add to and
		// remove from the caller's list.
		checkeds = (newCheckeds == null) ? (new ArrayList<String>((0))) : newCheckeds;
		refresh();
	}

	// Задаем способ сортировки и обновляем адаптер
	public void setOrder(int order) {
		// order is passed to both TUnique.getAll and the indexer.
		this.order = order;
		refresh();
	}
}
