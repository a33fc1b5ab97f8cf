package weltavik.ir.hadi.data.wallet.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * Nested under data in a bonus reply. bonusType stays 0 when absent.
 */
public final class WalletBonusType {
    @c_2(a = "bonus_type")
    @a_2
    public int bonusType;
}
