/*
 * Pairs an FAQ title with a list of answer strings; the single-string constructor wraps its answer
 * in a one-element list.
 */
package com.belvatix.wordBook;

import java.util.ArrayList;

public class FaqData
{
    public String Title;
    public ArrayList<String> Answer;

    public FaqData(int id, String title, ArrayList<String> answer)
    {
        Title = title;
        Answer = answer;
    }

    public FaqData(int id, String title, String answer)
    {
        Title = title;
        Answer = new ArrayList<String>();
        Answer.add(answer);
    }

}
