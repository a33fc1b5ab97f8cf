package weltavik.ir.hadi.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import org.junit.Test;

import java.io.File;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;
import weltavik.ir.hadi.mainCategoryShow.CategorySection;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.utils.AppUtils;

public class CategoryScreenTest extends AppSession {

    /** Opens the listening category from its list row on the main screen. */
    private void openListeningCategory() {
        signedIn();
        device.launch();
        device.waitFor(4);
        device.tap("زبان انگلیسی");
        device.waitFor(2);
        device.tap("شنیداری");
        device.waitFor(3);
    }

    /**
     * A list-mode category on the main screen opens the category screen with its products and
     * its intro video; a listening product opens the listening screen.
     */
    @Test
    public void listCategoryOpensWithItsProductsAndVideo() {
        openListeningCategory();
        assertEquals(CategoryActivity.class, device.top().getClass());
        String screen = device.screen();
        assertTrue(screen, screen.contains("title_select_item: آزمون‌های شنیداری")
                && screen.contains("شنیداری ۴: چند پاسخ"));
        // The intro video's file name carries the category id, 12 here, and the file must be
        // non-empty on disk, since its path is what the video view plays.
        File video = new File(AppUtils.getDataDirectory(device.app) + "/videos/intro_cat12.mp4");
        assertTrue(video.length() > 0);
        assertEquals(video.getAbsolutePath(),
                shadowOf((VideoView) device.find("showcase_video_view")).getVideoURIString());

        device.tap("شنیداری ۱: انتخاب");
        assertEquals(ListningActivity.class, device.top().getClass());
        // The listening screen is told which product to list through PARENT_ID.
        assertEquals(201, device.top().getIntent().getIntExtra("PARENT_ID", 0));
    }

    /** Back first collapses the intro video, then leaves the category screen. */
    @Test
    public void backCollapsesTheVideoThenLeaves() {
        openListeningCategory();
        // The first back only collapses the video, so CategoryActivity stays on top.
        device.back();
        assertEquals(CategoryActivity.class, device.top().getClass());
        device.back();
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
    }

    /** Opened by the router, a category shows its products; a lesson opens the product page. */
    @Test
    public void routedCategoryOpensALessonOnTheProductPage() {
        signedIn();
        device.launch();
        device.waitFor(4);
        // The cat query parameter picks category 11, and the router opens its category screen
        // directly.
        device.open("app://ads.example?cat=11");
        device.waitFor(2);
        device.tap("درس دوم: خرید");
        assertEquals(ProductShowActivity.class, device.top().getClass());
        // The product page receives the whole CategorySection as a parcelable extra, and its id is
        // the tapped lesson's.
        CategorySection section = device.top().getIntent().getParcelableExtra("ProductShowActivity_EXTRA_PRODUCT");
        assertEquals(102, section.id);
    }
}
