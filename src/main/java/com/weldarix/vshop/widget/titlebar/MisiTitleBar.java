/*
 * A composite title bar that inflates one of two layouts and exposes setters for the title text,
 * the left and right menu items, an arrow-title mode and two search fields. Each search setup
 * method (showSearchBar, setSearchBar, showSearchBar_right) stores the one shared mSearchListener,
 * so the last call wins. Each also wires its field's keyboard action and magnifier tap into
 * onSearch, which passes non-empty text to that listener. Focus on the main field turns the right
 * menu into a cancel or confirm button and can open a history panel. setSearchHistoryDisplayed
 * sizes that panel from the rows of the adapter that setcategories installs. Each row shows a
 * category name plus one button per child, and tapping a button opens a search-result screen.
 */
package com.weldarix.vshop.widget.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.model.CategoriesModel;
import com.weldarix.vshop.model.children;
import com.weldarix.vshop.ui.common.searchresult.SearchVideoResultActivity;
import com.weldarix.vshop.ui.video.edit.VideoEditActivity;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.widget.viewpagerindicator.MyOrderIndicator;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class MisiTitleBar extends RelativeLayout {

	public static final String TAG = "PanliTitleBar";
	private final String ClEARFLAG = "o4@3.w2qwa$dU%U9**65<<";

	private RelativeLayout normal_title_layout;
	private RelativeLayout arrow_title_layout;
	private TextView arrow_title;

	/**
	 * The main search field, used by showSearchBar, setSearchBar, hideSearchBar and the history
	 * panel; title_search_ets below is a second field wired only by showSearchBar_right.
	 */
	private EditText title_search_et;
	private EditText title_search_ets;
	private ListView searchhistory_listview;
	/**
	 * Null until setcategories runs; while it is null, setSearchHistoryDisplayed only changes
	 * visibility when showing the panel and leaves its height untouched.
	 */
	private HistoryAdapter mAdapter;
	private TextView title_text;
	private TextView title_right_menu;
	private TextView title_cancel;
	private TextView title_left_menu;

	private ImageView title_arrow;

	private LinearLayout searchhistory_layout;
	private LinearLayout title_bar;

	/**
	 * Shared by all three search setup methods and read by onSearch; each setup call overwrites
	 * the previous listener.
	 */
	private OnSearchListener mSearchListener;

	private MyOrderIndicator myOrderIndicator;

	public MisiTitleBar(Context context) {
		super(context);
		initViews();
	}

	public MisiTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Inflates into this view itself, so the lookups below search the chosen layout; an id missing
	 * from it leaves a null field that fails on first use.
	 */
	private void initViews() {
		// KITKAT is API level 19, matching the layout with the _v19 suffix.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			LayoutInflater.from(getContext()).inflate(R.layout.title_layout_v19, this);
		else
			LayoutInflater.from(getContext()).inflate(R.layout.title_layout, this);

		normal_title_layout = (RelativeLayout) findViewById(R.id.titlelayout);
		arrow_title_layout = (RelativeLayout) findViewById(R.id.layout_arrowtitle);

		arrow_title = (TextView) findViewById(R.id.arrow_title);
		title_search_et = (EditText) findViewById(R.id.title_search_et);
		title_search_ets = (EditText) findViewById(R.id.title_search_ets);
		title_text = (TextView) findViewById(R.id.title_text);

		title_arrow = (ImageView) findViewById(R.id.img_arrow);
		searchhistory_layout = (LinearLayout) findViewById(R.id.searchhistory_layout);
		searchhistory_listview = (ListView) findViewById(R.id.searchhistory_lv);
		title_right_menu = (TextView) findViewById(R.id.title_right_menu);
		title_left_menu = (TextView) findViewById(R.id.title_left_menu);

		searchhistory_listview.getParent().requestDisallowInterceptTouchEvent(true);
		// A transparent selector removes the default pressed highlight on history rows.
		searchhistory_listview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		title_bar = (LinearLayout) findViewById(R.id.title_bar);
		title_cancel = (TextView) findViewById(R.id.title_cancel);

		myOrderIndicator = (MyOrderIndicator) findViewById(R.id.myindicator);

	}

	/**
	 * The argument goes to setBackgroundResource, so it must be a drawable or color resource id,
	 * not an ARGB color value.
	 */
	public void SetBackGroundColors(int color) {
		title_bar.setBackgroundResource(color);
	}

	public void setTitleText(int resid) {
		title_text.setVisibility(VISIBLE);
		title_text.setText(resid);
	}

	public TextView getTitle_text() {
		return title_text;
	}

	public void setTitleText(CharSequence text) {
		title_text.setVisibility(VISIBLE);
		title_text.setText(text);
	}

	/**
	 * Unlike the resource overload, color here is a color int applied directly as the text color.
	 */
	public void setTitleText(CharSequence text, int color) {
		title_text.setVisibility(VISIBLE);
		title_text.setText(text);
		title_text.setTextColor(color);
	}

	/**
	 * Hides the normal title layout and shows the arrow-title layout instead; the listener is
	 * attached only to the arrow title text.
	 */
	public void setTitleClickListener(OnClickListener listener) {
		normal_title_layout.setVisibility(View.GONE);
		arrow_title_layout.setVisibility(View.VISIBLE);
		arrow_title.setOnClickListener(listener);
	}

	public void setArrowTitleText(int resid) {
		arrow_title.setText(resid);
	}

	public void setArrowTitleText(CharSequence text) {
		arrow_title.setText(text);
	}

	public void setTitleArrowImageResource(int resId) {
		title_arrow.setImageResource(resId);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
	 */
	public void setTitleArrowVisible(int visiblity) {
		title_arrow.setVisibility(visiblity);
	}

	/**
	 * Resets the text color to white on every call, overriding any color set earlier.
	 */
	public void setTitileRightText(CharSequence text, OnClickListener listener) {
		title_right_menu.setVisibility(VISIBLE);
		title_right_menu.setText(text);
		title_right_menu.setOnClickListener(listener);
		title_right_menu.setTextColor(getResources().getColor(R.color.white));
	}

	public void setRightMenuButton(int resid, OnClickListener listener) {
		title_right_menu.setVisibility(VISIBLE);
		title_right_menu.setOnClickListener(listener);
		title_right_menu.setBackgroundResource(resid);
	}

	/**
	 * Clears any text left by the focus handlers, which write cancel or confirm text, so the
	 * button shows only the background resource.
	 */
	public void setSearchCancleRightMenuButton(int resid, OnClickListener listener) {
		if (title_right_menu.getText() != null) {
			title_right_menu.setText("");
		}
		title_right_menu.setVisibility(VISIBLE);
		title_right_menu.setOnClickListener(listener);
		title_right_menu.setBackgroundResource(resid);

	}

	public void setRightMenuButtonBackground(int resid) {
		title_right_menu.setBackgroundResource(resid);
	}

	public void setLeftMenuButtonBackground(int resid, OnClickListener listener) {
		title_cancel.setVisibility(View.VISIBLE);
		title_cancel.setBackgroundResource(resid);
		title_cancel.setOnClickListener(listener);
	}

	/**
	 * Changes only clickability; the click listener already attached stays in place.
	 */
	public void isRightMenuClick(boolean isClick) {
		title_right_menu.setClickable(isClick);
	}

	/**
	 * Passes null text, so the field keeps whatever text it already holds.
	 */
	public void setSearchBar(final OnSearchListener listener) {
		setSearchBar(null, listener);
	}

	/**
	 * The listener may be null; each click checks it before calling, so a null listener makes both
	 * buttons do nothing.
	 */
	public void setRightAllMenu(int leftresid, int rightresid, final OnAllMenuClickListener listener) {
		title_left_menu.setVisibility(VISIBLE);
		title_right_menu.setVisibility(VISIBLE);
		title_left_menu.setBackgroundResource(leftresid);
		title_right_menu.setBackgroundResource(rightresid);
		title_left_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeftClick();
				}
			}
		});
		title_right_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightClick();
				}
			}
		});
	}

	public void setTitleLeftMenu(CharSequence text, OnClickListener listener) {
		title_cancel.setVisibility(View.VISIBLE);
		title_cancel.setText(text);
		title_cancel.setOnClickListener(listener);
	}

	public void setSearchBar_right(String key) {
		title_search_ets.setText(key);
	}

	public EditText getTitle_search_ets() {
		return title_search_ets;
	}

	/**
	 * Sets up the secondary field: the title is hidden, the listener is stored for onSearch, and
	 * only the keyboard search action or a tap on its magnifier starts a search. Each call adds
	 * another TextWatcher, because addTextChangedListener accumulates watchers.
	 */
	public void showSearchBar_right(CharSequence hint, final OnSearchListener listener) {
		title_text.setVisibility(View.GONE);
		title_search_ets.setVisibility(View.VISIBLE);
		findViewById(R.id.search_magnifier_ivs).setVisibility(VISIBLE);
		title_search_ets.setHint(hint);
		title_search_ets.setFocusable(true);
		title_search_ets.setFocusableInTouchMode(true);
		mSearchListener = listener;
		findViewById(R.id.search_magnifier_ivs).setVisibility(VISIBLE);
		title_search_ets.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputstr = title_search_ets.getText().toString();
				if (inputstr.length() == 0) {
				}
			}
		});
		title_search_ets.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					MisiHelper.displaySoftFromWindow(title_search_ets);
				}
			}
		});

		title_search_ets.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		title_search_ets.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action; any other action returns false and
				// falls through to the keyboard's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch(title_search_ets.getText().toString());
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.search_magnifier_ivs).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearch(title_search_ets.getText().toString());
			}
		});
	}

	/**
	 * Sets up the main field with the full behavior: the focus handlers restyle the right menu and
	 * open or close the history panel, and search runs from the keyboard or the magnifier.
	 */
	public void showSearchBar(CharSequence hint, final OnSearchListener listener) {
		title_text.setVisibility(View.GONE);
		title_search_et.setVisibility(View.VISIBLE);
		findViewById(R.id.search_magnifier_iv).setVisibility(VISIBLE);
		title_search_et.setHint(hint);
		title_search_et.setFocusable(true);
		title_search_et.setFocusableInTouchMode(true);
		mSearchListener = listener;
		findViewById(R.id.search_magnifier_iv).setVisibility(VISIBLE);
		title_search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputstr = title_search_et.getText().toString();
				if (inputstr.length() == 0) {
				}
			}
		});
		// Inside VideoEditActivity the keyboard's action key becomes Done, which the editor
		// listener below treats the same as search.
		if (getContext() instanceof VideoEditActivity) {
			title_search_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		title_search_et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gain restyles the right menu as a pink button, labelled confirm inside
				// VideoEditActivity (which also resets its static whichedit to 0) and cancel
				// elsewhere. The menu's click listener is not set here, so it keeps whatever an
				// earlier call attached.
				if (hasFocus) {
					MisiHelper.displaySoftFromWindow(title_search_et);
					title_right_menu.setVisibility(VISIBLE);
					title_right_menu.setBackgroundColor(getResources().getColor(R.color.pink1));
					if (getContext() instanceof VideoEditActivity) {
						title_right_menu.setText(getContext().getString(R.string.sure));
						VideoEditActivity.whichedit = 0;
					} else {
						title_right_menu.setText(getContext().getString(R.string.cancel));
					}
					title_right_menu.setTextColor(getResources().getColor(R.color.white));
					setSearchHistoryDisplayed(true);
				} else {
					setSearchHistoryDisplayed(false);
				}
			}
		});
		title_search_et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Focus change fires only on a transition, so a tap on a field that already has
				// focus reopens the history panel through this path.
				setSearchHistoryDisplayed(true);
			}
		});
		searchhistory_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Moves the cursor to the end of the field; tag clicks themselves are handled by
				// the buttons inside each row.
				title_search_et.setSelection(title_search_et.length());
			}
		});

		title_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search and the Done action run onSearch, so the VideoEditActivity Done
				// key still submits.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch(title_search_et.getText().toString());
					return true;
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSearch(title_search_et.getText().toString());
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_magnifier_iv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearch(title_search_et.getText().toString());
			}
		});
	}

	/**
	 * New layout params replace the ones from XML, so any alignment rules they carried are
	 * dropped; the margins are 30, 10, 60 and 10 dp, converted to pixels.
	 */
	public void changesizesearch() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(MisiHelper.dipToPx(getContext(), 30), MisiHelper.dipToPx(getContext(), 10), MisiHelper.dipToPx(getContext(), 60), MisiHelper.dipToPx(getContext(), 10));
		title_search_et.setLayoutParams(lp);
		findViewById(R.id.search_magnifier_iv).setVisibility(GONE);
	}

	/**
	 * Builds a new adapter over the given list, held by reference; the panel is resized from it
	 * the next time it is shown.
	 */
	public void setcategories(List<CategoriesModel> lists) {
		mAdapter = new HistoryAdapter(getContext(), lists);
		searchhistory_listview.setAdapter(mAdapter);
	}

	public String searchtext() {
		return title_search_et.getText().toString();
	}

	public String titletext() {
		return title_text.getText().toString();
	}

	/**
	 * Reverses the search setup: it hides the keyboard and makes the field unfocusable so it
	 * cannot take focus again, then shows the title. The listeners attached earlier stay on the
	 * field.
	 */
	public void hideSearchBar() {
		MisiHelper.hideSoftInputFromWindow(getContext());
		title_search_et.setFocusable(false);
		title_search_et.setFocusableInTouchMode(false);
		title_search_et.setVisibility(View.GONE);
		title_text.setVisibility(View.VISIBLE);
		findViewById(R.id.search_magnifier_iv).setVisibility(View.GONE);
	}

	private void toggleInputMethod() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(title_search_et.getWindowToken(), 0, 0);
	}

	/**
	 * Like showSearchBar, but text is prefilled when non-null, only the search action submits, and
	 * gaining focus does not open the history panel; losing focus still closes it.
	 */
	public void setSearchBar(String text, final OnSearchListener listener) {
		title_text.setVisibility(View.GONE);
		mSearchListener = listener;
		title_search_et.setVisibility(View.VISIBLE);
		title_search_et.setFocusable(true);
		title_search_et.setFocusableInTouchMode(true);
		findViewById(R.id.search_magnifier_iv).setVisibility(VISIBLE);
		if (text != null) {
			title_search_et.setText(text);
		}
		title_search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputstr = title_search_et.getText().toString();
				if (inputstr.length() == 0) {
				}
			}
		});
		title_search_et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					MisiHelper.displaySoftFromWindow(title_search_et);
					title_right_menu.setVisibility(VISIBLE);
					title_right_menu.setBackgroundColor(getResources().getColor(R.color.pink1));
					title_right_menu.setText(getContext().getString(R.string.cancel));
					title_right_menu.setTextColor(getResources().getColor(R.color.white));
				} else {
					setSearchHistoryDisplayed(false);
				}
			}
		});
		title_search_et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		searchhistory_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		title_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearch(title_search_et.getText().toString());
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_magnifier_iv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearch(title_search_et.getText().toString());
			}
		});
	}

	public int getSearchHistoryVisibility() {
		return searchhistory_layout.getVisibility();
	}

	/**
	 * Also sets the panel's height, because visibility alone does not size it.
	 */
	public void setSearchHistoryDisplayed(boolean isVisible) {
		if (isVisible) {
			searchhistory_layout.setVisibility(View.VISIBLE);
		} else {
			searchhistory_layout.setVisibility(View.GONE);
		}
		if (isVisible) {
			// Without an adapter the params are left as they were, so after an earlier hide the
			// panel stays at zero height even though it is VISIBLE.
			if (mAdapter != null) {
				// Sum the measured heights of all rows to decide how tall the history panel should be
				int totalHeight = 0;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					// Passing null builds a fresh row for every position, including its tag
					// buttons, only to measure it.
					View listItem = mAdapter.getView(i, null, searchhistory_listview);
					// UNSPECIFIED specs let each row report its natural size with no limit from
					// the list.
					listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					totalHeight += listItem.getMeasuredHeight();
				}
				// Example: if 100 dp converts to 300 px and the rows total 900 px, a getHeight()
				// of 1920 passes 1920 > 1200 and the panel gets 1870 px; a value of 1100 fails,
				// and the panel gets MATCH_PARENT instead.
				if (MisiHelper.getHeight() > MisiHelper.dipToPx(getContext(), 100) + totalHeight) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MisiHelper.getHeight() - 50);
					searchhistory_layout.setLayoutParams(lp);
				} else {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					searchhistory_layout.setLayoutParams(lp);
				}
			}

		} else {
			// The hidden panel also gets zero height; the next visible call replaces this only
			// when an adapter exists.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
			searchhistory_layout.setLayoutParams(lp);
		}
	}

	/**
	 * Empty text and a missing listener are ignored, and the text must be non-null because its
	 * length is read; the listener's boolean result is discarded.
	 */
	public void onSearch(String text) {
		if (text.length() > 0 && mSearchListener != null) {
			mSearchListener.onSearch(text);
		}
	}

	public void setMyOrderIndicator() {
		myOrderIndicator.setVisibility(View.VISIBLE);
	}

	public MyOrderIndicator getIndicator() {
		return myOrderIndicator;
	}

	/**
	 * Implementations return a boolean, but this class never reads it.
	 */
	public interface OnSearchListener {
		boolean onSearch(String text);
	}

	/**
	 * Receives the clicks of the two buttons that setRightAllMenu configures.
	 */
	public interface OnAllMenuClickListener {
		void onLeftClick();

		void onRightClick();
	}

	/**
	 * Each row shows a category name above a flow of buttons, one per child of that category.
	 */
	@SuppressLint("InflateParams")
	class HistoryAdapter extends BaseAdapter {

		private List<CategoriesModel> lists;

		public HistoryAdapter(Context context) {
		}

		public HistoryAdapter(Context context, List<CategoriesModel> objects) {

			this.lists = objects;
		}

		@Override
		public int getCount() {
			// Requires a non-null list, which only the two-argument constructor supplies.
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed, not the category model.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is only reused for the position it was built for, since its tag buttons depend on it
			if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {
				holder = new ViewHolder();
				holder.position = position;
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_history, null);
				holder.fl = (FlowLayout) convertView.findViewById(R.id.fl);
				holder.text = (TextView) convertView.findViewById(R.id.name);
				// Captured by the click listeners below together with finalI, so each button reads
				// its own child when tapped.
				final List<children> child = lists.get(position).getChildren();
				for (int i = 0; i < child.size(); i++) {
					Button bt = new Button(getContext());
					FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
					// The left, top and bottom margins are raw pixels (10), while the right margin
					// is 10 dp converted to pixels.
					layoutParams.setMargins(10, 10, MisiHelper.dipToPx(getContext(), 10), 10);
					bt.setLayoutParams(layoutParams);
					bt.setBackground(getResources().getDrawable(R.drawable.hot_tag));
					bt.setText(child.get(i).getName());
					final int finalI = i;
					bt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The launch carries the child's name, its id as category_id and a
							// search_state of 1, and uses the title bar's context to start the
							// activity.
							Intent intent = new Intent(getContext(), SearchVideoResultActivity.class);
							intent.putExtra("name", child.get(finalI).getName());
							intent.putExtra("category_id", child.get(finalI).getId());
							intent.putExtra("search_state", 1);
							getContext().startActivity(intent);
						}
					});
					holder.fl.addView(bt);
				}
				
				// Storing the holder lets the reuse check above compare the row's built position.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Runs on both the new and the reused path, so the category name always matches the
			// position.
			holder.text.setText(lists.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView text;
			FlowLayout fl;
			/**
			 * The position the row's buttons were built for; the reuse check compares against it.
			 */
			int position;
		}
	}
}
