/*
 * Shows FAQ entries in an expandable list, pairing each question string with the answer at the
 * same index. It keeps at most one group open by collapsing the previously expanded one whenever
 * another expands.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.belvatix.wordBook.view.ExpandableAdapter;

import java.util.ArrayList;

public class FaqActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        list = (ExpandableListView) findViewById(R.id.exp_list);
        list.setAdapter(new ExpandableAdapter(this, createData()));

        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            public void onGroupExpand(int groupPosition)
            {
                // -1 means nothing has been expanded yet; re-expanding the same group collapses
                // nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition)
                {
                    list.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
    }

    ExpandableListView list;
    private int lastExpandedPosition = -1;

    public ArrayList<FaqData> createData()
    {
        ArrayList<FaqData> faqList = new ArrayList<FaqData>();

        // A must hold at least Q.length entries, or A[i] throws; any extra answers are ignored.
        String Q[] = getResources().getStringArray(R.array.faq_question_list);
        String A[] = getResources().getStringArray(R.array.faq_answer_list);

        for (int i = 0; i < Q.length; i++)
            faqList.add(new FaqData(i, Q[i], A[i]));

        return faqList;
    }

    /**
     * Closes the screen when the view with id btnClose is clicked; other ids do nothing.
     */
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
        case R.id.btnClose:
            finish();
            break;
        }
    }
}
