/*
 * Feeds a RecyclerView from one of two lists, chosen by categoryType: category items given through
 * setCategories, or course sections given through setCourses. getItemCount and getItemViewType map
 * positions to five integer row types, adding a type-3 row after the data and, for courses, a
 * leading "buy all" row when few sections are visible. onCreateViewHolder inflates one layout per
 * type into a shared holder class. onBindViewHolder fills the holder and sends clicks to
 * CategoryShowListener, except that list-mode categories start CategoryActivity directly.
 * selectedIcons is state shared across rows: icons collected on clicks serve as fallback images
 * for categories that have none.
 */
package weltavik.ir.hadi.mainCategoryShow.adapter;

import weltavik.ir.hadi.R;
import weltavik.ir.hadi.category.CategoryActivity;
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

public class CategoryShowRecyclerAdapter extends RecyclerView.Adapter {

    Context context;
    CategoryShowListener listener;
    /**
     * True when at most 60% of the sections are visible. It adds the buy-all row at position 0 and
     * shifts every course row down by one.
     */
    private boolean showProgress;
    private ImageFile headerItem;
    private String summaryText;
    private List<CategoryItem> categories = new ArrayList<>();
    private List<CategorySection> courses = new ArrayList<>();
    private boolean isGridMode;
    private boolean hasFooter;
    private int categoryType;
    /**
     * Filled by list-mode clicks on categories whose position field is 0, and not cleared anywhere
     * in this class. loadIconImage only ever reads its last entry.
     */
    List<ImageFile> selectedIcons = new ArrayList<>();


    public CategoryShowRecyclerAdapter(Context context,Object caller) {
        this.context = context;
        isGridMode = false;
        hasFooter = false;

        // Checking the caller first turns a wrong caller into an IllegalArgumentException that
        // names the required interface, instead of a ClassCastException.
        if (!(caller instanceof CategoryShowListener))
            throw new IllegalArgumentException("caller must implement " + CategoryShowListener.class.getCanonicalName());
        listener = (CategoryShowListener) caller;
    }

    /**
     * Uses an integer percentage of visible sections. For example, 3 of 5 gives 60, which returns
     * true, and 4 of 5 gives 80, which returns false. A null or empty list returns false, so no
     * buy-all row is added.
     */
    private boolean isProgressLow(){
        if (courses != null && courses.size() > 0) {
            int items = courses.size();
            int unlocked = 0;
            for (CategorySection course : courses) {
                if (course.visible) {
                    unlocked++;
                }
            }

            int completeness = unlocked * 100 / items;
            return completeness <= 60;
        }
        return false;
    }


    /**
     * courses must be assigned before isProgressLow runs, because that method reads the field. The
     * categories list and the isGridMode and hasFooter flags keep their previous values.
     */
    public final void setCourses(List<CategorySection> courses, int categoryType, ImageFile headerItems,String summaryText) {
        this.courses = courses;
        this.categoryType = categoryType;
        this.headerItem = headerItems;
        this.showProgress = isProgressLow();
        this.summaryText = summaryText;
        notifyDataSetChanged();
    }

