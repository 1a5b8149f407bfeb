/*
 * Builds and immediately shows a dialog listing the folders held by the WordContainerManager, and
 * reports the chosen one through OnFolderSelectListener. Clicking a row runs onClick, which stores
 * the row position in both selectedFolderId and tempSelectedFolderId and redraws the list; the
 * dialog's OK button then passes the chosen value to onFolderSelect. Giving an extra OK-button
 * title switches rows to radio buttons and adds a button that calls onFolderSelectOkButtonClick.
 * Because selectedFolderId is static, all popups share it and each new one overwrites it.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

public class FolderSelectPopup implements View.OnClickListener
{
	private Context context;
	private OnFolderSelectListener listener;
	private boolean useRadioButton;
	private FolderListAdapter folderListAdapter;
	private AlertDialog.Builder alertBuilder;
	private AlertDialog dlg;
	private WordContainerManager manager;
	/**
	 * Shared by all instances; FolderListAdapter reads it while drawing rows.
	 */
	private static int selectedFolderId;
	private int tempSelectedFolderId;
	private int selectMode = 0;	// 0 select, 1 copy mode, 2 move mode

	public FolderSelectPopup(Context context, String title, OnFolderSelectListener listener)
	{
		this(context, title, R.drawable.icon_move, listener);
	}

	public FolderSelectPopup(Context context, String title, int iconId, OnFolderSelectListener listener)
	{
		this(context, title, null, iconId, listener, 0);
	}

    public FolderSelectPopup(Context context, String title, int iconId, OnFolderSelectListener listener, int selectedFolder)
    {
        this(context, title, null, iconId, listener, selectedFolder);
    }
    
    /**
     * selectMode is set after the delegated constructor has already shown the dialog; it is read
     * only in the OK handler and in getView.
     */
    public FolderSelectPopup(Context context, String title, int iconId, OnFolderSelectListener listener, int selectedFolder, int selectMode)
    {
        this(context, title, null, iconId, listener, selectedFolder);
    	this.selectMode = selectMode;
    }
    
	public FolderSelectPopup(Context context, final String title, String okButtonTitle, int iconId, 
			OnFolderSelectListener listener, final int selectedFolder)
	{
		this.context = context;
		this.listener = listener;

		FolderSelectPopup.selectedFolderId = selectedFolder;
		tempSelectedFolderId = selectedFolderId;

        manager = WordManager.instance().getWordContainerManager();
        // A non-null title picks both the dialog layout with its own button and the radio-button
        // row layout.
        this.useRadioButton = okButtonTitle != null;

        
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		if (okButtonTitle != null) {
			v = vi.inflate(R.layout.dialog_select_folder_with_ok, null);
			
			if (title.equals(context.getString(R.string.autocopy))) {
				v.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
			}
			
			Button btn = (Button) v.findViewById(R.id.btn_ok);
			btn.setText(okButtonTitle);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FolderSelectPopup.this.listener.onFolderSelectOkButtonClick();
					dlg.dismiss();
				}
			});
		} else {
			v = vi.inflate(R.layout.dialog_select_folder, null);
		}

		ListView lv = (ListView) v.findViewById(R.id.listView1);
		
		folderListAdapter = new FolderListAdapter(context);

		lv.setAdapter(folderListAdapter);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			alertBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}
		else
		{
			alertBuilder = new AlertDialog.Builder(context);
		}

		alertBuilder.setView(v); 
		alertBuilder.setTitle(title);
		alertBuilder.setIcon(iconId);
		alertBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dlg.dismiss();

			}
		});
		alertBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The mode lookup gives a starting id, but any difference from
				// tempSelectedFolderId is replaced by it, so the reported value is the last
				// clicked row position or the folder passed to the constructor; -1 keeps the
				// dialog open without calling the listener.
				int folderId = 0;
				
				if (!title.equals(context.getString(R.string.autocopy))) {
					if (selectMode == 1) {
						folderId = Utils.getCopyFolderId(context);
					} else if (selectMode == 2) {
						folderId = Utils.getMoveFolderId(context);
					}					
				} else {
					folderId = manager.getIndexOfWordConById(FolderSelectPopup.selectedFolderId);
				}

				if (tempSelectedFolderId != folderId)
					folderId = tempSelectedFolderId;

				if (folderId != -1) {
					FolderSelectPopup.this.listener.onFolderSelect(folderId);
					dlg.dismiss();
				}
			}
		});

		dlg = alertBuilder.create();

		// A plain item click only closes the dialog, without notifying the listener.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id)
			{
				dlg.dismiss();

			}
		});

		dlg.show();
	}

	/**
	 * Each row view carries this listener and its ViewHolder as tag, so holder.position gives the
	 * clicked row.
	 */
	@Override
	public void onClick(View cv)
	{
		selectedFolderId = ((ViewHolder) cv.getTag()).position;
		tempSelectedFolderId = selectedFolderId;

		if (useRadioButton) {
			((ViewHolder) cv.getTag()).rbCheck.setChecked(true);
		} else {
			((ViewHolder) cv.getTag()).ivCheck.setSelected(true);
		}

		folderListAdapter.notifyDataSetChanged();
	}

	/**
	 * Caches one row's views; position -1 marks a holder not yet bound, so its first getView
	 * always sets the title. Only one of ivCheck or rbCheck is filled, matching useRadioButton.
	 */
	static class ViewHolder
	{
		public ImageView ivCheck;
		public RadioButton rbCheck;
		public TextView tvTitle;
		public int position = -1;
	}

	class FolderListAdapter extends ArrayAdapter<WordContainer>
	{
		LayoutInflater inflater;
		
		public FolderListAdapter(Context context)
		{
		    // The adapter's items come from manager.getList(), while getView reads each row
		    // through manager.getWordContainerAt(pos).
		    super(context, R.layout.item_folder_checked, manager.getList());
		    
		    // context must be an Activity, or this cast throws.
		    inflater = ((Activity)context).getLayoutInflater();
		}

		@Override
		public View getView(int pos, View cv, ViewGroup parent)
		{
			ViewHolder holder;
			View view;

			if (cv == null)
			{
				LayoutInflater vi = (LayoutInflater)context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				if (useRadioButton) {
					view = vi.inflate(R.layout.item_folder_radio, null);
				} else {
					view = vi.inflate(R.layout.item_folder_checked, null);
				}
				
				holder = new ViewHolder();

				holder.tvTitle = (TextView) view.findViewById(R.id.title);
				if (useRadioButton) {
					holder.rbCheck = (RadioButton) view.findViewById(R.id.rbFolderCheck);
				} else {
					holder.ivCheck = (ImageView) view.findViewById(R.id.folderCheck);
				}
				
				view.setTag(holder);
				view.setOnClickListener(FolderSelectPopup.this);
			}
			else
			{
				view = cv;
				holder = (ViewHolder) view.getTag();
			}

			// The title is rebound only when a recycled row moves to another position.
			if (holder.position != pos)
			{
				WordContainer con;

				con = manager.getWordContainerAt(pos);

				holder.tvTitle.setText(con.getDisplayTitle());
				
				if (useRadioButton) {
					boolean checked;
					checked = (selectedFolderId == con.id);
					
					holder.rbCheck.setChecked(checked);
					holder.position = pos;
				}
				
				holder.position = pos;
			}

			// Radio mode checks the row whose position equals selectedFolderId. Check-mark mode in
			// selectMode 0 marks the manager's active folder index instead, e.g. active index 2
			// marks row 2 whatever was clicked; copy and move modes follow selectedFolderId.
			if (useRadioButton) {
				boolean checked;
				checked = (selectedFolderId == pos);
				
				if (checked) {
					holder.rbCheck.setChecked(checked);
					holder.position = pos;
				} else {
					holder.rbCheck.setChecked(false);
				}
			} else {
				boolean selected;
				if (selectMode == 0) {
					selected = manager.getActiveWordContainerIndex() == pos;
				} else {
					selected = (selectedFolderId == pos);
				}
				holder.ivCheck.setSelected(selected);				
			}
			
			return view;
		}
	}

	/**
	 * onFolderSelect receives the value from the dialog's OK button; onFolderSelectOkButtonClick
	 * fires from the extra button that exists only when an OK-button title was given.
	 */
	public interface OnFolderSelectListener
	{
		public void onFolderSelect(int folderId);
		public void onFolderSelectOkButtonClick();
	}
}
