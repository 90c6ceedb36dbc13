/*
 * Fills each question row with its text and with an image that Glide loads from the item's URL,
 * showing a placeholder while it loads. A row is inflated only when no recycled view is passed in.
 * The image and text are always reset, so a reused row does not keep the previous question.
 */
package com.caltevik.online.edu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.caltevik.online.edu.model.QuestionItem;

import java.util.ArrayList;

public class QuestionAdapter extends ArrayAdapter<QuestionItem> {
    public QuestionAdapter(Context context, ArrayList<QuestionItem> questionItems) {
        super(context, 0, questionItems);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        QuestionItem question = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_layout_question, parent, false);
        }
        ImageView questionImageView = convertView.findViewById(R.id.questionItemImageView);
        TextView questionTextView = convertView.findViewById(R.id.questionItemTextView);
        // fitCenter scales the whole image to fit inside the view without cropping. Calling into
        // on a reused ImageView cancels any earlier load for it, so a slow image cannot land in
        // the wrong row.
        Glide.with(getContext()).load(question.getQuestionUrl()).placeholder(R.drawable.image_ph).fitCenter().into(questionImageView);
        questionTextView.setText(question.getQuestionText());
        return convertView;
    }
}
