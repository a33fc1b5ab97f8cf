package weltavik.ir.hadi.data.wallet.model;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

/**
 * Shared reply for setBonus and getBonus, and int fields default to 0 when absent.
 */
public final class BonusResponse {
    @c_2(a = "bonus")
    @a_2
    public int bonus;
    @c_2(a = "data")
    @a_2
    public WalletBonusType data;
    @c_2(a = "message")
    @a_2
    public String message;
    @c_2(a = "status")
    @a_2
    public int status;
}
