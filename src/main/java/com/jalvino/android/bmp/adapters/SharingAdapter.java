package com.jalvino.android.bmp.adapters;

import android.content.Context;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TUser;
import com.jalvino.android.bmp.utils.IndexedHashMap;
import com.jalvino.bmap.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ListManager;
import app.core.RightsManager;

/* ------
  Адаптер для хранения списка пользователей и их флагов участия в совместном использовании
	списка покупок
	Показывает пользователей, визуально разделяя:
	    - Пользователей текущего списка покупок и недавно использованных
		- Остальных (все остальные)
  ------ */
public class SharingAdapter extends RecyclerView.Adapter
{
	/**
	 * Positions are recents at 0..R-1, the separator at R, and others from R+1. Example: R=3, 4
	 * others gives 8 rows; position 5 is others[1].
	 */
	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;

	//Варианты типов email-ов участвующих в списке покупок.
	private final static int USER_IN_LIST = 0;
	private final static int USER_RECENT = 1;
	private final static int USER_OTHER = 2;

	/**
	 * Caps only the recent users added after in-list users. setInListUsers adds every in-list user
	 * with no limit.
	 */
	private final static int MAX_RECENT_USER = 5;

	private IndexedHashMap<String, TUser> recents;
	private IndexedHashMap<String, TUser> others;
	/**
	 * getCheckeds hands out this same list, so changes made through it show on the next bind and
	 * refresh.
	 */
	private ArrayList<String> checkeds;
	private SeparatorHolder separator;
	//По умолчанию доступны все пользователи.
	//Если право поделиться списком исчерпано,
	//то блокировать галочки, которые не отмечены.
	private boolean itemNeedEnabled = true;

	// Интерфейс, чтобы передавать наружу сами клики по элементу
	public interface OnItemClickListener
	{
		void onItemClick(View itemView, String item);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	// Контекст, нужен просто для доступа к некоторым ресурсам системы
	private Context context;

	// Конструктор SharingAdapter-а
	public SharingAdapter(final Context context)
	{
		this.context = context;        // Сохраняем контекст
		this.checkeds = new ArrayList<>();
		refresh("");                // И актуализируем список
	}

	public int getCheckedCount()
	{
		return (checkeds != null) ? checkeds.size() : 0;
	}

	public ArrayList<String> getCheckeds()
	{
		return checkeds;
	}

	// Получить значение пользователя по позиции в адаптере
	public TUser getItem(int position)
	{
		int sizeRecents = recents.size();
		if(position < sizeRecents)
			return recents.getValueAt(position);
		if(position > sizeRecents)
			return others.getValueAt(position - sizeRecents - 1);
		// Position R is the separator, which has no user.
		return null;
	}

	// Получить количество итемов (включая разделитель)
	@Override
	public int getItemCount()
	{
		int sizeRecent = (recents != null) ? recents.size() : 0;
		int sizeOther = (others != null) ? others.size() : 0;
		// The separator is always counted, even when a section is empty. SeparatorHolder hides it
		// then.
		return sizeRecent+sizeOther+1;
	}

	// Получить тип итема по его позиции в адаптере
	@Override
	public int getItemViewType(int position) {
		if(position < 0 || position >= getItemCount()) {
			throw new RuntimeException("SharingAdapter.getItemViewType(): unknown position = " + position);
		}
		return (position == recents.size()) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	// Хранит ссылки на вьюхи ранее созданного итема. Вьюхи переиспользуются
	//  RecyclerView под разные итемы, поэтому обработчик нажатия берет
	//  итем по текущей позиции холдера.
	private class ItemHolder extends RecyclerView.ViewHolder
	{
		private void setOnItemClickHandler() {
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on a row whose checkbox is disabled do nothing, so the enabled state
					// from onBindItem also gates the row.
					if (isShared.isEnabled()) {
						onItemClickListener.onItemClick(v, getItem(ItemHolder.this.getLayoutPosition()).email);
						// Rebinds rows from checkeds after the listener has changed it.
						// itemNeedEnabled is recomputed only in refresh.
						notifyDataSetChanged();
					}
				}
			});
		}

		// Поля, для отображения информации о пользователе
		public TextView name;
		public TextView email;
		public AppCompatCheckBox isShared;

