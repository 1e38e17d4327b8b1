/*
 * Lists the saved bookmarks through a cursor adapter over SQLBookMark and lets the user act on one
 * row at a time. Tapping a row copies it into mBookMarkItem and opens a quick-action menu. Select
 * and map hand that item to MapFragment, while edit and delete set mDialogMode and open a dialog.
 * Confirming the dialog calls execSql, which switches on the same mode, so mode and item must both
 * be set before showDialogToMode runs. showInsertDialog fills the item from a map marker for
 * adding, and search text from the activity filters and highlights the list.
 */
package com.peldevo.gps.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.peldevo.gps.R;
import com.peldevo.gps.common.Common;
import com.peldevo.gps.database.SQLBookMark;
import com.peldevo.gps.log.Logger;
import com.peldevo.gps.object.MarkerView;
import com.peldevo.gps.quickaction.ActionItem;
import com.peldevo.gps.quickaction.QuickAction;
import com.google.android.gms.maps.model.LatLng;

public class BookMarkFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Each ordinal doubles as the quick-action id and as the index into ACTION_RES and
     * ACTION_ICON_RES, so the order here must match both arrays.
     */
    enum ACTION_ID{
        SELECT,
        MAP,
        EDIT,
        DELETE
    }

    enum DIALOG_MODE{
        NONE,
        INSERT,
        UPDATE,
        DELETE
    }
    
    /**
     * The one item that every dialog and action works on. It is filled by onItemClick or
     * showInsertDialog and read by execSql and onActionClick.
     */
    private SQLBookMark.Item mBookMarkItem;
    private SQLBookMark mBookMark;
    private QuickAction mQuickAction;

    private SimpleCursorAdapter mAdapter;
    private ListView mListView;

    /**
     * Paired by position: the title column goes to tv_text1 and the snippet to tv_text2.
     */
    String[] from = new String[]{SQLBookMark.TITLE, SQLBookMark.SNIPPET};
    int[] to = new int[] {R.id.tv_text1, R.id.tv_text2};

    int[] ACTION_RES = new int[]{
            R.string.quick_action_select,
            R.string.quick_action_map,
            R.string.quick_action_edit,
            R.string.quick_action_delete
    };

    int[] ACTION_ICON_RES = new int[]{
            R.drawable.ic_play_s,
            R.drawable.ic_location_s,
            R.drawable.ic_edit_s,
            R.drawable.ic_delete_s
    };

    private AlertDialog mDialogBook;
    private EditText mEditBook;
    private Button mButtonBook;

    private View mRoot;

    /**
     * Never reset after a dialog closes, so it keeps the last mode until another action sets it.
     */
    private DIALOG_MODE mDialogMode = DIALOG_MODE.NONE;

    /*
     * Default constructor
     */
    public BookMarkFragment() {
        super();
    }

    /**
     * An empty string means the full list with no highlight; otherwise the list shows search
     * results with the matches colored.
     */
    private String mSearchText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so mActivity is already set.
        mBookMark = new SQLBookMark(mActivity);

        mBookMarkItem = new SQLBookMark.Item();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bookmark, parent, false);
        this.mRoot = root;
        // mRoot is kept so onUpdateList can build the list later. initList needs mBookMark, which
        // onCreate has already created.
        initView(root);

        initDialog();
        initQuickAction();
        initList(root);

        return mRoot;
    }

    private void initView(View root){
        View btn = root.findViewById(R.id.btn_map);
        // The layout may not contain this button, so the listener is attached only when it exists.
        if(btn != null){
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.setTabChange(MapFragment.class);
                }
            });
        }
    }

    private void initDialog(){
        LinearLayout editLayout = new LinearLayout(mActivity);
        editLayout.setPadding(10, 25, 10, 10);

        mEditBook = new EditText(mActivity);
        mEditBook.setTextAppearance(mActivity, android.R.style.TextAppearance_DeviceDefault_Large);
        mEditBook.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mEditBook.setSingleLine();
        mEditBook.setHint(R.string.please_input);
        // Caps the title at 16 characters, both typed and set through setText.
        mEditBook.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(16)
        });
        mEditBook.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mButtonBook is fetched on the first showDialogToMode of each dialog, so it can
                // still be null here.
                if(mButtonBook != null){
                    mButtonBook.setEnabled(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEditBook.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditBook.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the Done action and a hardware Enter key. Empty text shows an error
                // and returns true, so the event is consumed and the dialog stays open.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String text = mEditBook.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        mEditBook.setError(getString(R.string.please_input));
                        return true;
                    }
                    mBookMarkItem.title = text;
                    execSql();
                    mDialogBook.dismiss();
                }
                return false;
            }
        });

        editLayout.addView(mEditBook);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(editLayout);
        // No empty check is needed here because the text watcher disables this button while the
        // field is empty.
        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBookMarkItem.title = mEditBook.getText().toString();

                execSql();
            }
        });
        // A null listener just dismisses the dialog.
        builder.setNegativeButton(R.string.close, null);
        mDialogBook = builder.create();
        // The button of a dialog built before belongs to that dialog.
        mButtonBook = null;
        // Resizes the window when the keyboard opens, so the field and buttons stay visible.
        mDialogBook.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initList(View root){
        // Starts on the full bookmark list. The getView override recolors the parts of both lines
        // that match mSearchText in a fixed highlight color after the normal binding.
        mAdapter = new SimpleCursorAdapter(mActivity,
                R.layout.list_item_bookmark, mBookMark.select(), from, to, 0){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);

                if(!TextUtils.isEmpty(mSearchText)){
                    TextView text1View = row.findViewById(R.id.tv_text1);
                    TextView text2View = row.findViewById(R.id.tv_text2);

                    Common.setTextViewColorPartial(text1View, mSearchText, 0xFFFF7011);
                    Common.setTextViewColorPartial(text2View, mSearchText, 0xFFFF7011);
                }

                return row;
            }
        };

        mListView = root.findViewById(android.R.id.list);
        if(mListView != null) {
            mListView.setAdapter(mAdapter);
            // The empty view is shown while the cursor has no rows, including a search with no
            // match.
            mListView.setEmptyView(root.findViewById(android.R.id.empty));
            mListView.setOnItemClickListener(this);
        }
    }

    private void initQuickAction(){
        // A new view gets a new menu, so a rebuilt view does not add the items twice.
        mQuickAction = new QuickAction(mActivity);
        for(int i = 0; i < ACTION_ID.values().length; i++){
            // The id is the ordinal, so the click listener can map it back with
            // ACTION_ID.values()[actionId].
            ActionItem addAction = new ActionItem(ACTION_ID.values()[i].ordinal(), getString(ACTION_RES[i]));
            addAction.setIcon(getResources().getDrawable(ACTION_ICON_RES[i]));
            mQuickAction.addActionItem(addAction);
        }

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch(ACTION_ID.values()[actionId]){
                    case SELECT:
                        onActionClick(ACTION_ID.SELECT);
                        break;
                    case MAP:
                        onActionClick(ACTION_ID.MAP);
                        break;
                    case EDIT:
                        mDialogMode = DIALOG_MODE.UPDATE;
                        showDialogToMode();
                        break;
                    case DELETE:
                        mDialogMode = DIALOG_MODE.DELETE;
                        showDialogToMode();
                        break;
                }
            }
        });
    }

    private void onActionClick( ACTION_ID actionId){
        // Both actions need MapFragment from the activity; when it is missing, the click does
        // nothing.
        MapFragment mapFragment= (MapFragment)mActivity.getFragment(MapFragment.class);
        if(mapFragment == null){
            return;
        }

        switch (actionId){
            case SELECT:
                // Select hands the item to the map without changing tab. Map switches to the map
                // tab first and then passes false.
                mapFragment.bookMarkMarker(mBookMarkItem, true);
                break;
            case MAP:
                mActivity.setTabChange(MapFragment.class);
                mapFragment.bookMarkMarker(mBookMarkItem, false);
                break;
        }
    }

    private void execSql(){
        switch (mDialogMode) {
            case NONE:
                break;
            case INSERT:
                // insert returns -1 on failure, so any id above -1 counts as success. The map step
                // then runs in both cases.
                long id = mBookMark.insert(mBookMarkItem);

                showSnackBar(id > -1? R.string.bookmark_insert_success : R.string.bookmark_insert_failure);
                onActionClick(ACTION_ID.MAP);
                break;
            case UPDATE:
                // Only the title changes. The new title is handed to the activity's search view
                // rather than reloading the list here.
                mBookMark.update(mBookMarkItem);
                mActivity.autoSearchView(mBookMarkItem.title);
                break;
            case DELETE:
                mBookMark.delete(mBookMarkItem);
                // Reloads the list so the removed row disappears, keeping any active search.
                onUpdateList();
                break;
        }
    }

    /**
     * Prepares mBookMarkItem from a map marker and opens the dialog in insert mode. The title is
     * prefilled only for search markers. Coordinates become strings by concatenation, so a
     * latitude of 37.5 is stored as "37.5".
     */
    public void showInsertDialog(MapFragment.MarkerMode markerMode, MarkerView markerView, LatLng latLng) {
        mDialogMode = DIALOG_MODE.INSERT;

        if(mBookMarkItem == null){
            mBookMarkItem = new SQLBookMark.Item();
        }

        mBookMarkItem.id = "";
        mBookMarkItem.title = (markerMode == MapFragment.MarkerMode.Search)? markerView.getTitle() : "";
        mBookMarkItem.snippet = markerView.getSnippet();
        mBookMarkItem.lat = latLng.latitude + "";
        mBookMarkItem.lng = latLng.longitude + "";

        showDialogToMode();
    }

    private void showDialogToMode(){
        // When the dialog does not exist yet, this call builds it first.
        if(mDialogBook == null) {
            initDialog();
        }

        // Stays false when the title is empty, so Add starts disabled until the user types.
        boolean enabled = false;
        switch (mDialogMode){
            case NONE:
                break;
            case INSERT:
                mDialogBook.setIcon(R.drawable.ic_add_s);
                mDialogBook.setTitle(R.string.bookmark_add_title);
                // show must come before getButton, because an AlertDialog creates its buttons only
                // when first shown. The setText below fires the text watcher, but the button is
                // fetched afterwards and set explicitly.
                mDialogBook.show();

                mEditBook.setText(mBookMarkItem.title);
                // A null title makes isEmpty throw. The exception is logged and the button stays
                // disabled.
                try{
                    if(!mBookMarkItem.title.isEmpty()){
                        enabled = true;
                        String text = mEditBook.getText().toString();
                        mEditBook.setSelection(0, text.length());
                    }
                }catch(Exception e){
                    Logger.e(e);
                }
                mEditBook.setError(null);

                // Fetched once per dialog; the same dialog and button are reused for every mode.
                if(mButtonBook == null){
                    mButtonBook = mDialogBook.getButton(AlertDialog.BUTTON_POSITIVE);
                }
                mButtonBook.setText(R.string.add);
                mButtonBook.setEnabled(enabled);
                break;
            case UPDATE:
                // Editing selects the whole current title and always enables the button, since an
                // existing bookmark already has a title.
                mDialogBook.setIcon(R.drawable.ic_edit_s);
                mDialogBook.setTitle(R.string.bookmark_edit_title);
                mDialogBook.show();

                mEditBook.setText(mBookMarkItem.title);
                mEditBook.setSelection(0,
                        mBookMarkItem.title.length());
                mEditBook.setError(null);

                if(mButtonBook == null){
                    mButtonBook = mDialogBook.getButton(AlertDialog.BUTTON_POSITIVE);
                }
                mButtonBook.setText(R.string.update);
                mButtonBook.setEnabled(true);
                break;
            case DELETE:
                // Deletion uses a separate confirmation dialog built fresh each time, not the
                // shared edit dialog. Only its positive button calls execSql in DELETE mode.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.bookmark_delete_title);
                builder.setIcon(R.drawable.ic_delete_s);
                builder.setMessage(R.string.bookmark_delete_message);
                builder.setNegativeButton(R.string.close, null);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        execSql();
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mActivity.hideKeyboard();

        if(mBookMarkItem == null){
            mBookMarkItem = new SQLBookMark.Item();
        }

        // The cursor adapter moves its cursor to position and returns it, so the reads below come
        // from the tapped row.
        Cursor cursor = (Cursor)mAdapter.getItem(position);

        mBookMarkItem.id = cursor.getString(cursor.getColumnIndex(SQLBookMark.ID));
        mBookMarkItem.title = cursor.getString(cursor.getColumnIndex(SQLBookMark.TITLE));
        mBookMarkItem.snippet = cursor.getString(cursor.getColumnIndex(SQLBookMark.SNIPPET));
        mBookMarkItem.lat = cursor.getString(cursor.getColumnIndex(SQLBookMark.LAT));
        mBookMarkItem.lng = cursor.getString(cursor.getColumnIndex(SQLBookMark.LNG));

        mQuickAction.show(view);
    }

    @Override
    public void onFragmentResume() {
        // Clears the search so returning to this tab always shows the full list.
        mSearchText = "";
        onUpdateList();

        super.onFragmentResume();
    }

    @Override
    public void onQueryTextSubmit(String query) {
        mActivity.hideKeyboard();
    }

    @Override
    public void onQueryTextChange(String query) {
        // The query is stored before the cursor changes so getView can highlight it. changeCursor
        // closes the previous cursor.
        mSearchText = query;
        mAdapter.changeCursor(mBookMark.search(query));
        super.onQueryTextChange(query);
    }

    public void onUpdateList() {
        // Safe to call before the view exists. With no activity it returns. With no adapter it
        // builds the list from mRoot, or shows an error when no view has been created.
        if(mActivity == null){
            return;
        }

        if(mAdapter == null){
            if(this.mRoot != null) {
                initList(mRoot);
            }else{
                showSnackBar(R.string.error_init_message);
                return;
            }
        }

        if(mBookMark == null){
            mBookMark = new SQLBookMark(mActivity);
        }

        // Chooses between the full list and the current search, so a refresh keeps the filter the
        // user typed.
        if(TextUtils.isEmpty(mSearchText)) {
            mAdapter.changeCursor(mBookMark.select());
        }else{
            mAdapter.changeCursor(mBookMark.search(mSearchText));
        }
    }

    public void showSnackBar(CharSequence string){
        // Snackbars are shown by MapFragment. When it is not available, the message is dropped.
        MapFragment mapFragment= (MapFragment)mActivity.getFragment(MapFragment.class);
        if(mapFragment == null){
            return;
        }

        mapFragment.showSnackBar(string);
    }

    public void showSnackBar(int stringId){
        MapFragment mapFragment= (MapFragment)mActivity.getFragment(MapFragment.class);
        if(mapFragment == null){
            return;
        }

        mapFragment.showSnackBar(stringId);
    }
}
