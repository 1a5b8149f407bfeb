package com.belvatix.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.belvatix.wordBook.R;
import com.belvatix.wordBook.ResTool;
import com.belvatix.wordBook.Utils;
import com.belvatix.wordBook.Word;
import com.belvatix.wordBook.WordManager;

public class DialogUtils {

    public static interface OnCompleteListener {
        public void onComplete();
    }

    /**
     * Opens a dialog that edits currWord's spell and mean in place. The fields start empty when
     * currWord is null, and OK then adds them as a new word.
     */
    public static void showEditDialog(final Activity context, final Word currWord, final OnCompleteListener completeListener) {
        Utils.log("show edit");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.edit_dialog,
                (ViewGroup) context.findViewById(R.id.layout_root));
        final EditText editWord = (EditText) layout.findViewById(R.id.etWord);
        final EditText editText = (EditText) layout.findViewById(R.id.etMean);
        String word = "";
        String mean = "";
        if (currWord != null) {
            word = currWord.spell;
            mean = currWord.mean;
        }
        editWord.setText(word);
        editText.setText(mean);
        AlertDialog.Builder aDialog = null;
        // The themed Builder constructor is used only on API 14 and up. Older devices get the
        // default dialog theme.
        if(Build.VERSION.SDK_INT>=14)
            aDialog  = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
       else
            aDialog  = new AlertDialog.Builder(context);
        aDialog.setTitle(context.getString(R.string.modify));
        aDialog.setIcon(R.drawable.icon_edit);
        aDialog.setView(layout);
        final Word editedWord = currWord != null ? currWord : new Word();
        aDialog.setPositiveButton(ResTool.convert(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK writes both fields back into the same Word object, or into a new word added to
                // the active container when there was none. Then it persists it through the active
                // container and notifies the listener.
                editedWord.spell = editWord.getText().toString();
                editedWord.mean = editText.getText().toString();
                Utils.log("currmean=" + editedWord.mean);
                if (currWord == null)
                    WordManager.instance().getWordContainerManager().getActiveWordContainer().addWord(editedWord);
                WordManager.instance().getWordContainerManager().getActiveWordContainer().updateWord(editedWord);
                completeListener.onComplete();
                Utils.hideKeyboard(context,editText);
            }
        });
        aDialog.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideKeyboard(context,editText);

            }
        });

      AlertDialog ad=  aDialog.create();
        // Opens the soft keyboard with the dialog. Both buttons hide it again when pressed.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ad.show();
    }
}
