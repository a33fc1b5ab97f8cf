/*
 * Reads the link from the launching intent and opens a screen chosen by its query parameters, then
 * finishes. The parameters are checked in the order cat, prd, nav, lnk, lsn, and the first one
 * that is present and non-empty wins. The values of cat, prd and lsn become int extras through
 * parseIntSafe, nav names an app section, and lnk is reopened as a browsable VIEW intent. When
 * nothing matches, the activity stays open.
 */
package weltavik.ir.hadi.urlRouter;

import weltavik.ir.hadi.bonusCode.SendBonusActivity;
import weltavik.ir.hadi.cart.CartActivity;
import weltavik.ir.hadi.category.CategoryActivity;
import weltavik.ir.hadi.deleteContent.DeleteContentActivity;
import weltavik.ir.hadi.productListening.ListningActivity;
import weltavik.ir.hadi.productShow.ProductShowActivity;
import weltavik.ir.hadi.profile2.Profile2Activity;
import weltavik.ir.hadi.promoter.PromoterActivity;
import weltavik.ir.hadi.subscrition.SubscriptionShowActivity;
import weltavik.ir.hadi.utils.AppUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;

public class UrlRouterActivity extends AppCompatActivity {


    private Uri data = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the activity an empty layout as its content while the link is routed.
        setContentView(new ConstraintLayout(this));

        getInfo();

    }


    private void getInfo() {

        if (getIntent() != null) {
            data = getIntent().getData();
        }

        // An intent without a link has nothing to open, as one that matches no parameter.
        if (data != null) {
            processData();
        }

    }

    private void processData() {
        Intent i = null;
        // Because of this order, a link with both ?cat=3&prd=9 opens CategoryActivity with 3 and
        // ignores prd.
        if (data.getQueryParameter("cat") != null && data.getQueryParameter("cat").length() > 0) {
            i = new Intent(this, CategoryActivity.class);
            i.putExtra("extra_initial_category", AppUtils.parseIntSafe(data.getQueryParameter("cat")));
        } else if (data.getQueryParameter("prd") != null && data.getQueryParameter("prd").length() > 0) {
            i = new Intent(this, ProductShowActivity.class);
            i.putExtra("EXTRA_URL_ROUTER_PRODUCT_ID", AppUtils.parseIntSafe(data.getQueryParameter("prd")));
        } else if (data.getQueryParameter("nav") != null && data.getQueryParameter("nav").length() > 0) {
            String type = data.getQueryParameter("nav");
            // Matching is case-insensitive, so "Charge" and "CHARGE" both open the subscription
            // screen. An unknown nav value leaves i null, so nothing is started.
            if(type.toLowerCase().equalsIgnoreCase("charge")){
                i = new Intent(this, SubscriptionShowActivity.class);
            }
            else if(type.toLowerCase().equalsIgnoreCase("profile")){
                i = new Intent(this, Profile2Activity.class);
            }

            else if(type.toLowerCase().equalsIgnoreCase("discount")){
                i = new Intent(this, SendBonusActivity.class);
            }

            else if(type.toLowerCase().equalsIgnoreCase("presenter")){
                i = new Intent(this, PromoterActivity.class);
            }

            else if(type.toLowerCase().equalsIgnoreCase("freemem")){
                i = new Intent(this, DeleteContentActivity.class);
            }

            else if (type.toLowerCase().equalsIgnoreCase("cart")) {
                // Cart starts and finishes here directly, with the same effect as assigning i and
                // falling through.
                startActivity(new Intent(this, CartActivity.class));
                finish();
                return;
            }

        } else if (data.getQueryParameter("lnk") != null && data.getQueryParameter("lnk").length() > 0) {
            i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            // The lnk value goes to any app that handles browsable VIEW intents. If no such app
            // exists, startActivity throws ActivityNotFoundException.
            i.setData(Uri.parse(data.getQueryParameter("lnk")));

        } else if (data.getQueryParameter("lsn") != null && data.getQueryParameter("lsn").length() > 0) {
            i = new Intent(this, ListningActivity.class);
            i.putExtra("PARENT_ID", AppUtils.parseIntSafe(data.getQueryParameter("lsn")));

            // Starts and returns early, with the same result as the shared block below.
            startActivity(i);
            finish();
            return;
        }

        // finish is called only after an activity has started, so a link that matches nothing
        // leaves this empty screen visible.
        if (i != null) {
            startActivity(i);
            finish();
        }
    }


}