		// Конструктор View объекта, в котором есть вьюхи, соответствующие полям структуры
		public ItemHolder(final View itemView)
		{
			super(itemView);
			// Ставим обработчик нажатий на этого пользователя,
			//  если он нам нужен
			if (onItemClickListener != null)
				setOnItemClickHandler();
			// Получаем ссылки на вьюхи, которые лежат в itemView
			this.name = (TextView)itemView.findViewById(R.id.sh_name);
			this.email = (TextView)itemView.findViewById(R.id.sh_email);
			this.isShared = (AppCompatCheckBox) itemView.findViewById(R.id.sh_is_shared);
		}
	}

	private class SeparatorHolder extends RecyclerView.ViewHolder
	{
		public SeparatorHolder(View itemView)
		{
			super(itemView);
		}

		public void onBind()
		{
			itemView.setVisibility((recents.size() == 0 || others.size() == 0) ?
					View.INVISIBLE : View.VISIBLE);
		}
	}

	// Заполняем холдер информацией для итема номер position
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		switch (getItemViewType(position))
		{
			case TYPE_ITEM:
				onBindItem((ItemHolder) holder, position);
				break;
			case TYPE_SEPARATOR:
				separator.onBind();
				break;
		}
	}

	// Создаем холдеры для пользователей и разделителя
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		switch(viewType)
		{
			case TYPE_ITEM:
				return new ItemHolder( inflater.inflate(R.layout.item_fr_sharing, parent, false));
			case TYPE_SEPARATOR:
				// Only one separator holder is ever made. onBindViewHolder binds through this
				// field, not through the holder it is passed.
				if(separator == null)
				{
					separator = new SeparatorHolder(inflater.inflate(R.layout.item_fr_sharing_separator, parent, false));
				}
				return separator;
			default:
				return null;
		}
	}

	// Обновляем список пользователей по шаблону
	public void refresh(String pattern)
	{
		// Проверяем, можно ли поделиться списком покупок с остальными.
		// Добавляем пользователей текущего списка, затем недавно использованных, пока их меньше MAX_RECENT_USER.
		// Затем добавляем отмеченных и всех остальных пользователей.
		TList currentShoppingList = ListManager.instance.getCurrentList();
		// The count passed is current owners plus pending checks. Unchecked rows are disabled only
		// when this check fails and the app is pro.
		itemNeedEnabled = RightsManager.canShare(TEmail.getListOwnersCount(currentShoppingList) + checkeds.size()) ||
				!RightsManager.isPremium();
		recents = new IndexedHashMap<>();
		others = new IndexedHashMap<>();
		setRecentUsers(pattern, currentShoppingList);
		setUsersFromCheck(pattern);
		// In-list and recent users go first so the later passes can skip them. Checked users then
		// head the others section, ahead of the rest.
		setOtherUsers(TUser.getOther(pattern));
		notifyDataSetChanged();
	}

	private void setRecentUsers(String pattern, TList currentShoppingList)
	{
		setInListUsers(TUser.getInList(pattern, currentShoppingList));
		// When in-list users already fill the cap, no recents are added and sortItems is skipped.
		if(recents.size() >= MAX_RECENT_USER)
			return;
		List<TUser> recentCandidates = TUser.getResents(pattern);
		int maxRecentByRemanent = MAX_RECENT_USER - recents.size();
		int iteration = 0;
		// iteration counts every candidate examined, including ones already in recents, so fewer
		// than the remaining slots may be added. Example: 3 in-list users leaves 2 slots; if one
		// candidate is a duplicate, only 1 is added.
		for (int i = 0; i < recentCandidates.size() && iteration != maxRecentByRemanent; i++)
		{
			TUser user = recentCandidates.get(i);
			if(!recents.containsKey(user.email))
			{
				user.type = USER_RECENT;
				recents.put(user.email, user);
			}
			iteration++;
		}
		sortItems();
	}

	private void setInListUsers(List<TUser> usersInList)
	{
		for(TUser user : usersInList)
		{
			if (recents.containsKey(user.email))
				continue;
			user.type = USER_IN_LIST;
			recents.put(user.email, user);
		}
	}

	private void setUsersFromCheck(String pattern)
	{
		for (String user : checkeds)
		{
			// The pattern is a case-sensitive substring test on the email. Checked users already
			// in recents are not added twice.
			if (!user.contains(pattern) || recents.containsKey(user))
				continue;
			TUser tUser = TUser.get(user);
			// Typed USER_RECENT although placed in others, so onBindItem applies the recent rules
			// to them.
			tUser.type = USER_RECENT;
			others.put(user, tUser);
		}
	}

	private void setOtherUsers(List<TUser> all)
	{
		for (TUser user : all)
		{
			if(recents.containsKey(user.email) || others.containsKey(user.email))
				continue;
			user.type = USER_OTHER;
			others.put(user.email, user);
		}
	}

	private void sortItems()
	{
		if(recents.size() < 2)
			return;
		// One pass over adjacent pairs; this is not a full ordering by last_use.
		for (int i = 1; i < recents.size(); i++)
		{
			TUser current = recents.getValueAt(i - 1);
			TUser next = recents.getValueAt(i);
			if(current.type != USER_IN_LIST &&
					!checkeds.contains(current.email) &&
					next.last_use > current.last_use)
			{
				recents.swap(i, i - 1);
			}
		}
	}

	private void onBindItem(ItemHolder holder, int position)
	{
		TUser user = getItem(position);
		boolean isShared;
		boolean enabled;
		int checkedPosition = checkeds.indexOf(user.email);
		//Пользователи в списке всегда отображаются в виде отмеченного и задизейбленого.
		//Они не могут быть удалены.
		boolean inList = user.type == USER_IN_LIST ? true : false;
		switch (user.type)
		{
			case USER_IN_LIST:
				isShared = true;
				enabled = false;
				break;

			case USER_RECENT:
				isShared = inList ? inList : (checkedPosition > -1);
				enabled = inList ? false : (checkedPosition > -1 || itemNeedEnabled);
				break;

			case USER_OTHER:
				isShared = checkedPosition > -1;
				// A checked row always stays enabled, so it can still be unchecked once the
				// sharing limit is reached.
				enabled = isShared ? isShared : itemNeedEnabled;
				break;

			default:
				isShared = true;
				enabled = false;
				break;
		}
		holder.isShared.setChecked(isShared);
		holder.isShared.setEnabled(enabled);
		holder.name.setText(user.name);
		holder.email.setText(user.email);
	}
}