    /**
     * showProgress and courses are left as they were, and getItemCount counts from courses
     * whenever that list is non-empty.
     */
    public final void setCategories(List<CategoryItem> categories, int categoryType, boolean isGridMode, boolean hasFooter,String summaryText) {
        this.categoryType = categoryType;
        this.categories = categories;
        this.isGridMode = isGridMode;
        this.hasFooter = hasFooter;
        this.summaryText = summaryText;
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        // Example: 4 courses with showProgress true and hasFooter false give 4 + 0 + 2 = 6 rows
        // (buy-all at 0, courses at 1–4, type 3 at 5). For categories, n items give n + 1 rows,
        // and hasFooter is not counted.
        if (courses.size() > 0)
            return courses.size() + (hasFooter ? 1 : 0) + (showProgress ? 2  :1);
        else if (categories.size() > 0) return categories.size() + 1;
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Type codes: 1 is a grid category, 2 is a list category, 3 uses the adapter_ampty_space
        // layout, 4 is a course and 5 is the buy-all row.
        if (categoryType == CategoryShowFragment.ViewState.CATEGORIES) {
                if (categories.size() == 0 )
                    return 3;
                if (categories.size()>0 && position == categories.size())
                    return 3;
                if (categories.size()>0 && isGridMode)
                    return 1;
                if (categories.size()>0 && position < categories.size() && categories.get(position).subCategories.size()> 0)
                    return 2;
                return 2;
        } else if (categoryType == CategoryShowFragment.ViewState.PRODUCTS) {
                if (courses.size() == 0)
                    return 3;
                else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("getItemViewType: position --> ").append(position).append(" AND size -> ").append(courses.size());
                }

                // With 4 courses and showProgress true, position 5 is type 3, position 0 is type 5
                // and positions 1–4 are type 4. Without it, position 4 is type 3 and positions 0–3
                // are type 4.
                if (courses.size()>0 && position == courses.size()+1 && showProgress){
                    return 3;
                }else if (courses.size() > 0 && position == courses.size() && !showProgress)
                    return 3;
                else if(courses.size() > 0 && position == 0 && showProgress){
                    return 5;
                }
                return 4;
        } else {
                // A categoryType equal to neither ViewState value fails here, so setCourses or
                // setCategories must have set it before layout.
                throw new IllegalArgumentException("can't determine view type");
        }
    }
    private int lastPosition = 0;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        lastPosition = position;

        // initialize grid view
        if (categories.size()> 0 && position < categories.size() && categoryType == CategoryShowFragment.ViewState.CATEGORIES && isGridMode){
            try {
                final CategoryItem categoryItem = categories.get(position);
                categoryHolder.titleText.setText(categoryItem.name);
                // Click listeners
               categoryHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       ImageFile descriptionImage = null;
                       ImageFile backgroundImage = null;
                       // Both searches take the first sub-entry whose fileName contains "icon" or
                       // "background" respectively. The attachment passed on is the first product,
                       // or null when there are none.
                       if (categoryItem.subCategories.size() != 0) {
                           for (ImageFile item: categoryItem.subCategories){
                               if (item.fileName.contains("icon")) {
                                   descriptionImage = item;
                                   break;
                               }
                           }
                       }
                       if (categoryItem.subCategories.size() != 0) {
                           for (ImageFile item: categoryItem.subCategories){
                               if (item.fileName.contains("background")) {
                                   backgroundImage = item;
                                   break;
                               }
                           }
                       }
                       listener.onCategoryOpened(categoryItem.categoryId, descriptionImage,categoryItem.products.size() > 0 ? categoryItem.products.get(0) : null, categoryItem.imageUrl ,backgroundImage,categoryItem.name,categoryItem);
                   }
               });
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // initialize list view
        }else if (categories.size()>0 && position < categories.size() && categoryType == CategoryShowFragment.ViewState.CATEGORIES){
            try {
                final CategoryItem categoryItem = categories.get(position);
                categoryHolder.titleText.setText(categoryItem.name);

                // initialize category image
                    loadIconImage(categoryHolder.flagImage, categoryItem);

                // Click listeners
                categoryHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This runs before the image search, so every icon of a category whose
                        // position is 0 is appended to selectedIcons. Only rows bound after the
                        // click can pick these up as a fallback.
                        for (ImageFile item: categoryItem.subCategories){
                            if (item.fileName.contains("icon") && categoryItem.position == 0)
                                selectedIcons.add(item);
                        }
                        ImageFile descriptionImage = null;
                        ImageFile backgroundImage = null;
                        for (ImageFile item: categoryItem.subCategories){
                            if (item.fileName.contains("icon")) {
                                descriptionImage = item;
                                break;
                            }
                        }
                        for (ImageFile item: categoryItem.subCategories){
                            if (item.fileName.contains("background")) {
                               backgroundImage = item;
                               break;
                            }
                        }

                        // The extra keys form the contract with the started activity, and each key
                        // must match the name under which it is read there. ImageFile and
                        // CategoryItem values must be Parcelable or Serializable for putExtra to
                        // accept them.
                        Intent categoryOpener = new Intent(context,CategoryActivity.class);
                        categoryOpener.putExtra("extra_initial_category", categoryItem.categoryId);
                        categoryOpener.putExtra("EXTRA_ICON_IMAGE", descriptionImage);
                        categoryOpener.putExtra("EXTRA_FILE", categoryItem.products.size() > 0 ? categoryItem.products.get(0) : null);
                        categoryOpener.putExtra("EXTRA_PREVIEW_TEXT",categoryItem.imageUrl);
                        categoryOpener.putExtra("EXTRA_BACKGROUND_IMAGE",backgroundImage);
                        categoryOpener.putExtra("EXTRA_NAME",categoryItem.name);
                        categoryOpener.putExtra("EXTRA_CATEGORY_ITEM",categoryItem);
                        context.startActivity(categoryOpener);
                    }
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }


            // This branch is tested first because position 0 also satisfies the general course
            // condition below.
            if (courses.size() > 0 && position == 0 && categoryType == CategoryShowFragment.ViewState.PRODUCTS && showProgress){
                try {
                    // The title includes summaryText when it is non-empty and otherwise uses a
                    // fixed label.
                    if (summaryText != null && summaryText.length() > 0)
                        categoryHolder.titleText.setText(" خرید  پکیج " + summaryText);
                    else
                        categoryHolder.titleText.setText("خرید کل پکیج");

                    categoryHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                             listener.onBuyAllClicked();
                        }
                    });

                    // new Handler() binds to the current thread's looper, and the spotlight on
                    // cartImage appears 650 ms after binding, every time position 0 is bound. A
                    // context that is not an Activity causes a ClassCastException, which is caught
                    // and printed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SpotlightHelper.showSpotlight((Activity) context,categoryHolder.cartImage,"جهت خرید کل پکیج آموزشی این بخش","باشه","Package_1");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },650);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (courses.size() > 0 && position < courses.size()+1 && categoryType == CategoryShowFragment.ViewState.PRODUCTS){
                try {
                    if (showProgress && position == courses.size()+1){

                    }else {
                        // The index undoes the buy-all offset: with showProgress true, position 3
                        // reads courses.get(2).
                        final CategorySection course = showProgress ? courses.get(position - 1) : courses.get(position);

                        categoryHolder.titleText.setText(course.title);

                         // Every course row shows the same headerItem image, loaded from the
                         // native address prefix followed by headerItem.path. A null headerItem
                         // hides the image view instead.
                         if(headerItem != null){
                          categoryHolder.flagImage.setVisibility(View.VISIBLE);
                          ImageLoader.load(context,getSystemAddress()+headerItem.path,categoryHolder.flagImage);
                         }else {
                             categoryHolder.flagImage.setVisibility(View.GONE);
                         }

                        // Exceptions are swallowed here, for example a NullPointerException when
                        // the inflated layout lacks the purchased icon id.
                        try {
                            if (course.visible){
                                categoryHolder.purchasedIcon.setVisibility(View.VISIBLE);
                            }else {
                                categoryHolder.purchasedIcon.setVisibility(View.GONE);
                            }
                        }catch (Exception ignored){}

                        if ((course.visible || course.featured)){
                            categoryHolder.addToCartView.setVisibility(View.GONE);
                        }else {
                            categoryHolder.addToCartView.setVisibility(View.GONE);
                        }
                        categoryHolder.cartImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onAddToCartClicked(course);
                            }
                        });
                        categoryHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position passed to saveLastProductListPosition is the
                                // adapter position captured at bind time, which includes the +1
                                // buy-all offset when showProgress is true.
                                AppPreferences.saveLastProductListPosition(context,position);
                                listener.onCourseClicked(course);
                            }
                        });
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainView = null;
        // getItemViewType returns only 1 through 5, and each of those values is handled by one of
        // the branches below.
        if (viewType == 3) {
            mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ampty_space, parent, false);
        } else if (viewType == 1) {
            mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cateory_show_adapter_categories_course_view_holder_1, parent, false);
        } else if (viewType == 2) {
            mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cateory_show_adapter_categories_lang_view_holder_1, parent, false);
        } else if (viewType == 4) {
            mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_show_adapter_view_holder_2, parent, false);
        } else if (viewType == 5) {
            mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_show_adapter_view_holder_purchase_all, parent, false);
        }
        return new CategoryViewHolder(mainView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow((CategoryViewHolder) holder);
    }

    /**
     * Implemented by the caller object given to the constructor. Only grid-mode categories call
     * onCategoryOpened.
     */
    public interface CategoryShowListener {
        void onCourseClicked(CategorySection section);
        void onAddToCartClicked(CategorySection section);
        void onBuyAllClicked();

        void onCategoryOpened(int categoryId, ImageFile descriptionImage, Attachment descriptionVideo, String textDescription,ImageFile backgroundImage,String name,CategoryItem categoryItem);
    }

    /**
     * One holder class serves every layout. findViewById returns null for ids a layout lacks, so
     * some of these fields are null depending on the row type.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleText;
        protected ImageView flagImage;
        protected CardView addToCartView;
        protected ImageView cartImage;
        protected ConstraintLayout cardLayout;
        protected ImageView purchasedIcon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.categories_item_title_text);
            flagImage = itemView.findViewById(R.id.flag_iimage_view);
            addToCartView = itemView.findViewById(R.id.product_recycler_adapter_add_to_cart);
            cartImage = itemView.findViewById(R.id.cart_item);
            cardLayout = itemView.findViewById(R.id.categories_main_holder_card_view_clickble);
            purchasedIcon = itemView.findViewById(R.id.product_is_purchased);
        }
    }

    /**
     * If the category has no sub-entries, the last selectedIcons entry is loaded when present;
     * otherwise the image view is not touched. If it has sub-entries, every "icon" file is loaded
     * in turn. When none matches, the method falls back to the last selected icon, or to a fixed
     * string when selectedIcons is empty.
     */
    private void loadIconImage(ImageView imageView,CategoryItem categoryItem) {
        boolean hasIcon = false;
        if (categoryItem.subCategories.size() == 0) {
            if (selectedIcons.size() > 0 && selectedIcons.get((selectedIcons.size() - 1)) != null) {
                ImageLoader.load(context, getSystemAddress() + selectedIcons.get((selectedIcons.size() - 1)).path, imageView);
            }
        } else {
            for (ImageFile item : categoryItem.subCategories) {
                if (item.fileName.contains("icon")) {
                    ImageLoader.load(context, getSystemAddress() + item.path, imageView);
                    hasIcon = true;
                    StringBuilder sb = new StringBuilder();
                    sb.append("loadIconImage: image ").append(getSystemAddress()).append(item.path);
                }
            }

            if (selectedIcons.size() > 0 && !hasIcon && selectedIcons.get((selectedIcons.size() - 1)) != null) {
                StringBuilder sb = new StringBuilder();
                ImageLoader.load(context, getSystemAddress() + selectedIcons.get((selectedIcons.size() - 1)).path, imageView);
                sb.append("loadIconImage: image ").append(getSystemAddress()).append(selectedIcons.get((selectedIcons.size() - 1)).path);
            } else if (!hasIcon) {
                ImageLoader.load(context, "www", imageView);
            }
        }
    }


    /**
     * Implemented in native code through JNI, so its library must be loaded before the first call
     * or the call throws UnsatisfiedLinkError. Its result is the prefix for every image path
     * loaded by this adapter.
     */
    private static native String getSystemAddress();
}
