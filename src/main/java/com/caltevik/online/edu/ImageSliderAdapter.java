/*
 * Feeds an auto image slider with SliderItem entries. Every page uses one layout holding two
 * alternatives. Type 1 shows a plain image; type 2 shows a book card whose button opens
 * BookSolutionActivity for that book's lessons. The item list is replaced, cleared or appended
 * through methods that notify the slider after each change.
 */
package com.caltevik.online.edu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.caltevik.online.edu.model.SliderItem;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderAdapterVH> {

    private Context context;
    /**
     * The list starts empty. renewItems stores the caller's list itself, so later clear and
     * addItem calls change that same list.
     */
    private List<SliderItem> mSliderItems = new ArrayList<>();

    public ImageSliderAdapter(Context context) {
        this.context = context;
    }

    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    public void clear() {
        mSliderItems.clear();
        notifyDataSetChanged();
    }

    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_slider_layout, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        SliderItem sliderItem = mSliderItems.get(position);
        // Both branches set both visibilities. An item of any other type changes neither the
        // visibilities nor the images, so the holder's views keep their previous state.
        if(sliderItem.getType()==1) {
            viewHolder.ll_book_layout.setVisibility(View.GONE);
            viewHolder.imageViewBackground.setVisibility(View.VISIBLE);
            Glide.with(viewHolder.itemView)
                    .load(sliderItem.getImageUrl())
                    .placeholder(R.drawable.image_ph)
                    .fitCenter()
                    .into(viewHolder.imageViewBackground);
        }
        else if(sliderItem.getType()==2){
            viewHolder.ll_book_layout.setVisibility(View.VISIBLE);
            viewHolder.imageViewBackground.setVisibility(View.GONE);
            Glide.with(viewHolder.itemView)
                    .load(sliderItem.getImageUrl())
                    .placeholder(R.drawable.image_ph)
                    .fitCenter()
                    .into(viewHolder.iv_book_img);
            viewHolder.bookSolBtn.setOnClickListener(view -> {
                if (sliderItem.getType() == 2) {
                    // The static path is set before the activity starts. For example, id "b7"
                    // gives "book_solution/b7/lessons/".
                    BookSolutionActivity.currentPath = "book_solution/"+sliderItem.getId()+"/lessons/";
                    context.startActivity(new Intent(context, BookSolutionActivity.class));
                }
            });
        }
    }

    @Override
    public int getCount() {
        // The page count is the list size, so an empty list gives no pages.
        return mSliderItems.size();
    }

    /**
     * Holds both alternatives of a page; their views are looked up once, when the holder is
     * created.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        View itemView;
        ImageView imageViewBackground;
        LinearLayout ll_book_layout;
        ImageView iv_book_img;
        Button bookSolBtn;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            ll_book_layout = itemView.findViewById(R.id.ll_book_layout);
            iv_book_img=itemView.findViewById(R.id.iv_book_img);
            bookSolBtn=itemView.findViewById(R.id.bookSolBtn);
            this.itemView = itemView;
        }
    }
}
