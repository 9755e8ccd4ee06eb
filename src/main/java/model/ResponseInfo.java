package model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api2.PagingState;
import app.model.account.AccountInfo;

/**
 * 返回信息
 */
public class ResponseInfo extends PagingState {
    public final @NonNull String primary;
    public final @NonNull String secondary;
    public final @Nullable String optional;

    /**
     * 构造返回信息
     *
     * @param info 账户信息
     */
    public ResponseInfo(@NonNull AccountInfo info) {
        // Values are copied once, so later changes to info are not reflected here. Only optional
        // may be null.
        this.primary = info.businessId;
        this.secondary = info.account;
        this.optional = info.cookieValue;
    }
}
