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
import tracking.Analytics;

/**
 * Rename page that drives an editor owned by the activity, not its own view. That shared editor
 * must be restored in onDestroy.
 */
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
		// Tapping outside the editor closes the page without saving.
		rootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close();
			}
		});

		list = TList.get(arguments.getString("KEY_LIST"));
		source = arguments.getString("FROM");

		// The default name is shown as an empty field.
		String newName = "";
		
		if (list.name != null && 
				list.name.equals(ResourceProvider.instance.getDefaultName()) == false)
		{
			newName = list.name;
		}

		nameInput = ((MainActivity)getMainActivity()).getNameEditor();
		nameInput.setVisibility(View.VISIBLE); 
		nameInput.setText(newName);
		nameInput.setHint("");
		nameInput.setSelection(newName.length());
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
			{
				// A null event comes from an IME action, otherwise only Enter key-down saves.
				// Returning false leaves default handling in place.
				if (keyEvent == null
						|| (keyEvent.getAction() == KeyEvent.ACTION_DOWN
								&& keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					saveListName();
				}

				return false;
			}
		});

		((DetectedKeyboardFrameLayout)rootView).addKeyboardListener(keyboardListener);

		return rootView;
	}


	@Override
	public void onDestroy()
	{
		((DetectedKeyboardFrameLayout)rootView).removeKeyboardListener(keyboardListener);

		// The editor is shared with the activity, so it is hidden, detached and emptied.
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
		getMainActivity().hideNameEditor();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		focusNameInput();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Injection happens in onStart, so analytics stays null until the page first starts.
		App.component.inject(this);
	}

	public void focusNameInput()
	{
		getMainActivity().showNameEditor();
		nameInput.requestFocus();	
	}

	private void saveListName()
	{
		String newName = nameInput.getText().toString().trim();

		// Empty input keeps the current name. Only an unnamed list falls back to the default name.
		if ((list.name == null || list.name.isEmpty()) && newName.isEmpty()) //default name
		{
			newName = ResourceProvider.instance.getDefaultName();
		}

		if (!newName.isEmpty())
		{
			TList.changeName(list, newName);
			ListManager.instance.refreshList();
			
			analytics.logListRenamed(source);
		}

		// Saving may finish after the fragment has detached.
		closeIfAttached();
	}

	private void closeIfAttached()
	{
		if (getActivity() == null)
			return;

		close();
	}


	final DetectedKeyboardFrameLayout.KeyboardListener keyboardListener = new DetectedKeyboardFrameLayout.KeyboardListener()
	{
		@Override
		public void onKeyboardShown()
		{
			// Scrolls only while the shared keyboard flag reports it visible.
			if (AppCompatEditTextExtended.keyboardVisible)
			{
				scrollToInput();
			}
		}

		@Override
		public void onKeyboardHidden()
		{

		}
	};
}
