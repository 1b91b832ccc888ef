/*
 * Provides an editor for remote-control layouts on a grid. From the options menu the user can pick
 * a stored layout, add buttons, drag them so they snap to grid cells, resize or delete them
 * through a long-press popup, and save, save as new, delete or share the layout. onCreate builds
 * one template button per type other than UNKNOWN; the add-button dialog lists these templates and
 * places a fresh button of the chosen type. mLayout holds the layout being edited, and the save
 * and delete menu items are enabled only while a non-system layout is loaded. Every button on the
 * grid shares one ButtonTouchListener for dragging, and each gets its own popup listener for long
 * clicks.
 */
package com.velvevo.mobilemagicremote;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvevo.mobilemagicremote.adapter.ButtonsAdapter;
import com.velvevo.mobilemagicremote.component.GridRelativeLayout;
import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.dialog.LayoutSelectionDialog;
import com.velvevo.mobilemagicremote.dialog.ResizeButtonDialog;
import com.velvevo.mobilemagicremote.model.Layout;
import com.velvevo.mobilemagicremote.service.DataService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayoutEditorActivity extends BaseActivity {
    private static final String TAG = "LayoutEditor";

    private GridRelativeLayout mGrid;
    private TextView mTextViewLog;
    /**
     * One listener instance serves every button on the grid, so its fields describe only the drag
     * currently in progress.
     */
    private ButtonTouchListener mButtonTouchListener = new ButtonTouchListener();

    /**
     * Templates that feed the add-button list. They are never placed on the grid themselves; each
     * selection creates a new button from the template's type.
     */
    private List<RemoteButton> mButtons;
    /**
     * Kept in a field so the cancel button and the list click handler can both dismiss it.
     */
    private AlertDialog mButtonsDialog;

    /**
     * Null until a layout is selected and again after the current layout is deleted; the share
     * action checks it for null.
     */
    private Layout mLayout;
    private DataService mDataService;

    /**
     * Cached in onCreateOptionsMenu so that loadLayout and clearLayout can enable or disable them
     * later.
     */
    private MenuItem mMenuSaveLayout;
    private MenuItem mMenuDeleteLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_layout_editor);
        setTitle(getString(R.string.layout_editor_title));

        initViews();

        // init button templates
        mDataService = DataService.getInstance(this);
        mGrid.setEditMode(true);

        // Capacity is the full enum count, although UNKNOWN is skipped below.
        mButtons = new ArrayList<>(RemoteButton.Type.values().length);
        for (RemoteButton.Type type : RemoteButton.Type.values()) {
            if (type != RemoteButton.Type.UNKNOWN) {
                mButtons.add(RemoteButton.Builder.create(this, type, 0, 0, type.getDefaultWidth(), type.getDefaultHeight()));
            }
        }
        // Sorts ascending by type priority, so types with a lower priority value appear first in
        // the add-button list.
        Collections.sort(mButtons, new Comparator<RemoteButton>() {
            @Override
            public int compare(RemoteButton lhs, RemoteButton rhs) {
                return lhs.getType().getPriority() - rhs.getType().getPriority();
            }
        });
    }

    public void initViews() {
        mGrid = (GridRelativeLayout) findViewById(R.id.grid);
        mTextViewLog = (TextView) findViewById(R.id.tvLog);
    }

    // return nearest position
    public int snapTo(int value, int snap) {
        // Divides in float, rounds to the nearest whole number of steps, then scales back. For
        // example, 70 with a snap of 32 gives 2.1875, which rounds to 2 and yields 64; 80 gives
        // 2.5, which Math.round takes up to 3 and yields 96.
        return Math.round((float) value / snap) * snap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_layout_editor, menu);
        mMenuSaveLayout = menu.findItem(R.id.menu_layout_save);
        mMenuDeleteLayout = menu.findItem(R.id.menu_layout_delete);
        // Both items start disabled and are enabled only once loadLayout loads a non-system
        // layout. Because of this, the save and delete branches below run only with mLayout set.
        mMenuSaveLayout.setEnabled(false);
        mMenuDeleteLayout.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = true;

        switch (id) {
            // Builds a new dialog on every press. The button views are looked up after show(),
            // since the inflated content of the AlertDialog is attached only once it is shown.
            case R.id.menu_layout_add_button: {
                //Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(getLayoutInflater().inflate(R.layout.dialog_select_button, null));
                builder.setTitle(R.string.layout_editor_select_button);
                builder.setCancelable(true);
                mButtonsDialog = builder.create();
                mButtonsDialog.show();

                // button to hide dialog
                Button btnCancel = (Button) mButtonsDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mButtonsDialog.dismiss();
                    }
                });

                // list of buttons
                ListView lvButtons = (ListView) mButtonsDialog.findViewById(R.id.lvButtons);
                lvButtons.setAdapter(new ButtonsAdapter(this, R.layout.item_select_button, mButtons));
                lvButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mButtonsDialog.dismiss();

                        Log.d(TAG, "Add button " + position);
                        RemoteButton btn = mButtons.get(position);
                        // Creates a new instance of the chosen template's type at position 0, 0
                        // with the type's default size, so the same template can be added any
                        // number of times.
                        RemoteButton newButton = RemoteButton.Builder.create(LayoutEditorActivity.this, btn.getType(), 0, 0, btn.getType().getDefaultWidth(), btn.getType().getDefaultHeight());
                        newButton.invalidate();
                        newButton.setTag(newButton.getType().getName());
                        // Gets the same tag, drag listener and long-click popup that loadLayout
                        // gives to loaded buttons.
                        newButton.setOnTouchListener(mButtonTouchListener);
                        newButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                PopupMenu popup = new PopupMenu(LayoutEditorActivity.this, v);

                                popup.inflate(R.menu.menu_button_context);
                                popup.setOnMenuItemClickListener(new ButtonContextMenuListener((RemoteButton) v));
                                popup.show();
                                // Returning false reports the long click as not consumed.
                                return false;
                            }
                        });
                        mGrid.addView(newButton);
                    }
                });
            } break;
            case R.id.menu_layout_select: {
                showSelectLayoutDialog();
            } break;
            case R.id.menu_layout_save: {
                // System layouts cannot be overwritten, so the user is told to save the layout as
                // a new one instead.
                if (mLayout.isSystem()) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.layout_editor_system_layout_cant_be_changed))
                            .setMessage(getString(R.string.layout_editor_save_as_new_layout))
                            .show();
                }
                else {
                    saveLayout();
                }
            } break;
            case R.id.menu_layout_save_new: {
                showNewLayoutDialog();
            } break;
            case R.id.menu_layout_delete: {
                if (mLayout.isSystem()) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.layout_editor_system_layout_cant_be_deleted))
                            .show();
                }
                else {
                    showDeleteLayoutDialog();
                }
            } break;
            // Writes the layout's sharing string to files/share/<name>.layout inside the app's
            // files directory, then offers the file to other apps through a FileProvider URI.
            case R.id.menu_layout_share: {
                if (mLayout != null) {
                    // save layout
                    File file = null;
                    String fileDir = "files/share/";
                    String fileName = mLayout.getName() + ".layout";
                    String data = mLayout.getSharingString(this);

                    try {
                        file = new File(getFilesDir(), fileDir);
                        if (!file.exists()) {
                            // The directory is created on the first share; on later shares the
                            // existing file with the same name is overwritten.
                            file.mkdirs();
                        }
                        file = new File(getFilesDir(), fileDir + fileName);
                        try (FileOutputStream writer = new FileOutputStream(file)) {
                            // String.getBytes() encodes with the platform default charset.
                            writer.write(data.getBytes());
                        }
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Cannot save data (" + e.toString() + ")");
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                        // Leaves the switch without sharing; result stays true, so the item still
                        // counts as handled.
                        break;
                    }

                    // The authority string must match the authority of a FileProvider that the app
                    // declares, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(this, "com.velvevo.mobilemagicremote.fileprovider", file);

                    Intent intent = new Intent(Intent.ACTION_SEND, uri);
                    intent.setType("application/json");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Lets the receiving app read the content URI without holding file permissions
                    // of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Verify the original intent will resolve to at least one activity
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(Intent.createChooser(intent, getString(R.string.share_layout_title)));
                    } else {
                        Log.e(TAG, "There is no activities that can share layout!");
                    }
                }
                else {
                    Toast.makeText(this, R.string.layout_share_save_first, Toast.LENGTH_SHORT).show();
                }
            } break;
            case R.id.menu_layout_tutorial: {
                Intent intent = new Intent(this, LayoutEditorTutorialActivity.class);
                startActivity(intent);
            } break;
            default:
                // Items not listed here, such as the home button, are passed to the base class.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void showSelectLayoutDialog() {
        LayoutSelectionDialog dialog = new LayoutSelectionDialog(this);
        dialog.setOnLayoutSelectedListener(new LayoutSelectionDialog.OnLayoutSelectionDialogListener() {
            @Override
            public void onLayoutSelected(Layout layout) {
                loadLayout(layout);
            }
        });
        dialog.show();
    }

    /**
     * Makes the layout current, sets the menu state and title, and replaces the grid's buttons
     * with those parsed from the layout's stored data. Each parsed button gets the same tag, touch
     * and long-click wiring as a newly added one.
     */
    private void loadLayout(Layout layout) {
        mLayout = layout;
        // A system layout can be viewed and edited on screen, but cannot be saved over or deleted.
        if (mLayout.isSystem()) {
            mMenuSaveLayout.setEnabled(false);
            mMenuDeleteLayout.setEnabled(false);
        }
        else {
            mMenuSaveLayout.setEnabled(true);
            mMenuDeleteLayout.setEnabled(true);
        }

        setTitle(getString(R.string.layout_editor_title_plus_name) + layout.getName());

        // Removes the previous layout's buttons first, so the two layouts' buttons do not mix on
        // the grid.
        mGrid.removeAllViews();

        for (RemoteButton newButton : mDataService.parseButtonsFromString(layout.getData(), this)) {
            newButton.invalidate();
            newButton.setTag(newButton.getType().getName());
            newButton.setOnTouchListener(mButtonTouchListener);
            newButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PopupMenu popup = new PopupMenu(LayoutEditorActivity.this, v);

                    popup.inflate(R.menu.menu_button_context);
                    popup.setOnMenuItemClickListener(new ButtonContextMenuListener((RemoteButton) v));
                    popup.show();
                    return false;
                }
            });
            mGrid.addView(newButton);
        }

    }

    /**
     * Returns the editor to the "no layout" state after a delete: no current layout, save and
     * delete disabled, empty grid.
     */
    private void clearLayout() {
        mLayout = null;

        mMenuSaveLayout.setEnabled(false);
        mMenuDeleteLayout.setEnabled(false);

        setTitle(getString(R.string.layout_editor_title_plus_name) + getString(R.string.layout_editor_layout_not_selected));

        mGrid.removeAllViews();
    }


    /**
     * The positive button is created with a null listener and then overridden in onShow. A click
     * on it therefore does not close the dialog automatically, which lets an empty name show an
     * error and keep the dialog open.
     */
    public void showNewLayoutDialog() {
        final EditText etName = new EditText(this);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.layout_editor_new_layout_title))
                .setMessage(getString(R.string.layout_editor_new_layout_name))
                .setView(etName)
                .setPositiveButton(getString(R.string.layout_editor_new_layout_ok), null)
                .setNegativeButton(getString(R.string.layout_editor_new_layout_cancel), null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newLayoutName = etName.getText().toString();

                        // Only the empty string is rejected; the name is not trimmed, so a name
                        // made only of spaces is accepted.
                        if (newLayoutName == null || newLayoutName.length() < 1 || "".equals(newLayoutName)) {
                            etName.setError(getString(R.string.layout_editor_new_layout));
                        }
                        else {
                            String data = RemoteButton.encodeData(mGrid.getButtons());

                            // Stores the encoded buttons together with the grid's current column
                            // and row counts. The returned id is then used to reload the stored
                            // copy, so mLayout and the menu state follow the new layout.
                            int newLayoutId = mDataService.addLayout(etName.getText().toString(), mGrid.getCols(), mGrid.getRows(), data);

                            loadLayout(mDataService.getLayoutById(newLayoutId));
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();

    }

    public void showDeleteLayoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.layout_editor_delete_layout_title));
        builder.setMessage(getString(R.string.layout_editor_delete_layout_message));
        builder.setPositiveButton(getString(R.string.layout_editor_delete_layout_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Deletes by the current layout's id. clearLayout then resets mLayout, which no
                // longer refers to a stored layout.
                mDataService.deleteLayout(mLayout.getId());
                clearLayout();
            }
        });
        builder.setNegativeButton(getString(R.string.layout_editor_delete_layout_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Overwrites the current layout's stored data and grid size with what is on the grid, then
     * re-reads it so mLayout matches the stored values. It needs a non-null mLayout; the menu
     * handler calls it only for non-system layouts.
     */
    public void saveLayout() {
        String data = RemoteButton.encodeData(mGrid.getButtons());
        mDataService.updateLayout(mLayout.getId(), data, mGrid.getCols(), mGrid.getRows());
        mLayout = mDataService.getLayoutById(mLayout.getId());
    }

//===========================================================
// Buttons

    class ButtonTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        private int touchX;
        private int touchY;
        private int dx;
        private int dy;
        /**
         * The button's RelativeLayout params, whose left and top margins place the button on the
         * grid.
         */
        RelativeLayout.LayoutParams lp;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true below would stop the view's own touch handling, so it is called here
            // first to keep the view's default behaviour, such as long-press detection, working.
            boolean defaultResult = v.onTouchEvent(event);

            // Uses raw screen coordinates, which do not shift as the button moves under the
            // finger.
            touchX = (int)event.getRawX();
            touchY = (int)event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Log.d(TAG, "DOWN");

                    // remember our event's offsets relative to button position
                    lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // Stores the offset between the finger and the button's top-left corner. MOVE
                    // subtracts it, so the point where the button was grabbed stays under the
                    // finger.
                    dx = touchX - lp.leftMargin;
                    dy = touchY - lp.topMargin;

                }
                break;
                case MotionEvent.ACTION_UP: {
                    Log.d(TAG, "UP");
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    RemoteButton btn = (RemoteButton) v;

                    lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // The horizontal position is snapped first and then shifted by App.sGridSpan;
                    // the vertical position has no shift. With a cell of 40 and a span of 10, a
                    // raw left of 95 snaps to 80, giving a left margin of 90.
                    lp.setMargins(App.sGridSpan + snapTo(touchX - dx, App.getCellSize()), snapTo(touchY - dy, App.getCellSize()), 0, 0);

                    // CONSTRAINTS
                    if (lp.leftMargin < App.sGridSpan) {
                        lp.leftMargin = App.sGridSpan;
                    }
                    // Clamps the right edge to the grid. With 5 columns, a cell of 40, a span of
                    // 10 and a width of 80, the threshold is 170; a left margin of 170 gives a
                    // right edge of 250, so the margin is pulled back to 10 + 200 - 80 = 130.
                    if (lp.leftMargin + v.getWidth() > (mGrid.getCols() - 1) * App.getCellSize() + App.sGridSpan) {
                        lp.leftMargin = App.sGridSpan + mGrid.getCols() * App.getCellSize() - v.getWidth();
                    }

                    if (lp.topMargin < 0) {
                        lp.topMargin = 0;
                    }
                    // Same clamp vertically, using rows and without the span offset.
                    if (lp.topMargin + v.getHeight() > (mGrid.getRows() - 1) * App.getCellSize()) {
                        lp.topMargin = mGrid.getRows() * App.getCellSize() - v.getHeight();

                    }

                    x = lp.leftMargin;
                    y = lp.topMargin;
                    // Converts margins to cell indexes by integer division. With the numbers
                    // above, a left margin of 130 becomes column 3 and a top margin of 80 becomes
                    // row 2.
                    btn.setPosX(x / App.getCellSize());
                    btn.setPosY(y / App.getCellSize());

                    v.setLayoutParams(lp);

                    // Shows the type, cell position and size in the log view while the button is
                    // dragged.
                    mTextViewLog.setText(
                            String.format("%s x: %d; y: %d  w: %d; h: %d",
                                    btn.getType().getName(),
                                    btn.getPosX(), btn.getPosY(), btn.getSizeW(), btn.getSizeH()));
                }
                break;
                default:
                    // Other actions, such as CANCEL, return the view's own result; DOWN, UP and
                    // MOVE are always reported as consumed.
                    return defaultResult;
            }
            return true;
        }
    }

    //Creating the ContextMenu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_button_context, menu);
    }

    /**
     * Created per long click and bound to the pressed button, so delete and resize act on that
     * button only.
     */
    class ButtonContextMenuListener implements PopupMenu.OnMenuItemClickListener {
        private RemoteButton mBtn;

        public ButtonContextMenuListener(RemoteButton btn) {
            mBtn = btn;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = true;

            switch (item.getItemId()) {
                case R.id.context_menu_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(LayoutEditorActivity.this);
                    builder.setTitle(getString(R.string.layout_editor_delete_button_title));
                    builder.setMessage(getString(R.string.layout_editor_delete_button_message));
                    builder.setPositiveButton(getString(R.string.layout_editor_delete_button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.d(TAG, "delete button: " + mBtn);
                            // Removes the button from the grid only; the stored layout changes
                            // only when it is saved.
                            mGrid.removeView(mBtn);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.layout_editor_delete_button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    break;
                case R.id.context_menu_resize:
                    final ResizeButtonDialog resizeDialog = new ResizeButtonDialog(LayoutEditorActivity.this, mBtn);
                    // Limits the selectable size to the grid's column and row counts.
                    resizeDialog.setMaxSize(mGrid.getCols(), mGrid.getRows());
                    resizeDialog.setOnOkCancelListener(new ResizeButtonDialog.OnOkCancelListener() {
                        @Override
                        public void onOkClick(RemoteButton resizedBtn) {
                            // Takes the size and spans from the button the dialog returns and
                            // applies them to the button on the grid, then rebuilds its rect.
                            mBtn.setSize(resizedBtn.getSizeW(), resizedBtn.getSizeH());
                            mBtn.copySpans(resizedBtn);
                            mBtn.initRect();
                            resizeDialog.cancel();
                        }

                        @Override
                        public void onCancelClick() {
                            resizeDialog.cancel();
                        }
                    });
                    resizeDialog.show();
                    break;
                default:
                    // Items other than delete and resize are reported as unhandled.
                    result = false;
                    break;
            }

            return result;
        }
    }

}
