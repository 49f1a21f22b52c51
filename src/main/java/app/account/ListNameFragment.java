/*
 * Renames a list, using MainActivity's shared search field as the editor instead of a view of its
 * own. onCreateView loads the list from KEY_LIST, prefills the field and saves on Enter or an
 * editor action. saveListName writes the name and closes the page, and tapping outside or hiding
 * the keyboard also closes it without saving. onDestroy hides, clears and unhooks the shared
 * field.
 */
package app.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.core.BaseFragment;
import com.jalvino.android.bmp.core.Page.FragmentType;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.views.DetectedKeyboardFrameLayout;
import com.jalvino.android.bmp.views.input.AppCompatEditTextExtended;

import app.core.ListManager;
import app.core.ResourceProvider;
import analytics.Analytics;

public class ListNameFragment extends BaseFragment
{

	public Analytics analytics;

	private TList list;
	private EditText nameInput;
	private String source;

	@Override
	public String getTitle()
	{
		return list.name;
	}

	@Override
	public FragmentType getType()
	{
		return FragmentType.ListName;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_name, container, false);
		rootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap outside the field closes the page without saving.
				closeFragment();
			}
		});

		list = TList.get(arguments.getString("KEY_LIST"));
		source = arguments.getString("FROM");

		// The field starts blank when the list still has the default name, so the user does not
		// have to delete it before typing.
		String newName = "";
		
		if (list.name != null && 
				list.name.equals(ResourceProvider.instance.getDefaultListName()) == false)
		{
			newName = list.name;
		}

		// The field belongs to the activity, which is why onDestroy has to reset its visibility,
		// listener and text.
		nameInput = ((MainActivity)getFrmActivity()).getSearchField();
		nameInput.setVisibility(View.VISIBLE); 
		nameInput.setText(newName);
		nameInput.setHint("");
		nameInput.setSelection(newName.length());
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
			{
				// A null event comes from an editor action button, and a hardware Enter is
				// accepted only on key down; returning false lets default handling run as well.
				if (keyEvent == null
						|| (keyEvent.getAction() == KeyEvent.ACTION_DOWN
								&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					saveListName();
				}

				return false;
			}
		});

		((DetectedKeyboardFrameLayout)rootView).addListener(keyboardListener);

		return rootView;
	}


	@Override
	public void onDestroy()
	{
		((DetectedKeyboardFrameLayout)rootView).removeListener(keyboardListener);

		nameInput.setVisibility(View.GONE); 
		nameInput.setOnEditorActionListener(null);
		nameInput.setText("");
		nameInput = null;
		list = null;
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getFrmActivity().hideKeyboard();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Focus and the keyboard are requested on every resume, and onPause hides the keyboard
		// again.
		focusNameInput();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Injection happens only in onStart, so analytics stays unset until then, while
		// saveListName depends on it.
		App.appComponent.inject(this);
	}

	public void focusNameInput()
	{
		getFrmActivity().showKeyboard();
		nameInput.requestFocus();	
	}

	private void saveListName()
	{
		String newName = nameInput.getText().toString().trim();

		// Empty input on an unnamed list falls back to the default name; empty input on a list
		// that already has a name changes nothing and just closes the page.
		if ((list.name == null || list.name.isEmpty()) && newName.isEmpty()) //default name
		{
			newName = ResourceProvider.instance.getDefaultListName();
		}

		if (!newName.isEmpty())
		{
			TList.changeName(list, newName);
			ListManager.instance.refresh();
			
			analytics.logListRenamed(source);
		}

		closeIfAttached();
	}

	private void closeIfAttached()
	{
		// Skips closing when the fragment is no longer attached to an activity.
		if (getActivity() == null)
			return;

		closeFragment();
	}


	final DetectedKeyboardFrameLayout.OnKeyboardListener keyboardListener = new DetectedKeyboardFrameLayout.OnKeyboardListener()
	{
		@Override
		public void onKeyboardHidden()
		{
			// Closes the page only when the back key hid the keyboard.
			if (AppCompatEditTextExtended.keyboardOpened)
			{
				closeFragment();
			}
		}

		@Override
		public void onKeyboardShown()
		{

		}
	};
}
