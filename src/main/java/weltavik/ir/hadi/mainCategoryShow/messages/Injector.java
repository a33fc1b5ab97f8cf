/*
 * Contract for setting a MainCategoryManager's dependencies from outside the manager.
 */
package weltavik.ir.hadi.mainCategoryShow.messages;

import weltavik.ir.hadi.mainCategoryShow.MainCategoryManager;

/**
 * Fills in the dependencies of a MainCategoryManager.
 */
public interface Injector {
    void inject(MainCategoryManager mainCategoryManager);
}
