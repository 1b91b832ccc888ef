/*
 * Reads a JSON layout file passed in through a VIEW intent, parses it into remote buttons, and
 * shows them in a grid as a preview. A text view logs the file path and any read or parse error.
 * The Import button opens a dialog that asks for a name and stores the grid's current buttons,
 * columns and rows as a new layout through DataService. After saving, it opens the main screen.
 * Any other launch action leaves the content empty, so parsing fails and the grid stays blank.
 */
package com.velvevo.mobilemagicremote;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvevo.mobilemagicremote.component.GridRelativeLayout;
import com.velvevo.mobilemagicremote.component.RemoteButton;
import com.velvevo.mobilemagicremote.service.DataService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for importing layout data from files and saving it as a new layout.
 */
public class ImportLayoutActivity extends BaseActivity {

	private static final String TAG = "ImportActivity";

	private Button mButtonImport;

	// main grid layout for buttons
	private GridRelativeLayout mGrid;

	private TextView mTextViewImportLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_layout);
		setTitle(getString(R.string.import_layout_title));

		mTextViewImportLog = (TextView) findViewById(R.id.tv_import_log);
		mButtonImport = (Button) findViewById(R.id.btnImportLayout);
		mGrid = (GridRelativeLayout) findViewById(R.id.grid);

		Intent intent = getIntent();
		String action = intent.getAction();
		StringBuilder log = new StringBuilder();
		StringBuilder fileContent = new StringBuilder();
		if (Intent.ACTION_VIEW.equals(action)) { // if called by VIEW
			Uri uri = intent.getData();
			log.append(uri.getPath()).append("\n");
			ContentResolver resolver = getContentResolver();
			// try-with-resources closes the stream even when reading throws; a null stream leaves
			// the content empty.
			try (InputStream is = resolver.openInputStream(uri)) {
				if (is != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line;
					while ((line = br.readLine()) != null) {
						// Line breaks are dropped, which the JSON parser ignores between tokens.
						fileContent.append(line);
					}
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				log.append(e).append("\n");
			}
		}
		// The log shows the path, and the error if reading the file failed.
		mTextViewImportLog.setText(log.toString());
		try {
			// Empty content, from a non-VIEW start or a failed read, throws JSONException, which
			// the log shows, and leaves the grid empty.
			JSONObject reader = new JSONObject(fileContent.toString());

			// Parsing into a JSONObject first checks that the text is valid JSON; its reserialized
			// string is then passed to DataService to build the buttons.
			for (RemoteButton remoteButton: DataService.getInstance(this).parseButtonsFromString(reader.toString(), this)) {
				// Each button is tagged with its type name, drawn with the app-wide alpha, and has
				// its rectangle set up before it is added to the grid.
				remoteButton.setTag(remoteButton.getType().getName());
				remoteButton.getBackground().setAlpha(App.sButtonsAlpha);
				remoteButton.initRect();
				mGrid.addView(remoteButton);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mTextViewImportLog.append(e.toString());
		}
		mButtonImport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			showSaveLayoutDialog();
		}
		});
	}

	/**
	 * Layout save dialog
	 */
	public void showSaveLayoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EditText etName = new EditText(this);
		builder.setTitle(getString(R.string.layout_editor_new_layout_title));
		builder.setMessage(getString(R.string.layout_editor_new_layout_name));
		builder.setView(etName);
		builder.setPositiveButton(getString(R.string.layout_editor_new_layout_ok),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Encodes whatever buttons the grid holds at save time, which are the
						// imported ones.
						String data = RemoteButton.encodeData(mGrid.getButtons());
						
						// The name is taken as typed, so it may be empty; the grid's columns and
						// rows are saved with the data.
						int newLayoutId = DataService.getInstance(ImportLayoutActivity.this).addLayout(
								etName.getText().toString(), mGrid.getCols(), mGrid.getRows(), data);
						
						Log.d(TAG, "Layout saved as #" + newLayoutId);
						// Opens the main screen once the layout is stored; this activity is not
						// finished here.
						startActivity(new Intent(ImportLayoutActivity.this, MainActivity.class));
					}
				});
		builder.setNegativeButton(getString(R.string.layout_editor_new_layout_cancel),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling closes the dialog and saves nothing.
						dialog.cancel();
					}
				});
		
		builder.show();
	}
}
