/*
 * Carries one response's advertisements and server time; isEmpty counts a null list as empty.
 */
package weltavik.ir.hadi.mainCategoryShow.ad;

import weltavik.ir.hadi.data.advertisement.response.Advertisement;

import java.util.ArrayList;
import java.util.List;

public final class AdUiModel {
    List<Advertisement> items = new ArrayList<>();
    String message;

    public final boolean isEmpty() {
        return items == null || items.size() == 0;
    }

}
