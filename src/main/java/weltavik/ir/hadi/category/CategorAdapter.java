/*
 * A RecyclerView adapter that shows either a list of categories or a list of product sections,
 * chosen by categoryType. setCategories or setProducts replaces the data, recomputes the flags and
 * calls notifyDataSetChanged. getItemCount and getItemViewType then map each position to a layout
 * code: 1 grid category, 2 list category, 3 empty spacer, 4 product, 5 buy-all header.
 * onCreateViewHolder inflates a layout for the code, and onBindViewHolder fills the row. It also
 * wires clicks either to OnCategoryClickListener or to starting CategoryActivity. Every path reads
 * the same adapter fields, so a setter must run before rows have content.
 */
package weltavik.ir.hadi.category;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.data.category.model.Attachment;
import weltavik.ir.hadi.data.category.model.ImageFile;
import weltavik.ir.hadi.data.image.ImageLoader;
import weltavik.ir.hadi.mainCategoryShow.CategoryItem;
import weltavik.ir.hadi.mainCategoryShow.CategorySection;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowFragment;
import weltavik.ir.hadi.utils.AppPreferences;
import weltavik.ir.hadi.views.SpotlightHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CategorAdapter extends RecyclerView.Adapter {

    /**
     * Native method whose returned string is put in front of iconImage.path to form the address
     * that ImageLoader loads.
     */
    private static native String getSystemAddressIcon();

    /**
     * Only the list-row click handler appends to this list; nothing in this adapter clears it or
     * reads it.
     */
    List<ImageFile> selectedIcons = new ArrayList<>();
    /**
     * Adapter-wide icon, set by both setters; used for flag images and as the fallback icon when a
     * list-row category has no icon file of its own.
     */
    ImageFile iconImage;
    private ImageFile headerImage;
    /**
     * The constructor sets this to "www". Product rows treat that exact value (case-insensitive)
     * as "no default image" and hide the flag view instead of loading it.
     */
    private String defaultImageUrl;

    private int categoryType;
    private List<CategoryItem> categories;
    private List<CategorySection> products;
    private boolean showGrid;
    private boolean showFooter;

    /**
     * When true, the product list gets an extra buy-all header at position 0, and every product
     * row shifts down by one.
     */
    private boolean showPurchaseAll;
    private String categoryName;

    /**
     * Overwritten with the position of each row as it is bound.
     */
    private int position;

    Context context;

    /**
     * Stores the product sections and decides showPurchaseAll. A null or empty list turns it off;
     * otherwise it is on when at most 60% of sections are visible.
     */
    public void setProducts(List<CategorySection> products, int categoryType, ImageFile headerImage, String categoryName, ImageFile iconImage) {
        // Null is kept as an empty list, so the row count never meets null.
        this.products = products == null ? new ArrayList<CategorySection>() : products;
        this.categoryType = categoryType;
        this.headerImage = headerImage;
        if (this.products != null && this.products.size() > 0) {
            int total = this.products.size();
            int visible = 0;
            for (CategorySection categorySection : products) {
                if (categorySection.visible) {
                    visible += 1;
                }
            }
            // Integer percentage, truncated. With 5 sections, 3 visible gives 60 and shows the
            // header, while 4 visible gives 80 and hides it. With 3 sections, 2 visible gives 66
            // and hides it.
            int percent = visible * 100 / total;
            showPurchaseAll = percent <= 60;
        } else {
            showPurchaseAll = false;
        }

        this.categoryName = categoryName;
        this.iconImage = iconImage;
        notifyDataSetChanged();
    }

    /**
     * Replaces the category data without touching products. getItemCount checks products first, so
     * leftover products still set the row count.
     */
    public void setCategories(List<CategoryItem> categories, int categoryType, boolean grid, boolean showFooter, String categoryName, ImageFile iconImage) {
        this.categoryType = categoryType;
        this.categories = categories;
        this.showGrid = grid;
        this.showFooter = showFooter;
        this.categoryName = categoryName;
        this.iconImage = iconImage;
        notifyDataSetChanged();
    }

    OnCategoryClickListener listener;

    /**
     * Both lists start empty, so getItemCount returns 0 until a setter supplies data.
     */
    public CategorAdapter(Context context, OnCategoryClickListener listener) {
        products = new ArrayList<>();
        categories = new ArrayList<>();
        this.defaultImageUrl = "www";
        this.position = 0;
        this.context = context;
        this.showGrid = false;
        this.showFooter = false;
        this.listener = listener;
    }


    /**
     * Example with 4 products and no footer: with the header on, 4 + 0 + 2 = 6 rows (header at 0,
     * products 1–4, spacer at 5). With it off, 4 + 0 + 1 = 5 rows (products 0–3, spacer at 4).
     * showFooter adds one more row at the end, which gets type 4.
     */
    @Override
    public int getItemCount() {
        if (products.size() > 0) {
            return products.size() + (showFooter ? 1 : 0) + (showPurchaseAll ? 2 : 1);
        } else if (categories.size() > 0) {
            // One trailing spacer row of type 3 follows the categories.
            return categories.size() + 1; // empty footer
        } else {
            return 0;
        }
    }

    /**
     * Codes returned here must match the branches in onCreateViewHolder. A categoryType other than
     * CATEGORIES or PRODUCTS falls out of the switch and throws.
     */
    @Override
    public int getItemViewType(int position) {
        switch (categoryType) {
            case CategoryShowFragment.ViewState.CATEGORIES:
                if (categories.size() == 0) {
                    return 3;
                } else if (categories.size() > 0 && position == categories.size()) {
                    return 3;
                } else if (categories.size() > 0 && showGrid) {
                    return 1;
                } else if (categories.size() > 0 && categories.get(position).subCategories.size() > 0) {
                    return 2;
                } else {
                    return 2;
                }
            case CategoryShowFragment.ViewState.PRODUCTS:

                if (products.size() == 0) {
                    return 3;
                }
                // The spacer sits one slot later when the header takes position 0. With 4 products
                // it is at 5 with the header and at 4 without it.
                if (products.size() > 0 && position == products.size() + 1 && showPurchaseAll) {
                    return 3;
                } else if (products.size() > 0 && position == products.size() && !showPurchaseAll) {
                    return 3;
                } else if (products.size() > 0 && position == 0 && showPurchaseAll) {
                    return 5;
                } else {
                    return 4;
                }

        }

        throw new IllegalArgumentException("can't determine view type");


    }

    /**
     * Two independent blocks fill the row: the first handles category rows, the second product
     * rows, each gated on categoryType and position. Spacer rows keep their inflated layout.
     * Exceptions are caught, so a row that fails to bind stays partly filled instead of crashing
     * the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        this.position = position;
        try {

            if (categories.size() > 0 && position < categories.size() && categoryType == CategoryShowFragment.ViewState.CATEGORIES && showGrid) {

                // Grid rows hand the click to the listener rather than starting an activity
                // themselves.
                final CategoryItem item = categories.get(position);
                viewHolder.title.setText(item.name);

                viewHolder.holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageFile iconImage = null;
                        ImageFile backGroundImage = null;
                        Attachment headerImage = null;

                        // Picks the first subcategory file whose name contains "icon", then
                        // separately the first containing "background"; either stays null if none
                        // matches.
                        if (item.subCategories.size() != 0) {
                            for (ImageFile imageFile : item.subCategories) {
                                if (imageFile.fileName.contains("icon")) {
                                    iconImage = imageFile;
                                    break;
                                }
                            }
                        }

                        if (item.subCategories.size() != 0) {
                            for (ImageFile imageFile : item.subCategories) {
                                if (imageFile.fileName.contains("background")) {
                                    backGroundImage = imageFile;
                                    break;
                                }
                            }
                        }
                        // The first of the item's products becomes the header attachment; with
                        // none, null is passed.
                        if (item.products.size() > 0) {
                            headerImage = item.products.get(0);
                        }
                        listener.onCategoryClick(item.categoryId,iconImage,headerImage,item.imageUrl,backGroundImage,item.name,item);


                    }
                });

            } else if (categories.size() > 0 && position < categories.size() && categoryType == CategoryShowFragment.ViewState.CATEGORIES) {
                // List rows load the adapter-wide icon, or defaultImageUrl when no icon was set.
                final CategoryItem item = categories.get(position);
                viewHolder.title.setText(item.name);
                ImageLoader.load(context, iconImage == null ? defaultImageUrl : getSystemAddressIcon() + iconImage.path, viewHolder.flagImage);
                viewHolder.holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<ImageFile> iconsImage = new ArrayList<>();
                        ImageFile iconImage = null;
                        ImageFile backGroundImage = null;
                        Attachment headerImage = null;

                        // Icon files are collected here only for items whose position field is 0;
                        // other items add nothing to selectedIcons.
                        for (ImageFile imageFile : item.subCategories) {
                            if (imageFile.fileName.contains("icon") && item.position == 0) {
                                iconsImage.add(imageFile);
                            }
                        }
                        selectedIcons.addAll(iconsImage);
                        if (item.subCategories.size() != 0) {
                            for (ImageFile imageFile : item.subCategories) {
                                if (imageFile.fileName.contains("icon")) {
                                    iconImage = imageFile;
                                    break;
                                }
                            }
                        }

                        if (item.subCategories.size() != 0) {
                            for (ImageFile imageFile : item.subCategories) {
                                if (imageFile.fileName.contains("background")) {
                                    backGroundImage = imageFile;
                                    break;
                                }
                            }
                        }
                        if (item.products.size() > 0) {
                            headerImage = item.products.get(0);
                        }

                        // fall back to the adapter's icon
                        if (iconImage == null) {
                            // Falls back to the icon last passed to a setter; CategorAdapter.this
                            // is needed because the local variable shadows the field.
                            iconImage = CategorAdapter.this.iconImage;
                        }
                        // List rows start CategoryActivity directly instead of calling the
                        // listener. Putting these objects into the Intent requires them to be
                        // Serializable or Parcelable, and a receiver must read them under the same
                        // string keys.
                        Intent intent = new Intent(context,CategoryActivity.class);
                        intent.putExtra("extra_initial_category",item.categoryId);
                        intent.putExtra("EXTRA_ICON_IMAGE", iconImage);
                        intent.putExtra("EXTRA_FILE", headerImage);
                        intent.putExtra("EXTRA_PREVIEW_TEXT", item.imageUrl);
                        intent.putExtra("EXTRA_BACKGROUND_IMAGE", backGroundImage);
                        intent.putExtra("EXTRA_NAME", item.name);
                        intent.putExtra("EXTRA_CATEGORY_ITEM", item);



                        context.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Buy-all header: only at position 0, in product mode, when showPurchaseAll is set; its
        // click calls onBuyAllClick.
        if (products.size() > 0 && categoryType == CategoryShowFragment.ViewState.PRODUCTS && position == 0 && showPurchaseAll) {
            try {
                // Uses the title built with categoryName when the name is non-null and non-empty,
                // otherwise the fixed text.
                viewHolder.title.setText(categoryName != null && categoryName.length() > 0 ? " خرید  پکیج " + categoryName : "خرید کل پکیج");
                viewHolder.holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBuyAllClick();
                    }
                });

                // The spotlight on the cart icon runs 650 ms later on this thread's Handler. The
                // cast of context to Activity is inside its own try, so a non-Activity context
                // only prints a stack trace.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SpotlightHelper.showSpotlight((Activity) context, viewHolder.cartImage, "جهت خرید کل پکیج آموزشی این بخش", "باشه", "Package_1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 650);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (products.size() > 0 && position < products.size() + 1 && categoryType == CategoryShowFragment.ViewState.PRODUCTS) {
            try {
                if (!(showPurchaseAll && position == products.size() + 1)) {
                    // Subtracts one when the header occupies position 0. With the header on,
                    // position 1 reads products.get(0) and position 4 reads products.get(3).
                    CategorySection viewModel = showPurchaseAll ? products.get(position - 1) : products.get(position);

                    viewHolder.title.setText(viewModel.title);


                    // The flag view is shown with the adapter icon if one is set. Otherwise it is
                    // hidden while defaultImageUrl is still "www", or loaded from defaultImageUrl.
                    if (iconImage != null) {
                        viewHolder.flagImage.setVisibility(View.VISIBLE);
                        ImageLoader.load(context, getSystemAddressIcon() + iconImage.path, viewHolder.flagImage);

                    } else {

                        if (defaultImageUrl.equalsIgnoreCase("www")) {
                            viewHolder.flagImage.setVisibility(View.GONE);
                        } else {
                            ImageLoader.load(context, defaultImageUrl, viewHolder.flagImage);
                        }

                    }

                    // The purchased marker follows the section's visible flag. This has its own
                    // empty catch, so a layout where the view lookup returned null does not abort
                    // the rest of the binding.
                    try {
                        if (viewModel.visible) {
                            viewHolder.purchasedImage.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.purchasedImage.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {

                    }


                    if (!viewModel.visible) {
                        boolean featured = viewModel.featured;
                    }


                    // The add-to-cart card is hidden on every product row.
                    viewHolder.addToCartCard.setVisibility(View.GONE);


                    viewHolder.cartImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            listener.onAddToCartClick(viewModel);
                        }
                    });

                    // Saves the adapter position before notifying the listener. With the header
                    // on, this position is one higher than the section's index in products.
                    viewHolder.holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPreferences.saveLastProductListPosition(context, position);
                            listener.onProductClick(viewModel);
                        }
                    });

                }
            } catch (Exception e) {

            }


        }
    }

    /**
     * Each code from getItemViewType selects one layout; the same CategoryViewHolder class wraps
     * all of them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 3) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.adapter_ampty_space, parent, false);
        } else if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.cateory_show_adapter_categories_course_view_holder_1, parent, false);
        } else if (viewType == 2) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.cateory_show_adapter_categories_lang_view_holder_1, parent, false);
        } else if (viewType == 4) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.product_show_adapter_view_holder_2, parent, false);
        } else if (viewType == 5) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.product_show_adapter_view_holder_purchase_all, parent, false);

        }
        return new CategoryViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow((CategoryViewHolder) holder);
    }

    /**
     * Looks up every view id in whichever layout was inflated. findViewById returns null for ids a
     * layout lacks, so binding code relies on its try blocks when it touches such fields.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView flagImage;
        private CardView addToCartCard;
        ImageView cartImage;
        private ConstraintLayout holder;
        private ImageView purchasedImage;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.categories_item_title_text);
            flagImage = (ImageView) itemView.findViewById(R.id.flag_iimage_view);
            addToCartCard = (CardView) itemView.findViewById(R.id.product_recycler_adapter_add_to_cart);
            cartImage = (ImageView) itemView.findViewById(R.id.cart_item);
            holder = (ConstraintLayout) itemView.findViewById(R.id.categories_main_holder_card_view_clickble);
            purchasedImage = (ImageView) itemView.findViewById(R.id.product_is_purchased);

        }
    }


    /**
     * Callbacks to the host: onCategoryClick comes from grid category rows, onProductClick and
     * onAddToCartClick from product rows, and onBuyAllClick from the buy-all header.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int initialCategoryId,  ImageFile iconImage, Attachment headerImageUrl, String previewText, ImageFile backGroundImage, String title, CategoryItem item);

        void onProductClick(CategorySection model);

        void onAddToCartClick(CategorySection model);

        void onBuyAllClick();
    }

}
