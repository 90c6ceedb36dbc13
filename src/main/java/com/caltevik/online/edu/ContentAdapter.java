/*
 * Builds each grid tile for ContentItem lists used across the app, choosing layout, text and price
 * display from the item's type. The types handled are: 1, tall tiles with only the subtitle; 2,
 * priced lessons whose badge depends on a purchase record; 3, tiles with a progress bar; 4, tiles
 * whose description is an image URL loaded with Glide; and 5, tiles with a local drawable. Rows
 * are recycled, so getView sets visibility, text and height on each pass instead of relying on the
 * inflated defaults. Purchase state is found by matching a key built from the item's path against
 * the item's own list of access documents.
 */
package com.caltevik.online.edu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.DocumentSnapshot;
import com.caltevik.online.edu.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends ArrayAdapter<ContentItem> {
    /**
     * Resource id 0 is passed because getView inflates item_content itself and never uses
     * ArrayAdapter's default view creation.
     */
    public ContentAdapter(Context context, ArrayList<ContentItem> contentItemArrayList) {
        super(context, 0, contentItemArrayList);
    }

    @NonNull
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ContentItem contentItem = getItem(position);

        if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_content, parent, false);

        boolean isPaid = false;
        boolean isExpired = false;
        long expirationDate = 0;

        // Uses the same key as the lesson click handler: path + title2 + "/" with '/' turned into
        // '|'. Unlike there, any matching document counts as paid here, and it is expired only if
        // it has an "expire" time before now. Without "expire", expirationDate stays 0.
        List<DocumentSnapshot> paidAccessDS = contentItem.getDocumentSnapshotList();
        String paidAccessDS2 = contentItem.getPath() + contentItem.getTitle2() + "/";

        paidAccessDS2 = paidAccessDS2.replace('/', '|');
        if (paidAccessDS != null) {
            for (DocumentSnapshot documentSnapshot : paidAccessDS) {
                if (documentSnapshot.getId().equals(paidAccessDS2)) {
                    isPaid = true;
                    if (documentSnapshot.contains("expire")) {
                        expirationDate = (long) documentSnapshot.get("expire");
                        if (expirationDate < System.currentTimeMillis()) isExpired = true;
                    }
                }
            }
        }

        ImageView contentItemBackgroundIV = convertView.findViewById(R.id.contentItemBackgroundIV);
        TextView contentItemTitleTV = convertView.findViewById(R.id.contentItemTitleTV);
        TextView contentItemDescriptionTV = convertView.findViewById(R.id.contentItemDescriptionTV);
        TextView contentItemInitialPriceTV = convertView.findViewById(R.id.contentItemInitialPriceTV);
        TextView contentItemFinalPriceTV = convertView.findViewById(R.id.contentItemFinalPriceTV);
        TextView contentItemDiscountTV = convertView.findViewById(R.id.contentItemDiscountTV);
        TextView contentItemSubTitleTV = convertView.findViewById(R.id.contentItemSubTitleTV);
        TextView contentItemTitleTV2 = convertView.findViewById(R.id.contentItemTitleTV2);
        TextView contentItemComingSoonTV = convertView.findViewById(R.id.contentItemComingSoonTV);
        ProgressBar contentItemVideoPB = convertView.findViewById(R.id.contentItemVideoPB);

        LinearLayout contentItemPriceLL = convertView.findViewById(R.id.contentItemPriceLL);
        RelativeLayout contentItemInitialPriceRL = convertView.findViewById(R.id.contentItemInitialPriceRL);
        RelativeLayout contentItemRelativeLayout = convertView.findViewById(R.id.contentItemRelativeLayout);

        // A recycled row may still have an image load pending for its earlier item.
        Glide.with(getContext()).clear(contentItemBackgroundIV);
        // Every tile starts from its drawable; type 4 later replaces it with the loaded image.
        contentItemBackgroundIV.setImageResource(contentItem.getImageRes());

        contentItemTitleTV.setText(contentItem.getTitle());
        contentItemDescriptionTV.setText(contentItem.getDescription());
        contentItemSubTitleTV.setText(contentItem.getSubtitle());

        // For type 3, title2 is read as a progress number rather than shown as text; a value that
        // does not parse as an int hides the bar.
        if (contentItem.getType() == 3) {
            contentItemTitleTV2.setText("");
            try {
                contentItemVideoPB.setVisibility(View.VISIBLE);
                contentItemVideoPB.setProgress(Integer.parseInt(contentItem.getTitle2()));
            }
            catch (Exception e) {
                contentItemVideoPB.setVisibility(View.GONE);
            }
        }
        else {
            contentItemTitleTV2.setText(contentItem.getTitle2());
            contentItemVideoPB.setVisibility(View.GONE);
        }

        // Items flagged empty show their description in the coming-soon overlay.
        if (contentItem.isEmpty()) {
            contentItemComingSoonTV.setVisibility(View.VISIBLE);
            contentItemComingSoonTV.setText(contentItem.getDescription());
        }
        else {
            contentItemComingSoonTV.setVisibility(View.GONE);
        }

        // Type 1 tiles keep only the subtitle text visible.
        if (contentItem.getType() == 1) {
            contentItemTitleTV.setVisibility(View.GONE);
            contentItemTitleTV2.setVisibility(View.GONE);
            contentItemDescriptionTV.setVisibility(View.GONE);
        }
        else {
            contentItemTitleTV.setVisibility(View.VISIBLE);
            contentItemTitleTV2.setVisibility(View.VISIBLE);
            contentItemDescriptionTV.setVisibility(View.VISIBLE);
        }

        if (contentItem.getType() == 1) {
            contentItemPriceLL.setVisibility(View.GONE);
            contentItemSubTitleTV.setVisibility(View.VISIBLE);

            // Heights and paddings are given in dp and converted to pixels with the screen
            // density, rounded by adding 0.5 before truncating. At density 1.5, 200dp gives 300 px
            // and 8dp gives 12 px.
            float scaleFactor = getContext().getResources().getDisplayMetrics().density;
            ViewGroup.LayoutParams layoutParams = contentItemRelativeLayout.getLayoutParams();
            layoutParams.height = (int) (200f * scaleFactor + 0.5f);

            int paddingValue = (int) (8f * scaleFactor + 0.5f);
            contentItemSubTitleTV.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        }
        else if (contentItem.getType() == 2 && !isPaid) {
            contentItemPriceLL.setVisibility(View.VISIBLE);
            contentItemSubTitleTV.setVisibility(View.VISIBLE);

            float scaleFactor = getContext().getResources().getDisplayMetrics().density;
            ViewGroup.LayoutParams layoutParams = contentItemRelativeLayout.getLayoutParams();
            layoutParams.height = (int) (155f * scaleFactor + 0.5f);

            int paddingValue = (int) (4f * scaleFactor + 0.5f);
            contentItemSubTitleTV.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);

            if (contentItem.getPrice() != 0) {
                contentItemDiscountTV.setVisibility(View.VISIBLE);
                contentItemInitialPriceRL.setVisibility(View.VISIBLE);

                contentItemInitialPriceTV.setText("₹ " + contentItem.getPrice());
                contentItemDiscountTV.setText(contentItem.getDiscount() + "% off");

                contentItemFinalPriceTV.setTextColor(Color.parseColor("#F44336"));

                // The final price is the list price minus the percentage discount, rounded to the
                // nearest whole unit: price 499 at 20 gives 499 - 99.8 = 399.2, shown as "₹ 399".
                long cost = contentItem.getPrice();
                contentItemFinalPriceTV.setText("₹ "
                        + Math.round(cost - (double) cost * contentItem.getDiscount() / 100.0));
            } else {
                contentItemDiscountTV.setVisibility(View.GONE);
                contentItemInitialPriceRL.setVisibility(View.GONE);
                contentItemFinalPriceTV.setText("Free");
            }
        }
        else if (contentItem.getType() == 2 && isPaid && !isExpired) {
            float scaleFactor = getContext().getResources().getDisplayMetrics().density;
            contentItemSubTitleTV.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = contentItemRelativeLayout.getLayoutParams();
            layoutParams.height = (int) (155f * scaleFactor + 0.5f);

            int paddingValue = (int) (4f * scaleFactor + 0.5f);
            contentItemSubTitleTV.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);

            contentItemDiscountTV.setVisibility(View.GONE);
            contentItemInitialPriceRL.setVisibility(View.GONE);

            contentItemFinalPriceTV.setTextColor(Color.parseColor("#4CAF50"));
            contentItemFinalPriceTV.setText("Purchased");

            long timeLeft = expirationDate - System.currentTimeMillis();

            long timeLeftDay = Math.round(timeLeft / (1000.0 * 60 * 60 * 24));

            contentItemSubTitleTV.setText(timeLeftDay + " "
                    + getContext().getString(R.string.validity_time_left));
        }
        else if (contentItem.getType() == 2 && isPaid && isExpired) {
            float scaleFactor = getContext().getResources().getDisplayMetrics().density;
            contentItemSubTitleTV.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = contentItemRelativeLayout.getLayoutParams();
            layoutParams.height = (int) (155f * scaleFactor + 0.5f);

            int paddingValue = (int) (4f * scaleFactor + 0.5f);
            contentItemSubTitleTV.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);

            contentItemDiscountTV.setVisibility(View.GONE);
            contentItemInitialPriceRL.setVisibility(View.GONE);

            contentItemFinalPriceTV.setTextColor(Color.parseColor("#4CAF50"));
            contentItemFinalPriceTV.setText("Expired");
            contentItemSubTitleTV.setText(getContext().getString(R.string.order_expired2));
        }
        else if (contentItem.getType() == 3) {
            float scaleFactor = getContext().getResources().getDisplayMetrics().density;
            contentItemSubTitleTV.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = contentItemRelativeLayout.getLayoutParams();
            layoutParams.height = (int) (155f * scaleFactor + 0.5f);

            contentItemPriceLL.setVisibility(View.GONE);

            int paddingValue = (int) (8f * scaleFactor + 0.5f);
            contentItemSubTitleTV.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        }
        else if (contentItem.getType() == 4) { // type = 4 -> Image view
            float scaleFactor = getContext().getResources().getDisplayMetrics().density;

            contentItemSubTitleTV.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = contentItemRelativeLayout.getLayoutParams();
            layoutParams.height = (int) (200f * scaleFactor + 0.5f);

            int paddingValue = (int) (8f * scaleFactor + 0.5f);
            contentItemSubTitleTV.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
            contentItemPriceLL.setVisibility(View.GONE);

            String imageLink = contentItem.getDescription();

            contentItemDescriptionTV.setText("");
            contentItemTitleTV.setText("");

            Glide.with(getContext())
                    .load(imageLink)
                    .placeholder(R.drawable.image_ph)
                    .fitCenter()
                    .into(contentItemBackgroundIV);
        }
        else if (contentItem.getType() == 5) { // Books
            contentItemSubTitleTV.setVisibility(View.GONE);
            float scaleFactor = getContext().getResources().getDisplayMetrics().density;
            ViewGroup.LayoutParams layoutParams = contentItemRelativeLayout.getLayoutParams();
            layoutParams.height = (int) (200f * scaleFactor + 0.5f);

            int paddingValue = (int) (8f * scaleFactor + 0.5f);
            contentItemSubTitleTV.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
            contentItemPriceLL.setVisibility(View.GONE);

            contentItemDescriptionTV.setText("");
            contentItemTitleTV.setText("");

            contentItemBackgroundIV.setImageResource(contentItem.getImageRes());
        }

        return convertView;
    }
}
